/*
 * Green variant of the sign watermark: it lets the parent build the header and list, then resizes
 * the sign icon to 50×25 dp, swaps in the green icon, and enlarges and recolors the time text. The
 * restyling must follow super.setData because it adjusts views that the parent has just filled.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import app.binding.SignWatermarkBinding
import app.resources.DrawableRes
import app.ui.DensityUtils
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

class WatermarkGreenSignView(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WatermarkFlowView2(context, key, attrs, defStyle) {

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)

        val binding = binding as SignWatermarkBinding
        // When the icon has no layout params yet, the resize is skipped; the icon, text size and
        // color are still applied.
        binding.ivSign.layoutParams?.let { layoutParams ->
            layoutParams.width = DensityUtils.dpToPx(50, binding.root.context)
            layoutParams.height = DensityUtils.dpToPx(25, binding.root.context)
        }
        binding.ivSign.setBackgroundResource(DrawableRes.icon_sign_green)
        binding.tvTime.textSize = 18f
        binding.tvTime.setTextColor(Color.parseColor("#00C9A2"))
    }
}
