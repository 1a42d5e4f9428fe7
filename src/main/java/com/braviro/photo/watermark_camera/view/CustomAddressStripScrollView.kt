/*
 * Keeps a scroll view for address text short and lets it scroll inside another scrolling parent:
 * while a finger is down, the parent is told not to take the gesture, and its height is capped at
 * 128dp or half the height the parent offers.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView
import kotlin.math.roundToInt

class CustomAddressStripScrollView(
    context: Context,
    attrs: AttributeSet
) : ScrollView(context, attrs) {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // The parent may intercept again once the gesture ends or is cancelled, so its own
            // scrolling works for the next touch.
            MotionEvent.ACTION_DOWN -> parent.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxAddressHeight = (128 * resources.displayMetrics.density).roundToInt()
        val requestedMode = MeasureSpec.getMode(heightMeasureSpec)
        val requestedSize = MeasureSpec.getSize(heightMeasureSpec)
        // For example, at density 3 the cap is 384px; if the parent offers 600, the result is
        // min(384, 300) = 300. AT_MOST lets shorter content stay shorter.
        val constrainedHeight = when (requestedMode) {
            MeasureSpec.UNSPECIFIED -> maxAddressHeight
            else -> minOf(maxAddressHeight, requestedSize / 2)
        }
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(constrainedHeight, MeasureSpec.AT_MOST)
        )
    }
}
