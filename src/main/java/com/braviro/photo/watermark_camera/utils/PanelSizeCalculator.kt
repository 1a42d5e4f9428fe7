/*
 * Sizes an output that stacks a scaled photo above a panel. computePanelHeight derives the panel
 * height from the width and photo height. computeAppendedPanelSize binary-searches for the widest
 * output whose photo plus panel fits maxHeight. It re-evaluates computePanelHeight at every probe
 * and once more for the chosen width, passing the same layoutType and widthRatio throughout.
 */
package com.braviro.photo.watermark_camera.utils

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 处理“底部拼接面板”渲染模式下的图片与底栏分配。
 */
object PanelSizeCalculator {
    /**
     * 一张拼接输出的尺寸。
     *
     * [photoHeight] 是图片缩放到输出宽度后的高度；[panelHeight] 是底部面板的高度。
     */
    data class AppendedPanelSize(
        val width: Int,
        val photoHeight: Int,
        val panelHeight: Int
    ) {
        val totalHeight: Int get() = photoHeight + panelHeight
    }

    /**
     * 在图片与底栏总高度不超过 [maxHeight] 的前提下，二分查找最大的输出宽度。
     *
     * 返回的高度已经针对最终宽度重新计算。
     */
    fun computeAppendedPanelSize(
        sourceWidth: Int,
        sourceHeight: Int,
        maxWidth: Int,
        maxHeight: Int,
        layoutType: String?,
        widthRatio: Float?
    ): AppendedPanelSize {
        if (sourceWidth <= 0 || sourceHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return AppendedPanelSize(0, 0, 0)
        }

        val sourceRatio = sourceHeight.toFloat() / sourceWidth
        // The upper bound is the width whose photo alone fills maxHeight, capped by maxWidth. The
        // binary search relies on the total height not shrinking as the width grows.
        var high = min(maxWidth, (maxHeight / sourceRatio).roundToInt().coerceAtLeast(1))
        var low = 1
        // Stays 1 if even width 1 overflows, so valid input never produces a zero-wide result.
        var fittedWidth = 1

        while (low <= high) {
            val searchWidth = (high - low) / 2 + low
            val photoHeight = (searchWidth * sourceRatio).roundToInt().coerceAtLeast(1)
            val panelHeight = computePanelHeight(searchWidth, photoHeight, layoutType, widthRatio)
            if (photoHeight + panelHeight <= maxHeight) {
                low = searchWidth + 1
                fittedWidth = searchWidth
            } else {
                high = searchWidth - 1
            }
        }

        val finalPhotoHeight = (fittedWidth * sourceRatio).roundToInt().coerceAtLeast(1)
        return AppendedPanelSize(
            width = fittedWidth,
            photoHeight = finalPhotoHeight,
            panelHeight = computePanelHeight(fittedWidth, finalPhotoHeight, layoutType, widthRatio)
        )
    }

    fun computeDefaultPanelHeight(width: Int): Int {
        // Four ninths of the width, at least 1; for example, width 900 gives 400.
        return if (width <= 0) 0 else (width * 4.0f / 9).roundToInt().coerceAtLeast(1)
    }

    /**
     * 计算一条底栏的高度。
     *
     * 相机参数条的高度按输出宽度的比例计算；其它布局取决于宽度与图片高度的关系。
     */
    fun computePanelHeight(
        width: Int,
        photoHeight: Int,
        layoutType: String? = null,
        widthRatio: Float? = null
    ): Int {
        if (width <= 0 || photoHeight <= 0) return 0
        if (layoutType == "cameraParameterStrip") {
            // A widthRatio of 0 removes the strip, and null uses the default fraction; for
            // example, width 1200 with null gives 190.
            return if (widthRatio == 0f) {
                0
            } else {
                (width * (widthRatio ?: 0.15833333f)).roundToInt().coerceAtLeast(1)
            }
        }
        // Portrait or square photos use the default height. A landscape photo takes the smaller of
        // 4/9 of its height and 9/10 of the width excess, computed in Long to avoid Int overflow.
        // For example, width 1600 with photo height 1200 gives min(533, 360) = 360.
        return if (width <= photoHeight) {
            computeDefaultPanelHeight(width)
        } else {
            min(
                (photoHeight * 4.0f / 9).roundToInt().coerceAtLeast(1),
                ((width - photoHeight).toLong() * 9 / 10).toInt().coerceAtLeast(1)
            )
        }
    }
}
