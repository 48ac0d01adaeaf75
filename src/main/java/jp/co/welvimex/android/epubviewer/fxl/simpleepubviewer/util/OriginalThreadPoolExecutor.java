/*
 * A single-worker executor: one thread drains an unbounded FIFO queue, so tasks run one at a time
 * in the order they were submitted. It implements AutoCloseable, so try-with-resources can use it;
 * close() stops new submissions and blocks until queued and running tasks finish.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OriginalThreadPoolExecutor extends ThreadPoolExecutor implements AutoCloseable {

    private static final String LOG_TAG = OriginalThreadPoolExecutor.class.getSimpleName();

    public OriginalThreadPoolExecutor() {
        super(1, 1, 3000, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public final void close() {
        // A pool that has already terminated has nothing left to wait for, so close() returns at
        // once.
        boolean shutdown = true;
        if ((java.util.concurrent.ExecutorService) this == ForkJoinPool.commonPool()) {
            shutdown = false;
        } else if (isTerminated()) {
            shutdown = false;
        }
        if (shutdown) {
            // attempt graceful shutdown
            shutdown();
            boolean terminated = false;
            boolean interrupted = false;
            // Waits in one-day slices until termination. The first interrupt during a wait calls
            // shutdownNow to cancel the remaining work, and the interrupt flag is restored after
            // the loop so the caller still sees it.
            while (!terminated) {
                try {
                    terminated = this.awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        // tell the pool to stop
                        this.shutdownNow();
                        // avoid shutdownNow from getting called repeatedly
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                // reset interrupted
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void execute(Runnable command) {
        super.execute(command);
    }

    @Override
    public void terminated() {
        // super.terminated() は実装されていないため呼ばなくてもいいが、メソッドコールしておく
        super.terminated();
        shutdown();
    }

}
