package app.scheduler;

import android.os.Handler;

import c6.n_2;
import c6.o_2;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends o_2 {

    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override public final e6.b_2 c(Runnable run) {
        TimeUnit unit = TimeUnit.NANOSECONDS;
        if (unit == null) throw new NullPointerException("unit == null");
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

        // The delay is always zero, so the task is queued to run next on the handler's looper.
        handler.postDelayed(scheduled, unit.toMillis(0));

        return scheduled;
    }

    /**
     * Each worker shares this handler but disposes only the messages tagged with itself.
     */
    @Override public final n_2 a() {
        return new HandlerWorker(handler);
    }
}
