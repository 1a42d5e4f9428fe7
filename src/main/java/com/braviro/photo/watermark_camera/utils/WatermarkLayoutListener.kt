/*
 * Single-use layout listener: on the first layout change it unregisters itself and posts a
 * WatermarkAttachRunnable, so the action runs after that layout pass and later layouts do not
 * repeat it.
 */
package com.braviro.photo.watermark_camera.utils

import android.view.View
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import app.watermark.view.WatermarkView2

internal class WatermarkLayoutListener(
    private val watermarkView: WatermarkView2,
    private val info: BaseWatermarkInfo,
    private val action: () -> Unit,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        v.removeOnLayoutChangeListener(this)
        v.post(WatermarkAttachRunnable(v, watermarkView, info, action))
    }
}
