/*
 * Applies a watermark's scale once, after its first layout. onLayoutChange removes itself first,
 * so later layouts, including any the new scale causes, do not run it again. Enabled templates get
 * a scale resolved from the watermark key and the stored scale; otherwise the view's scale is
 * reset to 1.
 */
package app.watermark.view

import android.view.View
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy

class WatermarkScaleListener(
    private val info: BaseWatermarkInfo,
    private val watermarkView: WatermarkView2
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
        oldBottom: Int
    ) {
        v.removeOnLayoutChangeListener(this)

        val template = WatermarkTemplatePolicy.getTemplate(info.key)
        if (template.isEnabled()) {
            watermarkView.requestScaleUpdate(WatermarkTemplatePolicy.resolveScale(info.key, info.watermarkScale))
        } else {
            watermarkView.scaleX = 1f
            watermarkView.scaleY = 1f
        }
    }
}
