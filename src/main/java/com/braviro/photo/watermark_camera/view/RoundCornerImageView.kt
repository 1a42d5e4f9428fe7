/*
 * Clips an image view's drawing to a rounded rectangle the size of the view, using a radius in
 * pixels that can be changed at runtime.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RoundCornerImageView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * In pixels, used for both the x and y radius; it defaults to 20.
     */
    private var cornerRadius = 20f
    private var clipPath = Path()
    private var bounds = RectF()


    init {
        init()
    }

    private fun init() {
        clipPath = Path()
        bounds = RectF()

        // 使用软件绘制图层
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        // 更新边界
        bounds[0f, 0f, width.toFloat()] = height.toFloat()

        // 重置路径并添加圆角矩形
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)

        // 应用裁剪路径
        canvas.clipPath(clipPath)

        // The clip is set before the image is drawn, so only the drawable is rounded; View.draw
        // paints the background before onDraw, so the background stays square.
        super.onDraw(canvas)
    }

    // 动态设置圆角半径
    fun setRadius(radius: Float) {
        this.cornerRadius = radius
        // The new radius takes effect on the next draw.
        invalidate() // 触发重绘
    }

}
