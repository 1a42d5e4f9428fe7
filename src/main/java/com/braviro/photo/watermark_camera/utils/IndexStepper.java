/*
 * Moves an index one step in the direction of delta's sign within [0, total). It returns null when
 * the start index is out of range, when delta is zero, or when the step would leave the range.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.ranges.RangesKt;

/**
 * 索引步进器
 *
 * 计算当前索引在总数约束下的下一个安全目标索引（步长限定在 -1 到 1 之间）。
 */
public final class IndexStepper {

    public static final IndexStepper instance;

    static {
        IndexStepper stepper = new IndexStepper();
        instance = stepper;
    }

    public final Integer nextIndex(int index, int total, int delta) {
        if (total <= 0 || index < 0 || index >= total) return null;
        if (delta == 0) return null;
        // Any delta is clamped to −1..1, so index 2 with delta 5 in a total of 3 tries 3 and
        // returns null instead of jumping further.
        Integer next = index + RangesKt.coerceIn(delta, -1, 1);
        int nextValue = next.intValue();
        if (nextValue < 0 || nextValue >= total) return null;
        return nextValue;
    }
}
