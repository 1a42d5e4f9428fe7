/*
 * Converts packed RGB colors to and from HSV and six-digit hex text. Hue is kept in [0, 360), and
 * every input is clamped or normalized instead of rejected.
 */
package com.braviro.photo.watermark_camera.utils

import kotlin.math.abs
import kotlin.math.roundToInt

/** RGB 与 HSV / HEX 之间的颜色转换工具 */
object ColorConverter {

    data class Hsv(val hue: Float, val saturation: Float, val value: Float)

    /** RGB（含 alpha）转 HSV。 */
    fun rgbToHsv(color: Int): Hsv {
        /**
         * Alpha bits are ignored.
         */
        val red = (color shr 16 and 0xFF) / 255f
        val green = (color shr 8 and 0xFF) / 255f
        val blue = (color and 0xFF) / 255f
        val maxChannel = maxOf(red, green, blue)
        val delta = maxChannel - minOf(red, green, blue)
        val hue = normalizeDegrees(when {
            delta == 0f -> 0f
            // Kotlin's % keeps the sign, so this can be negative, and normalizeDegrees wraps it.
            // For example, red 1, green 0, blue 0.5 gives -30, which becomes 330.
            maxChannel == red -> ((green - blue) / delta) % 6f * 60f
            maxChannel == green -> ((blue - red) / delta + 2f) * 60f
            else -> ((red - green) / delta + 4f) * 60f
        })
        return Hsv(
            hue = hue,
            saturation = if (maxChannel == 0f) 0f else delta / maxChannel,
            value = maxChannel
        )
    }

    /**
     * Saturation is chroma/maxColor and value is 1 - minColor/colorRange, both clamped to [0, 1].
     * A zero divisor gives saturation 0 and value 1.
     */
    fun createHsv(
        chroma: Float,
        minColor: Float,
        maxColor: Float,
        colorRange: Float,
        hue: Float
    ): Hsv = Hsv(
        hue = normalizeDegrees(hue),
        saturation = (if (maxColor > 0f) chroma / maxColor else 0f).coerceIn(0f, 1f),
        value = (if (colorRange > 0f) 1f - minColor / colorRange else 1f).coerceIn(0f, 1f)
    )

    fun normalizeDegrees(value: Float): Float =
        if (value.isInfinite() || value.isNaN()) 0f else ((value % 360f) + 360f) % 360f

    /**
     * Fraction 50 of range 200 gives 90. The cap keeps a full-range fraction from wrapping 360
     * back to 0.
     */
    fun hueFromFraction(fraction: Float, range: Float): Float =
        if (range <= 0f) 0f else (fraction.coerceIn(0f, range) / range * 360f).coerceAtMost(359.999f)

    fun hsvToRgb(h: Float, s: Float, v: Float): Int {
        val hue = normalizeDegrees(h)
        val saturation = s.coerceIn(0f, 1f)
        val value = v.coerceIn(0f, 1f)
        val c = saturation * value
        val x = c * (1f - abs(hue / 60f % 2f - 1f))
        val m = value - c
        val (r, g, b) = when {
            hue < 60f -> Triple(c, x, 0f)
            hue < 120f -> Triple(x, c, 0f)
            hue < 180f -> Triple(0f, c, x)
            hue < 240f -> Triple(0f, x, c)
            hue < 300f -> Triple(x, 0f, c)
            else -> Triple(c, 0f, x)
        }
        // Output alpha is always 0xFF.
        return (0xFF shl 24) or
            ((r + m).toColorChannel() shl 16) or
            ((g + m).toColorChannel() shl 8) or (b + m).toColorChannel()
    }

    private fun Float.toColorChannel(): Int = (coerceIn(0f, 1f) * 255f).roundToInt()

    fun toHexString(color: Int): String =
        "#%06X".format(color and 0xFFFFFF)

    fun parseHexColor(value: String): Int? {
        val hex = value.trim().removePrefix("#")
        if (hex.length != 6 || hex.any { it.digitToIntOrNull(16) == null }) return null
        // Going through Long avoids Int overflow from 0xFF000000. For example, "#FF8000" gives
        // 0xFFFF8000 with alpha forced opaque.
        return (0xFF000000L or hex.toLong(16)).toInt()
    }
}
