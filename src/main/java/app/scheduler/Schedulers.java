/*
 * Exposes the main-thread scheduler as MAIN_THREAD and checks it for null during class
 * initialization.
 */
package app.scheduler;

public abstract class Schedulers {
    public static final HandlerScheduler MAIN_THREAD;

    static {
        HandlerScheduler scheduler;
        try {
            scheduler = MainThreadSchedulerHolder.MAIN_THREAD_SCHEDULER;
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable t) {
            // A throw from a static initializer makes initialization of Schedulers fail.
            throw io.reactivex.internal.util.ExceptionHelper.wrapOrThrow(t);
        }
        MAIN_THREAD = scheduler;
    }
}
