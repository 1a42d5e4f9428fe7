/*
 * Holds one photo's state in a batch watermark run: its source path, an optional watermark,
 * resolved metadata, the original-address lookup state, optional batch time and coordinate
 * overrides, visual state and export result. Every field is read-only.
 */
package com.braviro.photo.watermark_camera.model.batch

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.BatchCoordinateOverride
import com.braviro.photo.watermark_camera.utils.BatchOriginalAddressPolicy
import com.braviro.photo.watermark_camera.utils.PhotoMetadataResolver

data class BatchWatermarkItem(
    val id: String,
    val path: String,
    val watermarkInfo: BaseWatermarkInfo? = null,
    val editRevision: Long = 0L,
    val coordinateType: String = "wgs84ll",
    val manualFieldIds: Set<String> = emptySet(),
    val resolvedMetadata: PhotoMetadataResolver.ResolvedMetadata? = null,
    val originalAddressState: BatchOriginalAddressPolicy.OriginalAddressState = BatchOriginalAddressPolicy.defaultState(),
    val batchTimeOverrideMillis: Long? = null,
    val batchCoordinateOverride: BatchCoordinateOverride? = null,
    val visualState: BatchWatermarkVisualState = BatchWatermarkVisualState(),
    val exportStatus: BatchExportStatus = BatchExportStatus.PENDING,
    val outputPath: String? = null,
    val exportError: String? = null,
) {
    /**
     * True only while the address status is PENDING or LOADING; any other status counts as
     * settled.
     */
    val isOriginalAddressPending: Boolean
        get() = originalAddressState.status == BatchOriginalAddressPolicy.Status.PENDING ||
            originalAddressState.status == BatchOriginalAddressPolicy.Status.LOADING

    /**
     * A null watermark, or one without a latitude/longitude field, gives false, so a batch
     * coordinate has nowhere to go.
     */
    fun supportsBatchCoordinate(): Boolean = watermarkInfo?.latitudeLongitude != null

    /**
     * Either a date-time field or a calendar field is enough for a batch time to apply; a null
     * watermark gives false.
     */
    fun supportsBatchTime(): Boolean = watermarkInfo?.dateTime != null || watermarkInfo?.calendar != null
}
