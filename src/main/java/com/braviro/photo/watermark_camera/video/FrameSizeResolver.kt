/*
 * Works out the visible size of a decoded video frame from its raw buffer size, an optional
 * inclusive crop rectangle and an optional display size. Width and height are resolved separately.
 * A valid crop span wins. Otherwise a 1920x1088 or 1088x1920 buffer shown at 1920x1080 or
 * 1080x1920 falls back to the display size, and anything else keeps the raw size.
 */
package com.braviro.photo.watermark_camera.video

data class FrameSize(val width: Int, val height: Int)

object FrameSizeResolver {

    fun resolve(
        rawWidth: Int,
        rawHeight: Int,
        cropLeft: Int?,
        cropTop: Int?,
        cropRight: Int?,
        cropBottom: Int?,
        displayWidth: Int?,
        displayHeight: Int?
    ): FrameSize {
        val croppedWidth = computeSpan(cropLeft, cropRight, rawWidth)
        val croppedHeight = computeSpan(cropTop, cropBottom, rawHeight)
        val paddedAlignedDecodedLandscape = rawWidth == 1920 &&
            rawHeight == 1088 &&
            displayWidth == 1920 &&
            displayHeight == 1080
        val paddedAlignedDecodedPortrait = rawWidth == 1088 &&
            rawHeight == 1920 &&
            displayWidth == 1080 &&
            displayHeight == 1920

        return FrameSize(
            width = croppedWidth
                ?: if (paddedAlignedDecodedLandscape || paddedAlignedDecodedPortrait) displayWidth!! else rawWidth,
            height = croppedHeight
                ?: if (paddedAlignedDecodedLandscape || paddedAlignedDecodedPortrait) displayHeight!! else rawHeight
        )
    }

    fun computeSpan(start: Int?, end: Int?, limit: Int): Int? {
        // Crop edges are inclusive, so left 0 and right 1919 give 1920; a span wider than the raw
        // size returns null.
        if (start == null || end == null || limit <= 0 || start < 0 || end < start) return null
        val visibleSpan = end - start + 1
        return visibleSpan.takeIf { it in 1..limit }
    }
}
