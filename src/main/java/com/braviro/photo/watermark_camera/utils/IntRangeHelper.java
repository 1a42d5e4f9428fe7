/*
 * Clamps from and to into [0, total] and returns the half-open range from start until end, or null
 * when total is non-positive or the range is empty.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * 区间辅助工具
 *
 * 将起止值限定在 [0, total] 内，返回非空区间，否则返回 null。
 */
public final class IntRangeHelper {

    public static final IntRangeHelper instance = new IntRangeHelper();

    public final IntRange computeRange(int from, int to, int total) {
        if (total <= 0) return null;
        int start = RangesKt.coerceIn(from, 0, total);
        // Clamping end to at least start means that to < from gives an empty range; for example,
        // from 5, to 2 and total 10 give start 5, end 5 and null.
        int end = RangesKt.coerceIn(to, start, total);
        if (end > start) {
            return RangesKt.until(start, end);
        }
        return null;
    }
}
