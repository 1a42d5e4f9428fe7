/*
 * Decides whether CONTROL_ZOOM_RATIO may be used and clamps requested zoom values into a usable
 * range, replacing unusable inputs with 1.0.
 */
package com.daasuu.gpuv.camerarecorder;

/** SDK and range rules for Camera2 CONTROL_ZOOM_RATIO (Android 11 / API 30+). */
public final class CameraZoomRatioPolicy {

    /** Android R API level. */
    private static final int ANDROID_R_API = 30;

    private CameraZoomRatioPolicy() { }

    /**
     * Both conditions must hold: API 30 or higher and a device range that actually goes below 1.0.
     */
    public static boolean canUseControlZoomRatio(int sdkInt, boolean supportsPhysicalZoomOut) {
        return sdkInt >= ANDROID_R_API && supportsPhysicalZoomOut;
    }

    /**
     * Example: a request of 0.4 with range 0.5–8 gives 0.5 when supported and 1.0 when not; a NaN
     * request becomes 1.0 before clamping.
     */
    public static float clampZoomRatio(float requestedRatio,
                                       float minimumRatio,
                                       float maximumRatio,
                                       boolean supported) {
        if (!Float.isFinite(requestedRatio)) requestedRatio = 1f;
        float minimumOrDefault = positiveOrDefault(minimumRatio, 1f);
        float maximum = positiveOrDefault(maximumRatio, 1f);
        // Without zoom-ratio support the lower bound stays at 1.0.
        float minimum = 1f;
        if (supported) {
            // Taking the smaller bound handles an inverted range; for example, minimum 2 and
            // maximum 1.5 give a lower bound of 1.5.
            minimum = Math.min(minimumOrDefault, maximum);
        }
        if (requestedRatio < minimum) return minimum;
        // Math.max keeps the upper bound at or above the lower bound; for example, an unsupported
        // range with maximum 0.8 always returns 1.0.
        return Math.min(requestedRatio, Math.max(minimum, maximum));
    }

    private static float positiveOrDefault(float value, float fallback) {
        return Float.isFinite(value) && value > 0f ? value : fallback;
    }
}
