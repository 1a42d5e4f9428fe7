/*
 * Pure size and pixel arithmetic for images: choosing a power-of-two sample rate, mapping EXIF
 * orientation codes to a rotation plus flips, fitting a size inside a box, and finding the bounds
 * of visible pixels in a packed ARGB array. The methods share no state and fall back to safe
 * defaults on non-positive sizes. PixelBounds uses exclusive right and bottom edges, so its width
 * and height are plain differences.
 */
package com.braviro.photo.watermark_camera.utils

import kotlin.math.roundToInt

/** 与 Android 无关的图像几何计算。 */
internal object ImageGeometry {
    /**
     * When built by exifTransform, rotationDegrees is only 0, 90, 180 or 270.
     */
    data class ExifTransform(
        val rotationDegrees: Int = 0,
        val flipHorizontal: Boolean = false,
        val flipVertical: Boolean = false,
    ) {
        /**
         * True for 90 and 270, where the output width and height trade places.
         */
        val swapsDimensions: Boolean get() = rotationDegrees % 180 != 0
        val isIdentity: Boolean
            get() = rotationDegrees == 0 && !flipHorizontal && !flipVertical
    }

    data class Size(val width: Int, val height: Int)

    data class PixelBounds(
        val left: Int,
        val top: Int,
        val rightExclusive: Int,
        val bottomExclusive: Int,
    ) {
        /**
         * Because the right edge is exclusive, left 2 and right 5 give a width of 3.
         */
        val width: Int get() = rightExclusive - left
        val height: Int get() = bottomExclusive - top
    }

    /**
     * 选择不小于目标尺寸的最大二次采样倍率。
     * 返回值为 1 或 2 的幂。
     */
    fun calculateInSampleSize(
        sourceWidth: Int,
        sourceHeight: Int,
        targetWidth: Int,
        targetHeight: Int,
    ): Int {
        // Any non-positive size means no subsampling.
        if (sourceWidth <= 0 || sourceHeight <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            return 1
        }
        var sample = 1
        // Stops doubling before sample * 2 could overflow Int.
        while (sample <= Int.MAX_VALUE / 2) {
            val next = sample * 2
            // For a 4000x3000 source and a 1000x700 target, 2 gives 2000x1500 and 4 gives
            // 1000x750, both still large enough. 8 gives 500, which falls below 1000, so the
            // result is 4.
            if (sourceWidth / next < targetWidth || sourceHeight / next < targetHeight) break
            sample = next
        }
        return sample
    }

    /**
     * Code 1 and any unknown value map to the identity transform.
     */
    fun exifTransform(orientation: Int): ExifTransform = when (orientation) {
        2 -> ExifTransform(rotationDegrees = 0, flipHorizontal = true)
        3 -> ExifTransform(rotationDegrees = 180)
        4 -> ExifTransform(rotationDegrees = 0, flipVertical = true)
        5 -> ExifTransform(rotationDegrees = 90, flipHorizontal = true)
        6 -> ExifTransform(rotationDegrees = 90)
        7 -> ExifTransform(rotationDegrees = 270, flipHorizontal = true)
        8 -> ExifTransform(rotationDegrees = 270)
        else -> ExifTransform()
    }

    /** 在目标盒子内按比例适配，结果宽高均至少为 1。 */
    fun fitSize(
        sourceWidth: Int,
        sourceHeight: Int,
        boxWidth: Int,
        boxHeight: Int,
    ): Size {
        // With a degenerate input, the box itself is returned, with each side clamped to at least
        // 1.
        if (sourceWidth <= 0 || sourceHeight <= 0 || boxWidth <= 0 || boxHeight <= 0) {
            return Size(boxWidth.coerceAtLeast(1), boxHeight.coerceAtLeast(1))
        }
        // A 400x200 source in a 100x100 box uses scale min(0.25, 0.5) = 0.25, which gives 100x50.
        val scale = minOf(boxWidth / sourceWidth.toFloat(), boxHeight / sourceHeight.toFloat())
        return Size(
            width = (sourceWidth * scale).roundToInt().coerceIn(1, boxWidth),
            height = (sourceHeight * scale).roundToInt().coerceIn(1, boxHeight),
        )
    }

    /** 返回 Alpha 高于阈值的内容包围盒的右/底开区间，无内容时返回 null。 */
    fun findContentBounds(
        pixels: IntArray,
        width: Int,
        height: Int,
        alphaThreshold: Int = 8,
    ): PixelBounds? {
        // Returns null when the array is shorter than width * height.
        if (width <= 0 || height <= 0 || pixels.size < width * height) return null
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        for (y in 0 until height) {
            val row = y * width
            for (x in 0 until width) {
                val alpha = (pixels[row + x] ushr 24) and 0xFF
                if (alpha > alphaThreshold) {
                    if (x < left) left = x
                    if (x > right) right = x
                    if (y < top) top = y
                    if (y > bottom) bottom = y
                }
            }
        }
        // If no pixel passes the threshold, right stays -1 below left, so the result is null.
        // Adding 1 turns the inclusive maximum into an exclusive edge.
        return if (right < left || bottom < top) null else PixelBounds(left, top, right + 1, bottom + 1)
    }
}
