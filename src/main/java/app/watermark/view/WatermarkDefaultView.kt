/*
 * Renders an inspection-style watermark with a title, a content list and a footer list, all
 * rebuilt on every setData call. Titles and values come from the info first. When these are empty
 * and embedded custom items are off, they fall back to strings read from MmkvStore under a key
 * derived from the watermark key. Content rows are chosen by item type, while footer rows only
 * distinguish DateTime. Supplemental custom items are then inserted into both lists at clamped
 * positions, and each list is hidden if it ends up empty.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.binding.WatermarkItemXcxjBinding
import app.binding.WatermarkXcxsBinding
import app.binding.XcxjBottomItemBinding
import app.resources.ColorRes
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole
import androidx.core.math.MathUtils

class WatermarkDefaultView : WatermarkView2 {

    // The key is accepted for the caller's signature but not passed on to the base view.
    constructor(context: Context, key: String, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override fun createBinding(): WatermarkXcxsBinding {
        return WatermarkXcxsBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * An empty or null name leaves tvName with whatever text it already had. A null info sets the
     * value text to null.
     */
    fun bindNameAndValue(tvName: TextView, tvValue: TextView, name: String?, key: String, info: WatermarkItemInfo?) {
        if (!name.isNullOrEmpty()) {
            tvName.text = name
        }
        // Fall back to the value stored for this watermark when the item has none of its own.
        if (info?.value.isNullOrEmpty() && info != null && !useEmbeddedCustomWatermarkItems) {
            tvValue.text = MmkvStore.mmkv.decodeString(info.getMmkvValueKey(key))
        } else {
            // This branch also runs when embedded items are on, so an empty item value stays empty
            // and the store is not consulted.
            tvValue.text = info?.value
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = binding as WatermarkXcxsBinding

        // The title is resolved in order: a non-empty info title, then an empty string when
        // embedded items are used, then the stored value. For example, with embedded items on and
        // no title, this yields "".
        val name = if (!waterMarkInfo.title?.value.isNullOrEmpty()) {
            waterMarkInfo.title?.value
        } else if (useEmbeddedCustomWatermarkItems) {
            ""
        } else {
            MmkvStore.mmkv.decodeString(
                waterMarkInfo.title?.getMmkvValueKey(waterMarkInfo.key)
            )
        }

        // The fixed default text is used only when embedded items are off, so with them on an
        // empty title stays empty.
        binding.nameText.text = if (name.isNullOrEmpty() && !useEmbeddedCustomWatermarkItems) {
            "现场巡视"
        } else {
            name
        }
        markTextRole(WatermarkTextRole.EMPHASIS, binding.nameText)
        // isShow is passed as a nullable Boolean, which is null when the info has no title.
        setVisibleFlag(binding.nameText, waterMarkInfo.title?.isShow)

        binding.contentLayout.removeAllViews()
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.CONTENT).forEach { item ->
            if (!item.isShow) {
                return@forEach
            }
            // Types not listed here add no row. Location-like types go through setPairText with
            // editValue, while Text and Picture go through bindNameAndValue to get the stored
            // fallback.
            when (item.watermarkType) {
                WatermarkType.Azimuth,
                WatermarkType.Weather,
                WatermarkType.Location,
                WatermarkType.LatitudeLongitude,
                WatermarkType.Altitude -> {
                    val itemBinding = WatermarkItemXcxjBinding.inflate(LayoutInflater.from(context), binding.contentLayout, true)
                    setPairText(itemBinding.tvName, itemBinding.tvValue, item.name, item.value, item.editValue)
                    registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
                }

                WatermarkType.Text,
                WatermarkType.Picture -> {
                    val itemBinding = WatermarkItemXcxjBinding.inflate(LayoutInflater.from(context), binding.contentLayout, true)
                    bindNameAndValue(itemBinding.tvName, itemBinding.tvValue, item.name, waterMarkInfo.key, item)
                    registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
                }

                // Date-time rows show the joined formatted value and are only tracked through
                // trackTextViews; they are not registered as pair items.
                WatermarkType.DateTime -> {
                    val itemBinding = WatermarkItemXcxjBinding.inflate(LayoutInflater.from(context), binding.contentLayout, true)
                    itemBinding.tvName.text = item.name
                    itemBinding.tvValue.text = DateFormatHelper.getDisplayValues(item).joined
                    trackTextViews(itemBinding.tvValue)
                }

                WatermarkType.Custom -> {
                    val itemBinding = WatermarkItemXcxjBinding.inflate(LayoutInflater.from(context), binding.contentLayout, true)
                    setPairText(itemBinding.tvName, itemBinding.tvValue, item.name, item.value, item.editValue)
                    registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
                }
            }
        }

        binding.bottomLayout.removeAllViews()
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FOOTER).forEach { item ->
            if (!item.isShow) {
                return@forEach
            }
            val itemBinding = XcxjBottomItemBinding.inflate(LayoutInflater.from(context), binding.bottomLayout, true)
            // Each footer row's value hint is set to white before its text is filled.
            itemBinding.tvValue.setHintTextColor(context.resources.getColor(ColorRes.white))
            // In the footer only DateTime is treated specially; every other type, Custom included,
            // uses bindNameAndValue and is registered as a pair.
            if (item.watermarkType == WatermarkType.DateTime) {
                itemBinding.tvName.text = item.name
                itemBinding.tvValue.text = DateFormatHelper.getDisplayValues(item).joined
                trackTextViews(itemBinding.tvValue)
            } else {
                bindNameAndValue(itemBinding.tvName, itemBinding.tvValue, item.name, waterMarkInfo.key, item)
                registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
            }
        }

        // Custom items are inserted at their stored position, clamped to the current child range.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.CONTENT).forEach { entry ->
            val item = entry.item
            // Supplemental items are added after the ordered rows, so their clamped index counts
            // those rows too. For example, index 7 with 4 content rows lands at 4.
            val itemBinding = WatermarkItemXcxjBinding.inflate(LayoutInflater.from(context), binding.contentLayout, false)
            setTextWithCustomItem(itemBinding.tvName, itemBinding.tvValue, item)
            binding.contentLayout.addView(
                itemBinding.root,
                MathUtils.clamp(entry.index, 0, binding.contentLayout.childCount)
            )
        }
        // Footer custom entries repeat the white hint so they look like the ordered footer rows.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.FOOTER).forEach { entry ->
            val item = entry.item
            val itemBinding = XcxjBottomItemBinding.inflate(LayoutInflater.from(context), binding.bottomLayout, false)
            itemBinding.tvValue.setHintTextColor(context.resources.getColor(ColorRes.white))
            setTextWithCustomItem(itemBinding.tvName, itemBinding.tvValue, item)
            binding.bottomLayout.addView(
                itemBinding.root,
                MathUtils.clamp(entry.index, 0, binding.bottomLayout.childCount)
            )
        }

        // Both lists are checked only after the supplemental inserts, so a list made only of
        // custom items still shows.
        binding.contentLayout.visibility = if (binding.contentLayout.childCount != 0) View.VISIBLE else View.GONE
        if (binding.bottomLayout.childCount != 0) {
            binding.bottomLayout.visibility = View.VISIBLE
        } else {
            binding.bottomLayout.visibility = View.GONE
        }
    }
}
