package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.braviro.photo.watermark_camera.model.WatermarkViewFactory
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.FrameSize

private fun drawFixedFrame(
    info: BaseWatermarkInfo,
    context: Context,
    renderSize: FrameSize,
    target: Bitmap,
) {
    // With no view for the key, the frame is skipped and target is left unchanged.
    val view = WatermarkViewFactory.getWatermarkView(info.key, context) ?: return
    view.setData(info)
    view.measure(
        android.view.View.MeasureSpec.makeMeasureSpec(renderSize.width, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(renderSize.height, android.view.View.MeasureSpec.EXACTLY),
    )
    view.layout(0, 0, renderSize.width, renderSize.height)
    view.applyTemplateLayout(info)
    view.measure(
        android.view.View.MeasureSpec.makeMeasureSpec(renderSize.width, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(renderSize.height, android.view.View.MeasureSpec.EXACTLY),
    )
    view.layout(0, 0, renderSize.width, renderSize.height)
    val canvas = Canvas(target)
    val save = canvas.save()
    try {
        // Axes scale independently, e.g. a 1080x1440 target over a 540x720 render gives 2x2;
        // unequal ratios stretch.
        canvas.scale(
            target.width.toFloat() / renderSize.width,
            target.height.toFloat() / renderSize.height,
        )
        view.draw(canvas)
    } finally {
        // Restore before releasing the canvas; this runs even if draw throws.
        canvas.restoreToCount(save)
        GlideWatermarkUtils.releaseCanvas(canvas)
    }
}
