/*
 * Draws the name many times over the view, in semi-transparent white and turned by -30° about the
 * centre, in a brick-like grid. setName and the typeface setter only store state and invalidate;
 * onDraw rebuilds the whole grid on every pass from the paint's current text size and the measured
 * width of the name.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import kotlin.math.hypot

/**
 * 防盗背景：把拍摄人名称沿 -30° 斜向平铺满整个视图。
 */
class ChatBgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Alpha 0x66 leaves the text partly transparent; the 16sp size goes through scaledDensity, so
     * it follows the user's font scale.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(0x66, 0xFF, 0xFF, 0xFF)
        textSize = 16f * resources.displayMetrics.scaledDensity
    }
    private var name = ""

    /** 名称所用字体；null 时用默认字体。 */
    var watermarkTypeface: Typeface? = null
        set(value) {
            field = value
            paint.typeface = value
            invalidate()
        }

    fun setName(name: String) {
        // Setting the same name again returns before invalidate, so no redraw happens.
        if (this.name == name) return
        this.name = name
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (name.isEmpty() || width == 0 || height == 0) return
        val textWidth = paint.measureText(name)
        // Example: a name 100px wide at text size 48 gives stepX 244 (100 + 3×48) and stepY 240
        // (5×48).
        val stepX = textWidth + paint.textSize * 3
        val stepY = paint.textSize * 5
        // Rotated about the centre, the tiles must cover the view's diagonal in every direction.
        val reach = hypot(width.toFloat(), height.toFloat()) / 2
        val save = canvas.save()
        canvas.rotate(-30f, width / 2f, height / 2f)
        var row = 0
        var y = height / 2f - reach
        while (y <= height / 2f + reach + stepY) {
            // Odd rows shift by half a step so the names form a brick pattern.
            var x = width / 2f - reach - (if (row % 2 == 1) stepX / 2 else 0f)
            while (x <= width / 2f + reach) {
                canvas.drawText(name, x, y, paint)
                x += stepX
            }
            y += stepY
            row++
        }
        // Undoes the rotation so drawing after this view's content is not turned.
        canvas.restoreToCount(save)
    }
}
