/*
 * Forwards enable and disable requests to a caller-supplied ScreenAwakeControl, which makes the
 * actual platform calls; hasTimeout only reports whether a timeout value was given.
 */
package com.braviro.photo.watermark_camera.utils

/**
 * 仅负责管理屏幕常亮语义，具体 API 调用留给调用方。
 */
class ScreenAwakeController(
    private val screenAwake: ScreenAwakeControl,
    private val timeoutMillis: Long?
) {
    interface ScreenAwakeControl {
        fun enable()

        fun disable()
    }

    val hasTimeout: Boolean
        get() = timeoutMillis != null

    fun enableScreenAwake() {
        screenAwake.enable()
    }

    fun disableScreenAwake() {
        screenAwake.disable()
    }
}
