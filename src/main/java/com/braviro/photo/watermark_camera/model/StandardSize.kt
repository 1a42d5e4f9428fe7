/*
 * A resolution option with labels, which gives an Android Size and a rough file-size estimate.
 */
package com.braviro.photo.watermark_camera.model

import android.util.Size

data class StandardSize(
    val width: Int,
    var height: Int,
    val description: String,
    val size: String
) {
    fun getAndroidSize(): Size = Size(width, height)

    fun estimateImageFileSize(): String {
        // Non-positive dimensions yield an empty string.
        if (width <= 0 || height <= 0) return ""
        // Counts 4 bytes per pixel, then divides by 3.5: 4000×3000 gives 48,000,000, then about
        // 13,714,285 bytes, shown as "约13.1MB".
        val estimatedSizeBytes = width.toLong() * height * 4
        val compressedSizeBytes = (estimatedSizeBytes / 3.5f).toLong()
        val compressedSizeMB = compressedSizeBytes.toFloat() / 1048576
        return String.format("约%.1fMB", compressedSizeMB)
    }
}
