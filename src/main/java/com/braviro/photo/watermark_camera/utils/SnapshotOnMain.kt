package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.Glide
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import kotlin.jvm.internal.Ref

private fun snapshotOnMain(
    view: View,
    poolLease: Ref.ObjectRef<AutoCloseable?>,
    watermarkInfo: BaseWatermarkInfo,
    record: (View) -> GlideWatermarkUtils.RecordedSnapshot,
    renderedBitmap: Ref.ObjectRef<Bitmap?>,
): GlideWatermarkUtils.RecordedSnapshot? {
    // The lease stays null unless Glide's pool is a DeferredBitmapPool.
    poolLease.element =
        (Glide.get(view.context).bitmapPool as? DeferredBitmapPool)?.hold()
    GlideWatermarkUtils.prepareRecordedView(view, watermarkInfo)
    val snapshot = record(view)
    // Without a lease, the snapshot is converted here and null is returned.
    if (poolLease.element == null) {
        renderedBitmap.element = snapshot.toBitmap()
        return null
    }
    return snapshot
}
