/*
 * Renders a time-and-location watermark: time, date, an address with an icon, and a list of extra
 * labeled items. setData fills the texts, sets visibility from each item's isShow flag and
 * rebuilds the extra-item list. onLayout then moves the icon to line up with the address text.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DimenUtils
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import app.binding.WatermarkPaddingItemBinding
import app.binding.WatermarkTimeLocationBinding
import app.resources.DimenRes
import kotlin.math.min

open class AddressWatermarkView @JvmOverloads constructor(
    context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): WatermarkTimeLocationBinding {
        return WatermarkTimeLocationBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val binding = binding as WatermarkTimeLocationBinding
        val tvAddress = binding.tvAddress
        val ivIcon = binding.ivIcon
        if (ivIcon.visibility == View.VISIBLE && tvAddress.baseline >= 0) {
            // The centre of the first line is baseline + (ascent + descent) / 2, and ascent is
            // negative. Example: baseline 40, ascent -30, descent 8 and an icon 20 px high give 40
            // - 11 - 10 = 19.
            val textCenterY = tvAddress.baseline + (tvAddress.paint.ascent() + tvAddress.paint.descent()) / 2 - ivIcon.height / 2f
            // The icon top is capped at baseline minus icon height and kept at 0 or more, so the
            // icon stays within the text's first line. translationY turns this top into a shift
            // from the icon's laid-out position.
            val iconTop = min(textCenterY, (tvAddress.baseline - ivIcon.height).toFloat())
            ivIcon.translationY = tvAddress.top + iconTop.coerceAtLeast(0f) - ivIcon.top
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as WatermarkTimeLocationBinding
        val displayTime = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)
        binding.tvTime.text = displayTime.time
        binding.tvDate.text = displayTime.date
        trackTextViews(binding.tvTime, binding.tvDate)
        setTextWithColorTarget(binding.tvAddress, waterMarkInfo.location?.value, waterMarkInfo.location?.editValue)
        registerItemText(binding.tvAddress, waterMarkInfo.location)
        setVisibleFlag(binding.tvTime, waterMarkInfo.dateTime?.isShow == true && displayTime.time.isNotBlank())
        setVisibleFlag(binding.tvDate, waterMarkInfo.dateTime?.isShow == true && displayTime.date.isNotBlank())
        setVisibleFlag(binding.tvAddress, waterMarkInfo.location?.isShow)
        setVisibleFlag(binding.ivIcon, waterMarkInfo.location?.isShow)
        val contentLayout = binding.contentLayout
        // setData can run many times, so old rows are removed first to keep them from piling up.
        contentLayout.removeAllViews()
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW).filter { it.isShow }.forEach {
            val paddingItemBinding = WatermarkPaddingItemBinding.inflate(LayoutInflater.from(context), binding.contentLayout, true)
            val text = paddingItemBinding.text
            setLabeledText(text, it.name, it.value, it.editValue)
            // The remark is shown like the other items but not registered; it is matched by
            // reference.
            if (it !== waterMarkInfo.remark) {
                registerItemText(text, it)
            }
        }
        if (contentLayout.childCount == 0) {
            binding.contentLayout.visibility = View.GONE
        } else {
            binding.contentLayout.visibility = View.VISIBLE
        }

        // Int.MAX_VALUE is TextView's default maxWidth, so the limit is set only while none
        // exists.
        if (binding.tvAddress.maxWidth == Int.MAX_VALUE) {
            checkAddressWidthLimit(binding)
        }
    }

    private fun checkAddressWidthLimit(binding: WatermarkTimeLocationBinding) {
        // Posted so that left is known after layout. The result is the screen width minus the
        // address left edge, the refresh width and its margin, then minus 12 dp and 5 dp. Example:
        // 1080 - 200 - 100 - 40 = 740, and at density 3, 740 - 36 - 15 = 689.
        binding.tvAddress.post {
            val width = DimenUtils.getScreenWidth(context) - binding.tvAddress.left - context.resources.getDimension(
                DimenRes.refresh_layout_width
            ) - context.resources.getDimension(DimenRes.refresh_layout_margin_end)
            val maxWidth = width - DimenUtils.dpToPxInt(context, 12)
            binding.tvAddress.maxWidth = (maxWidth - DimenUtils.dpToPxInt(context, 5)).toInt()
        }
    }
}
