package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * 批量水印预览：横向快速滑动切换上一张/下一张。
 * 回调的 direction 为 1（向左滑，下一张）或 -1（向右滑，上一张），返回是否已切换。
 * 按在水印等子视图上的手势仍交给子视图（拖动水印不会切换）。
 */
class BatchPreviewSwipeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WatermarkPreviewLayout(context, attrs, defStyle) {

    private var onSwipe: ((Int) -> Boolean)? = null
    private var tracking = false
    private val minDistance = 48 * resources.displayMetrics.density
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val dx = e2.x - (e1 ?: return false).x
            val dy = e2.y - e1.y
            // Only a mostly horizontal flick of at least 48dp counts.
            if (abs(dx) < minDistance || abs(dx) <= abs(dy) || abs(velocityX) <= abs(velocityY)) return false
            return onSwipe?.invoke(if (dx < 0) 1 else -1) == true
        }
    })

    fun setOnSwipe(listener: ((Int) -> Boolean)?) {
        onSwipe = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.dispatchTouchEvent(ev)
        if (onSwipe == null) return handled
        // A gesture no child took on DOWN is kept here so its flick can be read.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) tracking = !handled
        if (!tracking) return handled
        detector.onTouchEvent(ev)
        return true
    }
}
