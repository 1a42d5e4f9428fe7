/*
 * Renders a project-record watermark. setData fills a header with a brand logo, an emphasized
 * project name and a joined date-time, then rebuilds the content and footer rows from the sorted
 * item groups, and finally inserts supplemental custom items at their requested indices. Rows are
 * inflated into their containers and filled through base-class setters, and most are registered
 * with registerPairItem. Each container's visibility is decided from its child count at the very
 * end. That step must therefore run after both the regular rows and the supplemental items are
 * added.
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
import app.binding.ProjectRecordBinding
import app.binding.ProjectRecordBottomItemBinding
import app.binding.WatermarkItemProjectNameLayoutBinding
import app.ui.DensityUtils
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole
import java.io.File

class StandardWatermarkView @JvmOverloads constructor(
    context: Context, key: String,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : WatermarkView2(context, attrs, defStyleAttr) {

    /**
     * setData casts this.binding back to ProjectRecordBinding, so the type inflated here must
     * match that cast. Passing true attaches the layout root to this view.
     */
    override fun createBinding(): ProjectRecordBinding =
        ProjectRecordBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * There are three outcomes. The whole logo block is hidden when the item is missing, not
     * shown, or has brandPlacement mode "independent". The block is shown with the empty
     * placeholder when the path is empty or the file does not exist. Otherwise the image is shown
     * and loaded.
     */
    fun showBrandLogo(
        pinPaiLayout: View, pinPaiEmpty: View, ivPinPai: ImageView,
        info: WatermarkItemInfo?,
    ) {
        if (info == null || !info.isShow || info.brandPlacement?.mode == "independent") {
            pinPaiLayout.setVisibility(View.GONE)
            return
        }
        pinPaiLayout.setVisibility(View.VISIBLE)
        val logoPath = info.value
        // The `!!` cannot throw here, because TextUtils.isEmpty is true for null and
        // short-circuits the check.
        if (TextUtils.isEmpty(logoPath) || !File(logoPath!!).exists()) {
            ivPinPai.setVisibility(View.GONE)
            pinPaiEmpty.setVisibility(View.VISIBLE)
            return
        }
        ivPinPai.setVisibility(View.VISIBLE)
        pinPaiEmpty.setVisibility(View.GONE)
        // The image is bounded to 200dp by 200dp, converted to pixels for the current screen.
        BrandImageLoader.loadWatermark(
            context, ivPinPai, ivPinPai, File(logoPath), info,
            DensityUtils.dpToPx(200, context), DensityUtils.dpToPx(200, context),
        )
    }

    /**
     * A null or empty label leaves nameView's current text untouched. The value normally comes
     * from info.value. When that value is null or empty and embedded custom items are off, a
     * stored string is read from MMKV under info.getMmkvValueKey(key) instead. A null info falls
     * through to the else branch and sets null text.
     */
    fun bindTextItem(
        nameView: TextView, valueView: TextView,
        label: String?, key: String, info: WatermarkItemInfo?,
    ) {
        label?.takeIf { it.isNotEmpty() }?.let(nameView::setText)
        if (info?.value.isNullOrEmpty() && info != null && !useEmbeddedCustomWatermarkItems) {
            valueView.setText(
                MmkvStore.mmkv.decodeString(info.getMmkvValueKey(key)),
            )
        } else {
            valueView.setText(info?.value)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        val binding = this.binding as ProjectRecordBinding
        val pinPaiLayout = binding.pinPaiLayout
        val pinPaiEmpty = binding.pinPaiEmpty
        val ivPinPai = binding.ivPinPai
        val tvName = binding.tvName
        val topLayout = binding.topLayout
        val contentLayout = binding.contentLayout
        val bottomLayout = binding.bottomLayout

        showBrandLogo(pinPaiLayout, pinPaiEmpty, ivPinPai, waterMarkInfo.pinPaiTu)

        tvName.setText(waterMarkInfo.projectName?.value)
        markTextRole(WatermarkTextRole.EMPHASIS, tvName)
        setVisibleFlag(
            tvName,
            waterMarkInfo.projectName?.isShow,
        )
        // The header row is hidden only when both the project name and the time are explicitly hidden.
        setVisibleFlag(
            topLayout,
            waterMarkInfo.projectName?.isShow ?: true || waterMarkInfo.dateTime?.isShow ?: true,
        )
        // Only an explicit true shows the date. The header check treats a null isShow as shown.
        // For example, if dateTime is null and projectName is hidden, the header row stays visible
        // but tvDate is GONE.
        if (waterMarkInfo.dateTime?.isShow == true) {
            binding.tvDate.setVisibility(View.VISIBLE)
            binding.tvDate.setText(
                DateFormatHelper.getDisplayValues(
                    waterMarkInfo.dateTime,
                ).joined,
            )
            trackTextViews(binding.tvDate)
        } else {
            binding.tvDate.setVisibility(View.GONE)
        }

        // setData can run again on the same view. Without clearing, rows from the previous call
        // would pile up.
        contentLayout.removeAllViews()
        for (info in WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.CONTENT)) {
            if (info.isShow) {
                // Picture and DateTime items produce no row in the content section. Location-style
                // and Custom items show name, value and editValue through setPairText. Only Text
                // items get the MMKV fallback through bindTextItem.
                when (info.watermarkType) {
                    WatermarkType.Azimuth,
                    WatermarkType.Weather,
                    WatermarkType.Location,
                    WatermarkType.LatitudeLongitude,
                    WatermarkType.Altitude,
                    -> {
                        // Inflating with attach set to true appends rows in sorted order, which
                        // the later index-based insertions depend on.
                        val binding2 =
                            WatermarkItemProjectNameLayoutBinding.inflate(
                                LayoutInflater.from(context), contentLayout, true,
                            )
                        val nameTextView = binding2.tvName
                        val valueTextView = binding2.tvValue
                        setPairText(nameTextView, valueTextView, info.name, info.value, info.editValue)
                        registerPairItem(nameTextView, valueTextView, info)
                    }

                    WatermarkType.Text -> {
                        val binding2 =
                            WatermarkItemProjectNameLayoutBinding.inflate(
                                LayoutInflater.from(context), contentLayout, true,
                            )
                        val nameTextView = binding2.tvName
                        val valueTextView = binding2.tvValue
                        bindTextItem(nameTextView, valueTextView, info.name, waterMarkInfo.key, info)
                        registerPairItem(nameTextView, valueTextView, info)
                    }

                    WatermarkType.Picture -> {
                    }

                    WatermarkType.Custom -> {
                        val binding2 =
                            WatermarkItemProjectNameLayoutBinding.inflate(
                                LayoutInflater.from(context), contentLayout, true,
                            )
                        val nameTextView = binding2.tvName
                        val valueTextView = binding2.tvValue
                        setPairText(nameTextView, valueTextView, info.name, info.value, info.editValue)
                        registerPairItem(nameTextView, valueTextView, info)
                    }

                    WatermarkType.DateTime -> {
                    }
                }
            }
        }

        bottomLayout.removeAllViews()
        // Every shown footer item gets a row. DateTime items show their label and joined date-time
        // and go through trackTextViews rather than registerPairItem. All other types go through
        // bindTextItem.
        for (info in WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.FOOTER)) {
            if (info.isShow) {
                val binding2 =
                    ProjectRecordBottomItemBinding.inflate(
                        LayoutInflater.from(context), bottomLayout, true,
                    )

                if (info.watermarkType == WatermarkType.DateTime) {
                    binding2.nameText.setText(info.name)
                    val dt =
                        DateFormatHelper.getDisplayValues(
                            info,
                        ).joined
                    binding2.valueText.setText(dt)
                    trackTextViews(binding2.valueText)
                } else {
                    val nameTextView = binding2.nameText
                    val valueTextView = binding2.valueText
                    bindTextItem(nameTextView, valueTextView, info.name, waterMarkInfo.key, info)
                    registerPairItem(nameTextView, valueTextView, info)
                }
            }
        }

        // Supplemental items are inflated detached and then added at a clamped index. For example,
        // with 3 children, index 5 lands at 3 and index -1 lands at 0. Items are inserted one by
        // one, so each insertion shifts the position of later children.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.CONTENT).forEach { insertion ->
            val customItem = insertion.item
            val binding2 =
                WatermarkItemProjectNameLayoutBinding.inflate(
                    LayoutInflater.from(context), contentLayout, false,
                )
            val nameTextView = binding2.tvName
            val valueTextView = binding2.tvValue
            setTextWithCustomItem(nameTextView, valueTextView, customItem)
            // Keep the requested position inside the current child range.
            contentLayout.addView(
                binding2.root,
                insertion.index.coerceIn(0, contentLayout.childCount),
            )
        }
        // The footer is handled the same way. It runs after the footer rebuild, so the indices
        // count the regular footer rows.
        getSupplementalItems(waterMarkInfo, CustomWatermarkPlacement.FOOTER).forEach { insertion ->
            val customItem = insertion.item
            val binding2 =
                ProjectRecordBottomItemBinding.inflate(
                    LayoutInflater.from(context), bottomLayout, false,
                )
            val nameTextView = binding2.nameText
            val valueTextView = binding2.valueText
            setTextWithCustomItem(nameTextView, valueTextView, customItem)
            bottomLayout.addView(
                binding2.root,
                insertion.index.coerceIn(0, bottomLayout.childCount),
            )
        }

        // This is computed after the supplemental insertions. A content section holding only
        // custom items (childCount 1) stays visible, and one with no rows at all is hidden.
        contentLayout.setVisibility(
            if (contentLayout.childCount == 0) {
                View.GONE
            } else {
                View.VISIBLE
            },
        )
        // binding.bottomLayout is the same view as bottomLayout, so this mirrors the content rule
        // for the footer.
        if (bottomLayout.childCount == 0) {
            binding.bottomLayout.setVisibility(View.GONE)
        } else {
            binding.bottomLayout.setVisibility(View.VISIBLE)
        }
    }
}
