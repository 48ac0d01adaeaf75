/*
 * RxJava Scheduler that runs work on one Android Handler. Direct tasks are posted immediately, and
 * each worker is a HandlerWorker sharing the same Handler.
 */
package app.scheduler;

import android.os.Handler;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends Scheduler {

    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override public final Disposable scheduleDirect(Runnable run) {
        TimeUnit unit = TimeUnit.NANOSECONDS;
        if (unit == null) throw new NullPointerException("unit == null");
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

        // A delay of 0 ms queues the task behind messages already waiting on the looper. Disposing
        // the returned ScheduledRunnable removes it if it has not run yet.
        handler.postDelayed(scheduled, unit.toMillis(0));

        return scheduled;
    }

    @Override public final Scheduler.Worker createWorker() {
        return new HandlerWorker(handler);
    }
}
