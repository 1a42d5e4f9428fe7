/*
 * Scroll view that reports every dispatched drag event to an optional listener before normal drag
 * handling.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.DragEvent
import android.widget.ScrollView

internal class WatermarkOrderScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.scrollViewStyle,
) : ScrollView(context, attrs, defStyleAttr) {
    var onDragDispatched: ((DragEvent) -> Unit)? = null

    override fun dispatchDragEvent(event: DragEvent): Boolean {
        // The listener sees each event first, whatever super then returns.
        onDragDispatched?.invoke(event)
        return super.dispatchDragEvent(event)
    }
}
