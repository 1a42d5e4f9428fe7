/*
 * Runs the callback on the main looper at once and then about every second, posting each next tick
 * 1000 ms after the callback returns. start clears any pending tick first, so repeated starts keep
 * a single chain.
 */
package com.braviro.photo.watermark_camera.utils

import android.os.Handler
import android.os.Looper

/** 每秒触发一次回调，第一次立即触发 */
class PeriodicTicker(private val onTimeUpdated: () -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            onTimeUpdated()
            handler.postDelayed(this, 1000)
        }
    }

    fun start() {
        handler.removeCallbacks(ticker)
        handler.post(ticker)
    }

    fun stop() {
        handler.removeCallbacks(ticker)
    }
}
