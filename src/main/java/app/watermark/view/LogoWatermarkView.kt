/*
 * Reuses the layout and data binding of DateWeatherWatermarkView, then restyles them. After the
 * parent has filled the TimeAddressWatermarkBinding views, the separator line gets a different
 * background and the top image is forced visible with a fixed drawable. These changes must run
 * after super.setData, or they would be overwritten.
 */
package app.watermark.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.binding.TimeAddressWatermarkBinding
import app.resources.DrawableRes
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

class LogoWatermarkView(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DateWeatherWatermarkView(context, key, attrs, defStyleAttr) {

    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as TimeAddressWatermarkBinding
        binding.line.setBackgroundResource(DrawableRes.red_2_corner_bg)
        binding.ivTop.visibility = View.VISIBLE
        binding.ivTop.setBackgroundResource(DrawableRes.icon_ma)
    }
}
