/*
 * Keeps up to maxPoolSize released objects in a fixed array and hands them back last-in first-out.
 * It takes no lock, so SynchronizedPool wraps acquire and release in one.
 */
package app.pool

import androidx.core.util.Pools.Pool

/**
 * Simple non-synchronized pool of objects.
 *
 * @param <T> The pooled type.
 *
 * @param maxPoolSize The max pool size.
 */
open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {

    private val pool: Array<Any?>
    private var size = 0

    init {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        this.pool = arrayOfNulls(maxPoolSize)
    }

    private operator fun contains(instance: Any): Boolean {
        for (i in 0 until size) {
            if (this.pool[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun acquire(): T? {
        if (size > 0) {
            @Suppress("UNCHECKED_CAST")
            val instance = pool[--size] as T
            pool[size] = null
            return instance
        }
        return null
    }

    override fun release(instance: T): Boolean {
        // The identity check makes a second release of the same object throw, so two acquirers
        // never get the same instance.
        if (contains(instance)) {
            throw IllegalStateException("Already in the pool!")
        }
        // When the pool is full, the instance is not stored and release returns false.
        if (size < pool.size) {
            pool[size] = instance
            size++
            return true
        }
        return false
    }
}
