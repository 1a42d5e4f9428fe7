/*
 * Holds the per-camera facts that the back-lens selection logic reads: facing, whether the camera
 * can be opened on its own, preview capability, focal length and sensor geometry, zoom range, and
 * logical/physical membership. Five constructors chain toward the longest one, each filling the
 * next missing argument with a default: parent logical ID null, multiple focal lengths false,
 * intrinsic zoom ratio NaN, and horizontal sensor length equal to the sensor width. Only the
 * longest constructor validates and stores values, and every field is final.
 * getHorizontalFieldOfViewDegrees derives the angle of view from the stored focal length and
 * horizontal sensor length.
 */
package com.daasuu.gpuv.camerarecorder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Immutable, Camera2-free description of one camera used by the wide-angle selection policy.
 */
public final class CameraLensProfile {

    /**
     * Never null, empty or whitespace-only; the longest constructor rejects such values.
     */
    private final String cameraId;
    private final boolean backFacing;
    private final boolean independentlyOpenable;
    private final boolean standardPreviewCapable;
    private final boolean supportsAtLeast720pPreview;
    private final boolean logicalMultiCamera;
    /**
     * Stored as given; a value that is not positive and finite makes the field-of-view angle NaN.
     */
    private final float minimumFocalLengthMm;
    private final float sensorWidthMm;
    /**
     * Defaults to sensorWidthMm in the shorter constructors; this value, not sensorWidthMm, feeds
     * the field-of-view formula.
     */
    private final float horizontalSensorLengthMm;
    /**
     * Both zoom bounds are stored without range checks, so NaN, zero or an inverted range can
     * reach callers.
     */
    private final float minimumZoomRatio;
    private final float maximumZoomRatio;
    /**
     * Never null: a null argument becomes an empty set, otherwise the set is copied and wrapped
     * unmodifiable.
     */
    private final Set<String> physicalCameraIds;
    /**
     * Null means this profile is not a member of a logical camera, which is exactly what
     * isPhysicalCamera tests.
     */
    private final String parentLogicalCameraId;
    private final boolean multipleFocalLengths;
    /**
     * NaN unless one of the two longest constructors supplies it.
     */
    private final float intrinsicZoomRatio;

    /**
     * Shortest form, which passes a null parent ID; the longer constructors then supply false, NaN
     * and the sensor width as horizontal length in turn.
     */
    public CameraLensProfile(String cameraId,
                             boolean backFacing,
                             boolean independentlyOpenable,
                             boolean standardPreviewCapable,
                             boolean supportsAtLeast720pPreview,
                             boolean logicalMultiCamera,
                             float minimumFocalLengthMm,
                             float sensorWidthMm,
                             float minimumZoomRatio,
                             float maximumZoomRatio,
                             Set<String> physicalCameraIds) {
        this(cameraId, backFacing, independentlyOpenable, standardPreviewCapable,
                supportsAtLeast720pPreview, logicalMultiCamera, minimumFocalLengthMm,
                sensorWidthMm, minimumZoomRatio, maximumZoomRatio, physicalCameraIds, null);
    }

    /**
     * Adds the parent logical ID and defaults multipleFocalLengths to false.
     */
    public CameraLensProfile(String cameraId,
                             boolean backFacing,
                             boolean independentlyOpenable,
                             boolean standardPreviewCapable,
                             boolean supportsAtLeast720pPreview,
                             boolean logicalMultiCamera,
                             float minimumFocalLengthMm,
                             float sensorWidthMm,
                             float minimumZoomRatio,
                             float maximumZoomRatio,
                             Set<String> physicalCameraIds,
                             String parentLogicalCameraId) {
        this(cameraId, backFacing, independentlyOpenable, standardPreviewCapable,
                supportsAtLeast720pPreview, logicalMultiCamera, minimumFocalLengthMm,
                sensorWidthMm, minimumZoomRatio, maximumZoomRatio, physicalCameraIds,
                parentLogicalCameraId, false);
    }

    /**
     * Adds multipleFocalLengths and leaves the intrinsic zoom ratio unknown as NaN.
     */
    public CameraLensProfile(String cameraId,
                             boolean backFacing,
                             boolean independentlyOpenable,
                             boolean standardPreviewCapable,
                             boolean supportsAtLeast720pPreview,
                             boolean logicalMultiCamera,
                             float minimumFocalLengthMm,
                             float sensorWidthMm,
                             float minimumZoomRatio,
                             float maximumZoomRatio,
                             Set<String> physicalCameraIds,
                             String parentLogicalCameraId,
                             boolean multipleFocalLengths) {
        this(cameraId, backFacing, independentlyOpenable, standardPreviewCapable,
                supportsAtLeast720pPreview, logicalMultiCamera, minimumFocalLengthMm,
                sensorWidthMm, minimumZoomRatio, maximumZoomRatio, physicalCameraIds,
                parentLogicalCameraId, multipleFocalLengths, Float.NaN);
    }

    /**
     * Adds the intrinsic zoom ratio and reuses sensorWidthMm as the horizontal sensor length.
     */
    public CameraLensProfile(String cameraId,
                             boolean backFacing,
                             boolean independentlyOpenable,
                             boolean standardPreviewCapable,
                             boolean supportsAtLeast720pPreview,
                             boolean logicalMultiCamera,
                             float minimumFocalLengthMm,
                             float sensorWidthMm,
                             float minimumZoomRatio,
                             float maximumZoomRatio,
                             Set<String> physicalCameraIds,
                             String parentLogicalCameraId,
                             boolean multipleFocalLengths,
                             float intrinsicZoomRatio) {
        this(cameraId, backFacing, independentlyOpenable, standardPreviewCapable,
                supportsAtLeast720pPreview, logicalMultiCamera, minimumFocalLengthMm,
                sensorWidthMm, minimumZoomRatio, maximumZoomRatio, physicalCameraIds,
                parentLogicalCameraId, multipleFocalLengths, intrinsicZoomRatio,
                sensorWidthMm);
    }

