/*
 * Places a brand image inside a container. Its size comes from the container's short side,
 * relativeSize and scale, and it keeps the image's aspect ratio. Its position comes from a corner
 * anchor or a relative center, held inside the container.
 */
package com.braviro.photo.watermark_camera.utils

/**
 * Shared geometry for brand marks. The width is derived from the short side so
 * changing a photograph's orientation does not change the visual brand size.
 */
object WatermarkLayoutCalculator2 {
    data class Rect(
        val left: Float,
        val top: Float,
        val width: Float,
        val height: Float
    )

    fun computeLayout(
        containerWidth: Float,
        containerHeight: Float,
        imageWidth: Int,
        imageHeight: Int,
        scale: Float,
        placement: BrandPlacement
    ): Rect {
        require(containerWidth > 0f && containerHeight > 0f && imageWidth > 0 && imageHeight > 0)

        val shortSide = minOf(containerWidth, containerHeight)
        /**
         * A non-finite relativeSize falls back to 0.28, and other values are held to 0.05–0.8. For
         * example, a 1000×2000 container with relativeSize 0.3 and a clamped scale of 1 gives 300.
         */
        val baseDimension = shortSide * placement.relativeSize
            .takeIf { it.isFinite() }
            ?.coerceIn(MIN_RELATIVE_SIZE, MAX_RELATIVE_SIZE)
            .orElse(DEFAULT_RELATIVE_SIZE) *
            ZoomConverter.clampScale(scale)
        /**
         * The image fits a baseDimension square and keeps its aspect ratio, so a 600×300 image
         * with 300 becomes 300×150.
         */
        val fitScale = minOf(
            baseDimension / imageWidth,
            baseDimension / imageHeight
        )
        val width = imageWidth * fitScale
        val height = imageHeight * fitScale
        /**
         * Corners sit 2.5% of the short side from each edge, for example 25 px when the short side
         * is 1000.
         */
        val margin = shortSide * MARGIN_RATIO
        /**
         * Any other anchor uses centerX as a fraction of the container width, defaulting to 0.5
         * when it is missing or non-finite; centerY works the same way.
         */
        val centerX = when (placement.anchor) {
            "topLeft",
            "bottomLeft" -> margin + width / 2f

            "topRight",
            "bottomRight" -> containerWidth - margin - width / 2f

            else -> placement.centerX
                ?.takeIf { it.isFinite() }
                .orElse(0.5f) * containerWidth
        }
        val centerY = when (placement.anchor) {
            "topLeft",
            "topRight" -> margin + height / 2f

            "bottomLeft",
            "bottomRight" -> containerHeight - margin - height / 2f

            else -> placement.centerY
                ?.takeIf { it.isFinite() }
                .orElse(0.5f) * containerHeight
        }

        return Rect(
            left = (centerX - width / 2f).coerceIn(0f, containerWidth - width),
            top = (centerY - height / 2f).coerceIn(0f, containerHeight - height),
            width = width,
            height = height
        )
    }

    private fun Float?.orElse(fallback: Float): Float = this ?: fallback

    private const val DEFAULT_RELATIVE_SIZE = 0.28f
    private const val MIN_RELATIVE_SIZE = 0.05f
    private const val MAX_RELATIVE_SIZE = 0.8f
    private const val MARGIN_RATIO = 0.025f
}
