/*
 * Chooses the default back camera and, where it can, a wider back lens, returning the result as a
 * CameraLensSelection; every member is static and no state is kept between calls. selectBackCamera
 * first keeps back-facing, independently openable, preview-capable cameras and picks the default
 * by ID, falling back to the first such camera. If that camera's zoom range reaches below 1.0 on
 * API 30+, the same camera is returned in CONTROL_ZOOM_RATIO mode. Otherwise candidates are
 * measured against a field-of-view reference, openable cameras first and then hidden members of
 * the default logical camera, with NONE as the last result. Width is compared as a relative zoom
 * ratio, where lower means wider and a value of at most 1/1.2 counts as wide.
 */
package com.daasuu.gpuv.camerarecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pure, conservative discovery of a back-facing wide-angle lens.
 *
 * <p>When platform zoom-out is available, Camera2 performs the lens switch and no second device is
 * guessed. Otherwise independently openable back cameras are checked first, then, on API 28 and
 * newer, hidden physical cameras of the default logical camera.
 */
public final class CameraLensSelectionPolicy {

    /** A camera must cover at least 20% more field of view to be treated as a wide lens. */
    private static final double MINIMUM_FOV_IMPROVEMENT_RATIO = 1.2d;
    /**
     * About 0.833: a relative zoom ratio at or below this counts as wide, for both the intrinsic
     * ratio and the focal-length geometry.
     */
    private static final double MAXIMUM_WIDE_INTRINSIC_ZOOM_RATIO =
            1d / MINIMUM_FOV_IMPROVEMENT_RATIO;
    /**
     * Lets a ratio that is exactly 1/1.2 except for floating-point rounding still qualify.
     */
    private static final double ZOOM_COMPARISON_EPSILON = 1e-6d;

    private CameraLensSelectionPolicy() { }

    /**
     * Tolerance is 1% of the larger value, with a floor of 0.01. For example, 5.6 vs 5.65 matches
     * (tolerance 0.0565, difference 0.05), while 5.6 vs 5.7 does not (tolerance 0.057, difference
     * 0.1). Unknown or non-positive widths never match.
     */
    private static boolean approximatelyEqual(float first, float second) {
        if (!isPositiveFinite(first) || !isPositiveFinite(second)) return false;
        float tolerance = Math.max(0.01f,
                Math.max(first, second) * 0.01f);
        return Math.abs(first - second) <= tolerance;
    }

    /**
     * Unknown ratios become 1.0, and known ones are held to [0.1, 0.99] so a wide lens always
     * displays below 1.0; for example, 0.05 becomes 0.1 and 0.6 stays 0.6.
     */
    private static float clampDisplayRatio(float displayRatio) {
        if (!isPositiveFinite(displayRatio)) return 1f;
        return Math.max(0.1f, Math.min(0.99f, displayRatio));
    }

    /**
     * Null entries are skipped and input order is kept, which matters because selectBackCamera
     * falls back to the first entry as the default.
     */
    private static List<CameraLensProfile> eligibleBackCameras(
            List<CameraLensProfile> cameras) {
        if (cameras == null || cameras.isEmpty()) return Collections.emptyList();
        List<CameraLensProfile> eligible = new ArrayList<>();
        for (CameraLensProfile camera : cameras) {
            if (camera != null && camera.isBackFacing()
                    && camera.isIndependentlyOpenable()
                    && camera.isStandardPreviewCapable()) {
                eligible.add(camera);
            }
        }
        return eligible;
    }

    /**
     * A NaN relative ratio, from missing geometry on either side, turns into a display ratio of
     * 1.0 through clampDisplayRatio.
     */
    private static float equivalentDisplayRatio(CameraLensProfile wideCamera,
                                                CameraLensProfile defaultCamera) {
        return clampDisplayRatio((float) relativeZoomRatio(wideCamera, defaultCamera));
    }

    /**
     * Both a null ID and an ID with no match return the fallback; if IDs repeat, the first match
     * wins.
     */
    private static CameraLensProfile findById(List<CameraLensProfile> cameras,
                                              String cameraId,
                                              CameraLensProfile fallback) {
        if (cameraId == null) return fallback;
        for (CameraLensProfile camera : cameras) {
            if (cameraId.equals(camera.getCameraId())) return camera;
        }
        return fallback;
    }

