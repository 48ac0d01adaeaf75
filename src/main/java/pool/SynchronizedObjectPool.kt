/*
 * Runs release and acquire of the inherited array stack under one lock, so their size checks and
 * slot writes never interleave across threads; push is not overridden and takes no lock.
 */
package pool

public class SynchronizedObjectPool(maxPoolSize: Int) : ObjectPool(maxPoolSize) {
    public val lock: Any = Any()

    override fun release(instance: Any): Boolean {
        val released: Boolean
        synchronized(lock) {
            released = super.release(instance)
        }
        return released
    }

    override fun acquire(): Any? {
        val acquired: Any?
        synchronized(lock) {
            acquired = super.acquire()
        }
        return acquired
    }
}
