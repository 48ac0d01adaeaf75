/*
 * Holds a single HandlerScheduler bound to the main looper, created when the class initializes.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadSchedulerHolder {
    public static final HandlerScheduler MAIN_THREAD_SCHEDULER = new HandlerScheduler(new Handler(Looper.getMainLooper()));
}
