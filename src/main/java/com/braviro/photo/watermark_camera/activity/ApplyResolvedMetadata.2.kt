package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.PhotoMetadataResolver

internal suspend fun EditPhotoActivity.applyResolvedMetadata(
    original: String,
    info: BaseWatermarkInfo,
) {
    // Resolving suspends, so the current watermark may change before it returns.
    val metadata = PhotoMetadataResolver(this@applyResolvedMetadata)
        .resolve(original, System.currentTimeMillis())
    // Only apply if the user has not switched to another watermark meanwhile
    if (watermarkInfoViewModel.currentInfoData.value === info) {
        watermarkInfoViewModel.applyCameraParameters(info, metadata.cameraParameters)
        // Missing GPS sets the coordinates to an empty string instead of keeping the old value.
        info.latitudeLongitude?.value = metadata.gps?.formatCoordinates().orEmpty()
        watermarkView?.setData(info)
    }
}
