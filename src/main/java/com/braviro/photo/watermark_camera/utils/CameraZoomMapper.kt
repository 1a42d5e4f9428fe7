/*
 * Builds a map from each camera's id to its intrinsic zoom ratio, keeping only finite positive
 * ratios. An exception from either lambda goes to onFailure and that camera is skipped, and a
 * repeated id keeps the last valid ratio.
 */
package com.braviro.photo.watermark_camera.utils

object CameraZoomMapper {
    fun <CameraId : Any, CameraInfo : Any> buildZoomMap(
        cameras: List<CameraInfo>,
        cameraId: (CameraInfo) -> CameraId,
        intrinsicZoomRatio: (CameraInfo) -> Float,
        onFailure: (Throwable) -> Unit,
    ): Map<CameraId, Float> {
        return buildMap {
            cameras.forEach { cameraInfo ->
                runCatching {
                    val ratio = intrinsicZoomRatio(cameraInfo)
                    if (!ratio.isInfinite() && !ratio.isNaN() && ratio > 0f) {
                        put(cameraId(cameraInfo), ratio)
                    }
                }.onFailure(onFailure)
            }
        }
    }
}
