/*
 * Reuses the date-and-weather watermark layout and its data binding, then restyles it after
 * super.setData. The divider line gets a red rounded background, and the top image is made visible
 * and sized to 99x60 dp. Since this runs after the parent's binding on every call, these settings
 * replace whatever the parent set on the same views.
 */
package app.watermark.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.binding.TimeAddressWatermarkBinding
import app.resources.DrawableRes
import app.ui.dpToPx
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

internal class NewYearWatermarkView(
    context: Context,
    pageKey: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DateWeatherWatermarkView(context, pageKey, attrs, defStyleAttr) {

    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as TimeAddressWatermarkBinding
        binding.line.setBackgroundResource(DrawableRes.red_2_corner_bg)
        binding.ivTop.visibility = View.VISIBLE
        binding.ivTop.setBackgroundResource(DrawableRes.icon_new_year)
        binding.ivTop.layoutParams?.let { layoutParams ->
            layoutParams.width = 99.dpToPx(binding.root.context)
            layoutParams.height = 60.dpToPx(binding.root.context)
        }
    }


}