    /**
     * Finds the physical camera whose geometry serves as the field-of-view reference for a logical
     * camera. With at least two usable physical members, a unique member matching the logical
     * camera's sensor width is preferred; otherwise, for a camera with multiple focal lengths, a
     * unique member with the widest sensor is used. In all other cases the logical camera itself is
     * the reference.
     */
    private static CameraLensProfile findFieldOfViewReference(
            List<CameraLensProfile> cameras, CameraLensProfile logicalCamera) {
        // A camera that is not a logical multi-camera, or one that lists no members, is its own
        // reference.
        if (cameras == null || !logicalCamera.isLogicalMultiCamera()
                || logicalCamera.getPhysicalCameraIds().isEmpty()) {
            return logicalCamera;
        }
        CameraLensProfile matchingSensor = null;
        CameraLensProfile widestSensor = null;
        boolean ambiguousSensor = false;
        boolean tiedWidestSensor = false;
        int matchingCount = 0;
        Set<String> seenIds = new HashSet<>();
        // A member counts once per ID and only if the logical camera lists it, it has a positive
        // sensor width and a computable field of view, and it does not name a different parent.
        for (CameraLensProfile physical : cameras) {
            if (physical == null || !logicalCamera.getPhysicalCameraIds()
                    .contains(physical.getCameraId())
                    || !isPositiveFinite(physical.getSensorWidthMm())) {
                continue;
            }
            // A member with a null parent is still accepted; only a parent that names another
            // camera excludes it.
            if (physical.getParentLogicalCameraId() != null
                    && !logicalCamera.getCameraId().equals(
                            physical.getParentLogicalCameraId())) {
                continue;
            }
            if (!isPositiveFinite(physical.getHorizontalFieldOfViewDegrees())
                    || !seenIds.add(physical.getCameraId())) {
                continue;
            }
            // Counts every usable member, not just sensor matches, so both rules below need at
            // least two members to compare.
            matchingCount++;
            if (approximatelyEqual(physical.getSensorWidthMm(),
                    logicalCamera.getSensorWidthMm())) {
                if (matchingSensor == null) {
                    matchingSensor = physical;
                } else {
                    ambiguousSensor = true;
                }
            }
            // A strictly wider member replaces the best and clears the tie flag, so widths 5, 5, 6
            // end with a unique widest of 6, while 6, 5, 6 stays tied.
            if (widestSensor == null
                    || physical.getSensorWidthMm()
                    > widestSensor.getSensorWidthMm()) {
                widestSensor = physical;
                tiedWidestSensor = false;
            } else if (Float.compare(physical.getSensorWidthMm(),
                    widestSensor.getSensorWidthMm()) == 0) {
                tiedWidestSensor = true;
            }
        }
        // Example: members 5.6 mm and 7.0 mm under a 5.6 mm logical camera return the 5.6 mm
        // member; two members that both match 5.6 mm make the match ambiguous, which also blocks
        // the widest-sensor rule.
        if (matchingCount >= 2 && matchingSensor != null && !ambiguousSensor) {
            return matchingSensor;
        }
        if (!ambiguousSensor && matchingCount >= 2
                && widestSensor != null && !tiedWidestSensor
                && logicalCamera.hasMultipleFocalLengths()) {
            return widestSensor;
        }
        return logicalCamera;
    }

