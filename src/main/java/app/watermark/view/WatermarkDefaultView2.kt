/*
 * Renders a watermark as a title, an optional date/time line, and two stacked lists of name/value
 * rows: a content block and a footer block, both built from a BaseWatermarkInfo. setData first
 * hands the info to the superclass and clears both containers. It then inflates one row for each
 * shown item, in the order WatermarkOrderUtils returns for that group, and inserts supplemental
 * custom rows at their requested positions afterwards. A plain row takes its value from the item,
 * or from MMKV when the item's value is empty. Finally, empty containers are hidden, and the
 * divider appears only when both blocks have rows.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.binding.ShiGongItemBinding
import app.binding.WatermarkShiGongBinding
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils

class WatermarkDefaultView2(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WatermarkView2(context, attrs, defStyle) {

    /**
     * setData casts the base binding back to WatermarkShiGongBinding, so this inflated type and
     * that cast must stay in step.
     */
    override fun createBinding(): WatermarkShiGongBinding =
        WatermarkShiGongBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The label gets a trailing colon and is only written when the title is non-empty; otherwise
     * the view keeps whatever text it already had.
     */
    fun bindItemText(
        textView1: TextView,
        textView2: TextView,
        title: String?,
        key: String,
        item: WatermarkItemInfo?
    ) {
        if (!TextUtils.isEmpty(title)) {
            textView1.text = "$title:"
        }
        // TextUtils.isEmpty treats a null value as empty, so a null or "" value falls back to the
        // MMKV string stored under item.getMmkvValueKey(key), shown as "" when nothing is stored.
        // The fallback is skipped when useEmbeddedCustomWatermarkItems is set or the item is null.
        if (TextUtils.isEmpty(item?.value) && item != null && !useEmbeddedCustomWatermarkItems) {
            var value = MmkvStore.mmkv.decodeString(item.getMmkvValueKey(key))
            textView2.text = value ?: ""
        } else {
            textView2.text = item?.value
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as WatermarkShiGongBinding

        // Clearing both containers first keeps repeated setData calls from stacking duplicate
        // rows.
        binding.contentLayout.removeAllViews()
        binding.bottomLayout.removeAllViews()

        // 设置标题
        val title = waterMarkInfo.title
        binding.titleText.text = title?.value ?: ""
        // The text is still reset to "" when the title is absent, so a hidden title never keeps
        // stale text.
        setVisibleFlag(binding.titleText, title != null && title.isShow)

        // 设置日期
        val dateTime = waterMarkInfo.dateTime
        if (dateTime != null && dateTime.isShow) {
            // With no edited value, the formatted display values from DateFormatHelper are joined
            // and no fourth argument is passed; otherwise both edit values are joined with a
            // space, e.g. "A" and "B" give "A B", and that string is also passed as the fourth
            // argument.
            if (TextUtils.isEmpty(dateTime.editValue)) {
                val dv = DateFormatHelper.getDisplayValues(dateTime)
                setLabeledText(binding.timeText, dateTime.name, dv.joined, null)
            } else {
                setLabeledText(
                    binding.timeText, dateTime.name,
                    "${dateTime.editValue} ${dateTime.editValue2}",
                    "${dateTime.editValue} ${dateTime.editValue2}"
                )
            }
            trackTextViews(binding.timeText)
            binding.timeText.visibility = View.VISIBLE
        } else {
            binding.timeText.visibility = View.GONE
        }

        // 添加内容参数
        for (item in WatermarkOrderUtils.getSortedItems(
            waterMarkInfo, WatermarkItemOrderGroup.CONTENT
        ).filter { it.isShow }) {
            // Rows attach immediately (attachToRoot true), so their on-screen order is exactly the
            // sorted order.
            val itemBinding = ShiGongItemBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                true
            )

            // Only the location item, matched by equality, goes through setPairText with its edit
            // value; every other content item uses bindItemText and its MMKV fallback.
            if (item == waterMarkInfo.location) {
                setPairText(
                    itemBinding.tvName, itemBinding.tvValue,
                    item.name, item.value, item.editValue
                )
            } else {
                bindItemText(
                    itemBinding.tvName,
                    itemBinding.tvValue,
                    item.name,
                    waterMarkInfo.key,
                    item
                )
            }
            registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
        }

        // 添加底部参数
        for (item in WatermarkOrderUtils.getSortedItems(
            waterMarkInfo, WatermarkItemOrderGroup.FOOTER
        ).filter { it.isShow }) {
            val itemBinding = ShiGongItemBinding.inflate(
                LayoutInflater.from(context),
                binding.bottomLayout,
                true
            )

            bindItemText(
                itemBinding.tvName,
                itemBinding.tvValue,
                item.name,
                waterMarkInfo.key,
                item
            )

            registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
        }
        // 添加自定义条目
        for (insertion in getSupplementalItems(
            waterMarkInfo,
            CustomWatermarkPlacement.CONTENT
        )) {
            val customItem = insertion.item
            // Custom rows are inflated unattached so they can be added at a chosen index rather
            // than appended.
            val itemBinding = ShiGongItemBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                false
            )
            setTextWithCustomItem(itemBinding.tvName, itemBinding.tvValue, customItem, true)
            // coerceIn clamps the index to the current row count: with 3 rows, index 7 becomes 3
            // (appended) and -1 becomes 0. Earlier insertions raise childCount, so later indexes
            // count them too.
            binding.contentLayout.addView(
                itemBinding.root,
                insertion.index.coerceIn(0, binding.contentLayout.childCount)
            )
        }
        // Footer custom rows follow the same clamped insertion against the bottom container.
        for (insertion in getSupplementalItems(
            waterMarkInfo,
            CustomWatermarkPlacement.FOOTER
        )) {
            val customItem = insertion.item
            val itemBinding = ShiGongItemBinding.inflate(
                LayoutInflater.from(context),
                binding.bottomLayout,
                false
            )
            setTextWithCustomItem(itemBinding.tvName, itemBinding.tvValue, customItem, true)
            binding.bottomLayout.addView(
                itemBinding.root,
                insertion.index.coerceIn(0, binding.bottomLayout.childCount)
            )
        }

        // 隐藏空容器
        if (binding.contentLayout.childCount != 0) {
            binding.contentLayout.visibility = View.VISIBLE
        } else {
            binding.contentLayout.visibility = View.GONE
        }
        // The divider needs rows on both sides. For example, 0 content rows and 2 footer rows show
        // the footer but hide the line.
        if (binding.bottomLayout.childCount != 0) {
            binding.bottomLayout.visibility = View.VISIBLE
            binding.lineView.visibility =
                if (binding.contentLayout.childCount == 0) View.GONE else View.VISIBLE
        } else {
            binding.bottomLayout.visibility = View.GONE
            binding.lineView.visibility = View.GONE
        }
    }
}
