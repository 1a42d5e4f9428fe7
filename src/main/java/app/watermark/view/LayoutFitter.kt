/*
 * Reflows watermark rows whose content is too wide for the given width, and records each view's
 * first layout params, orientation and text settings in weak maps so that restoreAll can put them
 * back. fitLayout walks the view tree depth first, passing each child a narrowed width. A
 * RelativeLayout holding the name and value texts either gets a wider fixed-width name or has its
 * value moved below the name. A horizontal LinearLayout of texts turns vertical with full-width
 * wrapping texts. restoreAll replays the three maps and then empties them.
 */
package app.watermark.view

import android.os.Build
import android.text.TextUtils
import android.text.method.TransformationMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.view.AutoAlignTextView
import com.braviro.photo.watermark_camera.view.watermark.WatermarkClockRow
import java.util.WeakHashMap

/**
 * Rearranges watermark rows whose content does not fit the available width,
 * remembering the original state so that [restoreAll] can undo the changes.
 */
class LayoutFitter {
    /**
     * Keys are weak, so views dropped from the hierarchy are not kept alive; each value is a copy
     * taken before the first change.
     */
    val savedLayoutParams = WeakHashMap<View, ViewGroup.LayoutParams>()
    /**
     * Holds the text settings each TextView had before saveTextStateAndWrap first made it wrap.
     */
    val savedTextStates = WeakHashMap<TextView, TextState>()
    /**
     * Holds the original orientation of each LinearLayout that fitLayout switched to vertical.
     */
    val savedOrientations = WeakHashMap<View, Int>()

