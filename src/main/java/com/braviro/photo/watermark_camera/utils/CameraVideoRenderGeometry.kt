/*
 * Describes the preview size, output size and watermark rectangle used to render camera video. The
 * factory create checks that every dimension is positive. It then either passes the values through
 * or, when rotated is set, swaps each width with its height and remaps the watermark into the
 * swapped frame. Equality, hashing and the text form are written out by hand over the same five
 * fields.
 */
package com.braviro.photo.watermark_camera.utils

class CameraVideoRenderGeometry(
    val previewWidth: Int,
    val previewHeight: Int,
    val outputWidth: Int,
    val outputHeight: Int,
    val watermarkRect: VideoRect
) {
    companion object {
        fun create(
            previewWidth: Int,
            previewHeight: Int,
            outputWidth: Int,
            outputHeight: Int,
            encodedWatermarkRect: VideoRect,
            rotated: Boolean
        ): CameraVideoRenderGeometry {
            // These checks run before any swap, so they test the values as the caller passed them.
            // A failing check throws IllegalArgumentException with its message.
            require(previewWidth > 0 && previewHeight > 0) { "Preview dimensions must be positive" }
            require(outputWidth > 0 && outputHeight > 0) { "Output dimensions must be positive" }
            require(encodedWatermarkRect.width > 0f && encodedWatermarkRect.height > 0f) {
                "Watermark dimensions must be positive"
            }
            return if (rotated) {
                // The watermark's new left is its old top, and its new top is the gap between its
                // right edge and the original preview width. For example, a 1080x1920 preview with
                // a rectangle at left 100, top 200, size 300x50 becomes a 1920x1080 preview with
                // the rectangle at left 200, top 680, size 50x300.
                CameraVideoRenderGeometry(
                    previewWidth = previewHeight,
                    previewHeight = previewWidth,
                    outputWidth = outputHeight,
                    outputHeight = outputWidth,
                    watermarkRect = VideoRect(
                        /* left = */ encodedWatermarkRect.top,
                        /* top = */ previewWidth - encodedWatermarkRect.left - encodedWatermarkRect.width,
                        /* width = */ encodedWatermarkRect.height,
                        /* height = */ encodedWatermarkRect.width
                    )
                )
            } else {
                CameraVideoRenderGeometry(
                    previewWidth = previewWidth,
                    previewHeight = previewHeight,
                    outputWidth = outputWidth,
                    outputHeight = outputHeight,
                    watermarkRect = encodedWatermarkRect
                )
            }
        }
    }

    /**
     * Compares all five fields; the rectangle is compared with VideoRect's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraVideoRenderGeometry) return false
        var result = previewWidth == other.previewWidth
        result = result && previewHeight == other.previewHeight
        result = result && outputWidth == other.outputWidth
        result = result && outputHeight == other.outputHeight
        result = result && watermarkRect == other.watermarkRect
        return result
    }

    /**
     * Mixes the same five fields that equals compares, using the usual multiplier of 31.
     */
    override fun hashCode(): Int {
        var result = previewWidth.hashCode()
        result = 31 * result + previewHeight.hashCode()
        result = 31 * result + outputWidth.hashCode()
        result = 31 * result + outputHeight.hashCode()
        result = 31 * result + watermarkRect.hashCode()
        return result
    }

    override fun toString(): String =
        "CameraVideoRenderGeometry(previewWidth=$previewWidth, previewHeight=$previewHeight, " +
            "outputWidth=$outputWidth, outputHeight=$outputHeight, watermarkRect=$watermarkRect)"
}
