/*
 * Wraps a task posted to a Handler so that RxJava can cancel it. dispose marks the task disposed
 * and removes it from the handler's queue.
 */
package app.scheduler;

import android.os.Handler;

public final class ScheduledRunnable implements Runnable, io.reactivex.disposables.Disposable {
    public final Handler handler;
    public final Runnable task;
    public volatile boolean disposed;

    public ScheduledRunnable(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    @Override public final void dispose() {
        disposed = true;
        handler.removeCallbacks(this);
    }

    @Override public final boolean isDisposed() {
        return disposed;
    }

    /**
     * The disposed flag is not read here, so cancellation relies only on removeCallbacks happening
     * before the handler runs the task. Errors go to RxJavaPlugins.onError instead of the
     * handler's thread.
     */
    @Override public final void run() {
        try {
            task.run();
        } catch (Throwable t) {
            io.reactivex.plugins.RxJavaPlugins.onError(t);
        }
    }
}
