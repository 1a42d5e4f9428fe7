/*
 * Throttles Camera2 capture results to one per second. It builds camera parameter metadata from
 * aperture, exposure and ISO, then posts it to the fragment's handler to refresh the
 * parameter-strip watermark. The throttle timestamp sits in a shared LongRef, so all callbacks
 * holding that ref share one window. The stored generation lets a late update be dropped once
 * photoCameraGeneration has changed.
 */
package com.braviro.photo.watermark_camera.fragment

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.Build
import android.os.SystemClock
import com.braviro.photo.watermark_camera.utils.PhotoMetadataResolver
import kotlin.jvm.internal.Ref

/**
 * Feeds live capture parameters into the camera parameter strip watermark, at most once per second.
 */
class MetadataCaptureCallback(
    private val lastUpdateElapsed: Ref.LongRef,
    private val fragment: CameraFragment,
    private val generation: Long
) : CameraCaptureSession.CaptureCallback() {
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        val nowElapsedMillis = SystemClock.elapsedRealtime()
        // Elapsed realtime is monotonic, so wall-clock changes do not affect the throttle. For
        // example, a result at 1500 ms after an update at 800 ms is skipped, since 700 is less
        // than 1000.
        if (nowElapsedMillis - lastUpdateElapsed.element < 1000) {
            return
        }
        lastUpdateElapsed.element = nowElapsedMillis
        val currentWatermarkInfo = fragment.watermarkInfoViewModel.currentInfoData.value
        if (currentWatermarkInfo?.key == "cameraParameterStrip") {
            // SENSOR_EXPOSURE_TIME is in nanoseconds, so 10,000,000 ns becomes 0.01 s. Missing
            // keys pass null.
            val metadata = PhotoMetadataResolver.buildCameraParameters(
                Build.MODEL,
                System.currentTimeMillis(),
                result.get(CaptureResult.LENS_APERTURE)?.toDouble(),
                result.get(CaptureResult.SENSOR_EXPOSURE_TIME)?.let { it.toDouble() / 1_000_000_000 },
                result.get(CaptureResult.SENSOR_SENSITIVITY),
                Build.MANUFACTURER
            )
            fragment.handle.post {
                updateParameterStrip(fragment, generation, metadata)
            }
        }
    }

    companion object {
        private fun updateParameterStrip(
            fragment: CameraFragment,
            generation: Long,
            metadata: Map<String, String>
        ) {
            val currentWatermarkInfo = fragment.watermarkInfoViewModel.currentInfoData.value
            // Rechecks at delivery, because since posting the watermark may have changed, the
            // generation moved on or the view been destroyed.
            if (currentWatermarkInfo?.key == "cameraParameterStrip" && generation == fragment.photoCameraGeneration && fragment.view != null) {
                fragment.watermarkInfoViewModel.applyCameraParameters(currentWatermarkInfo, metadata)
                fragment.watermarkView?.setData(currentWatermarkInfo)
            }
        }
    }
}
