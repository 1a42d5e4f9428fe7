/*
 * Renders a project-record watermark: a project title, an optional brand image or placeholder, and
 * two stacked lists of name/value rows, one in the content area and one in the footer. setData
 * lets the parent bind shared state first. It then rebuilds both lists from scratch on every call,
 * taking the ordered items from WatermarkOrderUtils and skipping hidden ones. Extra custom entries
 * are inserted afterwards at their requested positions, clamped to the current row count, and each
 * list is hidden if it ends up empty. Rows whose item has no value of its own read a stored string
 * from MMKV, unless embedded custom items are in use.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.binding.ProjectRecordPpBinding
import app.binding.ProjectRecordPpBottomItemBinding
import app.binding.WatermarkItemProjectRecordPpLayoutBinding
import app.resources.DimenRes
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import androidx.core.math.MathUtils
import java.io.File

class PhotoInfoWatermarkView @JvmOverloads constructor(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    /**
     * Inflates the project-record layout and attaches it to this view; setData later casts binding
     * back to this type.
     */
    override fun createBinding(): ProjectRecordPpBinding {
        return ProjectRecordPpBinding.inflate(LayoutInflater.from(context), this, true)
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val viewBinding = binding as ProjectRecordPpBinding

        // Title precedence is a non-blank edited value first, then the item's raw value, then a
        // fixed default label when the item itself is null. Example: an editValue of "  " is
        // blank, so value is shown instead.
        viewBinding.tvProjectName.text = waterMarkInfo.projectName?.editValue?.takeIf { it.isNotBlank() }
            ?: waterMarkInfo.projectName.let { if (it != null) it.value else "工程记录" }
        // A missing project-name item counts as shown, so the default label stays visible.
        viewBinding.tvProjectName.isVisible = waterMarkInfo.projectName?.isShow ?: true

        val brandInfo = waterMarkInfo.pinPaiTu
        if (brandInfo != null && brandInfo.isShow) {
            // In "independent" placement the brand is not drawn inside this layout, so the
            // container, image and placeholder are all hidden.
            if (brandInfo.brandPlacement?.mode == "independent") {
                viewBinding.brandContainer.isVisible = false
                viewBinding.ivBrandImage.isGone = true
                viewBinding.brandPlaceholder.isGone = true
            } else {
                viewBinding.brandContainer.isVisible = true
                // The chain yields a File only for a non-empty path that exists on disk; a null or
                // empty path, or a missing file, falls through to the placeholder branch.
                val brandImageFile = brandInfo.value
                    ?.takeIf { it.isNotEmpty() }
                    ?.let(::File)
                    ?.takeIf { it.exists() }
                if (brandImageFile != null) {
                    viewBinding.ivBrandImage.isVisible = true
                    viewBinding.brandPlaceholder.isGone = true
                    // One dimension caps both width and height, giving the loader a square
                    // bounding box.
                    val brandMaxSizePx = resources.getDimensionPixelSize(DimenRes.water_mark_brand_header_content)
                    BrandImageLoader.loadWatermark(
                        context = context,
                        imageView = viewBinding.ivBrandImage,
                        alignmentView = viewBinding.ivBrandImage,
                        file = brandImageFile,
                        item = brandInfo,
                        maxWidthPx = brandMaxSizePx,
                        maxHeightPx = brandMaxSizePx,
                        resizeToImageRatio = false
                    )
                } else {
                    viewBinding.ivBrandImage.isGone = true
                    // Stores the brand's optionId on the placeholder label under the text-field
                    // tag id, so the label carries which brand option it stands for.
                    viewBinding.brandPlaceholderLabel.setTag(ViewIds.watermark_text_field_tag, brandInfo.optionId)
                    viewBinding.brandPlaceholder.isVisible = true
                }
            }
        } else {
            // The brand is absent or hidden, so the container and both child views are hidden and
            // nothing from an earlier setData stays visible.
            viewBinding.brandContainer.isVisible = false
            viewBinding.ivBrandImage.isGone = true
            viewBinding.brandPlaceholder.isGone = true
        }

        // Rows are rebuilt on every setData; clearing first keeps rows from a previous call from
        // piling up.
        viewBinding.contentLayout.removeAllViews()
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.CONTENT).forEach { item ->
            if (!item.isShow) return@forEach
            // The date row is picked by equality with waterMarkInfo.dateTime, not by watermarkType
            // as in the footer loop below.
            when (item) {
                waterMarkInfo.dateTime -> {
                    val itemBinding = WatermarkItemProjectRecordPpLayoutBinding.inflate(
                        LayoutInflater.from(context),
                        viewBinding.contentLayout,
                        true
                    )
                    itemBinding.tvName.text = item.name
                    // Date rows show the joined date/time text and are registered through
                    // trackTextViews instead of registerPairItem.
                    val dateValues = DateFormatHelper.getDisplayValues(item)
                    itemBinding.tvValue.text = dateValues.joined
                    trackTextViews(itemBinding.tvValue)
                }
                else -> {
                    val itemBinding = WatermarkItemProjectRecordPpLayoutBinding.inflate(
                        LayoutInflater.from(context),
                        viewBinding.contentLayout,
                        true
                    )
                    // Location goes through setPairText with its value and editValue directly, so
                    // it skips bindNameValue's MMKV fallback; both branches then register the
                    // name/value pair.
                    if (item == waterMarkInfo.location) {
                        setPairText(itemBinding.tvName, itemBinding.tvValue, item.name, item.value, item.editValue)
                        registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
                    } else {
                        bindNameValue(itemBinding.tvName, itemBinding.tvValue, item.name, waterMarkInfo.key, item)
                        registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
                    }
                }
            }
        }

        // Footer rows are cleared and rebuilt the same way. Here the date format is chosen by
        // watermarkType, so any DateTime-typed item gets the joined date text.
        viewBinding.bottomLayout.removeAllViews()
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FOOTER).forEach { item ->
            if (!item.isShow) return@forEach
            val itemBinding = ProjectRecordPpBottomItemBinding.inflate(
                LayoutInflater.from(context),
                viewBinding.bottomLayout,
                true
            )
            when (item.watermarkType) {
                WatermarkType.DateTime -> {
                    itemBinding.tvName.text = item.name
                    val dateValues = DateFormatHelper.getDisplayValues(item)
                    itemBinding.tvValue.text = dateValues.joined
                    trackTextViews(itemBinding.tvValue)
                }
                else -> {
                    bindNameValue(itemBinding.tvName, itemBinding.tvValue, item.name, waterMarkInfo.key, item)
                    registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
                }
            }
        }

        // Supplemental rows are inflated detached so they can be inserted at entry.index rather
        // than appended. The index is clamped to 0..childCount: with 3 rows, index 7 becomes 3
        // (appended) and -1 becomes 0.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.CONTENT).forEach { entry ->
            val item = entry.item
            val itemBinding = WatermarkItemProjectRecordPpLayoutBinding.inflate(
                LayoutInflater.from(context),
                viewBinding.contentLayout,
                false
            )
            setTextWithCustomItem(itemBinding.tvName, itemBinding.tvValue, item)
            viewBinding.contentLayout.addView(
                itemBinding.root,
                MathUtils.clamp(entry.index, 0, viewBinding.contentLayout.childCount)
            )
        }
        // Same placement rule for the footer. The clamp uses the footer's current row count, which
        // already includes supplemental rows added earlier in this loop.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.FOOTER).forEach { entry ->
            val item = entry.item
            val itemBinding = ProjectRecordPpBottomItemBinding.inflate(
                LayoutInflater.from(context),
                viewBinding.bottomLayout,
                false
            )
            setTextWithCustomItem(itemBinding.tvName, itemBinding.tvValue, item)
            viewBinding.bottomLayout.addView(
                itemBinding.root,
                MathUtils.clamp(entry.index, 0, viewBinding.bottomLayout.childCount)
            )
        }

        // Checked only after the supplemental rows are added, so a list holding nothing but custom
        // entries is still shown.
        viewBinding.contentLayout.isVisible = viewBinding.contentLayout.childCount != 0
        viewBinding.bottomLayout.isVisible = viewBinding.bottomLayout.childCount != 0
    }

    // Falls back to the value stored under the item's MMKV key when the item has no value of its own.
    private fun bindNameValue(
        nameView: TextView,
        valueView: TextView,
        name: String?,
        key: String?,
        itemInfo: WatermarkItemInfo?
    ) {
        // A null or empty name leaves the label text from the layout unchanged.
        if (!name.isNullOrEmpty()) {
            nameView.text = name
        }
        // The MMKV fallback applies only when itemInfo is non-null, its value is null or empty,
        // and embedded custom items are off; a missing MMKV entry shows an empty string.
        if (itemInfo?.value.isNullOrEmpty() && itemInfo != null && !useEmbeddedCustomWatermarkItems) {
            // The item builds the storage key from the watermark key passed in as key.
            val mmkvValueKey = itemInfo.getMmkvValueKey(key)
            val value = MmkvStore.mmkv.decodeString(mmkvValueKey)
            valueView.text = value ?: ""
        } else {
            // Otherwise the item's own value is shown, which is null when itemInfo is null.
            valueView.text = itemInfo?.value
        }
    }
}
