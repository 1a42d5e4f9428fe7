/*
 * Draws a non-draggable overlay that fills its parent, with a coordinate block at the top and a
 * footer holding the date, the address and extra items. setData reads the watermark info, fills
 * the fixed views, rebuilds the footer's extra rows and registers callbacks so later item edits
 * rebind the same views. Measuring and size changes compute a scale, and applyScale resizes every
 * text and margin from fixed base sp and dp values. The footer's bottom margin depends on that
 * scale, on previewBottomObstruction and on where the top block ends, so it is recomputed in a
 * posted runnable once layout has settled.
 */
package app.watermark.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import app.binding.WatermarkCoordinateBinding
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.CoordinateDisplayFormatter
import com.braviro.photo.watermark_camera.utils.CoordinateFormatter
import com.braviro.photo.watermark_camera.utils.ImageScaleCalculator
import com.braviro.photo.watermark_camera.view.WatermarkPreviewLayout
import kotlin.math.abs
import kotlin.math.roundToInt

/** 坐标水印：顶部显示经纬度，底部显示日期、地址及附加信息 */
class WatermarkInfoView3(
    context: Context,
    key: String,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WatermarkView2(context, attrs, defStyleAttr) {
    /**
     * Holds the footer rows created at runtime so applyScale can resize them;
     * rebuildSupplementalViews clears and refills it.
     */
    private val supplementalTextViews = mutableListOf<TextView>()
    /**
     * NaN means no scale has been applied yet, and applyScale never skips while it is NaN. Readers
     * fall back to 1f when it is NaN, infinite or not positive.
     */
    private var scale: Float = Float.NaN

    override var photoEditorMode: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            // Resetting to NaN makes the next applyScale run even if the other calculator returns
            // nearly the same value; with a zero size, the scale is applied on the next onMeasure.
            scale = Float.NaN
            if (width > 0 && height > 0) {
                applyScale(computeScale(width, height))
            }
            requestLayout()
        }

    var previewBottomObstruction: Int = 0
        set(value) {
            // Negative obstructions count as 0. An unchanged value still schedules a refresh, so
            // the margin is checked again after any pending layout.
            val safeValue = value.coerceAtLeast(0)
            if (field == safeValue) {
                scheduleRefresh()
                return
            }
            field = safeValue
            updateBottomMargin(scale.takeIf { !it.isInfinite() && !it.isNaN() && it > 0f } ?: 1f)
            scheduleRefresh()
        }

    /**
     * Posted rather than run inline because the margin reads the children's current bottom and
     * height, which are only valid after layout.
     */
    private val refreshRunnable = Runnable { updateBottomMargin(scale.takeIf { !it.isInfinite() && !it.isNaN() && it > 0f } ?: 1f) }

    /**
     * The loop this listener could start ends on its own: updateBottomMargin reassigns params only
     * when the margin differs, so the second pass changes nothing.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            scheduleRefresh()
        }
    }

    init {
        // The cast narrows binding for the code below; any other binding type would throw
        // ClassCastException here.
        binding as WatermarkCoordinateBinding
        binding.root.fitFixedCorners = true
        // 容器本身固定布局，不可拖动
        setPadding(0, 0, 0, 0)
        setBackgroundColor(Color.TRANSPARENT)
        // The container takes no drag, click or focus, and onTouchEvent returns false, so only the
        // two blocks react to taps.
        canDrag = false
        isClickable = false
        isLongClickable = false
        isFocusable = false
        binding.coordinateTopLayout.setOnClickListener { dispatchClick() }
        binding.coordinateBottomLayout.setOnClickListener { dispatchClick() }
        binding.coordinateBottomLayout.addOnLayoutChangeListener(layoutChangeListener)
        binding.coordinateTopLayout.addOnLayoutChangeListener(layoutChangeListener)
    }

    override fun createBinding(): WatermarkCoordinateBinding = WatermarkCoordinateBinding.inflate(LayoutInflater.from(context), this, true)

    override fun setData(waterMarkInfo: BaseWatermarkInfo) {
        super.setData(waterMarkInfo)
        binding as WatermarkCoordinateBinding

        val dateTime = waterMarkInfo.dateTime
        val coordinate = waterMarkInfo.latitudeLongitude
        val location = waterMarkInfo.location
        val altitude = waterMarkInfo.altitude
        val weather = waterMarkInfo.weather
        val azimuth = waterMarkInfo.azimuth

        val showCoord = coordinate?.isShow == true
        val showDate = dateTime?.isShow == true
        val showLocation = location?.isShow == true

        // Of altitude, weather and azimuth, only items flagged supplemental and shown get a footer
        // row.
        val supplementalItems = listOfNotNull(altitude, weather, azimuth)
            .filter { it.isSupplemental && it.isShow }
        val customItems = getCustomItems(waterMarkInfo)
        // Supplemental rows are not part of showBottom; they are added when the footer visibility
        // is set after the rebuild.
        val showBottom = showDate || showLocation || customItems.isNotEmpty()

        val (dateYmd, dateHm) = splitValues(dateTime)
        // Chooses the edited-date formatter when either edit value is non-blank, the same test
        // splitValues uses.
        val hasEditValue = dateTime?.editValue?.isNullOrBlank() == false || dateTime?.editValue2?.isNullOrBlank() == false

        // Picks one of three layouts. In mode "independent" with a parsed value, the fields show
        // separately with their own names. If parsing fails, or the mode is "merged" and
        // useParsedParts holds, the whole string goes into the latitude value and the longitude
        // row is hidden. Otherwise CoordinateDisplayFormatter supplies the labels and values.
        fun bindCoordinateItems(displayValue: String) {
            val parsed = CoordinateFormatter.parseCoordinates(displayValue)
            val displayMode = waterMarkInfo.coordinateDisplayMode
            val independent = displayMode == "independent" && parsed != null
            // True when the mode was set explicitly or is anything other than "merged". An
            // unconfigured "merged" value that parses is split by the formatter instead.
            val useParsedParts = waterMarkInfo.coordinateDisplayModeConfigured || displayMode != "merged"
            val formatted = CoordinateDisplayFormatter.formatCoordinate(displayValue, !coordinate?.editValue.isNullOrBlank())
            val latitudeField = waterMarkInfo.latitudeField
            val longitudeField = waterMarkInfo.longitudeField
            val showRawValue = parsed == null || (useParsedParts && displayMode == "merged")
            binding.latitudeLabel.text = when {
                independent -> latitudeField?.name ?: "纬度"
                showRawValue -> coordinate?.name ?: "经纬度"
                else -> formatted.latitudeLabel
            }
            binding.longitudeLabel.text = if (independent) {
                longitudeField?.name ?: "经度"
            } else {
                formatted.longitudeLabel
            }
            binding.latitudeValue.text = when {
                showRawValue -> displayValue
                useParsedParts -> parsed?.latitude
                else -> formatted.latitudeValue
            }
            binding.longitudeValue.text = if (useParsedParts) parsed?.longitude else formatted.longitudeValue
            val showLatitude = if (independent) {
                latitudeField?.isShow == true
            } else {
                // Only in "lines" mode can a present field's isShow hide its row; in other modes
                // showCoord alone decides.
                showCoord && (displayMode != "lines" || latitudeField == null || latitudeField.isShow)
            }
            val showLongitude = if (independent) {
                longitudeField?.isShow == true
            } else {
                // The longitude row is hidden whenever the raw string is shown, because the
                // latitude value already carries the whole coordinate.
                showCoord && !showRawValue && (displayMode != "lines" || longitudeField == null || longitudeField.isShow)
            }
            // lines 模式下只显示数值，隐藏标签
            binding.latitudeLabel.visibility = visibilityOf(showLatitude && displayMode != "lines")
            binding.latitudeValue.visibility = visibilityOf(showLatitude)
            binding.longitudeLabel.visibility = visibilityOf(showLongitude && displayMode != "lines")
            binding.longitudeValue.visibility = visibilityOf(showLongitude)
            binding.coordinateTopLayout.visibility = visibilityOf(showLatitude || showLongitude)
            // The tag names the item these views edit: the separate latitude and longitude fields
            // in independent mode, otherwise the combined field.
            listOf(binding.latitudeLabel, binding.latitudeValue).forEach {
                it.setTag(ViewIds.watermark_text_field_tag, if (independent) "latitude" else "latitudeLongitude")
            }
            listOf(binding.longitudeLabel, binding.longitudeValue).forEach {
                it.setTag(ViewIds.watermark_text_field_tag, if (independent) "longitude" else "latitudeLongitude")
            }
        }

        // The callback reruns the whole coordinate binding, so labels and visibility follow edits.
        // It is registered on latitudeValue only.
        val updateCoordinate = { updated: WatermarkItemInfo ->
            bindCoordinateItems(getDisplayValue(updated))
        }
        registerItemText(binding.latitudeValue, coordinate, updateCoordinate)
        bindCoordinateItems(getDisplayValue(coordinate))
        binding.date.text = if (hasEditValue) {
            CoordinateDisplayFormatter.formatEditedDateTime(dateYmd, dateHm)
        } else {
            CoordinateDisplayFormatter.formatDateTime(dateYmd, dateHm)
        }
        binding.date.visibility = visibilityOf(showDate)
        // A blank location shows a placeholder until an address arrives; bindLocation below
        // applies the same rule on updates.
        binding.address.text = getDisplayValue(location).ifBlank { "地点获取中…" }
        binding.address.visibility = visibilityOf(showLocation)
        val bindLocation = { item: WatermarkItemInfo ->
            binding.address.text = getDisplayValue(item).ifBlank { "地点获取中…" }
        }
        registerItemText(binding.address, location, bindLocation)

        rebuildSupplementalViews(supplementalItems, customItems)
        binding.coordinateBottomLayout.visibility = visibilityOf(showBottom || supplementalItems.isNotEmpty())
        // These checks only ever set VISIBLE, so setData never hides the container; when nothing
        // is shown, it keeps its earlier visibility.
        if (binding.coordinateTopLayout.visibility == View.VISIBLE) {
            visibility = View.VISIBLE
        }
        if (customItems.isNotEmpty()) {
            visibility = View.VISIBLE
        }
        if (supplementalItems.isNotEmpty()) {
            visibility = View.VISIBLE
        }
        // The margin must wait for the new content to lay out, since its height limits the margin.
        scheduleRefresh()
    }

    private fun rebuildSupplementalViews(supplementalItems: List<WatermarkItemInfo>, customItems: List<CustomWatermarkItem>) {
        binding as WatermarkCoordinateBinding
        // Rebuilt on each setData, so old rows and their list entries never pile up; supplemental
        // rows come first, then custom ones.
        binding.coordinateCustomContentLayout.removeAllViews()
        supplementalTextViews.clear()
        // Rows made before the first measure start at base sizes, and a later applyScale resizes
        // them through supplementalTextViews.
        val viewScale = scale.takeIf { !it.isInfinite() && !it.isNaN() && it > 0f } ?: 1f
        supplementalItems.forEach { item ->
            val title = item.name.trim().ifBlank { "附加信息" }
            val text = getDisplayValue(item).ifBlank { "地点获取中…" }
            val textView = addSupplementalView(
                text = "$title：$text",
                scale = viewScale
            )
            // Only supplemental rows follow later edits; custom rows are tagged but their text
            // stays fixed until the next rebuild.
            registerItemText(textView, item) { updated ->
                val supplementalTitle = updated.name.trim().ifBlank { "附加信息" }
                val supplementalText = getDisplayValue(updated).ifBlank { "地点获取中…" }
                textView.text = "$supplementalTitle：$supplementalText"
            }
        }
        customItems.forEach { item ->
            val title = item.title.trim().ifBlank { "自定义" }
            tagTextField(
                addSupplementalView(
                    text = "$title：${item.content}",
                    scale = viewScale
                ),
                item
            )
        }
    }

    /**
     * When the parent already has a size and a dimension's mode is not EXACTLY, that dimension is
     * forced to the parent's size; for example, an AT_MOST 1080 spec under a 1080 px parent
     * becomes EXACTLY 1080. The scale is applied before super.onMeasure so children measure with
     * their new text sizes.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var resolvedWidthSpec = widthMeasureSpec
        var resolvedHeightSpec = heightMeasureSpec
        val parentView = parent as? View
        parentView?.width?.takeIf {
            it > 0 && MeasureSpec.getMode(resolvedWidthSpec) != MeasureSpec.EXACTLY
        }?.let {
            resolvedWidthSpec = MeasureSpec.makeMeasureSpec(it, MeasureSpec.EXACTLY)
        }
        parentView?.height?.takeIf {
            it > 0 && MeasureSpec.getMode(resolvedHeightSpec) != MeasureSpec.EXACTLY
        }?.let {
            resolvedHeightSpec = MeasureSpec.makeMeasureSpec(it, MeasureSpec.EXACTLY)
        }
        val measuredWidth = MeasureSpec.getSize(resolvedWidthSpec)
        val measuredHeight = MeasureSpec.getSize(resolvedHeightSpec)
        applyScale(computeScale(measuredWidth, measuredHeight))
        super.onMeasure(resolvedWidthSpec, resolvedHeightSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Skips zero sizes, which would give the calculator nothing to fit.
        if (w > 0 && h > 0) {
            applyScale(computeScale(w, h))
        }
    }

    /**
     * Returning false lets touches on the empty area fall through to views below, while child
     * click listeners still receive their own events.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    private fun computeScale(width: Int, height: Int): Float {
        // Photo-editor mode uses fitScale; the live view uses fitRatio.
        return if (photoEditorMode) {
            ImageScaleCalculator.INSTANCE.fitScale(width, height)
        } else {
            ImageScaleCalculator.INSTANCE.fitRatio(width, height)
        }
    }

    private fun applyScale(nextScale: Float) {
        binding as WatermarkCoordinateBinding
        // Changes under 0.001 are ignored; for example, from 1.0 to 1.0004 nothing is resized,
        // which keeps onMeasure and onSizeChanged from reapplying the same layout.
        if ((!scale.isInfinite() && !scale.isNaN()) && abs(scale - nextScale) < 0.001f) {
            return
        }
        scale = nextScale
        // Base sizes are multiplied by the scale; at 0.5, the 30 sp value text becomes 15 sp.
        applyTextSize(binding.latitudeLabel, 18f, nextScale)
        applyTextSize(binding.longitudeLabel, 18f, nextScale)
        applyTextSize(binding.latitudeValue, 30f, nextScale)
        applyTextSize(binding.longitudeValue, 30f, nextScale)
        applyTextSize(binding.date, 17f, nextScale)
        applyTextSize(binding.address, 15f, nextScale)
        supplementalTextViews.forEach {
            applyTextSize(it, 12f, nextScale)
            setTopMargin(it, dpToPx(3f, nextScale))
        }
        (binding.coordinateTopLayout.layoutParams as FrameLayout.LayoutParams).apply {
            marginStart = dpToPx(20f, nextScale)
            topMargin = dpToPx(30f, nextScale)
            binding.coordinateTopLayout.layoutParams = this
        }
        (binding.coordinateBottomLayout.layoutParams as FrameLayout.LayoutParams).apply {
            marginStart = dpToPx(20f, nextScale)
            marginEnd = dpToPx(20f, nextScale)
            binding.coordinateBottomLayout.layoutParams = this
        }
        // setTopMargin changes only views with LinearLayout params and silently skips the rest.
        setTopMargin(binding.latitudeValue, dpToPx(2f, nextScale))
        setTopMargin(binding.longitudeLabel, dpToPx(8f, nextScale))
        setTopMargin(binding.longitudeValue, dpToPx(2f, nextScale))
        setTopMargin(binding.address, dpToPx(4f, nextScale))
        updateBottomMargin(nextScale)
        scheduleRefresh()
    }

    private fun updateBottomMargin(nextScale: Float) {
        binding as WatermarkCoordinateBinding
        val bottomLayout = binding.coordinateBottomLayout
        // Without FrameLayout params the margin is left alone.
        val lp = bottomLayout.layoutParams as? FrameLayout.LayoutParams ?: return
        val baseMargin = dpToPx(22f, nextScale)
        // The footer clears the preview's bottom obstruction, but never rises into the coordinate
        // block above it, and keeps at least the minimum visible margin.
        val topLayoutBottom = binding.coordinateTopLayout.takeIf { it.visibility == View.VISIBLE }?.bottom ?: 0
        // For example, with density 3 and scale 1, the base is 66 px; an obstruction of 100 gives
        // 166. With height 2000, a top block ending at 400 and a 300 px footer, the cap is 1300,
        // so 166 stays. The 8 dp minimum is applied last, so it wins even when the cap is
        // negative.
        val targetMargin = (baseMargin + previewBottomObstruction)
            .coerceAtMost(height - topLayoutBottom - bottomLayout.height)
            .coerceAtLeast(dpToPx(8f, nextScale))
        // Params are reassigned only on change, which stops the cycle with the layout listener.
        if (lp.bottomMargin != targetMargin) {
            lp.bottomMargin = targetMargin
            bottomLayout.layoutParams = lp
        }
    }

    private fun scheduleRefresh() {
        // Removing before posting merges bursts of requests into one run on the next main-thread
        // pass.
        removeCallbacks(refreshRunnable)
        post(refreshRunnable)
    }

    private fun visibilityOf(visible: Boolean): Int {
        // GONE rather than INVISIBLE, so hidden rows take no space in their layouts.
        return if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Adds the new row to the content layout and to supplementalTextViews as a side effect, so
     * callers only need the return value for tagging or updates.
     */
    private fun addSupplementalView(text: String, scale: Float): TextView {
        binding as WatermarkCoordinateBinding
        return TextView(context).apply {
            includeFontPadding = false
            setShadowLayer(2f, 0f, 1f, scrimColor)
            setTextColor(Color.WHITE)
            this.text = text
            applyTextSize(this, 12f, scale)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(3f, scale)
            }
            binding.coordinateCustomContentLayout.addView(this)
            supplementalTextViews.add(this)
        }
    }

    private fun applyTextSize(view: TextView, baseSp: Float, scale: Float) {
        // The sp unit means the user's system font scale applies on top of this scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseSp * scale)
    }

    private fun setTopMargin(view: View, topMargin: Int) {
        (view.layoutParams as? LinearLayout.LayoutParams)?.let {
            it.topMargin = topMargin
            view.layoutParams = it
        }
    }

    private fun dpToPx(dp: Float, scale: Float): Int {
        // For example, 20 dp at density 2.75 and scale 0.8 gives 44 px.
        return (dp * resources.displayMetrics.density * scale).roundToInt()
    }

    /**
     * If either edit value is non-blank, both edit values are used as a pair, so a blank one
     * becomes an empty string rather than falling back to value or value2.
     */
    private fun splitValues(item: WatermarkItemInfo?): Pair<String, String> {
        if (item == null) return "" to ""
        if (!item.editValue.isNullOrBlank() || !item.editValue2.isNullOrBlank()) {
            return item.editValue.orEmpty().trim() to item.editValue2.orEmpty().trim()
        }
        return item.value.trim() to item.value2.trim()
    }

    private fun getDisplayValue(item: WatermarkItemInfo?): String {
        if (item == null) return ""
        // A non-blank edit value wins over the stored value; both are trimmed.
        if (!item.editValue.isNullOrBlank()) return item.editValue.trim()
        return item.value.trim()
    }

    /**
     * Exposes the inflated root with its concrete layout type, which the cast requires the binding
     * to provide.
     */
    val previewRoot: WatermarkPreviewLayout
        get() = (binding as WatermarkCoordinateBinding).root

    private companion object {
        /**
         * Parsed once and shared by every footer row's shadow.
         */
        val scrimColor: Int = Color.parseColor("#99000000")
    }
}
