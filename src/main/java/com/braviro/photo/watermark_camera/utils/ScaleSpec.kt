/*
 * Image size helpers: a default 1200×1600 bound, fitting a source size into a bound, clamping an
 * orientation index to a component range, and choosing a supported size close to a target.
 * pickBestSize turns every supported size to width ≤ height before comparing, so its aspect-ratio
 * check only matches when the target is also given with width ≤ height.
 */
package com.braviro.photo.watermark_camera.utils

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Also reached as ImageSizeUtils. */
typealias ImageSizeUtils = ScaleSpec

object ScaleSpec {

    private val DEFAULT_SIZE = Dimensions(1200, 1600)

    val defaultDimensions: Dimensions get() = DEFAULT_SIZE

    data class Dimensions(val width: Int, val height: Int) {
        val area: Long get() = width.toLong() * height

        // Scales the given size down (never up) to fit these bounds in the same orientation
        fun scaleToFit(sourceWidth: Int, sourceHeight: Int): Dimensions {
            require(sourceWidth > 0 && sourceHeight > 0)
            // A landscape source puts the bound's longer side on width; 4000×3000 into 1200×1600
            // uses a 1600×1200 bound, giving scale 0.4 and a result of 1600×1200.
            val boundWidth = if (sourceWidth > sourceHeight) max(width, height) else min(width, height)
            val boundHeight = if (sourceWidth > sourceHeight) min(width, height) else max(width, height)
            // Capping the scale at 1.0 prevents enlarging, so an 800×600 source comes back
            // unchanged.
            val scale = min(1.0, min(boundWidth / sourceWidth.toDouble(), boundHeight / sourceHeight.toDouble()))
            return Dimensions(
                (sourceWidth * scale).roundToInt().coerceAtLeast(1),
                (sourceHeight * scale).roundToInt().coerceAtLeast(1),
            )
        }
    }

    fun normalizeOrientation(orientation: Int?, componentCount: Int): Int {
        if (componentCount <= 0) return 1

        // Maps 4 to 0 and maps 3 or null to 1; any other value passes through and must then lie in
        // 0 until componentCount.
        val wrappedOrientation =
            when (orientation) {
                4 -> 0
                3, null -> 1
                else -> orientation
            }
        // The fallback is 1, or 0 when there is only one component; orientation 5 gives 1 with
        // three components and 0 with one.
        val defaultOrientation = 1.coerceAtMost(componentCount - 1)
        return wrappedOrientation.takeIf { it in 0 until componentCount }
            ?: defaultOrientation
    }

    fun pickBestSize(target: Dimensions, supported: List<Dimensions>): Dimensions {
        val MAX_VALID_AREA = 13000000L
        val MAX_AREA_DIFF = 0.1
        val MAX_RATIO_DIFF = 0.025

        // Sizes are deduplicated after the swap, so 1600×1200 and 1200×1600 become one entry.
        val validSizes = supported
            .filter { it.width > 0 && it.height > 0 }
            .map { Dimensions(min(it.width, it.height), max(it.width, it.height)) }
            .toSet()

        if (validSizes.isEmpty()) return target

        // A candidate must have at most 13,000,000 pixels, an area within 10% of the target's, and
        // a width/height ratio within 0.025 of the target's; for a 1200×1600 target, 1152×1536
        // passes with the same 0.75 ratio and an area about 7.8% smaller.
        val sizesByAreasDiff = validSizes.filter { it.area <= MAX_VALID_AREA }
            .filter { abs(it.area.toDouble() / target.area - 1.0) <= MAX_AREA_DIFF }
            .filter {
                abs(it.width.toDouble() / it.height - target.width.toDouble() / target.height) < MAX_RATIO_DIFF
            }
        // With no close match, the largest size is used only if it is smaller than the target, and
        // this fallback ignores the 13,000,000 cap; otherwise the target is returned even if it is
        // not in the supported list.
        return sizesByAreasDiff.minByOrNull { abs(it.area - target.area) }
            ?: validSizes.maxByOrNull { it.area }
                ?.takeIf { it.area < target.area }
                ?: target
    }
}
