/*
 * Zoom ratio helpers that clamp to a range, pick a supported ratio, step toward a target, and
 * format a label.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

object ZoomRatioHelper {
    fun clampRatio(ratio: Float, minRatio: Float, maxRatio: Float): Float {
        // A reversed range collapses to maxRatio, so min 5 and max 2 give 2..2 and coerceIn never
        // sees an empty range.
        val min = minRatio.coerceAtMost(maxRatio)
        val max = maxRatio.coerceAtLeast(min)
        return ratio.coerceIn(min, max)
    }

    fun nearestRatioIndex(ratio: Float, supportedRatios: List<Float>): Int {
        if (supportedRatios.isEmpty()) return 0
        // Any ratio below 1 picks the first entry below 1, not the closest one. With no such entry
        // it returns index 0.
        if (ratio < 1f) {
            val wideIndex = supportedRatios.indexOfFirst { it < 1f }
            return if (wideIndex >= 0) wideIndex else 0
        }
        // Nearest ratio wins; on equal distance the smaller ratio is preferred.
        var nearestIndex = 0
        var nearestDistance = Float.MAX_VALUE
        supportedRatios.forEachIndexed { index, value ->
            val distance = abs(ratio - value)
            if (distance < nearestDistance ||
                distance == nearestDistance && value < supportedRatios[nearestIndex]
            ) {
                nearestIndex = index
                nearestDistance = distance
            }
        }
        return nearestIndex
    }

    fun lerpRatio(
        current: Float,
        target: Float,
        minRatio: Float,
        maxRatio: Float,
        alpha: Float
    ): Float {
        val safeTarget = clampRatio(target, minRatio, maxRatio)
        // Both the target and the result are clamped, so an alpha outside 0..1 cannot leave the
        // range.
        return clampRatio(
            current + (safeTarget - current) * alpha,
            minRatio,
            maxRatio
        )
    }

    fun formatZoom(zoom: Float): String {
        // Rounds to one decimal, so 2.04 prints "2x" and 2.36 prints "2.4x".
        val rounded = (zoom * 10f).roundToInt() / 10f
        return if (rounded % 1f == 0f) {
            "${rounded.toInt()}x"
        } else {
            String.format(Locale.US, "%.1fx", rounded)
        }
    }
}
