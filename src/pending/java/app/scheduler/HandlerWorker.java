package app.scheduler;

import android.os.Handler;
import android.os.Message;

import c6.n_2;

import java.util.concurrent.TimeUnit;

public final class HandlerWorker extends n_2 {

    public final Handler handler;

    /**
     * Volatile so that a dispose on one thread is seen by a() on another.
     */
    public volatile boolean disposed;

    public HandlerWorker(Handler handler) {
        this.handler = handler;
    }

    // Work is always posted without delay; the given unit is not used.
    @Override
    public final e6.b_2 a(Runnable run, TimeUnit unit) {
        TimeUnit delayUnit = TimeUnit.NANOSECONDS;
        if (delayUnit == null) {
            throw new NullPointerException("unit == null");
        }
        // Once disposed, new work is dropped and h6.b_2.INSTANCE is returned.
        if (disposed) {
            return h6.b_2.INSTANCE;
        }

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

        Message message = Message.obtain(handler, scheduled);
        message.obj = this; // Used as token for batch disposal of this worker's runnables.

        handler.sendMessageDelayed(message, delayUnit.toMillis(0L));

        // Checked again after sending, because dispose may run between the first check and the
        // send, and its token removal would miss this message.
        if (disposed) {
            handler.removeCallbacks(scheduled);
            return h6.b_2.INSTANCE;
        }

        return scheduled;
    }

    @Override 
    public final void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(this /* token */);
    }
}
