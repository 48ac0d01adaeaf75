/*
 * Runs submitted tasks one at a time, in submission order, on an underlying executor. execute
 * wraps each runnable in a DelayedRunnable whose run calls the task and then, in a finally block,
 * calls scheduleNext. It queues the wrapper under lock and starts it only when nothing is active.
 * scheduleNext polls the next wrapper, records it as active and hands it to the executor. When the
 * queue runs dry, active becomes null, so the next execute starts a new chain. The lock guards
 * both the deque and active.
 */
package tasks

import java.util.ArrayDeque
import java.util.concurrent.Executor

class SerialExecutor : Executor {
    /**
     * Wrappers waiting to run; read and written only while holding lock.
     */
    @JvmField
    val tasks = ArrayDeque<Runnable>()
    @JvmField
    val lock = Any()
    @JvmField
    val executor: Executor
    @JvmField
    val mode: Int
    /**
     * The wrapper currently handed to executor, or null when idle; while it is non-null, execute
     * only queues.
     */
    @JvmField
    var active: Runnable? = null

    constructor(executor: Executor, mode: Int) {
        this.mode = mode
        this.executor = executor
    }

    constructor(executor: Executor) {
        // The one-argument form always selects the default branch (mode 2).
        this.mode = 2
        this.executor = executor
    }

    /**
     * Called from each wrapper's finally block, so a task that throws still lets the queue
     * advance.
     */
    fun scheduleNext() {
        when (mode) {
            0 -> synchronized(lock) {
                val next: Runnable? = tasks.poll()
                active = next
                if (next != null) {
                    executor.execute(next)
                }
            }
            1 -> synchronized(lock) {
                val next: Runnable? = tasks.poll()
                active = next
                if (next != null) {
                    executor.execute(next)
                }
            }
            else -> synchronized(lock) {
                val next: Runnable? = tasks.poll()
                active = next
                if (next != null) {
                    executor.execute(next)
                }
            }
        }
    }

    /**
     * Two tasks submitted while idle: the first starts at once and the second waits until the
     * first's finally calls scheduleNext. JVM monitors are reentrant, so calling scheduleNext
     * while already holding lock is allowed.
     */
    override fun execute(runnable: Runnable) {
        when (mode) {
            0 -> synchronized(lock) {
                tasks.offer(DelayedRunnable(0, runnable, this))
                if (active == null) {
                    scheduleNext()
                }
            }
            1 -> synchronized(lock) {
                // The wrapper runs the task, then scheduleNext, as in the other modes.
                tasks.add(DelayedRunnable(this, runnable, 21))
                if (active == null) {
                    scheduleNext()
                }
            }
            else -> synchronized(lock) {
                tasks.add(DelayedRunnable(this, runnable, 21))
                if (active == null) {
                    scheduleNext()
                }
            }
        }
    }
}
