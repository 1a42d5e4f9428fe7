/*
 * Renders a watermark made of a title and two columns of "label：value" lines, and sizes the whole
 * view to a 360:160 box. setData fills fixed text views through bindColumn, bindItemByOption and
 * bindWatermarkItem, which build text with WatermarkContentBuilder and register callbacks that
 * rebind the same view when an item changes. rebuildItems removes the extra lines from the last
 * call and adds new ones, alternating between the left and right columns, and keeps them in
 * customViews. onMeasure repeatedly calls applyScaledLayout, which stores the body text size in
 * textSize; getTextSize2 reads that value for newly created lines, and computeContentBottom
 * reports the lowest visible edge after layout.
 */
package app.watermark.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.EngineeringNoObstructionWatermarkBinding
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Starts with zero padding and canDrag off, and always measures itself to a width-derived box
 * rather than to its content.
 */
class WatermarkInfoView(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WatermarkView2(context, attrs, defStyleAttr) {

    /**
     * Extra lines created by addTextView, in insertion order; the list size decides the next
     * column, and applyScaledLayout resizes these along with the fixed views.
     */
    private val customViews = mutableListOf<TextView>()
    /**
     * Stays NaN until applyScaledLayout runs; getTextSize2 treats any non-finite or non-positive
     * value as unset.
     */
    private var textSize: Float = Float.NaN

    init {
        setPadding(0, 0, 0, 0)
        canDrag = false
    }

    override fun isCustomLayout(): Boolean = true

    override fun createBinding(): EngineeringNoObstructionWatermarkBinding {
        // Inflates with this view as parent and attachToParent set, so the layout's views become
        // part of this view.
        return EngineeringNoObstructionWatermarkBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun bindWatermarkItem(
        targetView: TextView,
        item: WatermarkItemInfo?,
        defaultTitle: String,
        useSecondValue: Boolean = false,
        emptyText: String?,
        registerUpdates: Boolean = true,
    ) {
        val content = WatermarkContentBuilder.buildContent(
            info = item,
            fallbackLabel = defaultTitle,
            useSecondValue = useSecondValue,
            emptyValue = emptyText.orEmpty(),
        )
        // A null result means the item has nothing to show, so the line is emptied and collapsed
        // with GONE and no update callback is registered.
        if (content == null) {
            targetView.text = ""
            targetView.visibility = View.GONE
            return
        }
        targetView.visibility = View.VISIBLE
        // The span starts at label.length + 1 to skip the label and the one-character colon; for
        // label "AB" and value "--" the text is "AB：--", and the span covers indices 3 to 5, the
        // value only.
        val fullText = "${content.label}：${content.value}"
        targetView.text = SpannableString(fullText).apply {
            if (content.isPlaceholder) {
                setSpan(
                    ForegroundColorSpan(LayoutHelper.labelColor),
                    content.label.length + 1,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }
        if (registerUpdates) {
            // dateTime items are handed to trackTextViews instead of getting a per-item callback
            // through registerItemText.
            if (item?.optionId == "dateTime") {
                trackTextViews(targetView)
            } else {
                // The re-bind passes `registerUpdates = false`, so it skips this block and does not
                // register another callback.
                registerItemText(targetView, item) { updatedItem ->
                    bindWatermarkItem(
                        targetView = targetView,
                        item = updatedItem,
                        defaultTitle = defaultTitle,
                        useSecondValue = useSecondValue,
                        emptyText = emptyText,
                        registerUpdates = false,
                    )
                }
            }
        }
    }

    /**
     * Pairs views and items by index, so with four views and two items the last two views are
     * hidden; items past the last view are never shown.
     */
    fun bindColumn(targetViews: List<TextView>, items: List<WatermarkItemInfo>) {
        targetViews.forEachIndexed { index, targetView ->
            val item = items.getOrNull(index)
            if (item == null) {
                targetView.text = ""
                targetView.visibility = View.GONE
            } else {
                bindItemByOption(targetView, item)
            }
        }
    }

    private fun bindItemByOption(targetView: TextView, item: WatermarkItemInfo) {
        // Only the optionId chooses the default label and placeholder, not which view the item
        // lands in; only dateTime reads the second value, and unknown ids use the item's name, or
        // a fixed label when the name is blank.
        when (item.optionId) {
            "sgArea" -> bindWatermarkItem(
                targetView,
                item,
                defaultTitle = "施工区域",
                emptyText = "请输入施工区域",
            )

            "sgDw" -> bindWatermarkItem(
                targetView,
                item,
                defaultTitle = "施工单位",
                emptyText = "请输入施工单位",
            )

            "sgContent" -> bindWatermarkItem(
                targetView,
                item,
                defaultTitle = "施工内容",
                emptyText = "请输入施工内容",
            )

            "sgFzr" -> bindWatermarkItem(
                targetView,
                item,
                defaultTitle = "施工负责人",
                emptyText = "请输入施工负责人",
            )

            "weather" -> bindWatermarkItem(
                targetView,
                item,
                defaultTitle = "天气",
                emptyText = "获取中",
            )

            "dateTime" -> bindWatermarkItem(
                targetView,
                item,
                defaultTitle = "时间",
                useSecondValue = true,
                emptyText = "--",
            )

            "location" -> bindWatermarkItem(
                targetView,
                item,
                defaultTitle = "地点",
                emptyText = "获取中",
            )

            "latitudeLongitude" -> bindWatermarkItem(
                targetView,
                item,
                defaultTitle = "经纬度",
                emptyText = "获取中",
            )

            else -> bindWatermarkItem(
                targetView,
                item,
                defaultTitle = item.name.ifBlank { "自定义" },
                emptyText = "--",
            )
        }
    }

    /** Lowest visible content edge (title, columns or authenticity mark), limited to this view's height. */
    fun computeContentBottom(): Int {
        // Before layout, height is 0, so a hidden or not-yet-laid-out view reports 0.
        if (visibility != VISIBLE || height <= 0) {
            return 0
        }
        val binding = binding as EngineeringNoObstructionWatermarkBinding
        val titleBottom = if (binding.tvTitle.visibility == VISIBLE) binding.tvTitle.bottom else 0
        // Columns with no visible child return null and are dropped, so two empty columns give 0.
        val columnsBottom = listOf(binding.leftColumn, binding.rightColumn)
            .mapNotNull(::measureColumnBottom)
            .maxOrNull() ?: 0
        val root = binding.root
        // Only direct children of the root are searched, and only the first visible child tagged
        // as the authenticity mark counts.
        val authenticityBottom = (0 until root.childCount)
            .map { index -> root.getChildAt(index) }
            .firstOrNull { child ->
                child.getTag(ViewIds.template_authenticity_tag) == true && child.visibility == VISIBLE
            }
            ?.bottom
            ?: 0
        // Clamped to 0..height so content drawn past the view's own bottom is not reported.
        return max(titleBottom, max(columnsBottom, authenticityBottom)).coerceIn(0, height)
    }

    fun applyScaledLayout(measuredWidth: Int, measuredHeight: Int, scale: Float) {
        val binding = binding as EngineeringNoObstructionWatermarkBinding
        val resolvedDensity = resources.displayMetrics.density
        val finalScaledDensity = resolvedDensity * resources.configuration.fontScale
        // The fit factor is the smaller of the two ratios to the 360x160 dp base; with density 2,
        // a 1080x320 px box gives min(1.5, 1.0) = 1.0, then it is multiplied by the requested
        // scale.
        val adjustedScale = min(
            measuredWidth / (360f * resolvedDensity),
            measuredHeight / (160f * resolvedDensity),
        ) * scale

        binding.tvTitle.minimumHeight = LayoutHelper.scale(28f, resolvedDensity, adjustedScale)
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13f * finalScaledDensity * adjustedScale)
        // Kept so lines created later through getTextSize2 use the same scaled size as the
        // existing ones.
        this.textSize = 8f * finalScaledDensity * adjustedScale

        ((0 until binding.leftColumn.childCount).map { index -> binding.leftColumn.getChildAt(index) } +
            (0 until binding.rightColumn.childCount).map { index -> binding.rightColumn.getChildAt(index) })
            .filterIsInstance<TextView>()
            .forEach { textView ->
                val paddingV = LayoutHelper.scale(2f, resolvedDensity, adjustedScale)
                textView.setPadding(0, paddingV, 0, paddingV)
            }

        // The title keeps its own larger size; only the body lines and custom lines share
        // textSize.
        val allViews = LayoutHelper.getAllViews(binding) + customViews
        allViews.forEach { textView ->
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize)
        }

        binding.footerBody.setPadding(
            LayoutHelper.scale(6f, resolvedDensity, adjustedScale),
            LayoutHelper.scale(2f, resolvedDensity, adjustedScale),
            LayoutHelper.scale(6f, resolvedDensity, adjustedScale),
            LayoutHelper.scale(2f, resolvedDensity, adjustedScale),
        )
        // The 5-unit right padding here and the left padding on rightColumn together make the gap
        // between the two columns.
        binding.leftColumn.setPadding(
            0,
            0,
            LayoutHelper.scale(5f, resolvedDensity, adjustedScale),
            0,
        )
        binding.rightColumn.setPadding(
            LayoutHelper.scale(5f, resolvedDensity, adjustedScale),
            0,
            0,
            0,
        )
    }

    /**
     * The padding here is an unscaled 2 dp, and the text size comes from getTextSize2, so lines
     * created before the first measure get the fallback size until applyScaledLayout runs again.
     */
    protected fun createValueView(text: CharSequence): TextView {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = false
            setPadding(
                0,
                (2 * resources.displayMetrics.density).roundToInt(),
                0,
                (2 * resources.displayMetrics.density).roundToInt(),
            )
            setTextColor(LayoutHelper.valueColor)
            setTag(ViewIds.custom_watermark_tag, true)
            setText(text)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize2())
        }
    }

    /** Adds an extra line, alternating between the left and right column. */
    protected fun addTextView(text: CharSequence): TextView {
        val binding = binding as EngineeringNoObstructionWatermarkBinding
        // Column choice uses the count before this line is added: the first line goes left (size
        // 0), the second right, the third left again.
        return createValueView(text).also { textView ->
            val targetColumn = if (customViews.size % 2 == 0) {
                binding.leftColumn
            } else {
                binding.rightColumn
            }
            targetColumn.addView(textView)
            customViews += textView
        }
    }

    private fun updateValueText(targetView: TextView, item: WatermarkItemInfo) {
        // When buildItemText returns null, the return skips the assignment and the previous text
        // stays.
        targetView.text = buildItemText(item) ?: return
    }

    private fun buildItemText(item: WatermarkItemInfo): CharSequence? {
        val content = WatermarkContentBuilder.buildContent(
            info = item,
            fallbackLabel = if (watermarkInfo?.azimuth?.optionId?.let { it == item.optionId } == true) "方位角" else "海拔",
            emptyValue = "获取中",
        ) ?: return null
        return SpannableString("${content.label}：${content.value}").apply {
            if (content.isPlaceholder) {
                setSpan(
                    ForegroundColorSpan(LayoutHelper.labelColor),
                    content.label.length + 1,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }
    }

    protected fun resolveTitle(item: WatermarkItemInfo?): String {
        // editValue wins over value; each is trimmed, and a null or blank result falls through to
        // the fixed default title.
        return item?.editValue?.trim()?.takeIf { it.isNotEmpty() }
            ?: item?.value?.trim()?.takeIf { it.isNotEmpty() }
            ?: "工程水印"
    }

    protected fun getTextSize2(): Float {
        // Returns the scaled size once applyScaledLayout has set a positive value; otherwise it
        // falls back to 8 sp at the current density and font scale.
        textSize.takeIf { it.isFinite() && it > 0f }?.let { return it }
        return 8f * resources.displayMetrics.density * resources.configuration.fontScale
    }

    private fun padColumn(targetLayout: LinearLayout) {
        val verticalPadding = (2 * resources.displayMetrics.density).roundToInt()
        (0 until targetLayout.childCount)
            .mapNotNull { index -> targetLayout.getChildAt(index) as? TextView }
            .forEach { textView ->
                val textParams = textView.layoutParams as LinearLayout.LayoutParams
                textParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                textParams.weight = 0f
                textView.layoutParams = textParams
                textView.setPadding(0, verticalPadding, 0, verticalPadding)
            }
    }

    private fun measureColumnBottom(layout: LinearLayout): Int? {
        val childBottom = (0 until layout.childCount)
            .map { index -> layout.getChildAt(index) }
            .filter { child -> child.visibility == VISIBLE }
            .maxOfOrNull { child -> child.bottom }
            ?: return null
        val binding = binding as EngineeringNoObstructionWatermarkBinding
        // The child's bottom is relative to its column, so the column's top and footerBody's top
        // are added to move it into this view's coordinates, plus footerBody's bottom padding.
        return binding.footerBody.top + layout.top + childBottom + binding.footerBody.paddingBottom
    }

    private fun measureWithScale(
        widthPx: Int,
        heightPx: Int,
        widthSpec: Int,
        heightSpec: Int,
        scale: Float,
    ): Int {
        // Applying the scale changes the view's text sizes and paddings, so the layout is left at
        // this scale after the call.
        applyScaledLayout(widthPx, heightPx, scale)
        // The parent measure runs with an unspecified height, so measuredHeight is the content's
        // natural height at this scale.
        super.onMeasure(widthSpec, heightSpec)
        return measuredHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val requestedWidth = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val requestedHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Base width is 360 dp, at least 1 px.
        val baseWidth = (360f * resources.displayMetrics.density).roundToInt().coerceAtLeast(1)
        val widthPx = when (widthMode) {
            // A positive requested size is used for EXACTLY and AT_MOST; a zero request or
            // UNSPECIFIED falls back to the base width.
            MeasureSpec.EXACTLY, MeasureSpec.AT_MOST -> requestedWidth.takeIf { it > 0 } ?: baseWidth
            else -> baseWidth
        }
        // Keeps the 360:160 aspect ratio, rounded to the nearest pixel.
        val baseHeight = ((widthPx.toLong() * 160 + 180) / 360).toInt().coerceAtLeast(1)
        // For a 1080 px width the ratio height is (172800 + 180) / 360 = 480; EXACTLY ignores
        // that, AT_MOST caps it by the request, and UNSPECIFIED uses it as is.
        val heightPx = when (heightMode) {
            MeasureSpec.EXACTLY -> requestedHeight.coerceAtLeast(1)
            MeasureSpec.AT_MOST -> min(baseHeight, requestedHeight.coerceAtLeast(1))
            else -> baseHeight
        }

        val wrappedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY)
        val unspecifiedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        // A first pass at full scale shows whether the content fits the target height at all.
        val measuredHeightAtFullScale = measureWithScale(
            widthPx = widthPx,
            heightPx = heightPx,
            widthSpec = wrappedWidthMeasureSpec,
            heightSpec = unspecifiedHeightMeasureSpec,
            scale = 1f,
        )

        // Content too tall: binary search the largest scale that still fits.
        if (measuredHeightAtFullScale > heightPx) {
            var low = 0.01f
            var high = 1f
            // low only moves to a mid that fit and high only to one that didn't; ten halvings
            // shrink the 0.99-wide interval to about 0.001.
            repeat(10) {
                val mid = (low + high) / 2f
                if (measureWithScale(widthPx, heightPx, wrappedWidthMeasureSpec, unspecifiedHeightMeasureSpec, mid) <= heightPx) {
                    low = mid
                } else {
                    high = mid
                }
            }
            // The last trial may have been a failing mid, so the layout is measured once more at
            // low, leaving the views at the fitting scale.
            measureWithScale(widthPx, heightPx, wrappedWidthMeasureSpec, unspecifiedHeightMeasureSpec, low)
        }

        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY)
        // The final size is always widthPx by heightPx, whatever the content measured.
        super.onMeasure(wrappedWidthMeasureSpec, heightMeasureSpec)
    }

    fun rebuildItems(
        supplementals: List<WatermarkItemInfo>,
        customItems: List<CustomWatermarkItem>,
    ) {
        val binding = binding as EngineeringNoObstructionWatermarkBinding
        // Old lines are detached from their columns before the list is cleared, so repeated
        // setData calls do not stack duplicate lines.
        customViews.forEach { textView ->
            (textView.parent as? ViewGroup)?.removeView(textView)
        }
        customViews.clear()
        supplementals.forEach { item ->
            val text = buildItemText(item) ?: return@forEach
            val itemText = addTextView(text)
            registerItemText(itemText, item) { updatedItem ->
                updateValueText(itemText, updatedItem)
            }
        }
        customItems.forEach { item ->
            val title = item.title.trim().ifEmpty { "自定义" }
            val value = item.content
            // Custom items produce fixed text, with a fixed title when the trimmed title is empty,
            // and are tied to their item through tagTextField.
            val itemText = addTextView("$title：$value")
            tagTextField(itemText, item)
        }
        // Resets all column lines, fixed and custom, to unscaled padding; the scaled padding
        // returns on the next measure pass.
        padColumn(binding.leftColumn)
        padColumn(binding.rightColumn)
    }

    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        // super.setData runs first, before any binding here.
        super.setData(waterMarkInfo)
        val binding = binding as EngineeringNoObstructionWatermarkBinding
        binding.tvTitle.text = resolveTitle(waterMarkInfo.title)
        // The title stays visible only when its isShow is true; a null title hides it.
        setVisibleFlag(binding.tvTitle, waterMarkInfo.title?.isShow == true)
        // These views are slots filled in the sorted order; each slot's label comes from the item
        // bound into it, not from the view's name.
        bindColumn(
            listOf(binding.tvTime, binding.tvConstructionContent, binding.tvWeather, binding.tvLatitudeLongitude),
            WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.LEFT_COLUMN),
        )
        bindColumn(
            listOf(binding.tvConstructionArea, binding.tvConstructionLeader, binding.tvAddress, binding.tvConstructionUnit),
            WatermarkOrderUtils.getSortedItems(waterMarkInfo, WatermarkItemOrderGroup.RIGHT_COLUMN),
        )
        // Only altitude and azimuth can become supplemental lines, and only when both
        // isSupplemental and isShow hold.
        val supplementals = listOfNotNull(waterMarkInfo.altitude, waterMarkInfo.azimuth)
            .filter(WatermarkItemInfo::isSupplemental)
            .filter(WatermarkItemInfo::isShow)
        val customItems = getCustomItems(waterMarkInfo)
        rebuildItems(supplementals, customItems)

        // This only forces the view visible when extra lines exist; it never hides it.
        if (supplementals.isNotEmpty() || customItems.isNotEmpty()) {
            visibility = View.VISIBLE
        }
    }

    /**
     * Its members are private but still reachable from the outer class, which is how the binding
     * methods read the colours and call scale.
     */
    companion object LayoutHelper {
        private val labelColor = Color.parseColor("#8A8A8A")
        private val valueColor = Color.parseColor("#161616")

        private fun getAllViews(binding: EngineeringNoObstructionWatermarkBinding): List<TextView> {
            return listOf(
                binding.tvTime,
                binding.tvConstructionContent,
                binding.tvWeather,
                binding.tvLatitudeLongitude,
                binding.tvConstructionArea,
                binding.tvConstructionLeader,
                binding.tvAddress,
                binding.tvConstructionUnit,
            )
        }

        private fun scale(base: Float, density: Float, scale: Float): Int {
            // dp value times density times scale, rounded; 2 dp at density 3 and scale 0.5 gives 3
            // px.
            return (base * density * scale).roundToInt()
        }
    }
}
