package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.PhotoMetadataResolver

internal suspend fun AddPhotoActivity.applyResolvedMetadata(
    original: String,
    info: BaseWatermarkInfo
) {
    val metadata =
        PhotoMetadataResolver(this@applyResolvedMetadata)
            .resolve(original, System.currentTimeMillis())
    // Resolving suspends. If the shown info was replaced in the meantime, the result is dropped
    // instead of writing stale metadata.
    if (watermarkInfoViewModel.currentInfoData.value !== info) return
    watermarkInfoViewModel.applyCameraParameters(info, metadata.cameraParameters)
    // With no GPS data, the coordinates become an empty string.
    info.latitudeLongitude?.value = metadata.gps?.formatCoordinates().orEmpty()
    watermarkView?.setData(info)
}
