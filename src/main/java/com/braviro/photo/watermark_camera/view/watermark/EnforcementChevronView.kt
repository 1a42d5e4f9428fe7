/*
 * Paints a strip of filled yellow chevrons pointing right, each 4dp tall and wide and repeating
 * every 8dp, along the top of the view from its left edge.
 */
package com.braviro.photo.watermark_camera.view.watermark

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class EnforcementChevronView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val chevronPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.YELLOW
    }
    private val chevronPath = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Sizes are in dp and are turned into pixels here; at density 2 each chevron is 8px square
        // and a new one starts every 16px, leaving an 8px gap.
        val density = resources.displayMetrics.density
        val zigzagHeight = 4f * density
        val halfHeight = 2f * density
        val zigzagPeriod = 8f * density

        // The path is a field reused on each draw, so it is cleared first; otherwise chevrons from
        // earlier draws would pile up.
        chevronPath.reset()
        var startX = 0f
        // One closed chevron per period, as long as a whole chevron fits in the width
        while (startX + zigzagHeight <= width) {
            // Six vertices trace an arrowhead with its tip at (x+4dp, 2dp) and an inner notch at
            // (x+2dp, 2dp).
            chevronPath.moveTo(startX, 0f)
            chevronPath.lineTo(startX + halfHeight, halfHeight)
            chevronPath.lineTo(startX, zigzagHeight)
            chevronPath.lineTo(startX + halfHeight, zigzagHeight)
            chevronPath.lineTo(startX + zigzagHeight, halfHeight)
            chevronPath.lineTo(startX + halfHeight, 0f)
            chevronPath.close()
            startX += zigzagPeriod
        }

        canvas.drawPath(chevronPath, chevronPaint)
    }
}
