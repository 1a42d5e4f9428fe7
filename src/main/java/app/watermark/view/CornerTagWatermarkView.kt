/*
 * Reuses the date-and-weather watermark and, once the parent has bound its data, swaps the divider
 * line's background drawable and shows the top image view with a fixed drawable.
 */
package app.watermark.view

import android.content.Context
import android.util.AttributeSet
import app.binding.TimeAddressWatermarkBinding
import app.resources.DrawableRes
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

class CornerTagWatermarkView @JvmOverloads constructor(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DateWeatherWatermarkView(context, key, attrs, defStyleAttr) {

    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        // The parent binds first, so these settings come after whatever it sets on the same views.
        super.setData(waterMarkInfo)
        // The cast expects the parent to have inflated a TimeAddressWatermarkBinding; any other
        // binding type throws ClassCastException here.
        val rootBinding = binding as TimeAddressWatermarkBinding
        rootBinding.line.setBackgroundResource(DrawableRes.red_2_corner_bg)
        rootBinding.ivTop.visibility = VISIBLE
        rootBinding.ivTop.setBackgroundResource(DrawableRes.icon_fu)
    }
}
