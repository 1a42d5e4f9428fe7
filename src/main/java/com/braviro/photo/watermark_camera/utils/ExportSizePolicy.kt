package com.braviro.photo.watermark_camera.utils

/**
 * Size of one batch export's photo part: the photo keeps its own oriented pixels, since the
 * render draws it at full resolution. With the parameter strip (cropNavBar) the strip is drawn
 * below that part, so the photo part is the same.
 */
object ExportSizePolicy {
    data class Size(val width: Int, val height: Int)

    @Suppress("UNUSED_PARAMETER")
    fun resolve(width: Int, height: Int, cropNavBar: Boolean): Size = Size(width, height)
}
