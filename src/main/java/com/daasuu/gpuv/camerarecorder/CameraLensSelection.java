package com.daasuu.gpuv.camerarecorder;

/**
 * Immutable descriptor for choosing between the normal and a wide back lens.
 *
 * <p>{@code CONTROL_ZOOM_RATIO} uses {@code cameraIdFor} plus {@code zoomRatioFor}; {@code
 * DIRECT_CAMERA} uses {@code cameraIdFor}; {@code LOGICAL_PHYSICAL_CAMERA}
 * uses {@code cameraIdFor} plus {@code physicalCameraIdFor}; {@code NONE} ignores all wide-targets.
 */
public final class CameraLensSelection {

    /** Strategy for exposing the lower-zoom back lens. */
    public enum WideAngleMode {
        /** No additional wide back lens is available for this camera. */
        NONE,
        /** Android 11+ CONTROL_ZOOM_RATIO starts in the wide lens and can zoom back to normal. */
        CONTROL_ZOOM_RATIO,
        /** A distinct, independently openable camera provides the wide lens. */
        DIRECT_CAMERA,
        /** A hidden physical camera below the logical camera provides the wide lens (API 28+). */
        LOGICAL_PHYSICAL_CAMERA
    }

    private final String defaultCameraId;
    private final String wideCameraId;
    private final String widePhysicalCameraId;
    private final float wideZoomRatio;
    private final float wideDisplayRatio;
    private final WideAngleMode wideAngleMode;

    /**
     * Leaves widePhysicalCameraId null, which fits every mode except LOGICAL_PHYSICAL_CAMERA.
     */
    public CameraLensSelection(String defaultCameraId, String wideCameraId,
                               float wideZoomRatio, float wideDisplayRatio,
                               WideAngleMode wideAngleMode) {
        this(defaultCameraId, wideCameraId, null, wideZoomRatio,
                wideDisplayRatio, wideAngleMode);
    }

    /**
     * No argument is validated; the policy builds instances with null IDs when no back camera
     * qualifies.
     */
    public CameraLensSelection(String defaultCameraId, String wideCameraId,
                               String widePhysicalCameraId,
                               float wideZoomRatio, float wideDisplayRatio,
                               WideAngleMode wideAngleMode) {
        this.defaultCameraId = defaultCameraId;
        this.wideCameraId = wideCameraId;
        this.widePhysicalCameraId = widePhysicalCameraId;
        this.wideZoomRatio = wideZoomRatio;
        this.wideDisplayRatio = wideDisplayRatio;
        this.wideAngleMode = wideAngleMode;
    }

    /** Returns the device to open for the requested lens, or null when none exists. */
    public String cameraIdFor(boolean wide) {
        // When no wide lens exists this falls back to the default ID, which may itself be null.
        return wide && hasWideAngle() ? wideCameraId : defaultCameraId;
    }

    /** Returns the display zoom ratio for the requested lens; otherwise 1.0. */
    public float displayZoomRatioFor(boolean wide) {
        return wide && hasWideAngle() ? wideDisplayRatio : 1f;
    }

    public String getDefaultCameraId() { return defaultCameraId; }

    public WideAngleMode getWideAngleMode() { return wideAngleMode; }

    public String getWideCameraId() { return wideCameraId; }

    /** Display zoom ratio of the wide lens relative to the normal lens. */
    public float getWideDisplayRatio() { return wideDisplayRatio; }

    /** Non-null only for {@code LOGICAL_PHYSICAL_CAMERA}. */
    public String getWidePhysicalCameraId() { return widePhysicalCameraId; }

    /** Preferred CONTROL_ZOOM_RATIO value for the wide lens; otherwise 1.0. */
    public float getWideZoomRatio() { return wideZoomRatio; }

    /**
     * Both conditions are required: a mode other than NONE with a null wide ID still reports no
     * wide lens.
     */
    public boolean hasWideAngle() {
        return wideAngleMode != WideAngleMode.NONE && wideCameraId != null;
    }

    /** Returns the hidden physical output for a logical camera, or null for other modes. */
    public String physicalCameraIdFor(boolean wide) {
        // Also null in wide mode for DIRECT_CAMERA and CONTROL_ZOOM_RATIO, since only the logical
        // mode stores a physical ID.
        return wide && hasWideAngle() ? widePhysicalCameraId : null;
    }

    /** Preferred CONTROL_ZOOM_RATIO value for the requested lens; otherwise 1.0. */
    public float zoomRatioFor(boolean wide) {
        return wide && hasWideAngle() ? wideZoomRatio : 1f;
    }
}
