/*
 * Normalizes video rotation angles into 0..359 and picks a rotation from a primary and a fallback
 * value, preferring right angles.
 */
package com.braviro.photo.watermark_camera.video;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class VideoRotation {
    public static final VideoRotation INSTANCE = new VideoRotation();
    public static final Set<Integer> ALLOWED_ROTATIONS = SetsKt.setOf(0, 90, 180, 270);

    public final int normalizeDegrees(int degrees) {
        // Adding 360 after the first modulo maps negative input into range, so -90 becomes 270.
        // The intermediate value stays within int range.
        return ((degrees % 360) + 360) % 360;
    }

    /**
     * Priority order: a normalized primary in {0, 90, 180, 270}, then the normalized fallback (not
     * checked against the set), then the non-right-angle primary, then 0. Example: 45 with
     * fallback 450 gives 90, and 45 with no fallback gives 45.
     */
    public final int resolveRotation(Integer rotation, Integer fallbackRotation) {
        Integer normalized;
        if (rotation != null) {
            normalized = Integer.valueOf(normalizeDegrees(rotation.intValue()));
        } else {
            normalized = null;
        }
        if (normalized != null && ALLOWED_ROTATIONS.contains(normalized)) {
            return normalized.intValue();
        }
        if (fallbackRotation != null) {
            return normalizeDegrees(fallbackRotation.intValue());
        }
        if (normalized != null) {
            return normalized.intValue();
        }
        return 0;
    }
}
