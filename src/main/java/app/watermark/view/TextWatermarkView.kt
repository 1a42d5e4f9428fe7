/*
 * Meeting-record watermark with a title, a date-time block and a list of name/value rows. setData
 * lets the base class bind first, then fills the title and splits the time and the date into
 * separate views. It rebuilds the row container from the shown FLOW items and inserts supplemental
 * CONTENT items at their requested indexes. Finally it sets the container's padding, background
 * and visibility depending on whether any row was added. Because the container is emptied at the
 * start, repeated setData calls never stack old rows.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.WatermarkMeetingRecordBinding
import app.binding.WatermarkWuyeItemBinding
import app.resources.DrawableRes
import app.resources.StringRes
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DimenUtils
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils

internal class TextWatermarkView(
    context: Context,
    pageKey: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): WatermarkMeetingRecordBinding {
        return WatermarkMeetingRecordBinding.inflate(LayoutInflater.from(context), this, true)
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as WatermarkMeetingRecordBinding
        setTextWithColorTarget(binding.tvTitle, waterMarkInfo.title?.value, waterMarkInfo.title?.editValue)
        setVisibleFlag(binding.tvTitle, waterMarkInfo.title?.isShow == true)

        val formattedDateTime = DateFormatHelper.getDisplayValues(waterMarkInfo.dateTime)
        val title=waterMarkInfo.title
        val dateTime=waterMarkInfo.dateTime
        // The time block needs a shown dateTime and some date or time text. Inside the block,
        // tvTime1 alone is hidden when the time text is blank.
        if (dateTime != null && dateTime.isShow && (formattedDateTime.date.isNotBlank() || formattedDateTime.time.isNotBlank()) ) {
            binding.timelayout.visibility = View.VISIBLE
            binding.tvTime1.text = formattedDateTime.time
            binding.tvTime1.visibility = if (formattedDateTime.time.isNotBlank()) View.VISIBLE else View.GONE
        } else {
            binding.timelayout.visibility = View.GONE
        }
        // The divider appears only when both the title and the date-time are shown.
        setVisibleFlag(binding.line,title!=null&&title.isShow&&dateTime?.isShow==true)
        // Splits at the first space only and swaps the halves onto two lines: "X Y Z" becomes "Y
        // Z\nX". Text without a space is kept as is.
        val date = formattedDateTime.date.split(" ", limit = 2).let {
            if (it.size == 2) "${it[1]}\n${it[0]}"
            else formattedDateTime.date
        }
        binding.tvTime2.text = date
        binding.tvTime2.visibility = if (formattedDateTime.date.isNotBlank()) View.VISIBLE else View.GONE
        trackTextViews(binding.tvTime1, binding.tvTime2)

        binding.contentLayout.removeAllViews()

        // Hidden items are skipped. Inflating with attachToRoot true appends each row in the
        // sorted order.
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FLOW).forEachIndexed { _, item ->
            if (!item.isShow) return@forEachIndexed
            val itemView = WatermarkWuyeItemBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                true
            )

            itemView.tvName.setHint(StringRes.watermark_view_remark_hint)
            setPairText(itemView.tvName, itemView.tvValue, item.name.toString(), item.value, item.editValue)
            registerPairItem(itemView.tvName, itemView.tvValue, item, item.name.toString())
            
        }
        val supplementalItems = getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.CONTENT)
        supplementalItems.forEach { insertedItem ->
            val item = insertedItem.item
            // These rows are inflated detached so they can be placed at a chosen position. The
            // index is clamped to 0..childCount, so an index of 5 with 3 rows appends at position
            // 3, and a negative index goes first.
            val itemView = WatermarkWuyeItemBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                false
            )
            itemView.tvName.setHint(StringRes.watermark_view_remark_hint)
            setTextWithCustomItem(itemView.tvName, itemView.tvValue, item)
            binding.contentLayout.addView(itemView.root, insertedItem.index.coerceIn(0, binding.contentLayout.childCount))
        }
        // With rows present, the container gets 4dp top and bottom padding and the top-line
        // background. When it is empty, INVISIBLE keeps its space in the layout, unlike GONE.
        if (binding.contentLayout.childCount != 0) {
            binding.contentLayout.visibility = View.VISIBLE
            val padding=DimenUtils.dpToPxInt(context, 4)
            binding.contentLayout.setPadding(0, padding, 0, DimenUtils.dpToPxInt(context, 4))
            binding.contentLayout.setBackgroundResource(DrawableRes.bg_with_top_line_wuye_gl)
        } else {
            binding.contentLayout.setPadding(0, 0, 0, 0)
            binding.contentLayout.visibility = View.INVISIBLE
            binding.contentLayout.setBackgroundResource(DrawableRes.bg_with_no_top_line_wuye_gl)
        }
    }
}
