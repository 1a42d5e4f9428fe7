/*
 * Feeds media3 a watermark bitmap per frame from VideoWatermarkFrameRenderer, guarded by an atomic
 * three-state flag. The first getBitmap moves the state from initialized to ready; release moves
 * it to released once, after which getBitmap fails. Any error while drawing is rethrown as
 * VideoFrameProcessingException so the effect pipeline reports it.
 */
package com.braviro.photo.watermark_camera.video

import android.graphics.Bitmap
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.effect.BitmapOverlay
import java.util.concurrent.atomic.AtomicInteger

internal class WatermarkBitmapOverlay(
    private val frameRenderer: VideoWatermarkFrameRenderer,
) : BitmapOverlay() {

    private val state = AtomicInteger(STATE_INITIALIZED)

    override fun release() {
        // getAndSet makes release idempotent across threads: only the first caller releases the
        // renderer.
        if (state.getAndSet(STATE_RELEASED) == STATE_RELEASED) return
        releaseRenderer()
    }

    override fun getBitmap(presentationTimeUs: Long): Bitmap = try {
        acquireRenderer()
        frameRenderer.bitmapAt(presentationTimeUs)
    } catch (error: Throwable) {
        throw VideoFrameProcessingException(error)
    }

    fun acquireRenderer() {
        while (true) {
            when (state.get()) {
                STATE_INITIALIZED -> {
                    if (state.compareAndSet(STATE_INITIALIZED, STATE_READY)) return
                }

                STATE_READY -> return

                STATE_RELEASED -> throw IllegalStateException("Video watermark overlay has been released")
            }
        }
    }

    fun cancelPending() {
        frameRenderer.cancelPending()
    }

    fun releaseRenderer() {
        try {
            // finally still releases the frame renderer if the superclass release throws.
            super.release()
        } finally {
            frameRenderer.release()
        }
    }

    fun resume() {
        frameRenderer.resume()
    }

    companion object {
        private const val STATE_INITIALIZED = 0
        private const val STATE_READY = 1
        private const val STATE_RELEASED = 2
    }
}
