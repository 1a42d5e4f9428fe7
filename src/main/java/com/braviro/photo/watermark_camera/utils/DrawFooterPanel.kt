package com.braviro.photo.watermark_camera.utils

import android.graphics.Canvas
import app.watermark.view.WatermarkView2

private fun drawFooterPanel(
    canvas: Canvas,
    outputWidth: Int,
    renderWidth: Int,
    footerTop: Int,
    visibleContentHeight: Int,
    footerView: WatermarkView2,
) {
    val save = canvas.save()
    try {
        // Panel is laid out at renderWidth and scaled to the output, e.g. 1080 / 360 gives 3x.
        val footerScale = outputWidth.toFloat() / renderWidth
        canvas.translate(0f, footerTop.toFloat())
        canvas.scale(footerScale, footerScale)
        // Clip is in unscaled panel units, so it cuts at visibleContentHeight before scaling.
        canvas.clipRect(0f, 0f, renderWidth.toFloat(), visibleContentHeight.toFloat())
        footerView.draw(canvas)
    } finally {
        canvas.restoreToCount(save)
    }
}
