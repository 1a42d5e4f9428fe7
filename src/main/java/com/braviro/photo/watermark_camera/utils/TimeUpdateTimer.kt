/*
 * Calls onTimeUpdated on the main thread right away, then every 20 seconds until stop; the
 * runnable reposts itself after each call.
 */
package com.braviro.photo.watermark_camera.utils

import android.os.Handler
import android.os.Looper

class TimeUpdateTimer(private val onTimeUpdated: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val tickRunnable = object : Runnable {
        override fun run() {
            onTimeUpdated()
            handler.postDelayed(this, 20000)
        }
    }

    fun start() {
        // Clearing pending ticks first keeps repeated start calls from running two chains of ticks
        // at once.
        handler.removeCallbacks(tickRunnable)
        handler.post(tickRunnable)
    }

    fun stop() {
        handler.removeCallbacks(tickRunnable)
    }
}
