package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import app.watermark.view.IndependentBrandLayer
import kotlin.jvm.internal.Ref

private fun drawRenderedBitmap(
    renderedBitmap: Ref.ObjectRef<Bitmap?>,
    watermarkInfo: BaseWatermarkInfo,
): Bitmap {
    // Throws NullPointerException if no bitmap was stored; the brand is drawn onto it in place.
    val bitmap = renderedBitmap.element!!
    IndependentBrandLayer.drawIndependentBrand(android.graphics.Canvas(bitmap), bitmap.width, bitmap.height, watermarkInfo)
    return bitmap
}
