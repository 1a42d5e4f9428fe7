package com.braviro.photo.watermark_camera.utils

/**
 * Layout of the two-line official logo (WatermarkRenderer.renderDualLineBitmap): a large title
 * in the upper part and a smaller subtitle below, both centred, sized from the logo's height.
 */
object WatermarkLayoutProvider {
    data class Layout(
        val titleTextSize: Float,
        val titleMinTextSize: Float,
        val subtitleTextSize: Float,
        val subtitleMinTextSize: Float,
        val titleCenterY: Float,
        val subtitleCenterY: Float,
        val maxTextWidth: Float,
    )

    fun createLayout(width: Int, height: Int): Layout {
        val h = height.coerceAtLeast(1).toFloat()
        return Layout(
            titleTextSize = h * 0.42f,
            titleMinTextSize = h * 0.2f,
            subtitleTextSize = h * 0.26f,
            subtitleMinTextSize = h * 0.12f,
            titleCenterY = h * 0.36f,
            subtitleCenterY = h * 0.78f,
            // A small side margin keeps text off the logo's edges.
            maxTextWidth = width.coerceAtLeast(1) * 0.9f,
        )
    }
}
