/*
 * Reuses the titled sign watermark layout and data binding unchanged, then restyles only the
 * title's background after the parent has filled every field.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import app.binding.WatermarkCustomizeSignBinding
import app.resources.DrawableRes
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

class BlueWatermarkView(
    context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TitleWatermarkView3(context, key, attrs, defStyleAttr) {

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val b = binding as WatermarkCustomizeSignBinding
        // Runs after super.setData, so this background is applied on top of the parent's work; the
        // parent sets backgrounds only on timeText, never on titleText.
        b.titleText.setBackgroundResource(DrawableRes.blue2_8_top_corner_bg)
    }
}
