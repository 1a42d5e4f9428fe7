/*
 * Caps the height of the date-time editor's scroll view at 422dp, or at the height the parent
 * offers if that is smaller, and measures the content as AT_MOST within that limit.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import kotlin.math.roundToInt

class DateTimeEditorScrollView(
    context: Context,
    attrs: AttributeSet
) : ScrollView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxEditorHeight = (422 * resources.displayMetrics.density).roundToInt()
        val requestedMode = MeasureSpec.getMode(heightMeasureSpec)
        val requestedSize = MeasureSpec.getSize(heightMeasureSpec)
        // For example, at density 2 the cap is 844px; if the parent offers 700, the view gets at
        // most 700.
        val constrainedHeight = if (requestedMode == MeasureSpec.UNSPECIFIED) {
            maxEditorHeight
        } else {
            minOf(maxEditorHeight, requestedSize)
        }
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(constrainedHeight, MeasureSpec.AT_MOST)
        )
    }
}
