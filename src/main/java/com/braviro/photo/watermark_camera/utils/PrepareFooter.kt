package com.braviro.photo.watermark_camera.utils

import android.content.Context
import app.watermark.view.WatermarkView2
import com.braviro.photo.watermark_camera.model.WatermarkViewFactory
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

private fun prepareFooter(
    info: BaseWatermarkInfo,
    context: Context,
    renderWidth: Int,
    renderHeight: Int,
): Pair<WatermarkView2, Int> {
    // A missing view is an error here: checkNotNull throws IllegalStateException, unlike the fixed
    // frame.
    val view = checkNotNull(WatermarkViewFactory.getWatermarkView(info.key, context)) {
        "Missing appended-panel watermark view"
    }
    // Only the "cameraParameterStrip" key draws with embedded custom watermark items.
    view.useEmbeddedCustomWatermarkItems = info.key == "cameraParameterStrip"
    view.setData(info)
    // 先测量排版一次，应用模板布局后再重新测量排版
    view.measure(
        android.view.View.MeasureSpec.makeMeasureSpec(renderWidth, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(renderHeight, android.view.View.MeasureSpec.EXACTLY),
    )
    view.layout(0, 0, renderWidth, view.measuredHeight)
    view.applyTemplateLayout(info)
    view.measure(
        android.view.View.MeasureSpec.makeMeasureSpec(renderWidth, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(renderHeight, android.view.View.MeasureSpec.EXACTLY),
    )
    view.layout(0, 0, renderWidth, view.measuredHeight)
    // One more measure and layout pass runs on top of the re-measure after the template layout.
    view.measure(
        android.view.View.MeasureSpec.makeMeasureSpec(renderWidth, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(renderHeight, android.view.View.MeasureSpec.EXACTLY),
    )
    view.layout(0, 0, renderWidth, view.measuredHeight)
    // Visible height is read only after the last layout, so it reflects the applied template.
    val contentHeight = GlideWatermarkUtils.measureVisibleContentHeight(view)
    return view to contentHeight
}
