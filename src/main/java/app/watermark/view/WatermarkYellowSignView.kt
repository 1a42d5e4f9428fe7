/*
 * Yellow variant of the sign watermark: after the parent fills the header and list, it shrinks the
 * sign icon to 34×22 dp with no start margin and pads the header 3 dp on every side over a rounded
 * white background. It then applies a gradient to the time text and shows the yellow line only
 * when the list has rows. All of this depends on the parent's setData running first.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.binding.SignWatermarkBinding
import app.resources.ColorRes
import app.resources.DrawableRes
import app.ui.DensityUtils
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

class WatermarkYellowSignView(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WatermarkFlowView2(context, key, attrs, defStyle) {

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as SignWatermarkBinding

        // The cast requires the icon's params to be LinearLayout.LayoutParams; any other params
        // type throws ClassCastException.
        val params = binding.ivSign.layoutParams as LinearLayout.LayoutParams

        params.width = DensityUtils.dpToPx(34, binding.root.context)
        params.height = DensityUtils.dpToPx(22, binding.root.context)
        binding.ivSign.setBackgroundResource(DrawableRes.icon_sign_yellow)
        params.marginStart = 0
        val paddingPx = DensityUtils.dpToPx(3, binding.root.context)
        binding.titleLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
        binding.titleLayout.setBackgroundResource(DrawableRes.white_4_corner_bg)
        // The gradient gets blue, black and white colors plus a 2 sp value converted to pixels for
        // this context.
        binding.tvTime.setGradient(
            Color.parseColor("#006DFF"),
            context.getColor(ColorRes.black), Color.WHITE,
            DensityUtils.spToPx(2f, context)
        )
        binding.yellowLine.visibility = View.VISIBLE
        // childCount reflects the rows the parent just built, so the line is hidden when there is
        // neither a date row nor any shown flow item.
        if (binding.contentLayout.childCount == 0) {
            binding.yellowLine.visibility = View.GONE
        } else {
            binding.yellowLine.visibility = View.VISIBLE
        }
    }
}
