/*
 * Stores a watermark's position as fractions of the frame, so a placement measured on one frame
 * size can be replayed on another. fromOverlay turns a pixel rectangle into the centre as
 * fractions of width and height, plus the width as a fraction of the shorter edge. placeOverlay
 * reverses this for a target frame and bitmap, scaling the overlay to fit and clamping it inside
 * the frame.
 */
package com.braviro.photo.watermark_camera.video

import kotlin.math.min

data class VideoWatermarkPlacement(
    val centerXFraction: Float,
    val centerYFraction: Float,
    val widthFractionOfShortEdge: Float
) {
    companion object {
        fun fromOverlay(
            frameWidth: Int,
            frameHeight: Int,
            overlayLeft: Float,
            overlayTop: Float,
            overlayWidth: Float,
            overlayHeight: Float
        ): VideoWatermarkPlacement {
            require(frameWidth > 0 && frameHeight > 0) { "Frame dimensions must be positive" }
            require(overlayWidth > 0f && overlayHeight > 0f) { "Overlay dimensions must be positive" }

            return VideoWatermarkPlacement(
                centerXFraction = (overlayLeft + overlayWidth / 2f) / frameWidth,
                centerYFraction = (overlayTop + overlayHeight / 2f) / frameHeight,
                widthFractionOfShortEdge = overlayWidth / min(frameWidth, frameHeight).toFloat()
            )
        }
    }

    fun placeOverlay(
        frameWidth: Int,
        frameHeight: Int,
        bitmapWidth: Int,
        bitmapHeight: Int
    ): ResolvedWatermarkPlacement {
        require(frameWidth > 0 && frameHeight > 0) { "Frame dimensions must be positive" }
        require(bitmapWidth > 0 && bitmapHeight > 0) { "Bitmap dimensions must be positive" }

        val unclampedWidth = min(frameWidth, frameHeight).toFloat() *
            widthFractionOfShortEdge.coerceAtLeast(0.001f)
        val targetWidth = unclampedWidth.coerceAtLeast(1f)
        // The height follows the bitmap's aspect ratio, so a 200x100 bitmap at width 540 gives
        // 270.
        val unclampedHeight = bitmapHeight * targetWidth / bitmapWidth
        // The overlay is shrunk uniformly, never enlarged, until both sides fit inside the frame.
        val boundScale = min(
            1f,
            min(
                frameWidth.toFloat() / targetWidth,
                frameHeight.toFloat() / unclampedHeight
            )
        )
        val overlayWidth = targetWidth * boundScale
        val overlayHeight = unclampedHeight * boundScale
        val halfWidth = overlayWidth / 2f
        val halfHeight = overlayHeight / 2f
        // Clamping keeps the whole overlay inside the frame; an overlay exactly as wide as the
        // frame is pinned to the centre.
        val centerX = (centerXFraction * frameWidth)
            .coerceIn(halfWidth, frameWidth - halfWidth)
        val centerY = (centerYFraction * frameHeight)
            .coerceIn(halfHeight, frameHeight - halfHeight)

        return ResolvedWatermarkPlacement(
            centerX - halfWidth,
            centerY - halfHeight,
            overlayWidth,
            overlayHeight,
            (centerX / frameWidth) * 2f - 1f,
            1f - (centerY / frameHeight) * 2f,
            overlayWidth / bitmapWidth
        )
    }
}
