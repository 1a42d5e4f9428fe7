/*
 * Runs once per registration after the watermark view lays out during recording. It rebuilds the
 * watermark bitmap and loads it into the video filter under the filter's lock. It then appends a
 * timed watermark turn to the session. It exits early when the session, orientation or recording
 * phase has changed.
 */
package com.braviro.photo.watermark_camera.fragment

import android.view.View
import app.watermark.view.WatermarkView2
import com.braviro.photo.watermark_camera.utils.CameraVideoCapturePhase
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
import com.braviro.photo.watermark_camera.video.VideoWatermarkTurn

internal class VideoWatermarkLayoutListener(
    private val session: CameraVideoCaptureSession,
    private val fragment: CameraFragment,
    private val orientationMode: WatermarkPositionPolicy.OrientationMode,
    private val watermarkView: WatermarkView2,
    private val timeUs: Long
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Removed first so it fires at most once, even on the early returns below.
        view.removeOnLayoutChangeListener(this)
        // Stale layouts are ignored: the active session, orientation mode or recording phase may
        // have changed meanwhile.
        if (session !== fragment.activeCameraVideoCaptureSession ||
            orientationMode != fragment.currentOrientationMode ||
            fragment.cameraVideoCaptureState.phase != CameraVideoCapturePhase.RECORDING
        ) return
        val filter = fragment.waterFilter ?: return
        val bitmap = fragment.buildVideoWatermarkBitmap(watermarkView)
        synchronized(filter) {
            fragment.setVideoWatermarkFilterPosition()
            filter.setFlipped(orientationMode.isLandscape)
            filter.setRotated(fragment.clockwiseLandscape)
            filter.setContent(
                bitmap,
                fragment.logoBitmap,
                fragment.watermarkInfoViewModel.currentInfoData.value
            )
        }
        val renderSpec = session.renderSpec ?: return
        // A nonzero encoder orientation hint swaps the preview dimensions; for example, a
        // 1920x1080 frame with hint 90 gives a 1080 by 1920 logical preview.
        val rotatedForEncoder = session.orientationHintDegrees != 0
        val logicalPreviewWidth =
            if (rotatedForEncoder) renderSpec.previewFrameHeight else renderSpec.previewFrameWidth
        val logicalPreviewHeight =
            if (rotatedForEncoder) renderSpec.previewFrameWidth else renderSpec.previewFrameHeight
        val placement = fragment.cameraVideoOverlayPlacement(
            logicalPreviewWidth,
            logicalPreviewHeight,
            orientationMode.isLandscape
        )
        // For example, hint 90 with capture rotation 90 gives 0.
        val contentRotation =
            session.orientationHintDegrees - orientationMode.captureRotationDegrees
        val turn = VideoWatermarkTurn(timeUs, contentRotation, placement)
        val existingIndex = session.watermarkTurns.lastOrNull()
        // A turn already recorded at this timeUs is replaced, not duplicated.
        if (existingIndex?.timeUs == timeUs) {
            session.watermarkTurns.removeAt(session.watermarkTurns.lastIndex)
        }
        session.watermarkTurns.add(turn)
    }
}