    fun fitLayout(view: View, availableWidthPx: Int) {
        // A WatermarkClockRow and its whole subtree are left untouched.
        if (view is WatermarkClockRow) return
        if (view !is ViewGroup || view.visibility == View.GONE) return

        // Clamped to at least 1 so padding wider than the row cannot yield zero or negative widths
        // for the checks or the recursion.
        val innerWidth = (availableWidthPx - view.paddingLeft - view.paddingRight).coerceAtLeast(1)
        val children = (0 until view.childCount).map(view::getChildAt).filter { it.visibility != View.GONE }

        // The label lets each case bail out with return@fit and still reach the recursion over the
        // children below.
        run fit@{
            when (view) {
                is RelativeLayout -> {
                    val title = children.filterIsInstance<TextView>().firstOrNull { it.id == ViewIds.tvName }
                    val value = children.filterIsInstance<TextView>().firstOrNull { it.id == ViewIds.tvValue }
                    if (title == null || value == null) return@fit

                    val titleParams = title.layoutParams as RelativeLayout.LayoutParams
                    val valueParams = value.layoutParams as RelativeLayout.LayoutParams
                    // WRAP_CONTENT and MATCH_PARENT are negative, so they become 0 and only a
                    // fixed pixel width counts here.
                    val titleWidth = titleParams.width.coerceAtLeast(0)
                    val titleSpace = maxOf(titleWidth, measureTextWidth(title))
                    // For example, with innerWidth 300, a name 120 wide, a value margin of 8 and a
                    // value capped at 160, the need is 288 and the row stays side by side; with a
                    // margin of 30 it is 310 and the value is stacked.
                    val neededWidth = titleSpace + valueParams.marginStart.coerceAtLeast(0) + measureCappedWidth(value)
                    if (neededWidth <= innerWidth) {
                        // A fixed name width narrower than its text is widened to the text width,
                        // so the name is not cut while the row still fits.
                        if (titleWidth > 0 && titleSpace > titleWidth) {
                            saveLayoutParams(title)
                            saveTextStateAndWrap(title)
                            title.layoutParams = RelativeLayout.LayoutParams(titleParams).apply {
                                width = titleSpace
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                        }
                        return@fit
                    }

                    // Originals are saved before any params or text settings change, so restoreAll
                    // can undo each of them.
                    saveLayoutParams(title)
                    saveLayoutParams(value)
                    saveTextStateAndWrap(title)
                    saveTextStateAndWrap(value)

                    // Not enough room side by side: put the value below the name.
                    title.layoutParams = RelativeLayout.LayoutParams(titleParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    value.layoutParams = RelativeLayout.LayoutParams(valueParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        marginStart = 0
                        leftMargin = 0
                        removeRule(RelativeLayout.END_OF)
                        removeRule(RelativeLayout.RIGHT_OF)
                        addRule(RelativeLayout.BELOW, title.id)
                    }

                    // Siblings anchored after the name would otherwise stay pinned to its end,
                    // which is now the full row width.
                    children.filter { it !== title && it !== value }.forEach { child ->
                        val params = child.layoutParams as? RelativeLayout.LayoutParams ?: return@forEach
                        if (params.getRule(RelativeLayout.END_OF) == title.id || params.getRule(RelativeLayout.RIGHT_OF) == title.id) {
                            saveLayoutParams(child)
                            child.layoutParams = RelativeLayout.LayoutParams(params).apply {
                                removeRule(RelativeLayout.END_OF)
                                removeRule(RelativeLayout.RIGHT_OF)
                                marginStart = 0
                                leftMargin = 0
                            }
                        }
                    }
                }

                is LinearLayout -> {
                    if (view.orientation != LinearLayout.HORIZONTAL) return@fit
                    val textChildren = children.filterIsInstance<TextView>()
                    if (textChildren.size < 2) return@fit

                    // An icon taller than 24dp, for example 72px at density 3, stops the reflow
                    // for this row.
                    if (children.any { child ->
                            child is ImageView && maxOf(child.layoutParams.height, child.measuredHeight) > 24 * view.resources.displayMetrics.density
                        }
                    ) {
                        return@fit
                    }

                    val valueView = textChildren.first()
                    // Sums the widths and horizontal margins of every child before the first text;
                    // only the first text's capped width is added to this total.
                    val leadingWidth = children.takeWhile { it !== valueView }.sumOf { child ->
                        val params = child.layoutParams as? ViewGroup.MarginLayoutParams
                        val width = if (child is TextView) {
                            measureTextWidth(child)
                        } else {
                            maxOf(child.layoutParams.width, child.measuredWidth).coerceAtLeast(0)
                        }
                        width + (params?.leftMargin ?: 0) + (params?.rightMargin ?: 0)
                    }
                    if (leadingWidth + measureCappedWidth(valueView) <= innerWidth) return@fit

                    saveLayoutParams(view)
                    // Uses the full width given by the parent, not the padded inner width.
                    view.layoutParams = copyLayoutParams(view.layoutParams).apply {
                        width = availableWidthPx
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    // getOrPut keeps the first orientation seen, so a second pass cannot record
                    // VERTICAL as the original.
                    savedOrientations.getOrPut(view) { view.orientation }
                    view.orientation = LinearLayout.VERTICAL

                    textChildren.forEach { text ->
                        saveLayoutParams(text)
                        saveTextStateAndWrap(text)
                        text.layoutParams = (text.layoutParams as LinearLayout.LayoutParams).let { params ->
                            LinearLayout.LayoutParams(params).apply {
                                width = ViewGroup.LayoutParams.MATCH_PARENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                                weight = 0f
                                marginStart = 0
                                leftMargin = 0
                                rightMargin = 0
                            }
                        }
                    }

                    // Keep the first text beside the icon that precedes it.
                    children.getOrNull(children.indexOf(valueView) - 1)?.let { label ->
                        if (label !is ImageView) return@let
                        val labelParams = label.layoutParams as LinearLayout.LayoutParams
                        // Read after the loop above, so these are the already-stretched full-width
                        // params of the first text.
                        val valueParams = valueView.layoutParams as LinearLayout.LayoutParams
                        saveLayoutParams(label)
                        label.layoutParams = LinearLayout.LayoutParams(labelParams).apply {
                            marginStart = 0
                            leftMargin = 0
                        }
                        valueView.layoutParams = LinearLayout.LayoutParams(valueParams).apply {
                            // The negative top margin pulls the first text up into the icon's
                            // line. For example, a 48px icon with no margins at density 2 gives a
                            // top margin of -48 and a start margin of 48 + 8 = 56.
                            topMargin = -(maxOf(labelParams.height, label.measuredHeight).coerceAtLeast(0) + labelParams.topMargin + labelParams.bottomMargin)
                            marginStart = maxOf(labelParams.width, label.measuredWidth).coerceAtLeast(0) + (4 * view.resources.displayMetrics.density).toInt()
                            leftMargin = marginStart
                        }
                    }
                }

                else -> {}
            }
        }

        // Children get the smaller of their fixed width and the inner width, minus their
        // horizontal margins. The child params are read after the changes above.
        children.forEach { child ->
            val childMargins = child.layoutParams as? ViewGroup.MarginLayoutParams
            val childWidth = child.layoutParams.width.takeIf { it > 0 } ?: innerWidth
            fitLayout(child, (minOf(innerWidth, childWidth) - (childMargins?.leftMargin ?: 0) - (childMargins?.rightMargin ?: 0)).coerceAtLeast(1))
        }
    }

    fun restoreAll() {
        // Orientations go first, then params, then text settings; each map is cleared after its
        // replay, so a second call does nothing.
        savedOrientations.forEach { (view, orientation) ->
            (view as LinearLayout).orientation = orientation
        }
        savedOrientations.clear()

        // Each view gets a fresh copy, so the saved object is never shared with a live view.
        savedLayoutParams.forEach { (view, params) -> view.layoutParams = copyLayoutParams(params) }
        savedLayoutParams.clear()

        savedTextStates.forEach { (view, state) ->
            view.setSingleLine(state.singleLine)
            view.maxLines = state.lines
            view.setHorizontallyScrolling(state.scrolling)
            // Set after setSingleLine, which can replace the transformation method, so the saved
            // one is what remains.
            view.transformationMethod = state.transformation
            view.ellipsize = state.ellipsize
            view.gravity = state.gravity
            (view as? AutoAlignTextView)?.setNaturalTextLayoutEnabled(state.natural)
        }
        savedTextStates.clear()
    }

    fun measureTextWidth(view: TextView): Int {
        // An empty text falls back to the hint, and then to an empty string, which measures as
        // only the compound padding.
        val text = view.text?.takeIf { it.isNotEmpty() } ?: view.hint ?: ""
        return kotlin.math.ceil(view.paint.measureText(text.toString())).toInt() + view.compoundPaddingLeft + view.compoundPaddingRight
    }

    /**
     * Caps the width at four times the text size, so a 30px font caps at 120px; a long value then
     * cannot force a reflow by itself.
     */
    fun measureCappedWidth(view: TextView): Int {
        return minOf(measureTextWidth(view), kotlin.math.ceil(view.textSize * 4f).toInt())
    }

    fun saveLayoutParams(view: View) {
        // Only the first call per view stores anything, so later calls never overwrite the
        // original params.
        savedLayoutParams.getOrPut(view) { copyLayoutParams(view.layoutParams) }
    }

    fun saveTextStateAndWrap(view: TextView) {
        // Before Android Q the single-line and scrolling flags are inferred from maxLines being 1,
        // since the getters used here need API 29.
        savedTextStates.getOrPut(view) {
            TextState(
                lines = view.maxLines,
                ellipsize = view.ellipsize,
                gravity = view.gravity,
                singleLine = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) view.isSingleLine else view.maxLines == 1,
                scrolling = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) view.isHorizontallyScrollable else view.maxLines == 1,
                transformation = view.transformationMethod,
                natural = (view as? AutoAlignTextView)?.isNaturalTextLayoutEnabled() == true
            )
        }
        // After saving, the text is made unlimited multi-line with no ellipsis and start-aligned,
        // so it wraps inside its new width.
        view.setSingleLine(false)
        view.maxLines = Int.MAX_VALUE
        view.ellipsize = null
        view.setHorizontallyScrolling(false)
        view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        (view as? AutoAlignTextView)?.setNaturalTextLayoutEnabled(true)
    }

    /**
     * The specific subclasses are tested before MarginLayoutParams, which they extend, so rules,
     * weight and gravity survive the copy.
     */
    fun copyLayoutParams(params: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        return when (params) {
            is LinearLayout.LayoutParams -> LinearLayout.LayoutParams(params)
            is RelativeLayout.LayoutParams -> RelativeLayout.LayoutParams(params)
            is FrameLayout.LayoutParams -> FrameLayout.LayoutParams(params)
            is ViewGroup.MarginLayoutParams -> ViewGroup.MarginLayoutParams(params)
            else -> ViewGroup.LayoutParams(params)
        }
    }

    /**
     * Snapshot of the TextView settings that saveTextStateAndWrap overrides and that restoreAll
     * writes back.
     */
    data class TextState(
        val lines: Int,
        val ellipsize: TextUtils.TruncateAt?,
        val gravity: Int,
        val singleLine: Boolean,
        val scrolling: Boolean,
        val transformation: TransformationMethod?,
        val natural: Boolean
    )
}
