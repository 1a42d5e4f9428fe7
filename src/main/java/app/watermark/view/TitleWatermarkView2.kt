/*
 * Renders a title-style watermark with a big and small title, separate time and date lines, and a
 * flow of labeled single-text items. Visibility is settled in order: each title first, then the
 * title block from the titles' resulting visibility, then the yellow line from the block. Flow
 * rows are rebuilt on every call.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import app.binding.WatermarkPaddingBinding
import app.binding.ZhzfLayoutBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils

class TitleWatermarkView2 @JvmOverloads constructor(
    context: Context, key: String,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : WatermarkView2(context, attrs, defStyleAttr) {

    /**
     * This must match the ZhzfLayoutBinding cast in setData.
     */
    override fun createBinding(): ZhzfLayoutBinding =
        ZhzfLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = this.binding as ZhzfLayoutBinding

        val tvBigTitle = binding.tvBigTitle
        // The big title text is set unconditionally. Its visibility is decided later from
        // bigTitle.isShow.
        setTextWithColorTarget(
            tvBigTitle, waterMarkInfo.bigTitle?.value, waterMarkInfo.bigTitle?.editValue,
        )
        // A null smallTitle or null isShow hides the small title.
        if (waterMarkInfo.smallTitle?.isShow == true) {
            setTextWithColorTarget(
                binding.tvSmallTitle, waterMarkInfo.smallTitle?.value,
                waterMarkInfo.smallTitle?.editValue,
            )
            binding.tvSmallTitle.setVisibility(View.VISIBLE)
        } else {
            binding.tvSmallTitle.setVisibility(View.GONE)
        }

        // The display values are computed once and split into parts. Time and date are each shown
        // only when dateTime.isShow is true and that part is non-blank. For example, if the date
        // part is blank, only tvTime shows.
        val dateTimeValues = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)
        binding.tvTime.setText(dateTimeValues.time)
        binding.tvDate.setText(dateTimeValues.date)
        trackTextViews(binding.tvTime, binding.tvDate)

        setVisibleFlag(
            binding.tvTime,
            waterMarkInfo.dateTime?.isShow == true && !dateTimeValues.time.isBlank(),
        )
        setVisibleFlag(
            binding.tvDate,
            waterMarkInfo.dateTime?.isShow == true && !dateTimeValues.date.isBlank(),
        )
        setVisibleFlag(tvBigTitle, waterMarkInfo.bigTitle?.isShow)

        val titleLayout = binding.titleLayout
        // This reads the titles' visibility, so it must come after both titles and tvBigTitle's
        // flag are set.
        setVisibleFlag(
            titleLayout,
            tvBigTitle.visibility == View.VISIBLE || binding.tvSmallTitle.visibility == View.VISIBLE,
        )
        setVisibleFlag(binding.yellowLine, titleLayout.visibility == View.VISIBLE)

        val contentLayout = binding.contentLayout
        contentLayout.removeAllViews()
        // 200dp converted to pixels caps each flow item's width. For example, at density 2.0 this
        // is 400px.
        val maxW =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 200f, resources.displayMetrics,
            ).toInt()
        // Each shown FLOW item gets one text view. setLabeledText fills it with name, value and
        // editValue, and registerItemText registers it with the base class.
        for (info in WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW)) {
            if (info.isShow) {
                val itemBinding =
                    WatermarkPaddingBinding.inflate(LayoutInflater.from(context), contentLayout, true)
                itemBinding.tvValue.maxWidth = maxW
                val textView = itemBinding.tvValue
                setLabeledText(textView, info.name, info.value, info.editValue)
                registerItemText(textView, info)
            }
        }

        // The section is hidden when no flow item was shown.
        contentLayout.setVisibility(
            if (contentLayout.childCount == 0) View.GONE else View.VISIBLE,
        )
    }
}
