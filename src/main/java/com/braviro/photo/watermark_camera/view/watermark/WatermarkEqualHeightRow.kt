/*
 * Measures the row with unbounded height to find its natural height. Only when the parent's spec
 * resolves that to a different height does it measure again at exactly that height, so the
 * children are measured against the row's final height.
 */
package com.braviro.photo.watermark_camera.view.watermark

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class WatermarkEqualHeightRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val measuredHeight = measuredHeight
        val resolvedHeight = resolveSize(measuredHeight, heightMeasureSpec)
        if (resolvedHeight != measuredHeight) {
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(resolvedHeight, MeasureSpec.EXACTLY),
            )
        }
    }
}
