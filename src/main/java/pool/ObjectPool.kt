/*
 * Keeps up to a fixed number of spare instances in an array used as a stack. release and push add
 * at index poolSize, and acquire takes back the most recently added instance and clears its slot.
 * poolSize counts the filled slots from index 0.
 */
package pool

import androidx.core.util.Pools

public open class ObjectPool : Pools.Pool<Any> {
    public val pool: Array<Any?>
    public var poolSize: Int = 0

    public constructor() : this(256)

    public constructor(maxPoolSize: Int) {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        this.pool = arrayOfNulls(maxPoolSize)
    }

    /**
     * Unlike release, adds without checking for duplicates and drops the instance silently when
     * the pool is full.
     */
    public fun push(instance: Any) {
        val size = poolSize
        if (size < pool.size) {
            pool[size] = instance
            poolSize = size + 1
        }
    }

    override fun release(instance: Any): Boolean {
        for (i in 0 until poolSize) {
            if (pool[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }
        val size = poolSize
        if (size >= pool.size) {
            return false
        }
        pool[size] = instance
        poolSize = size + 1
        return true
    }

    override fun acquire(): Any? {
        val size = poolSize
        if (size <= 0) {
            return null
        }
        val index = size - 1
        val instance = pool[index] as Any
        pool[index] = null
        poolSize--
        return instance
    }
}
