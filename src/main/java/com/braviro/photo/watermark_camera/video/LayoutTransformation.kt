/*
 * Scales each frame to fit the layout's canvas using Media3's Presentation, then shifts it
 * vertically by the panel-to-canvas height ratio. configure must run before getMatrix. The matrix
 * is computed there once and returned for every timestamp.
 */
package com.braviro.photo.watermark_camera.video

import android.graphics.Matrix
import androidx.media3.common.util.Size
import androidx.media3.effect.MatrixTransformation
import androidx.media3.effect.Presentation

/**
 * 按画布尺寸缩放输入，在 configure 时预先计算矩阵，并按面板高度与画布高度之比纵向平移。
 */
internal class LayoutTransformation(
    private val layout: WatermarkLayoutPlanner.Layout,
) : MatrixTransformation {
    private val transformation = Presentation.createForWidthAndHeight(
        layout.canvasWidth,
        layout.canvasHeight,
        Presentation.LAYOUT_SCALE_TO_FIT,
    )
    private var transformMatrix: Matrix? = null

    override fun configure(
        inputWidth: Int,
        inputHeight: Int,
    ): Size {
        val output = transformation.configure(inputWidth, inputHeight)
        // The translation is applied after the scale. toFloat avoids integer division: panelHeight
        // 200 on a canvasHeight of 1000 gives a shift of 0.2 rather than 0.
        transformMatrix = Matrix(transformation.getMatrix(0L)).apply {
            postTranslate(0f, layout.panelHeight.toFloat() / layout.canvasHeight)
        }
        return output
    }

    /**
     * Throws IllegalStateException when called before configure.
     */
    override fun getMatrix(presentationTimeUs: Long): Matrix =
        transformMatrix ?: error("configure must be called before getMatrix")
}
