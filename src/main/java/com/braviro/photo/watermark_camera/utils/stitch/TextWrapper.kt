/*
 * Lays out header text for both sizing and drawing. Text is whitespace-collapsed and cut to 20
 * code points, every size scales from the base header height, and lines are broken by a binary
 * search on measured width. layoutText ties these steps together and adds one line height for each
 * extra line; HeaderRenderer calls the same functions, so its drawing agrees with that height.
 */
package com.braviro.photo.watermark_camera.utils.stitch

import kotlin.math.ceil
import kotlin.math.max

/**
 * 文本换行：最多保留 20 个字符，按可用宽度折行
 */
object TextWrapper {

    data class Metrics(
        val horizontalPaddingPx: Float,
        val availableTextWidthPx: Float,
        val textSizePx: Float,
        val lineHeightPx: Float,
    )

    data class Layout2(
        val lines: List<String>,
        val headerHeightPx: Int,
    ) {
        override fun toString() = "Layout(lines=$lines, headerHeightPx=$headerHeightPx)"
    }

    /**
     * canvasWidth → contentWidth → textSize → lineHeight → 单行判定 → 额外行 → 最终 header 高度
     */
    fun layoutText(
        text: String,
        canvasWidth: Int,
        baseHeaderHeight: Int,
        measure: ((String) -> Float)? = null,
    ): Layout2 {
        val normalizedText = normalizeText(text)
        // Empty text returns before createMetrics, so a zero base height yields no lines here
        // instead of throwing.
        if (normalizedText.isEmpty()) return Layout2(emptyList(), baseHeaderHeight.coerceAtLeast(0))
        val metrics = createMetrics(canvasWidth, baseHeaderHeight)
        // Without a measure function, width is only estimated from code points and text size;
        // callers can pass a real measurer.
        val widthMeasure = measure ?: { candidate -> measureTextWidth(candidate, metrics.textSizePx) }
        val lines = wrapLines(normalizedText, metrics.availableTextWidthPx, widthMeasure)
        // With a base height of 100 the line height is 45, so three lines add ceil(90) = 90 and
        // give a header 190 px tall.
        val extraHeight = ceil(metrics.lineHeightPx * (lines.size - 1).coerceAtLeast(0)).toInt()
        return Layout2(lines = lines, headerHeightPx = baseHeaderHeight + extraHeight)
    }

    fun createMetrics(
        canvasWidth: Int,
        baseHeaderHeight: Int,
    ): Metrics {
        require(canvasWidth > 0) { "Canvas width must be positive" }
        require(baseHeaderHeight > 0) { "Base header height must be positive" }
        // A base height of 100 gives 25 px padding, 36 px text and 45 px lines; a 1000 px canvas
        // then leaves 950 px for text, never less than 1.
        val horizontalPaddingPx = max(1f, baseHeaderHeight * 0.25f)
        return Metrics(
            horizontalPaddingPx = horizontalPaddingPx,
            availableTextWidthPx = (canvasWidth - 2f * horizontalPaddingPx).coerceAtLeast(1f),
            textSizePx = max(1f, baseHeaderHeight * 0.36f),
            lineHeightPx = max(1f, baseHeaderHeight * 0.45f),
        )
    }

    fun measureTextWidth(text: String, textSizePx: Float): Float {
        var units = 0.0
        for (codePoint in text.codePoints()) {
            // Whitespace counts as half a unit, so "abc d" at size 10 measures 4.5 × 10 = 45.
            units += if (Character.isWhitespace(codePoint)) 0.5 else 1.0
        }
        return units.toFloat() * textSizePx
    }

    fun normalizeText(text: String): String {
        val normalized = text.replace(Regex("\\s+"), " ").trim()
        // The cut is made by code points, so a surrogate pair is never split.
        if (normalized.codePointCount(0, normalized.length) <= 20) return normalized
        val endIndex = normalized.offsetByCodePoints(0, 20)
        return normalized.substring(0, endIndex)
    }

    /** 基于 code point 二分查找最大不超限的前缀长度 */
    private fun wrapLines(
        normalizedText: String,
        availableWidth: Float,
        measureWidth: (String) -> Float,
    ): List<String> {
        val codePoints = normalizedText.codePoints().toArray()
        val lines = mutableListOf<String>()
        var index = 0
        while (index < codePoints.size) {
            val remaining = codePoints.size - index
            var fitCount = 0
            var low = 1
            var high = remaining
            // Binary search finds the longest prefix from index that fits, assuming width grows
            // with length.
            while (low <= high) {
                val middle = (low + high) ushr 1
                if (measureWidth(String(codePoints, index, middle)) <= availableWidth) {
                    fitCount = middle
                    low = middle + 1
                } else {
                    high = middle - 1
                }
            }
            // When not even one code point fits, one is taken anyway so the loop always advances.
            var nextLength = if (fitCount > 0) fitCount else 1
            // The line backs off to the last whitespace after the first code point, keeping the
            // space on the line. For "ab cd" with 4 fitting, index 2 is a space, so the lines are
            // "ab " and "cd". Without whitespace the line is cut hard.
            if (nextLength < remaining) {
                for (candidate in nextLength - 1 downTo 1) {
                    if (Character.isWhitespace(codePoints[index + candidate])) {
                        nextLength = candidate + 1
                        break
                    }
                }
            }
            lines += String(codePoints, index, nextLength)
            index += nextLength
        }
        return lines
    }
}
