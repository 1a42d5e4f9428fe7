/*
 * Renders a sign-style watermark: a header holding the time text, then one vertical list whose
 * first row is the date, followed by the shown FLOW-group items in sorted order. The class is open
 * so that variants can call this setData and then restyle the same binding. The header is shown
 * only when dateTime exists, is marked shown, and has non-blank time text. The list is rebuilt on
 * each call and hidden when it ends up empty.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.SignWatermarkBinding
import app.binding.WatermarkPaddingBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils

open class WatermarkFlowView2(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WatermarkView2(context, attrs, defStyle) {

    override fun createBinding(): SignWatermarkBinding =
        SignWatermarkBinding.inflate(LayoutInflater.from(context), this, true)

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as SignWatermarkBinding

        // One call supplies both the header time and the date row, so the two pieces always come
        // from the same formatting of dateTime.
        val dv = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)
        binding.tvTime.text = dv.time
        trackTextViews(binding.tvTime)
        val dateTime = waterMarkInfo.dateTime
        setVisibleFlag(
            binding.titleLayout,
            dateTime != null && dateTime.isShow && dv.time.isNotBlank()
        )

        // Clearing before the date row is added keeps the date first and prevents duplicates
        // across calls.
        binding.contentLayout.removeAllViews()
        waterMarkInfo.dateTime?.let {
            // A blank date string adds no row, even when the date/time item is marked shown.
            if (it.isShow && dv.date.isNotBlank()) {
                val itemBinding = WatermarkPaddingBinding.inflate(
                    LayoutInflater.from(context),
                    binding.contentLayout,
                    true
                )

                itemBinding.tvValue.text = dv.date
                trackTextViews(itemBinding.tvValue)
            }
        }
        // 添加其他参数
        for (item in WatermarkOrderUtils.getSortedItems(
            waterMarkInfo,
            WatermarkItemOrderGroup.FLOW
        ).filter { it.isShow }) {
            val itemBinding = WatermarkPaddingBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                true
            )

            // Each row receives both the item's value and its edit value.
            setTextWithColorTarget(itemBinding.tvValue, item.value, item.editValue)
            // The comparison is by identity, so only the exact remark object skips
            // registerItemText; an equal but separate item is still registered.
            if (item !== waterMarkInfo.remark) {
                registerItemText(itemBinding.tvValue, item)
            }
        }
        if (binding.contentLayout.childCount != 0) {
            binding.contentLayout.visibility = View.VISIBLE
        } else {
            binding.contentLayout.visibility = View.GONE
        }
    }
}
