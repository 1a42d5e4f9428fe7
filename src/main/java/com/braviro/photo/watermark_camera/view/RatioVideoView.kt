/*
 * A VideoView that keeps a given aspect ratio: its height follows the offered width until it
 * reaches a maximum, and then the width is reduced instead.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

class RatioVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {
    private var aspectWidth = 0
    private var aspectHeight = 0
    private var maxHeight = 0
    /**
     * Ratios with a zero or negative side are ignored and the earlier values stay. maxH is
     * compared with measured pixels.
     */
    fun setAspectRatio(w: Int, h: Int, maxH: Int) {
        if (w <= 0 || h <= 0) return
        aspectWidth = w
        aspectHeight = h
        maxHeight = maxH
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        // Until a valid ratio is set, the normal VideoView measuring applies.
        if (aspectWidth > 0 && aspectHeight > 0) {
            val aspect = aspectWidth.toFloat() / aspectHeight
            val maxW = (maxHeight * aspect).toInt()

            val targetHBasedOnW = (w / aspect).toInt() // 按 w 定比例时的高度

            // For example, with 16:9 and a width of 1080 the height is 607; with a maxHeight of
            // 500, the view becomes 888x500. A maxHeight of 0 gives any positive width a size of
            // 0x0.
            if (targetHBasedOnW <= maxHeight) {
                setMeasuredDimension(w, targetHBasedOnW)
            } else {
                setMeasuredDimension(maxW, maxHeight)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
