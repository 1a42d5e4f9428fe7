package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View.MeasureSpec
import androidx.appcompat.widget.AppCompatTextView
import com.braviro.photo.watermark_camera.R
import kotlin.math.ceil

/**
 * 两端对齐的名称标签：单行短文字的各个字符均匀分布在整个宽度上（如「地    址」与「施工单位」同宽）。
 * maxLength 为标签按汉字计的宽度；开启自然排版后按普通 TextView 绘制（LayoutFitter 换行时使用）。
 */
class AutoAlignTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var maxLength = 0
    private var naturalTextLayout = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AutoAlignText)
        if (a.hasValue(R.styleable.AutoAlignText_color)) {
            setTextColor(a.getColor(R.styleable.AutoAlignText_color, currentTextColor))
        }
        maxLength = a.getInt(R.styleable.AutoAlignText_maxLength, 0)
        a.recycle()
    }

    fun setNaturalTextLayoutEnabled(enabled: Boolean) {
        if (naturalTextLayout == enabled) return
        naturalTextLayout = enabled
        requestLayout()
        invalidate()
    }

    fun isNaturalTextLayoutEnabled(): Boolean = naturalTextLayout

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (naturalTextLayout || maxLength <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) return
        // The label is as wide as maxLength CJK characters, or its own text when that is wider.
        var wanted = maxOf(
            ceil(paint.measureText("中") * maxLength).toInt() + compoundPaddingLeft + compoundPaddingRight,
            measuredWidth
        )
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            wanted = minOf(wanted, MeasureSpec.getSize(widthMeasureSpec))
        }
        setMeasuredDimension(wanted, measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        val value = text?.toString().orEmpty()
        val available = (width - compoundPaddingLeft - compoundPaddingRight).toFloat()
        val textWidth = value.sumOf { paint.measureText(it.toString()).toDouble() }.toFloat()
        // Natural layout, a single character, wrapped text or text wider than the view are drawn
        // as a plain TextView draws them.
        if (naturalTextLayout || value.length < 2 || lineCount > 1 || '\n' in value || textWidth >= available) {
            super.onDraw(canvas)
            return
        }
        paint.color = currentTextColor
        paint.drawableState = drawableState
        val gap = (available - textWidth) / (value.length - 1)
        // getBaseline includes the gravity offset TextView applies to its first line.
        val y = baseline.toFloat()
        var x = compoundPaddingLeft.toFloat() + scrollX
        value.forEach { c ->
            val s = c.toString()
            canvas.drawText(s, x, y, paint)
            x += paint.measureText(s) + gap
        }
    }
}
