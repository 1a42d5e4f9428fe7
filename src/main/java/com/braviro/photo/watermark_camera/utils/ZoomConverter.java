/*
 * Converts linearly between a slider progress of 0 to 100 and a scale clamped to 0.3 through 2.0.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class ZoomConverter {
    public static final ZoomConverter INSTANCE = new ZoomConverter();

    public static float clampScale(float value) {
        return RangesKt.coerceIn(value, 0.3F, 2.0F);
    }

    public static float progressToScale(int progress) {
        int clamped = RangesKt.coerceIn(progress, 0, 100);
        // Progress 50 gives 0.3 + 0.5 * 1.7 = 1.15, and scaleToProgress maps 1.15 back to 50.
        return clampScale(0.3F + (float)clamped / 100.0F * 1.7F);
    }

    public static int scaleToProgress(float scale) {
        float clamped = clampScale(scale);
        return RangesKt.coerceIn(MathKt.roundToInt((clamped - 0.3F) / 1.7F * (float)100), 0, 100);
    }

    public static int scaleDimension(int base, float scale) {
        int safeBase = RangesKt.coerceAtLeast(base, 1);
        float clamped = clampScale(scale);
        // The base is floored at 1 and the result rounded, so base 100 at scale 0.3 gives 30.
        return RangesKt.coerceAtLeast(MathKt.roundToInt((float)safeBase * clamped), 1);
    }

    private ZoomConverter() {
    }
}
