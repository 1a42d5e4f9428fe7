/*
 * Wraps a Glide BitmapPool so that bitmaps returned while any hold is open are queued instead of
 * pooled, then handed to the delegate once the last hold closes. Holds nest by counting. Every
 * pool call except put goes straight to the delegate.
 */
package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.util.concurrent.atomic.AtomicBoolean

class DeferredBitmapPool(private val delegate: BitmapPool) : BitmapPool by delegate {
    private var holdDepth = 0
    private val pending = mutableListOf<Bitmap>()

    @Synchronized
    fun hold(): AutoCloseable {
        holdDepth += 1
        val closed = AtomicBoolean(false)
        // Each handle releases at most once, however often close is called, so a repeated close
        // cannot lower the count twice.
        return ReleaseHandle(closed, this)
    }

    @Synchronized
    private fun release() {
        check(holdDepth > 0)
        holdDepth -= 1
        if (holdDepth == 0) {
            val released = pending.toList()
            pending.clear()
            released.forEach(delegate::put)
        }
    }

    @Synchronized
    override fun put(bitmap: Bitmap) {
        if (holdDepth > 0) {
            pending += bitmap
        } else {
            delegate.put(bitmap)
        }
    }

    private class ReleaseHandle(
        private val closed: AtomicBoolean,
        private val pool: DeferredBitmapPool,
    ) : AutoCloseable {
        override fun close() {
            if (closed.compareAndSet(false, true)) {
                pool.release()
            }
        }
    }
}
