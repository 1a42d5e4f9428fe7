/*
 * Holds a batch item before and after editing, with notes and an address status, and reports
 * whether the edit changed anything.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkItem
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkStateCodec

data class BatchEditEntry(
    val before: BatchWatermarkItem,
    var after: BatchWatermarkItem,
    val notes: MutableList<String> = mutableListOf(),
    var addressStatus: String = "无需获取"
) {
    fun hasChanges(): Boolean {
        // Watermark info is compared through the codec's equivalence, the other four fields with
        // !=; any single difference counts.
        return !BatchWatermarkStateCodec.equivalent(before.watermarkInfo, after.watermarkInfo) ||
            before.batchTimeOverrideMillis != after.batchTimeOverrideMillis ||
            before.batchCoordinateOverride != after.batchCoordinateOverride ||
            before.originalAddressState != after.originalAddressState ||
            before.manualFieldIds != after.manualFieldIds
    }
}
