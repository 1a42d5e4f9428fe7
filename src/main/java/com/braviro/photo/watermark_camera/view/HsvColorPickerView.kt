/*
 * Shows a saturation/value square above a hue bar and lets the user drag in either to pick a
 * colour, with the hsv array as the state shared by drawing and touch. onSizeChanged places both
 * rectangles inside the padding and builds the hue bar's shader, while onDraw rebuilds the
 * square's shader only when the hue has changed since the last build. A touch is tied on
 * ACTION_DOWN to the area it starts in, and moveTo then maps each position to hsv components,
 * redraws and reports the new colour.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * HSV 取色器：上方饱和度/明度方块（横向饱和度，纵向明度），下方色相条。
 * setColor 只移动指示点；用户拖动时通过 setOnColorChangedListener 回调不透明颜色。
 */
class HsvColorPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val hueBarHeight = 24 * density
    private val gap = 16 * density
    /**
     * Holds hue (0..360), saturation (0..1) and value (0..1); it starts at full-strength red.
     */
    private val hsv = floatArrayOf(0f, 1f, 1f)
    private val svRect = RectF()
    private val hueRect = RectF()
    private val svPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val huePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = Color.WHITE
    }
    /**
     * -1 matches no hue, so the first onDraw, and the first after each resize, builds the square's
     * shader.
     */
    private var svShaderHue = -1f
    /**
     * The area the current drag began in, or null when no drag is running; moveTo tells the areas
     * apart by identity.
     */
    private var dragging: RectF? = null
    private var listener: ((Int) -> Unit)? = null

    fun setColor(color: Int) {
        // Overwrites all three hsv entries and drops the alpha; the listener is not called here.
        Color.colorToHSV(color, hsv)
        invalidate()
    }

    fun setOnColorChangedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Without a fixed height the square is three quarters of the width tall.
        val height = resolveSize((width * 0.75f + gap + hueBarHeight).toInt(), heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val left = paddingLeft.toFloat()
        val right = (w - paddingRight).toFloat()
        val bottom = (h - paddingBottom).toFloat()
        // The hue bar sits on the bottom padding edge, and the square fills from the top padding
        // down to one gap above the bar.
        hueRect.set(left, bottom - hueBarHeight, right, bottom)
        svRect.set(left, paddingTop.toFloat(), right, hueRect.top - gap)
        huePaint.shader = LinearGradient(
            hueRect.left, 0f, hueRect.right, 0f,
            IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }, null, Shader.TileMode.CLAMP
        )
        svShaderHue = -1f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Skips drawing when padding, gap and bar leave no room for the square.
        if (svRect.width() <= 0 || svRect.height() <= 0) return
        if (svShaderHue != hsv[0]) {
            // White to the pure hue across, then transparent to black downwards.
            val saturation = LinearGradient(
                svRect.left, 0f, svRect.right, 0f,
                Color.WHITE, Color.HSVToColor(floatArrayOf(hsv[0], 1f, 1f)), Shader.TileMode.CLAMP
            )
            val value = LinearGradient(0f, svRect.top, 0f, svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP)
            // SRC_OVER lays the value gradient over the saturation one: the top edge shows the
            // pure saturation sweep, the bottom edge is black.
            svPaint.shader = ComposeShader(saturation, value, PorterDuff.Mode.SRC_OVER)
            svShaderHue = hsv[0]
        }
        canvas.drawRect(svRect, svPaint)
        canvas.drawRect(hueRect, huePaint)
        val radius = 8 * density
        // Value is inverted on y so bright is at the top; e.g. s 0.5 and v 0.25 in a 200px square
        // put the marker at mid-width, 150px down.
        canvas.drawCircle(svRect.left + hsv[1] * svRect.width(), svRect.top + (1 - hsv[2]) * svRect.height(), radius, markerPaint)
        canvas.drawCircle(hueRect.left + hsv[0] / 360f * hueRect.width(), hueRect.centerY(), radius, markerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A down outside both areas returns false, so the view gets no more events of that
                // gesture.
                dragging = when {
                    svRect.contains(event.x, event.y) -> svRect
                    hueRect.contains(event.x, event.y) -> hueRect
                    else -> return false
                }
                // Keeps an enclosing ScrollView from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> moveTo(event.x, event.y)
        }
        // CANCEL does not move the marker but still ends the drag and lets the parent intercept
        // again.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            dragging = null
            parent?.requestDisallowInterceptTouchEvent(false)
        }
        return true
    }

    private fun moveTo(x: Float, y: Float) {
        val area = dragging ?: return
        // Clamped, so a finger dragged past the area keeps the marker on its edge.
        val fx = ((x - area.left) / area.width()).coerceIn(0f, 1f)
        if (area === svRect) {
            hsv[1] = fx
            hsv[2] = 1 - ((y - area.top) / area.height()).coerceIn(0f, 1f)
        } else {
            // 360° wraps to red; 359.9 keeps the marker at the bar's right end.
            hsv[0] = fx * 359.9f
        }
        invalidate()
        // HSVToColor gives an opaque colour; it is sent on every move, including the final UP.
        listener?.invoke(Color.HSVToColor(hsv))
    }
}
