/*
 * A TextView that, in gradient mode, replaces the default drawing with two passes over its text
 * layout. The first pass strokes the text in strokeColor, and the second fills it with a
 * LinearGradient. The shader is cached together with the view size it was built for. It is rebuilt
 * after setGradient, enableGradient, disableGradient or onSizeChanged clears it, or when the width
 * or height differs from the cached size. In disabled mode super.onDraw draws everything as usual.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * 渐变描边文字
 */
class StrokeGradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        private const val MODE_DISABLED = 0
        private const val MODE_GRADIENT = 1
    }

    /**
     * The view starts disabled and draws as a plain TextView until enableGradient or setGradient
     * is called.
     */
    private var gradientMode = MODE_DISABLED
    private var startColor = Color.BLACK
    private var endColor = Color.BLACK
    private var strokeColor = Color.WHITE
    private var strokeWidth = 0f
    private var vertical = true

    private var gradientShader: Shader? = null
    private var cachedWidth = 0
    private var cachedHeight = 0

    init {
        // 使用软件绘制层
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /** 清除着色器 */
    fun clearShader() {
        gradientShader = null
    }

    /** 判断渐变是否可用 */
    fun isGradientEnabled(): Boolean {
        return gradientMode == MODE_GRADIENT
    }

    /** 启用渐变描边绘制 */
    fun enableGradient() {
        // Reuses the colours already stored. If setGradient was never called, this means a
        // black-to-black fill with a stroke width of 0.
        gradientMode = MODE_GRADIENT
        clearShader()
        invalidate()
    }

    /**
     * 设置渐变颜色。
     *
     * @param start 渐变起始颜色
     * @param end 渐变结束颜色
     * @param strokeColor 勾边颜色
     * @param strokeWidth 勾边宽度
     * @param vertical true 为水平渐变，false 为竖直渐变
     */
    fun setGradient(
        start: Int,
        end: Int,
        strokeColor: Int = Color.WHITE,
        strokeWidth: Float = 4f,
        vertical: Boolean = true
    ) {
        this.startColor = start
        this.endColor = end
        this.strokeColor = strokeColor
        this.strokeWidth = strokeWidth
        this.vertical = vertical
        gradientMode = MODE_GRADIENT
        clearShader()
        invalidate()
    }

    /** 禁用自定义绘制，回退到父类默认实现 */
    fun disableGradient() {
        gradientMode = MODE_DISABLED
        gradientShader = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (gradientMode == MODE_DISABLED) {
            super.onDraw(canvas)
            return
        }

        // In gradient mode super.onDraw is never called, so only the text layout is drawn. Null or
        // empty text, or a layout that does not exist yet, draws nothing.
        val content = text ?: return
        if (content.isEmpty()) {
            return
        }

        val textLayout = layout ?: return
        val saveCount = canvas.save()
        // This is the free vertical space. For example, height 100, paddings of 10 and 10, and a
        // layout height of 40 give 40, which becomes 20 when centred.
        val verticalOffset = (height - extendedPaddingTop - extendedPaddingBottom - textLayout.height)
            .coerceAtLeast(0)
        // Only vertical gravity is applied; horizontally the text starts at compoundPaddingLeft.
        val startY = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.CENTER_VERTICAL -> verticalOffset / 2f
            Gravity.BOTTOM -> verticalOffset.toFloat()
            else -> 0f
        }

        canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop + startY)

        // The view's own paint is changed here, so its shader and style are reset at the end of
        // the draw.
        val paint = getPaint()

        // 绘制勾边
        paint.style = Paint.Style.STROKE
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
        paint.shader = null
        paint.isAntiAlias = true
        // The stroke is drawn first so the fill pass covers its inner half, leaving an outline
        // around each glyph.
        textLayout.draw(canvas)

        // The shader is rebuilt when it has been cleared or the view size no longer matches the
        // size it was built for.
        if (gradientShader == null ||
            cachedWidth != width ||
            cachedHeight != height
        ) {
            gradientShader = when {
                // The gradient spans the whole view width, not just the text width, so short text
                // shows only part of the colour range.
                vertical && width > 0 -> LinearGradient(
                    0f,
                    0f,
                    width.toFloat(),
                    0f,
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP
                )

                // A vertical gradient runs from the top to the bottom of the view; when both
                // dimensions are zero the 1x1 fallback below is used.
                !vertical && height > 0 -> LinearGradient(
                    0f,
                    0f,
                    0f,
                    height.toFloat(),
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP
                )
                // 兜底
                else -> LinearGradient(
                    0f,
                    0f,
                    1f,
                    1f,
                    startColor,
                    endColor,
                    Shader.TileMode.CLAMP
                )
            }
            cachedWidth = width
            cachedHeight = height
        }

        paint.style = Paint.Style.FILL
        paint.shader = gradientShader
        paint.isAntiAlias = true
        textLayout.draw(canvas)

        // Restores the canvas translation and resets the paint's shader and style; the stroke
        // colour and width set above stay on the paint.
        canvas.restoreToCount(saveCount)
        getPaint().shader = null
        getPaint().style = Paint.Style.FILL
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new size makes the cached shader stale; onDraw would also rebuild it through the
        // cachedWidth and cachedHeight check.
        if (gradientMode == MODE_GRADIENT) {
            clearShader()
        }
    }
}
