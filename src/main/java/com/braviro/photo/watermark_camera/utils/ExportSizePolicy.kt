package com.braviro.photo.watermark_camera.utils

/**
 * Size of one batch export: the photo keeps its own oriented pixels (the render draws it at full
 * resolution); with the parameter strip (cropNavBar) the strip below it takes its default height.
 */
object ExportSizePolicy {
    data class Size(val width: Int, val height: Int, val stripHeight: Int)

    fun resolve(width: Int, height: Int, cropNavBar: Boolean): Size = Size(
        width,
        height,
        if (cropNavBar) PanelSizeCalculator.computePanelHeight(width, height, "cameraParameterStrip") else 0
    )
}
