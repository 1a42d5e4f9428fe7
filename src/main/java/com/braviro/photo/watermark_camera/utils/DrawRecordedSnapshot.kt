package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import app.watermark.view.IndependentBrandLayer
import kotlin.jvm.internal.Ref

private fun drawRecordedSnapshot(
    snapshot: GlideWatermarkUtils.RecordedSnapshot,
    renderedBitmap: Ref.ObjectRef<Bitmap?>,
    watermarkInfo: BaseWatermarkInfo,
): Bitmap {
    val bitmap = snapshot.toBitmap()
    // Stored before branding, so the ref holds the bitmap even if drawIndependentBrand throws.
    renderedBitmap.element = bitmap
    IndependentBrandLayer.drawIndependentBrand(android.graphics.Canvas(bitmap), bitmap.width, bitmap.height, watermarkInfo)
    return bitmap
}
