/*
 * Forwards its three arguments, in order, to the view model's updateExportStatus, so that method
 * can be passed as a three-argument function value.
 */
package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.model.batch.BatchExportStatus
import com.braviro.photo.watermark_camera.viewmodel.BatchWatermarkViewModel

private class UpdateExportStatusRef(
    private val receiver: BatchWatermarkViewModel,
) : (String, BatchExportStatus, String?) -> Unit {
    override fun invoke(p1: String, p2: BatchExportStatus, p3: String?) {
        receiver.updateExportStatus(p1, p2, p3)
    }
}
