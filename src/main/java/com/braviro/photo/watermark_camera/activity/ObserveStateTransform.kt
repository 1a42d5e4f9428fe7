/*
 * Waits for a posted layout pass, then applies the watermark transform for the current item's
 * visual state, so the transform runs only after that layout wait completes.
 */
package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

internal suspend fun BatchWatermarkActivity.applyPhotoTransformAfterLayout(
    info: BaseWatermarkInfo,
    current: BatchWatermarkItem,
    keyChanged: Boolean,
) {
    awaitPostedLayout()
    applyCurrentPhotoWatermarkTransform(
        info,
        current.visualState,
        keyChanged,
    )
}
