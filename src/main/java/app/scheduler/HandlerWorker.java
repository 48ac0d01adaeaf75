package app.scheduler;

import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.TimeUnit;

public final class HandlerWorker extends Scheduler.Worker {

    public final Handler handler;

    /**
     * Volatile so that a dispose on one thread is seen by a() on another.
     */
    public volatile boolean disposed;

    public HandlerWorker(Handler handler) {
        this.handler = handler;
    }

    // Work is posted after the given delay, converted to milliseconds.
    @Override
    public final Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        TimeUnit delayUnit = unit;
        if (delayUnit == null) {
            throw new NullPointerException("unit == null");
        }
        // Once disposed, new work is dropped and EmptyDisposable.INSTANCE is returned.
        if (disposed) {
            return EmptyDisposable.INSTANCE;
        }

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

        Message message = Message.obtain(handler, scheduled);
        message.obj = this; // Used as token for batch disposal of this worker's runnables.

        handler.sendMessageDelayed(message, delayUnit.toMillis(delay));

        // Checked again after sending, because dispose may run between the first check and the
        // send, and its token removal would miss this message.
        if (disposed) {
            handler.removeCallbacks(scheduled);
            return EmptyDisposable.INSTANCE;
        }

        return scheduled;
    }

    @Override 
    public final void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override
    public final boolean isDisposed() {
        return disposed;
    }
}
