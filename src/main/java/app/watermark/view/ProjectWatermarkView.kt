/*
 * Renders a work-record watermark with an optional brand image, a title, a content section and a
 * footer section. setData hands the info to the base class, updates the brand image, and then
 * resolves the title from the item value or a value stored in MMKV. It then clears and rebuilds
 * contentLayout and bottomLayout. Each section takes its items from WatermarkOrderUtils in sorted
 * order, and supplemental custom items are then inserted at their given indices. Each section
 * collapses when it ends up empty. bindNameValue falls back to the MMKV-stored value when an
 * item's own value is empty.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.binding.WorkRecordBinding
import app.binding.WorkRecordBootomItemLayoutBinding
import app.binding.WorkRecordItemBinding
import app.ui.DensityUtils
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole
import java.io.File

class ProjectWatermarkView @JvmOverloads constructor(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WatermarkView2(context, attrs, defStyleAttr) {
    /**
     * Inflates the layout and attaches it directly to this view.
     */
    override fun createBinding(): WorkRecordBinding = WorkRecordBinding.inflate(LayoutInflater.from(context), this, true)

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        // Smart-casts binding so the typed views of this layout can be reached; any other binding
        // type throws ClassCastException.
        binding as WorkRecordBinding
        //水印项的品牌图
        val pinPaiLayout = binding.pinPaiLayout
        val pinPaiEmpty = binding.pinPaiEmpty
        val ivPinPai = binding.ivPinPai
        // The brand image is handled first and independently of the rows; see updateBrandImage for
        // when it is hidden.
        updateBrandImage(pinPaiLayout, pinPaiEmpty, ivPinPai, waterMarkInfo.pinPaiTu)

        // The title is chosen in this order: a non-empty projectName value wins; otherwise the
        // result is an empty string when embedded custom items are in use, and otherwise the
        // string stored in MMKV under the key from getMmkvValueKey(waterMarkInfo.key), which may
        // be null.
        val watermarkName = waterMarkInfo.projectName?.value?.takeIf { !it.isNullOrEmpty() }
            ?: if (useEmbeddedCustomWatermarkItems) {
                ""
            } else {
                MmkvStore.mmkv.decodeString(
                    waterMarkInfo.projectName?.getMmkvValueKey(waterMarkInfo.key)
                )
            }
        // The default "工作记录" is used only when embedded custom items are off. For example, a null
        // value with nothing stored shows the default, while the same case with embedded items on
        // shows an empty title.
        binding.tvName
            .setText(if (watermarkName.isNullOrEmpty() && !useEmbeddedCustomWatermarkItems) "工作记录" else watermarkName)
        markTextRole(WatermarkTextRole.EMPHASIS, binding.tvName)
        // Title visibility follows projectName.isShow alone, whether or not any text was found.
        setVisibleFlag(binding.tvName, waterMarkInfo.projectName?.isShow)

        // Clearing the rows first keeps repeated setData calls from duplicating them.
        binding.contentLayout.removeAllViews()
        // Row order comes from the CONTENT group of getSortedItems; items with isShow false
        // produce no row at all.
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.CONTENT).forEach { item ->
            if (item.isShow) {
                when (item.watermarkType) {
                    // DateTime rows show the formatted joined string instead of the raw item
                    // value.
                    WatermarkType.DateTime -> {
                        val itemBinding = WorkRecordItemBinding.inflate(LayoutInflater.from(context),
                            binding.contentLayout, true)
                        itemBinding.tvName.text = item.name
                        itemBinding.tvValue.text = DateFormatHelper.getDisplayValues(item).joined
                        trackTextViews(itemBinding.tvValue)
                    }
                    // Picture and Text go through bindNameValue, so an empty value can be filled
                    // from MMKV.
                    WatermarkType.Picture, WatermarkType.Text -> {
                        val itemBinding = WorkRecordItemBinding.inflate(LayoutInflater.from(context),
                            binding.contentLayout, true)
                        bindNameValue(itemBinding.tvName, itemBinding.tvValue, item.name,waterMarkInfo.key,item)
                        registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
                    }
                    // These types show their value and editValue directly through setPairText,
                    // with no MMKV lookup.
                    WatermarkType.Azimuth,
                    WatermarkType.Weather,
                    WatermarkType.Location,
                    WatermarkType.LatitudeLongitude,
                    WatermarkType.Altitude,
                    ->{
                        val itemBinding = WorkRecordItemBinding.inflate(LayoutInflater.from(context),
                            binding.contentLayout, true)
                        setPairText(itemBinding.tvName, itemBinding.tvValue, item.name, item.value,item.editValue)
                        registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)

                    }
                    // Custom items are bound the same way as the branch above.
                    WatermarkType.Custom->{
                        val itemBinding = WorkRecordItemBinding.inflate(LayoutInflater.from(context),
                            binding.contentLayout, true)
                        setPairText(itemBinding.tvName, itemBinding.tvValue, item.name, item.value,item.editValue)
                        registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)

                    }
                }
            }
        }
        // Supplemental items are inflated unattached so they can be inserted at a position. The
        // index is clamped to 0..childCount: with 3 children, index 5 appends at the end and -1
        // inserts at the front. childCount grows after each insert, so later clamps use the
        // updated count.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.CONTENT).forEach { (item, index) ->
            val itemBinding = WorkRecordItemBinding.inflate(
                LayoutInflater.from(context),
                binding.contentLayout,
                false,
            )
            setTextWithCustomItem(itemBinding.tvName, itemBinding.tvValue, item)
            binding.contentLayout.addView(itemBinding.root, index.coerceIn(0, binding.contentLayout.childCount))
        }
        // The section collapses to GONE when neither the sorted items nor the supplemental items
        // added a row.
        if(binding.contentLayout.childCount!=0){
            binding.contentLayout.visibility = View.VISIBLE
        }else{
            binding.contentLayout.visibility = View.GONE
        }

        // The footer is rebuilt the same way as the content section, but from the FOOTER group.
        binding.bottomLayout.removeAllViews()
        // In the footer, only DateTime gets the formatted string; every other shown type goes
        // through bindNameValue, whatever its type.
        WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FOOTER).forEach { item ->
            if (item.isShow && item.watermarkType == WatermarkType.DateTime) {
                val itemBinding = WorkRecordBootomItemLayoutBinding.inflate(LayoutInflater.from(context),
                    binding.bottomLayout, true)
                itemBinding.tvName.text = item.name
                itemBinding.tvValue.text = DateFormatHelper.getDisplayValues(item).joined
                trackTextViews(itemBinding.tvValue)
            }
            else if (item.isShow) {
                val itemBinding = WorkRecordBootomItemLayoutBinding.inflate(LayoutInflater.from(context),
                    binding.bottomLayout, true)
                bindNameValue(itemBinding.tvName, itemBinding.tvValue, item.name,waterMarkInfo.key,item)
                registerPairItem(itemBinding.tvName, itemBinding.tvValue, item)
            }
        }
        // Footer supplemental items are inserted with the same index clamping as the content
        // section.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.FOOTER).forEach { (item, index) ->
            val itemBinding = WorkRecordBootomItemLayoutBinding.inflate(
                LayoutInflater.from(context),
                binding.bottomLayout,
                false,
            )
            setTextWithCustomItem(itemBinding.tvName, itemBinding.tvValue, item)
            binding.bottomLayout.addView(itemBinding.root, index.coerceIn(0, binding.bottomLayout.childCount))
        }
        // The footer hides when it has no rows.
        if(binding.bottomLayout.childCount!=0){
            binding.bottomLayout.visibility = View.VISIBLE
        }else{
            binding.bottomLayout.visibility = View.GONE
        }
    }

    /**
     * The name is written only when it is non-empty, so otherwise textView1 keeps whatever text it
     * already had. The value is read from MMKV under item.getMmkvValueKey(key) only when item is
     * non-null, its value is empty and embedded custom items are off; otherwise item.value is
     * used, which is null when item is null.
     */
    fun bindNameValue(textView1: TextView, textView2: TextView, name: String?, key: String,item: WatermarkItemInfo?) {
        if (!TextUtils.isEmpty(name)) {
            textView1.setText(name)
        }
        if (item !=null  && TextUtils.isEmpty(item.value) && !useEmbeddedCustomWatermarkItems) {
            textView2.setText(MmkvStore.mmkv.decodeString(item?.getMmkvValueKey(key)))
        }else{
            textView2.setText(item?.value)
        }

    }
    /**
     * @description 更新品牌图
     * @param pinPaiLayout 显示水印的布局
     * @param  pinPaiEmpty 品牌图文件不存在时显示的布局
     * @param ivPinPai 显示水印图的控件
     * @param item 品牌图的对象
     */
    private fun updateBrandImage(
        pinPaiLayout: View,
        pinPaiEmpty: View,
        ivPinPai: ImageView,
        item: WatermarkItemInfo?,
    ) {
        // The whole brand area hides when the item is null, not shown, or its placement mode is
        // "independent"; the early return leaves the image and placeholder visibility as they
        // were.
        if (item?.isShow != true || item.brandPlacement?.mode == "independent") {
            pinPaiLayout.visibility = View.GONE
            return
        }
        pinPaiLayout.visibility = View.VISIBLE

        // The item's value is treated as a file path to the brand image.
        val pinPaiTuPath =  item.value
        // The image shows only when the path is non-empty and the file exists; otherwise the empty
        // placeholder takes its place.
        if (!TextUtils.isEmpty(pinPaiTuPath) && File(pinPaiTuPath).exists()){
            ivPinPai.visibility = View.VISIBLE
            pinPaiEmpty.visibility = View.GONE
            val file = File(pinPaiTuPath)
            // Loading is bounded to 200dp on each side, converted to pixels, and ivPinPai serves
            // as both the target and the alignment view.
            BrandImageLoader.loadWatermark(
                context = context,
                imageView = ivPinPai,
                alignmentView = ivPinPai,
                file = file,
                item = item,
                maxWidthPx = DensityUtils.dpToPx(200, context),
                maxHeightPx = DensityUtils.dpToPx(200, context),
            )

        }else{
            // A missing or empty path swaps in the placeholder layout instead of the image.
            ivPinPai.visibility = View.GONE
            pinPaiEmpty.visibility = View.VISIBLE
        }
    }
}
