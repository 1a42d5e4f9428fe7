package com.braviro.photo.watermark_camera.utils

import android.os.Handler
import android.os.Looper

/**
 * 基于 [Handler] 的延迟定时器。
 * 延迟 delayMillis 毫秒后回调一次 onTimeUpdated。
 */
internal class DelayedTimer(private val delayMillis: Long, private val onTimeUpdated: TimeUpdateCallback) {

    /**
     * The callback always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val tick = Runnable {
        onTimeUpdated.invoke()
    }

    fun schedule() {
        // Rescheduling restarts the delay instead of queuing a second callback.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, delayMillis)
    }

    /** 取消尚未触发的延迟回调 */
    fun cancel() {
        handler.removeCallbacks(tick)
    }
}

/** Called once the delay has passed. */
internal fun interface TimeUpdateCallback {
    fun invoke()
}
