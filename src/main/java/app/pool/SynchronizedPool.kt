package app.pool

/**
 * Synchronized pool of objects.
 *
 * @param <T> The pooled type.
 *
 * @param maxPoolSize The max pool size.
 */
open class SynchronizedPool<T : Any>(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {

    /**
     * A private lock object, so outside code can't synchronize on this pool and contend.
     */
    private val lock = Any()

    override fun acquire(): T? {
        synchronized(lock) { return super.acquire() }
    }

    override fun release(instance: T): Boolean {
        // The duplicate check and insert run under one lock, so two threads can't both add the
        // same instance.
        synchronized(lock) { return super.release(instance) }
    }
}
