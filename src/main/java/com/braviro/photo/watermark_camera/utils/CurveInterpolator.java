/*
 * Maps values through a fixed piecewise-linear curve and its inverse, and holds gesture helpers
 * for scroll offset and tap detection. forwardCurve and inverseCurve share interpolatePiecewise,
 * swapping the two point tables. The interpolation works on the magnitude and restores the sign
 * afterwards, so the curve is odd-symmetric around zero.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.ranges.RangesKt;

public final class CurveInterpolator {
    public static final CurveInterpolator INSTANCE = new CurveInterpolator();
    /**
     * The two tables pair up by index and must stay the same length and strictly increasing,
     * because inverseCurve uses curveOutputs as its input points.
     */
    public static final float[] curveInputs = {0.0f, 0.1f, 0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.0f};
    public static final float[] curveOutputs = {0.0f, 0.04f, 0.12f, 0.32f, 0.8f, 1.25f, 1.8f, 2.0f};

    public final float forwardCurve(float normalizedInput) {
        return interpolatePiecewise(normalizedInput, curveInputs, curveOutputs);
    }

    public final float inverseCurve(float curveValue) {
        return interpolatePiecewise(curveValue, curveOutputs, curveInputs);
    }

    /**
     * Subtracts velocity scaled to a per-second figure over the frame gap, then clamps to
     * 0..lastItemIndex. Example: offset 3, velocity 0.5, 250 ms gives 3 - 500/250 = 1. A gap below
     * 1 ms counts as 1 ms. A negative lastItemIndex makes Kotlin's coerceIn throw
     * IllegalArgumentException.
     */
    public final float computeScrollOffset(float currentOffset, float velocityPxPerMs, float msSinceLastFrame, int lastItemIndex) {
        float clamped;
        clamped = RangesKt.coerceIn(
                currentOffset - ((velocityPxPerMs * 1000) / RangesKt.coerceAtLeast(msSinceLastFrame, 1.0f)),
                0.0f,
                lastItemIndex);
        return clamped;
    }

    /**
     * A tap needs exactly one pointer, at most 250 ms, and at most 18 px of straight-line travel.
     */
    public final boolean isTapGesture(float dx, float dy, float velocityX, float velocityY, long durationMs, int pointerCount) {
        if (pointerCount != 1) {
            return false;
        }
        if (durationMs > 250) {
            return false;
        }
        return ((float) Math.hypot(dx, dy)) <= 18.0f;
    }

    /**
     * Finds the first segment whose upper input reaches |input|, then interpolates linearly.
     * Example with the forward tables: 0.6 falls in 0.5..0.75, t = 0.4, result 0.32 + 0.4 * 0.48 =
     * 0.512; -0.6 gives -0.512. Magnitudes past the last point, and tables with fewer than two
     * points, return the input unchanged.
     */
    public final float interpolatePiecewise(float input, float[] inputPoints, float[] outputPoints) {
        float abs;
        int lastIndex;
        int index;
        abs = Math.abs(input);
        lastIndex = inputPoints.length - 1;
        index = 1;
        if (1 > lastIndex) {
            return input;
        }
        while (true) {
            float upperInput = inputPoints[index];
            if (abs <= upperInput) {
                break;
            }
            if (index == lastIndex) {
                return input;
            }
            index++;
        }
        int lowerIndex = index - 1;
        float lowerInput = inputPoints[lowerIndex];
        float lowerOutput = outputPoints[lowerIndex];
        float upperOutput = outputPoints[index];
        // Math.signum makes an input of 0 return 0 and a negative input return the mirrored value.
        return Math.signum(input) * (lowerOutput + (((abs - lowerInput) / (inputPoints[index] - lowerInput)) * (upperOutput - lowerOutput)));
    }
}
