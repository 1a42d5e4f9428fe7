/*
 * Renders a project-record watermark with a titled header, a content list and a footer list, all
 * rebuilt from the given BaseWatermarkInfo on each setData call. Content rows come from the
 * CONTENT ordering group and are bound according to each item's watermarkType. Footer rows come
 * from the FOOTER group. After the ordered rows, supplemental items for each placement are
 * inserted at their requested index, clamped to the current child count. Each list is hidden when
 * it ends up with no children.
 */
package app.watermark.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.binding.ProjectGlItemBinding
import app.binding.ProjectRecordGlBinding
import app.binding.ProjectRecordGlBottomItemBinding
import androidx.core.math.MathUtils
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole

class ProjectWatermarkView2(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {

    override fun createBinding(): ProjectRecordGlBinding {
        return ProjectRecordGlBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * 绑定名称与值；值为空且未使用内嵌自定义条目时，从 MMKV 读取已保存的值。
     */
    fun bindTextPair(
        textView1: TextView,
        textView2: TextView,
        nameValue: String?,
        key: String,
        item: WatermarkItemInfo?,
    ) {
        // Unlike BrandAndDateView, the name is shown without a colon. An empty name leaves the
        // label unchanged.
        if (!TextUtils.isEmpty(nameValue)) {
            textView1.text = nameValue
        }
        if (!TextUtils.isEmpty(item?.value)) {
            textView2.text = item?.value
            return
        }
        if (item != null) {
            if (useEmbeddedCustomWatermarkItems) {
                textView2.text = item.value
            } else {
                // There is no orEmpty here, so a missing MMKV entry passes null to the view.
                textView2.text = MmkvStore.mmkv.decodeString(item.getMmkvValueKey(key))
            }
        } else {
            textView2.text = null
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)

        // The cast targets the binding type that createBinding above inflates, and it throws if
        // the binding is of another type.
        val binding = this.binding as ProjectRecordGlBinding

        //工程名
        val projectNameInfo = waterMarkInfo.projectName
        binding.tvName.text = projectNameInfo?.value
        setVisibleFlag(binding.tvName, projectNameInfo?.isShow)
        // tvName gets isShow as is, null included, while topLayout defaults to visible when there
        // is no projectName at all.
        setVisibleFlag(binding.topLayout, projectNameInfo?.isShow ?: true)
        // An empty or missing project name is replaced by a fixed default title, which overwrites
        // the text set above.
        if (TextUtils.isEmpty(projectNameInfo?.value)) {
            binding.tvName.setText("工程记录")
        }
        markTextRole(WatermarkTextRole.EMPHASIS, binding.tvName)

        //内容区
        binding.contentLayout.removeAllViews()
        val contentItems =
            WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.CONTENT)
        for (item in contentItems) {
            // Hidden items are skipped before inflating, so they leave no empty row behind.
            if (!item.isShow) {
                continue
            }
            // Location-like and Custom types use setPairText. Text uses bindTextPair with its MMKV
            // fallback. DateTime uses the formatted display string, and Picture adds nothing.
            when (item.watermarkType) {
                WatermarkType.Azimuth, WatermarkType.Weather, WatermarkType.Location,
                WatermarkType.LatitudeLongitude, WatermarkType.Altitude, WatermarkType.Custom -> {
                    val entryBinding = ProjectGlItemBinding.inflate(
                        LayoutInflater.from(context), binding.contentLayout, true
                    )
                    val nameText = entryBinding.tvName
                    val valueText = entryBinding.tvValue
                    setPairText(nameText, valueText, item.name, item.value, item.editValue)
                    registerPairItem(nameText, valueText, item)
                }

                WatermarkType.Text -> {
                    val entryBinding = ProjectGlItemBinding.inflate(
                        LayoutInflater.from(context), binding.contentLayout, true
                    )
                    val nameText = entryBinding.tvName
                    val valueText = entryBinding.tvValue
                    // Text rows go through bindTextPair, so an empty value can fall back to the
                    // text stored in MMKV for this watermark's key.
                    bindTextPair(nameText, valueText, item.name, waterMarkInfo.key, item)
                    registerPairItem(nameText, valueText, item)
                    // The "sgContent" text row is highlighted with a yellow background, black text and hint
                    // and underlined value. Assigning paint.flags replaces every flag, so
                    // anti-aliasing has to be set again afterwards.
                    if (item.optionId == "sgContent") {
                        entryBinding.container.setBackgroundColor(Color.YELLOW)
                        entryBinding.tvName.setTextColor(Color.BLACK)
                        entryBinding.tvValue.setTextColor(Color.BLACK)
                        entryBinding.tvValue.setHintTextColor(Color.parseColor("#ff000000"))
                        entryBinding.tvValue.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                        entryBinding.tvValue.paint.isAntiAlias = true
                    }
                }

                WatermarkType.DateTime -> {
                    val entryBinding = ProjectGlItemBinding.inflate(
                        LayoutInflater.from(context), binding.contentLayout, true
                    )
                    // DateTime rows are not passed to registerPairItem. Only the value view is
                    // handed to trackTextViews.
                    entryBinding.tvName.text = item.name
                    entryBinding.tvValue.text = DateFormatHelper.getDisplayValues(item).joined
                    trackTextViews(entryBinding.tvValue)
                }

                // Picture items produce no row in this layout.
                WatermarkType.Picture -> {}
            }
        }

        //底部
        binding.bottomLayout.removeAllViews()
        val footerItems = WatermarkOrderUtils.getSortedItems(
            waterMarkInfo, WatermarkItemOrderGroup.FOOTER
        )
        for (item in footerItems) {
            if (!item.isShow) {
                continue
            }
            val entryBinding = ProjectRecordGlBottomItemBinding.inflate(
                LayoutInflater.from(context), binding.bottomLayout, true
            )
            // In the footer, DateTime items show the joined date and time string, and every other
            // type goes through bindTextPair.
            if (item.watermarkType == WatermarkType.DateTime) {
                entryBinding.nameText.text = item.name
                entryBinding.valueText.text = DateFormatHelper.getDisplayValues(item).joined
                trackTextViews(entryBinding.valueText)
            } else {
                val nameText = entryBinding.nameText
                val valueText = entryBinding.valueText
                bindTextPair(nameText, valueText, item.name, waterMarkInfo.key, item)
                registerPairItem(nameText, valueText, item)
            }
            // The same hint colour is applied to every footer value, whatever its type.
            entryBinding.valueText.setHintTextColor(Color.parseColor("#FFFFFFFF"))
        }

        // Supplemental rows are inflated unattached so they can be inserted at a chosen position.
        // The clamp keeps the index within 0..childCount: index 7 with 3 rows present appends at
        // position 3, and -1 inserts at 0.
        for (customItem in getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.CONTENT)) {
            val item = customItem.item
            val entryBinding = ProjectGlItemBinding.inflate(
                LayoutInflater.from(context), binding.contentLayout, false
            )
            setTextWithCustomItem(entryBinding.tvName, entryBinding.tvValue, item)
            binding.contentLayout.addView(
                entryBinding.container,
                MathUtils.clamp(customItem.index, 0, binding.contentLayout.childCount)
            )
        }
        // Footer supplemental rows are inserted the same way and also get the footer hint colour.
        for (customItem in getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.FOOTER)) {
            val item = customItem.item
            val entryBinding = ProjectRecordGlBottomItemBinding.inflate(
                LayoutInflater.from(context), binding.bottomLayout, false
            )
            setTextWithCustomItem(entryBinding.nameText, entryBinding.valueText, item)
            entryBinding.valueText.setHintTextColor(Color.parseColor("#FFFFFFFF"))
            binding.bottomLayout.addView(
                entryBinding.root,
                MathUtils.clamp(customItem.index, 0, binding.bottomLayout.childCount)
            )
        }

        //显隐
        binding.contentLayout.visibility =
            if (binding.contentLayout.childCount == 0) View.GONE else View.VISIBLE
        // Visibility is decided after the supplemental inserts, so a list that holds only
        // supplemental rows still shows.
        binding.bottomLayout.visibility =
            if (binding.bottomLayout.childCount == 0) View.GONE else View.VISIBLE
    }
}
