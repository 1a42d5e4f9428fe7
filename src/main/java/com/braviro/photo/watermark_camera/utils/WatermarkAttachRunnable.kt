/*
 * Runs action only while view is attached to a window and watermarkView still reports info as
 * current, so a delayed post does nothing once the view is gone or rebound.
 */
package com.braviro.photo.watermark_camera.utils

import android.view.View
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import app.watermark.view.WatermarkView2

internal class WatermarkAttachRunnable(
    private val view: View,
    private val watermarkView: WatermarkView2,
    private val info: BaseWatermarkInfo,
    private val action: () -> Unit,
) : Runnable {
    override fun run() {
        if (view.isAttachedToWindow && watermarkView.isCurrentInfo(info)) {
            action.invoke()
        }
    }
}
