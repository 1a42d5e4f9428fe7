/*
 * Turns a base alpha and an intensity from 0 to 100 into the final watermark alpha, clamping the
 * inputs and the output to their ranges.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.ranges.RangesKt;
import kotlin.math.MathKt;

public final class WatermarkAlphaCalculator {
    public static final WatermarkAlphaCalculator INSTANCE = new WatermarkAlphaCalculator();

    private WatermarkAlphaCalculator() {
        super();
    }

    // 强度 50 保持原透明度，低于 50 按比例减弱，高于 50 向 255 靠拢
    public final int computeAlpha(int alpha, int intensity) {
        int baseAlpha = RangesKt.coerceIn(alpha, 0, 255);
        if (baseAlpha == 0) {
            return 0;
        }
        int percent = clampPercent(intensity);
        // For example, with an alpha of 200: intensity 25 gives 100, intensity 75 gives 228 (227.5
        // rounded), and intensity 100 gives 255.
        return RangesKt.coerceIn(percent <= 50
                ? MathKt.roundToInt(baseAlpha * percent / 50.0F)
                : MathKt.roundToInt(baseAlpha + (255 - baseAlpha) * ((percent - 50) / 50.0F)), 0, 255);
    }

    public final int clampPercent(int value) {
        return RangesKt.coerceIn(value, 0, 100);
    }

    public final int resolveIntensity(boolean isEnabled, int intensity) {
        if (isEnabled) {
            return clampPercent(intensity);
        }
        // 50 is the neutral intensity, so turning the feature off leaves the base alpha unchanged.
        return 50;
    }
}
