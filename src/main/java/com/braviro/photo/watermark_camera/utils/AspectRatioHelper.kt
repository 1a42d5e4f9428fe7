/*
 * Turns the PhotoAspectRatio setting into concrete numbers: it cycles and restores the stored
 * choice, expresses a ratio as a width/height quotient or as a part pair, and fits pixel boxes to
 * it. FULL has no fixed parts, so ratioValue and ratioDimensions use the caller's width and height
 * when both are positive, and otherwise fall back to DEFAULT_RATIO. fitToRatio and fitDimensions
 * build on ratioValue. fitDimensions rounds through evenSize, so every side it returns is even and
 * at least 2.
 */
package com.braviro.photo.watermark_camera.utils

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object AspectRatioHelper {

    val DEFAULT_RATIO = PhotoAspectRatio.FOUR_THREE

    data class Dimensions(
        val width: Int,
        val height: Int
    )

    fun nextRatio(current: PhotoAspectRatio): PhotoAspectRatio {
        val entries = PhotoAspectRatio.entries
        val index = current.ordinal
        /**
         * Wraps around: the last enum entry advances to the first, so repeated calls cycle through
         * every ratio in declaration order.
         */
        return entries[(index + 1) % entries.size]
    }

    fun ratioFromStoredValue(storedValue: String?): PhotoAspectRatio {
        // Null or unmatched stored values fall back to DEFAULT_RATIO instead of failing.
        return PhotoAspectRatio.entries.firstOrNull { it.storedValue == storedValue } ?: DEFAULT_RATIO
    }

    fun isPaddingApplicable(aspectRatio: PhotoAspectRatio, restrictToFourThree: Boolean): Boolean {
        return restrictToFourThree && aspectRatio != PhotoAspectRatio.FOUR_THREE
    }

    fun isFullFrameWithFlag(aspectRatio: PhotoAspectRatio, showFullFrameWatermark: Boolean): Boolean {
        return showFullFrameWatermark && aspectRatio == PhotoAspectRatio.FULL
    }

    fun isRenderModeSupported(renderMode: WatermarkTemplatePolicy.RenderMode): Boolean {
        // The when lists every RenderMode with no else branch, so each mode returns true, and a
        // new constant will not compile until it is handled here.
        return when (renderMode) {
            WatermarkTemplatePolicy.RenderMode.OVERLAY,
            WatermarkTemplatePolicy.RenderMode.FIXED_FRAME,
            WatermarkTemplatePolicy.RenderMode.APPENDED_BOTTOM_PANEL -> true
        }
    }

    /**
     * Returns width divided by height; for example, FULL with 1080 by 2400 gives 0.45.
     */
    fun ratioValue(currentRatio: PhotoAspectRatio, width: Int, height: Int): Double {
        if (currentRatio == PhotoAspectRatio.FULL && width > 0 && height > 0) {
            return width.toDouble() / height.toDouble()
        }
        val ratio = if (currentRatio == PhotoAspectRatio.FULL) DEFAULT_RATIO else currentRatio
        return ratio.portraitWidthPart.toDouble() / ratio.portraitHeightPart.toDouble()
    }

    fun fitToRatio(width: Int, height: Int, aspectRatio: PhotoAspectRatio): Dimensions {
        if (width <= 0 || height <= 0) {
            return Dimensions(0, 0)
        }
        if (aspectRatio == PhotoAspectRatio.FULL) {
            return Dimensions(width, height)
        }

        val ratio = ratioValue(aspectRatio, width, height)
        // Keeps the width and derives the height as width divided by ratio, at least 1; for
        // example, width 1200 at ratio 0.75 gives height 1600.
        val fittedHeight = (width / ratio).roundToInt()
        return Dimensions(width, fittedHeight.coerceAtLeast(1))
    }

    fun fitDimensions(
        availableWidth: Int,
        availableHeight: Int,
        aspectRatio: PhotoAspectRatio,
        customRatioWidth: Int,
        customRatioHeight: Int
    ): Dimensions {
        // Both sides are clamped to at least 2 and rounded down to even before fitting, so an odd
        // 1081 becomes 1080.
        val shortSide = evenSize(
            min(availableWidth, availableHeight).coerceAtLeast(2),
            min(availableWidth, availableHeight).coerceAtLeast(2)
        )
        val longSide = evenSize(
            max(availableWidth, availableHeight).coerceAtLeast(2),
            max(availableWidth, availableHeight).coerceAtLeast(2)
        )
        val ratio = ratioValue(aspectRatio, customRatioWidth, customRatioHeight)
        // If the ratio is no wider than the box's short/long quotient, the long side is kept and
        // the width shrinks; otherwise the short side is kept. Example: a 1080 by 2400 box at 0.75
        // exceeds 0.45, giving 1080 by evenSize(1440, 2400) = 1440.
        return if (ratio <= shortSide.toDouble() / longSide.toDouble()) {
            Dimensions(evenSize((longSide * ratio).roundToInt(), shortSide), longSide)
        } else {
            Dimensions(shortSide, evenSize((shortSide / ratio).roundToInt(), longSide))
        }
    }

    /**
     * Returns ratio parts rather than pixels, except for FULL with a positive size, which returns
     * that size.
     */
    fun ratioDimensions(aspectRatio: PhotoAspectRatio, width: Int, height: Int): Dimensions {
        if (aspectRatio == PhotoAspectRatio.FULL && width > 0 && height > 0) {
            return Dimensions(width, height)
        }
        val ratio = if (aspectRatio == PhotoAspectRatio.FULL) DEFAULT_RATIO else aspectRatio
        return Dimensions(ratio.portraitWidthPart, ratio.portraitHeightPart)
    }

    fun computeRatioLength(
        aspectRatio: PhotoAspectRatio,
        availableLength: Int,
        ratioLength: Int
    ): Int {
        return when (aspectRatio) {
            // FULL yields the available length negated, which is zero or below, and resolveLength
            // returns that unchanged. The fixed ratios yield ratioLength floored at 0.
            PhotoAspectRatio.FULL -> -availableLength.coerceAtLeast(0)
            PhotoAspectRatio.FOUR_THREE,
            PhotoAspectRatio.SIXTEEN_NINE,
            PhotoAspectRatio.SQUARE -> ratioLength.coerceAtLeast(0)
        }
    }

    fun resolveLength(
        aspectRatio: PhotoAspectRatio,
        availableLength: Int,
        ratioLength: Int,
        padding: Int,
        preserveNegativePadding: Boolean = false
    ): Int {
        val ratioBased = computeRatioLength(aspectRatio, availableLength, ratioLength)
        if (aspectRatio == PhotoAspectRatio.FULL) {
            return ratioBased
        }
        // A negative padding survives only when preserveNegativePadding is set. Otherwise it is
        // floored at 0 and the smaller value wins; for example, a ratio length of 300 with padding
        // 120 gives 120.
        if (preserveNegativePadding && padding < 0) {
            return padding
        }
        return min(ratioBased, padding.coerceAtLeast(0))
    }

    fun computeTotalHeight(
        screenWidth: Int,
        photoAreaHeight: Int,
        photoHeight: Int,
        bottomMargin: Int,
        minBottomPanelHeight: Int,
        previewRatioHeight: Int,
        minBottomMarginForNav: Int
    ): Int {
        val basePadding = previewRatioHeight.coerceAtLeast(0)
        val navMargin = minBottomMarginForNav.coerceAtLeast(0)
        // Any non-positive size skips the fitting and returns only the two clamped margins.
        if (screenWidth <= 0 || photoAreaHeight <= 0 || photoHeight <= 0 || bottomMargin <= 0) {
            return basePadding + navMargin
        }

        val previewHeight = fitToRatio(screenWidth, photoHeight, PhotoAspectRatio.FOUR_THREE).height
        val previewTop = photoAreaHeight + minBottomPanelHeight.coerceAtLeast(0) + previewHeight
        val flexibleBottom = (screenWidth - bottomMargin - previewTop).coerceAtLeast(0)
        // The flexible bottom never drops below the navigation margin.
        val dynamicBottom = max(flexibleBottom, navMargin)
        return basePadding + dynamicBottom
    }

    fun resolvePadding(aspectRatio: PhotoAspectRatio, settingPadding: Int, restrictToFourThree: Boolean): Int {
        // Returns 0 exactly when isPaddingApplicable is true; in every other case the setting is
        // kept, floored at 0.
        if (!restrictToFourThree || aspectRatio == PhotoAspectRatio.FOUR_THREE) {
            return settingPadding.coerceAtLeast(0)
        }
        return 0
    }

    fun evenSize(value: Int, maxValue: Int): Int {
        val maxEven = maxValue.coerceAtLeast(2)
        val size = value.coerceIn(2, maxEven)
        // Clamps to the range 2 to max(maxValue, 2) and rounds an odd result down. For example,
        // evenSize(7, 10) = 6 and evenSize(15, 9) = 8, so an odd maxValue caps one below itself.
        return if (size % 2 == 0) size else (size - 1).coerceAtLeast(2)
    }
}
