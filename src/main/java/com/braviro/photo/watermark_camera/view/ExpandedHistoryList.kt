/*
 * Makes a RecyclerView ignore its parent's height limit so it takes the full height of all its
 * rows.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class ExpandedHistoryList(
    context: Context,
    attrs: AttributeSet
) : RecyclerView(context, attrs) {

    /**
     * Whatever the parent passes, the height spec is replaced, so any height limit from the parent
     * has no effect here.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 高度不受限测量，展开显示全部条目
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
    }
}
