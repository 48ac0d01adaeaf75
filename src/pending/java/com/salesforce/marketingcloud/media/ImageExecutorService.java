/*
 * Runs image fetches and cache cleanups on a fixed pool of two background-priority threads, taking
 * queued work highest priority first. submit wraps each ImageFetcher or CacheCleaner in a
 * Comparable FutureTask so the PriorityBlockingQueue can order it. ImageFutureTask compares
 * fetcher priorities, and CacheFutureTask ties with everything. close shuts the pool down and
 * blocks until the workers have finished.
 */
package com.salesforce.marketingcloud.media;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A {@link ThreadPoolExecutor} with two background-priority worker threads that runs image
 * fetches ordered by their {@link ImageHandler.Priority}, higher priority first.
 */
public class ImageExecutorService extends ThreadPoolExecutor implements AutoCloseable {
    private static final int THREAD_COUNT = 2;

    public ImageExecutorService() {
        // Core and maximum size are equal, so the pool stays at two threads and the zero
        // keep-alive never retires any of them.
        super(THREAD_COUNT, THREAD_COUNT, 0, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                @SuppressWarnings("NullableProblems") @Override public Thread newThread(Runnable r) {
                    return new Thread(r) {
                        @Override public void run() {
                            // setThreadPriority acts on the calling thread, so it is set here,
                            // inside the worker itself, before the worker starts taking tasks.
                            android.os.Process.setThreadPriority(
                                android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            super.run();
                        }
                    };
                }
            });
    }

    @SuppressWarnings("NonAtomicOperationOnVolatileField") @Override public final void close() {
        boolean terminated;
        if (!(terminated = isTerminated())) {
            shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    // Waits in one-day steps until termination. After the first interrupt it calls
                    // shutdownNow once to interrupt running tasks, then keeps waiting.
                    terminated = awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        shutdownNow();
                        interrupted = true;
                    }
                }
            }
            // The interrupt swallowed while waiting is restored so the caller can still see it.
            if (interrupted)
                Thread.currentThread().interrupt();
        }
    }

    @Override public Future<?> submit(Runnable r) {
        FutureTask<?> task;
        if (r instanceof ImageFetcher) {
            task = new ImageFutureTask((ImageFetcher) r);
        } else {
            // Any Runnable that is not an ImageFetcher must be a CacheCleaner, or this cast throws
            // ClassCastException.
            task = new CacheFutureTask((CacheCleaner) r);
        }
        execute(task);
        return task;
    }

    public static class ImageFutureTask extends FutureTask<ImageFetcher> implements
        Comparable<Runnable> {
        private final ImageFetcher fetcher;

        public ImageFutureTask(ImageFetcher fetcher) {
            super(fetcher, null);
            this.fetcher = fetcher;
        }

        @Override public int compareTo(Runnable r) {
            if (r instanceof ImageFutureTask) {
                // PriorityBlockingQueue takes the smallest element first, so subtracting this
                // ordinal from the other's puts HIGH ahead. For example, this HIGH (1) against
                // NORMAL (0) gives 0 - 1 = -1. Equal priorities and comparisons with cache tasks
                // give 0, which leaves their relative order unspecified.
                return ((ImageFutureTask) r).fetcher.priority.ordinal() - fetcher.priority.ordinal();
            }

            return 0;
        }
    }

    public static class CacheFutureTask extends FutureTask<CacheCleaner> implements
        Comparable<Runnable> {
        public CacheFutureTask(CacheCleaner cacheCleaner) {
            super(cacheCleaner, null);
        }

        @Override public int compareTo(Runnable r) {
            return 0;
        }
    }
}
