/*
 * Holds batch preview and watermark sizes, x/y offsets and a scale flag, defaulting to zero or
 * false.
 */
package com.braviro.photo.watermark_camera.model.batch

data class BatchWatermarkVisualState(
    val previewWidth: Int = 0,
    val previewHeight: Int = 0,
    val watermarkWidth: Int = 0,
    val watermarkHeight: Int = 0,
    val xOffset: Int = 0,
    val yOffset: Int = 0,
    val isScale: Boolean = false
)
