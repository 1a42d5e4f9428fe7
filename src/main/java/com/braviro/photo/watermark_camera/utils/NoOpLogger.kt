package com.braviro.photo.watermark_camera.utils

/**
 * No-op logging helper.
 */
object NoOpLogger {
    /**
     * Callers still build the argument; the text is discarded.
     */
    fun log(text: String) {
        // Intentionally empty.
    }
}