    /**
     * The only constructor that checks arguments, and it checks only the camera ID; negative, zero
     * or NaN measurements are accepted and handled later by the positive-and-finite checks.
     */
    public CameraLensProfile(String cameraId,
                             boolean backFacing,
                             boolean independentlyOpenable,
                             boolean standardPreviewCapable,
                             boolean supportsAtLeast720pPreview,
                             boolean logicalMultiCamera,
                             float minimumFocalLengthMm,
                             float sensorWidthMm,
                             float minimumZoomRatio,
                             float maximumZoomRatio,
                             Set<String> physicalCameraIds,
                             String parentLogicalCameraId,
                             boolean multipleFocalLengths,
                             float intrinsicZoomRatio,
                             float horizontalSensorLengthMm) {
        // Trimming first means an ID such as "  " throws IllegalArgumentException just like null
        // or "".
        if (cameraId == null || cameraId.trim().isEmpty()) {
            throw new IllegalArgumentException("cameraId must not be blank");
        }
        this.cameraId = cameraId;
        this.backFacing = backFacing;
        this.independentlyOpenable = independentlyOpenable;
        this.standardPreviewCapable = standardPreviewCapable;
        this.supportsAtLeast720pPreview = supportsAtLeast720pPreview;
        this.logicalMultiCamera = logicalMultiCamera;
        this.minimumFocalLengthMm = minimumFocalLengthMm;
        this.sensorWidthMm = sensorWidthMm;
        this.horizontalSensorLengthMm = horizontalSensorLengthMm;
        this.minimumZoomRatio = minimumZoomRatio;
        this.maximumZoomRatio = maximumZoomRatio;
        // Copying into a new HashSet means later changes to the caller's set do not appear here,
        // and duplicate IDs collapse to one entry.
        this.physicalCameraIds = physicalCameraIds == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(physicalCameraIds));
        this.parentLogicalCameraId = parentLogicalCameraId;
        this.multipleFocalLengths = multipleFocalLengths;
        this.intrinsicZoomRatio = intrinsicZoomRatio;
    }

    /**
     * Rejects NaN, both infinities, zero and negatives, so the field-of-view formula never divides
     * by zero or takes the arctangent of NaN.
     */
    private static boolean isPositiveFinite(float value) {
        return Float.isFinite(value) && value > 0f;
    }

    public String getCameraId() { return cameraId; }

    /**
     * Returns horizontal field of view in degrees, or NaN when required geometry is unavailable.
     *
     * <p>Formula: 2 × atan(horizontalSensorMm / (2 × minimumFocalLengthMm)) × 180 / π.
     */
    public float getHorizontalFieldOfViewDegrees() {
        // Example: 6.4 mm horizontal sensor and 4.0 mm focal length give atan(6.4 / 8.0) =
        // atan(0.8) ≈ 38.66°, doubled to about 77.3°; the arithmetic runs in double and is
        // narrowed to float only on return.
        if (isPositiveFinite(horizontalSensorLengthMm) && isPositiveFinite(minimumFocalLengthMm)) {
            double radians = 2d * Math.atan(horizontalSensorLengthMm / (2d * minimumFocalLengthMm));
            return (float) Math.toDegrees(radians);
        }
        // Reached when either measurement is missing, zero, negative or non-finite.
        return Float.NaN;
    }

    /** Horizontal sensor dimension used when estimating this camera's field of view, in millimeters. */
    public float getHorizontalSensorLengthMm() { return horizontalSensorLengthMm; }

    /**
     * Field-of-view ratio of this camera relative to its reference; NaN when unknown.
     *
     * <p>Small enough values mark this camera as a wide-angle lens.
     */
    public float getIntrinsicZoomRatio() { return intrinsicZoomRatio; }

    public float getMaximumZoomRatio() { return maximumZoomRatio; }

    public float getMinimumFocalLengthMm() { return minimumFocalLengthMm; }

    public float getMinimumZoomRatio() { return minimumZoomRatio; }

    /** Returns the logical camera ID this physical camera belongs to, or null when there is none. */
    public String getParentLogicalCameraId() { return parentLogicalCameraId; }

    public Set<String> getPhysicalCameraIds() { return physicalCameraIds; }

    /** Sensor width in millimeters. */
    public float getSensorWidthMm() { return sensorWidthMm; }

    /** True when the camera reports more than one focal length. */
    public boolean hasMultipleFocalLengths() { return multipleFocalLengths; }

    public boolean isBackFacing() { return backFacing; }

    public boolean isIndependentlyOpenable() { return independentlyOpenable; }

    public boolean isLogicalMultiCamera() { return logicalMultiCamera; }

    /**
     * Derived from the parent ID rather than stored, so it cannot disagree with
     * getParentLogicalCameraId.
     */
    public boolean isPhysicalCamera() { return parentLogicalCameraId != null; }

    public boolean isStandardPreviewCapable() { return standardPreviewCapable; }

    public boolean supportsAtLeast720pPreview() { return supportsAtLeast720pPreview; }
}
