/*
 * Picks a camera id from a lens selection, a wide-angle request and a zoom ratio. A null selection
 * always yields null. A wide-angle request defers to the selection's own lookup. Otherwise the
 * default camera id is returned only when zooming out below 1.0 under the CONTROL_ZOOM_RATIO mode.
 */
package com.braviro.photo.watermark_camera.utils;

import com.daasuu.gpuv.camerarecorder.CameraLensSelection;

public final class CameraIdResolver {
    public static final CameraIdResolver INSTANCE = new CameraIdResolver();

    public final String resolveCameraId(CameraLensSelection selection, boolean wideAngleRequested, float zoomRatio) {
        boolean useDefaultCamera;
        String defaultCameraId;
        if (selection == null) {
            return null;
        }
        if (wideAngleRequested) {
            return selection.cameraIdFor(true);
        }
        // Example: zoom 0.6 with CONTROL_ZOOM_RATIO returns the default id; zoom 1.0, or any other
        // mode, falls through to null.
        if (zoomRatio < 1.0f && selection.getWideAngleMode() == CameraLensSelection.WideAngleMode.CONTROL_ZOOM_RATIO) {
            useDefaultCamera = true;
        } else {
            useDefaultCamera = false;
        }
        defaultCameraId = selection.getDefaultCameraId();
        if (useDefaultCamera) {
            return defaultCameraId;
        }
        return null;
    }
}
