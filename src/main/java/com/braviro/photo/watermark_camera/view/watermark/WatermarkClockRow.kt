/*
 * Hosts one child that is pinned to its top-left padding and scaled down to fit the width. While
 * measuring, it first walks the child's view tree and widens each TextView so that changing digits
 * do not change its width. It then measures the child with unbounded width and sets a uniform
 * scale, pivoted at the top-left, when the child is too wide. Layout places the child at its
 * unscaled size, so the scale alone makes it fit.
 */
package com.braviro.photo.watermark_camera.view.watermark

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import java.util.WeakHashMap
import kotlin.math.ceil

class WatermarkClockRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Holds each TextView's min width from the first time it is seen, so later passes compare
     * against that value and not against a width this class already raised. Weak keys let views
     * that have been removed be collected.
     */
    private val minWidthCache = WeakHashMap<View, Int>()

    // Gives each visible TextView a min width fitting its text with every digit
    // replaced by the widest digit, so the width does not change as digits change.
    private fun stabilizeDigitWidths(candidate: View) {
        if (candidate.visibility == View.GONE) return
        if (candidate is TextView) {
            val baseline = minWidthCache.getOrPut(candidate) { candidate.minWidth }
            val measured = run {
                val text = candidate.text.toString()
                // Text with no digits falls back to the original min width, which undoes any
                // earlier widening.
                if (text.none { it in '0'..'9' }) return@run baseline

                val widest = ('0'..'9').maxBy { candidate.paint.measureText(it.toString()) }
                val stabilized = text
                    .map { character -> if (character in '0'..'9') widest else character }
                    .joinToString("")
                // Multi-line text uses its widest line, and compound padding adds room for
                // drawables. For example, "12:05" is measured as "88:88" if 8 is the widest digit.
                stabilized.lines().maxOf { candidate.paint.measureText(it) }
                    .let { ceil(it) }.toInt() + candidate.compoundPaddingLeft + candidate.compoundPaddingRight
            }
            val target = maxOf(baseline, measured)
            if (candidate.minWidth != target) {
                candidate.minWidth = target
            }
        } else if (candidate is ViewGroup) {
            for (index in 0 until candidate.childCount) {
                stabilizeDigitWidths(candidate.getChildAt(index))
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        getChildAt(0)?.layout(
            paddingLeft,
            paddingTop,
            paddingLeft + getChildAt(0).measuredWidth,
            paddingTop + getChildAt(0).measuredHeight,
        )
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        val child = getChildAt(0)
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        if (child.visibility == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        stabilizeDigitWidths(child)

        // Unbounded width lets the child report its full natural width, so that it is scaled down
        // instead of being wrapped or clipped.
        val childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val childHeightSpec = getChildMeasureSpec(
            heightMeasureSpec,
            paddingTop + paddingBottom,
            child.layoutParams.height,
        )
        child.measure(childWidthSpec, childHeightSpec)

        val measuredWidth = child.measuredWidth.coerceAtLeast(1)
        val availableWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            measuredWidth
        } else {
            (MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight).coerceAtLeast(1)
        }

        // Shrink the child uniformly when it is wider than the available width
        val scale = minOf(1f, availableWidth.toFloat() / measuredWidth)
        // The top-left pivot keeps the scaled child where onLayout puts it. For example, a 300px
        // child with 200px available gets a scale of about 0.667, and the reported width is 200px
        // plus padding, with the height scaled to match.
        child.pivotX = 0f
        child.pivotY = 0f
        child.scaleX = scale
        child.scaleY = scale

        setMeasuredDimension(
            resolveSize(
                minOf(measuredWidth, availableWidth) + paddingLeft + paddingRight,
                widthMeasureSpec,
            ),
            resolveSize(
                ceil(
                    child.measuredHeight * scale
                ).toInt() + paddingTop + paddingBottom,
                heightMeasureSpec,
            ),
        )
    }
}