    /**
     * Scans eligible cameras only, skipping the default camera by identity (it comes from the same
     * list), cameras without 720p preview, and cameras not wide enough against the reference; the
     * lowest relative zoom ratio wins.
     */
    private static CameraLensProfile findWidestDirectCamera(
            List<CameraLensProfile> cameras, CameraLensProfile defaultCamera,
            CameraLensProfile fovReference) {
        CameraLensProfile best = null;
        for (CameraLensProfile candidate : cameras) {
            if (candidate == defaultCamera
                    || !candidate.supportsAtLeast720pPreview()
                    || !isWiderThan(candidate, fovReference)) continue;
            // Ties keep the lexicographically smaller camera ID.
            if (best == null
                    || hasLargerFieldOfView(candidate, best, fovReference)) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * A candidate must be back-facing, not openable on its own, preview-capable with 720p, name
     * the default camera as its parent, and be listed among that camera's members; this excludes
     * exactly the cameras that findWidestDirectCamera could pick.
     */
    private static CameraLensProfile findWidestHiddenPhysicalCamera(
            List<CameraLensProfile> cameras, CameraLensProfile defaultCamera,
            CameraLensProfile fovReference, int sdkInt) {
        // Hidden physical cameras are only considered on API 28 and newer.
        if (sdkInt < 28 || cameras == null
                || !defaultCamera.isLogicalMultiCamera()
                || defaultCamera.getPhysicalCameraIds().isEmpty()) {
            return null;
        }
        CameraLensProfile best = null;
        for (CameraLensProfile candidate : cameras) {
            if (candidate == null || !candidate.isBackFacing()
                    || candidate.isIndependentlyOpenable()
                    || !candidate.isStandardPreviewCapable()
                    || !candidate.supportsAtLeast720pPreview()
                    || !defaultCamera.getCameraId()
                            .equals(candidate.getParentLogicalCameraId())) continue;
            if (!defaultCamera.getPhysicalCameraIds()
                    .contains(candidate.getCameraId())
                    || !isWiderThan(candidate, fovReference)) continue;
            if (best == null || hasLargerFieldOfView(candidate, best, fovReference)) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Both cameras have already passed isWiderThan, so their ratios are finite and positive; equal
     * ratios fall back to camera ID order, which makes the result independent of list order.
     */
    private static boolean hasLargerFieldOfView(CameraLensProfile candidate,
                                                CameraLensProfile currentBest,
                                                CameraLensProfile fovReference) {
        double candidateRatio = relativeZoomRatio(candidate, fovReference);
        double bestRatio = relativeZoomRatio(currentBest, fovReference);
        if (Double.compare(candidateRatio, bestRatio) == 0) {
            return candidate.getCameraId()
                    .compareTo(currentBest.getCameraId()) < 0;
        }
        // A smaller relative zoom ratio means a wider field of view.
        return candidateRatio < bestRatio;
    }

    private static boolean isPositiveFinite(float value) {
        return Float.isFinite(value) && value > 0f;
    }

    /**
     * A reported intrinsic ratio is used only when it is itself in the wide range; for example,
     * 0.6 is used directly, while 1.0 or NaN falls through to the focal-length geometry.
     */
    private static boolean isWideIntrinsicZoom(float intrinsicZoomRatio) {
        return isPositiveFinite(intrinsicZoomRatio)
                && intrinsicZoomRatio
                        <= MAXIMUM_WIDE_INTRINSIC_ZOOM_RATIO
                                + ZOOM_COMPARISON_EPSILON;
    }

    /**
     * Missing geometry yields NaN, which fails the finiteness check and excludes the candidate
     * instead of making it look wide.
     */
    private static boolean isWiderThan(CameraLensProfile candidate,
                                       CameraLensProfile baseline) {
        double relativeRatio = relativeZoomRatio(candidate, baseline);
        return Double.isFinite(relativeRatio)
                && relativeRatio > 0d
                && relativeRatio
                        <= MAXIMUM_WIDE_INTRINSIC_ZOOM_RATIO
                                + ZOOM_COMPARISON_EPSILON;
    }

    /**
     * Focal length per millimeter of horizontal sensor, where a smaller value means a wider view;
     * it uses the horizontal sensor length, which may differ from sensorWidthMm.
     */
    private static double normalizedFocalLength(CameraLensProfile camera) {
        float sensorWidth = camera.getHorizontalSensorLengthMm();
        float focalLength = camera.getMinimumFocalLengthMm();
        if (!isPositiveFinite(sensorWidth)
                || !isPositiveFinite(focalLength)) {
            return Double.NaN;
        }
        return (double) focalLength / sensorWidth;
    }

    /**
     * Example: candidate 2.2 mm over 5.6 mm (0.393) against baseline 4.7 mm over 6.4 mm (0.734)
     * gives 0.535, wide enough. When the candidate's intrinsic ratio is used, the baseline is
     * ignored, and the baseline's own intrinsic ratio is never consulted.
     */
    private static double relativeZoomRatio(CameraLensProfile candidate,
                                            CameraLensProfile baseline) {
        if (isWideIntrinsicZoom(candidate.getIntrinsicZoomRatio())) {
            return candidate.getIntrinsicZoomRatio();
        }
        return normalizedFocalLength(candidate) / normalizedFocalLength(baseline);
    }

    public static CameraLensSelection selectBackCamera(List<CameraLensProfile> cameras,
                                                       String defaultCameraId,
                                                       int sdkInt) {
        List<CameraLensProfile> eligible = eligibleBackCameras(cameras);
        // With no eligible camera, the selection has null IDs and mode NONE, so cameraIdFor
        // returns null.
        if (eligible.isEmpty()) {
            return new CameraLensSelection(null, null, 1f, 1f,
                    CameraLensSelection.WideAngleMode.NONE);
        }

        // A default ID that is missing, null or not eligible falls back to the first eligible
        // camera.
        CameraLensProfile defaultCamera = findById(eligible, defaultCameraId,
                eligible.get(0));
        // Platform zoom takes priority over every other camera: both IDs are the default camera,
        // and its minimum zoom ratio (for example 0.6) is used unclamped as both the zoom ratio
        // and the display ratio.
        if (supportsNativeZoomOut(defaultCamera, sdkInt)) {
            return new CameraLensSelection(defaultCamera.getCameraId(),
                    defaultCamera.getCameraId(),
                    defaultCamera.getMinimumZoomRatio(),
                    defaultCamera.getMinimumZoomRatio(),
                    CameraLensSelection.WideAngleMode.CONTROL_ZOOM_RATIO);
        }

        // Uses the full camera list, because members that cannot be opened on their own are
        // filtered out of eligible.
        CameraLensProfile fovReference = findFieldOfViewReference(cameras, defaultCamera);
        CameraLensProfile wideCamera = findWidestDirectCamera(
                eligible, defaultCamera, fovReference);
        // A separate device needs no zoom control, so its zoom ratio is 1.0 and only the display
        // ratio reflects the geometry.
        if (wideCamera != null) {
            return new CameraLensSelection(defaultCamera.getCameraId(),
                    wideCamera.getCameraId(), 1f,
                    equivalentDisplayRatio(wideCamera, fovReference),
                    CameraLensSelection.WideAngleMode.DIRECT_CAMERA);
        }

        // Hidden physical cameras are only searched below the default logical camera.
        CameraLensProfile physicalCamera = findWidestHiddenPhysicalCamera(
                cameras, defaultCamera, fovReference, sdkInt);
        // No wider lens anywhere: the default camera is kept with ratios of 1.0.
        if (physicalCamera == null) {
            return new CameraLensSelection(defaultCamera.getCameraId(), null, 1f, 1f,
                    CameraLensSelection.WideAngleMode.NONE);
        }
        // The logical default camera remains the device to open, and the wide member is carried
        // only as the physical camera ID.
        return new CameraLensSelection(defaultCamera.getCameraId(),
                defaultCamera.getCameraId(), physicalCamera.getCameraId(),
                1f, equivalentDisplayRatio(physicalCamera, fovReference),
                CameraLensSelection.WideAngleMode.LOGICAL_PHYSICAL_CAMERA);
    }

    /**
     * Example: a range of 0.5–10 qualifies on API 30+, while 1.0–8 does not, because the minimum
     * must fall below 1.0 and the maximum must reach at least 1.0.
     */
    private static boolean supportsNativeZoomOut(CameraLensProfile camera, int sdkInt) {
        boolean physicalZoomOutCapable = isPositiveFinite(camera.getMinimumZoomRatio())
                && isPositiveFinite(camera.getMaximumZoomRatio())
                && camera.getMinimumZoomRatio() < 1f
                && camera.getMaximumZoomRatio() >= 1f;
        return CameraZoomRatioPolicy.canUseControlZoomRatio(
                sdkInt, physicalZoomOutCapable);
    }
}
