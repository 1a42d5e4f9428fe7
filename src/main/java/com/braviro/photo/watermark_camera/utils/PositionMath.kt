/*
 * Converts between discrete positions and pixel offsets along a track whose usable length is
 * trackWidth minus thumbWidth, and finds the nearest non-header list position. Both conversions
 * scale against availableLength.
 */
package com.braviro.photo.watermark_camera.utils

import kotlin.math.roundToInt

/**
 * 位置控件使用的连续坐标计算。
 */
object PositionMath {
    /**
     * 找到距离指定位置最近的可选择项位置。
     */
    fun findNearestSelectable(
        requestedPosition: Int,
        itemCount: Int,
        isHeaderPosition: (Int) -> Boolean
    ): Int {
        if (itemCount <= 0 || requestedPosition !in 0 until itemCount) return -1
        if (!isHeaderPosition(requestedPosition)) return requestedPosition
        // Searches outward from the request, checking the earlier neighbour first at each
        // distance, so ties go to the lower position; -1 means every position is a header.
        for (distance in 1..itemCount) {
            val previous = requestedPosition - distance
            if (previous in 0 until itemCount && !isHeaderPosition(previous)) return previous
            val next = requestedPosition + distance
            if (next in 0 until itemCount && !isHeaderPosition(next)) return next
        }
        return -1
    }

    /**
     * 计算多个离散刻度在连续滚动条上的位置。
     */
    fun progressToIndex(
        trackWidth: Int,
        thumbWidth: Int,
        progress: Int,
        itemCount: Int
    ): Int {
        if (itemCount <= 1) return 0
        val availableWidth = availableLength(trackWidth, thumbWidth)
        val maxIndex = itemCount - 1
        val fraction = progress.coerceIn(0, maxIndex).toFloat() / maxIndex
        // Returns a pixel offset, not an index; for example, progress 2 of 5 items on 400 usable
        // pixels gives 400 × 2/4 = 200.
        return availableWidth
            .times(fraction)
            .roundToInt()
            .coerceIn(0, availableWidth)
    }

    /**
     * 根据滚动条位置反算最近的离散位置。
     */
    fun offsetToIndex(
        trackWidth: Int,
        thumbWidth: Int,
        rawOffset: Float,
        itemCount: Int
    ): Int {
        if (itemCount <= 0) return -1
        val availableWidth = availableLength(trackWidth, thumbWidth).toFloat()
        // Shifted by half the thumb and clamped to the track. For example, with 400 usable pixels,
        // a 40-pixel thumb, a raw offset of 220 and 5 items, the offset is 200 and the index is 2.
        val offset = (rawOffset - thumbWidth / 2.0f).coerceIn(0.0f, availableWidth)
        return (offset / availableWidth * (itemCount - 1))
            .roundToInt()
            .coerceIn(0, itemCount - 1)
    }

    /**
     * Never below 1, so offsetToIndex never divides by zero.
     */
    fun availableLength(trackWidth: Int, thumbWidth: Int): Int =
        (trackWidth - thumbWidth).coerceAtLeast(1)
}
