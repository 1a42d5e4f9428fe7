package com.braviro.photo.watermark_camera.utils

/**
 * Volume and camera keys as a shutter: a press is taken on key down and fires on its key up.
 * While the camera can't capture the keys keep their usual job (volume).
 */
class HardwareShutterPolicy {
    enum class Result { TRIGGER, CONSUMED, UNHANDLED }

    private var pressedKeyCode: Int? = null

    fun handleKey(keyCode: Int, isDown: Boolean, repeatCount: Int, isCanceled: Boolean, canCapture: Boolean): Result {
        if (!canCapture) {
            pressedKeyCode = null
            return Result.UNHANDLED
        }
        if (isDown) {
            // Held keys repeat their down events; only the first one starts a press.
            if (repeatCount == 0) pressedKeyCode = keyCode
            return Result.CONSUMED
        }
        val pressed = pressedKeyCode == keyCode
        pressedKeyCode = null
        return if (pressed && !isCanceled) Result.TRIGGER else Result.CONSUMED
    }

    /** Forgets a started press, so its key up can't fire. */
    fun reset() {
        pressedKeyCode = null
    }
}
