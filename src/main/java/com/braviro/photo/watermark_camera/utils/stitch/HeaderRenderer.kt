/*
 * Draws the header text centred inside the header band. It takes sizes from
 * TextWrapper.createMetrics and line breaks from TextWrapper.layoutText, so the drawn lines match
 * the height layoutText reports for the same width and base height.
 */
package com.braviro.photo.watermark_camera.utils.stitch

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/**
 * Header 渲染：使用 TextWrapper.layoutText() 共享布局逻辑
 */
object HeaderRenderer {

    fun drawHeader(
        canvas: Canvas,
        width: Int,
        headerHeight: Int,
        baseHeaderHeight: Int,
        headerText: String,
    ) {
        // This return is needed because createMetrics throws on a non-positive width or base
        // height.
        if (headerHeight <= 0 || baseHeaderHeight <= 0 || width <= 0) return
        val normalizedText = TextWrapper.normalizeText(headerText)
        if (normalizedText.isEmpty()) return
        val metrics = TextWrapper.createMetrics(width, baseHeaderHeight)
        val layout = TextWrapper.layoutText(text = normalizedText, canvasWidth = width, baseHeaderHeight = baseHeaderHeight)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(40, 40, 40)
            textSize = metrics.textSizePx
            typeface = Typeface.DEFAULT_BOLD
        }
        val fontMetrics = textPaint.fontMetrics
        // This centres the block of lines in the band, then centres the glyph box in each line and
        // subtracts the negative ascent to reach the baseline; for a 100 px band with two 45 px
        // lines the block starts 5 px down.
        val startY = ((headerHeight - metrics.lineHeightPx * layout.lines.size) / 2f).coerceAtLeast(0f) +
                (metrics.lineHeightPx - (fontMetrics.descent - fontMetrics.ascent)) / 2f -
                fontMetrics.ascent
        layout.lines.forEachIndexed { index, line ->
            textPaint.textScaleX = 1f
            val lineWidth = textPaint.measureText(line)
            // layoutText wraps using an estimated width, so a real line can come out wider; it is
            // squeezed horizontally, never below 10%.
            if (lineWidth > metrics.availableTextWidthPx) {
                textPaint.textScaleX = (metrics.availableTextWidthPx / lineWidth).coerceIn(0.1f, 1f)
            }
            canvas.drawText(line, metrics.horizontalPaddingPx, startY + index * metrics.lineHeightPx, textPaint)
        }
    }
}
