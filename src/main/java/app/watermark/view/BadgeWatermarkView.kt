/*
 * Reuses the date-weather watermark rendering from the superclass, then restyles its
 * TimeAddressWatermarkBinding layout: the divider gets a different background drawable and the top
 * image is made visible with its own icon.
 */
package app.watermark.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.binding.TimeAddressWatermarkBinding
import app.resources.DrawableRes
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

class BadgeWatermarkView(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DateWeatherWatermarkView(context, key, attrs, defStyleAttr) {

    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        // The `as` cast throws ClassCastException if the superclass inflated any other binding
        // type.
        val binding = this.binding as TimeAddressWatermarkBinding

        binding.line.setBackgroundResource(DrawableRes.red_2_corner_bg)

        binding.ivTop.visibility = View.VISIBLE
        binding.ivTop.setBackgroundResource(DrawableRes.icon_da_ji)
    }
}
