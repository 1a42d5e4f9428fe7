/*
 * Keeps the parent's layout and data binding as they are, then centres the clock row horizontally
 * once the parent has filled every field.
 */
package app.watermark.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import app.binding.WatermarkTimeLocationBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

class CenteredWatermarkView(
    context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AddressWatermarkView(context, key, attrs, defStyleAttr) {

    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val b = binding as WatermarkTimeLocationBinding
        // The casts assume the binding is a WatermarkTimeLocationBinding and that clockRow sits in
        // a LinearLayout; any other type throws ClassCastException.
        val params = b.clockRow.layoutParams as LinearLayout.LayoutParams
        params.gravity = Gravity.CENTER_HORIZONTAL
    }
}
