/*
 * Wraps the activity's exportItem as a suspend function value, passing each item through and
 * returning its result unchanged.
 */
package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkItem

private class ExportItemRef(
    private val receiver: BatchWatermarkActivity,
) : suspend (BatchWatermarkItem) -> Any? {
    override suspend fun invoke(p1: BatchWatermarkItem): Any? {
        return receiver.exportItem(p1)
    }
}
