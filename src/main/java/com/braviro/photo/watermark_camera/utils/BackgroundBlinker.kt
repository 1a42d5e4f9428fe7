/*
 * Blinks a background by driving the two callbacks from the main-thread Handler. start resets the
 * countdown, cancels any queued run so two chains never overlap, and posts blinkTask, which
 * reposts itself until the countdown runs out. stop cancels the queue and hides the background.
 */
package com.braviro.photo.watermark_camera.utils

import android.os.Handler
import android.os.Looper

class BackgroundBlinker(
    private val showBackground: () -> Unit,
    private val dismissBackground: () -> Unit
) {

    private val handler = Handler(Looper.getMainLooper())
    private var step = 4 // 4步：显示与隐藏交替
    private val showDuration: Long = 800
    private val dismissDuration: Long = 600

    private val blinkTask = object : Runnable {
        override fun run() {
            try {
                println("----------------count  ${step}---------------")
                // Traced from 4: show then wait 800 ms, dismiss then 600 ms, show then 800 ms,
                // dismiss then 600 ms; the run at step 0 posts nothing, so the chain ends hidden.
                if (step > 0) {
                    if (step % 2 == 0) {
                        println("----------------showBackground---------------")
                        showBackground()
                        handler.postDelayed(this, showDuration)
                    } else {
                        println("----------------dismissBackground---------------")
                        dismissBackground()
                        handler.postDelayed(this, dismissDuration)
                    }
                    step--
                }

            } catch (e: Exception) {
            }

        }
    }

    fun start() {
        step = 4
        handler.removeCallbacks(blinkTask)
        handler.postDelayed(blinkTask, 200) // 延迟200毫秒后开始
    }

    fun stop() {
        handler.removeCallbacks(blinkTask)
        dismissBackground()
    }
}
