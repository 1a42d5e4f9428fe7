package com.braviro.photo.watermark_camera.utils

import kotlin.math.min
import kotlin.math.roundToInt

/** How a photo sits in a cell or a preview area of another shape. */
object MultiPhotoOrientationPolicy {
    enum class Orientation { PORTRAIT, LANDSCAPE }

    enum class ContentScale { FIT_CENTER, CENTER_CROP }

    /** A size after the photo's EXIF rotation; wider than high is landscape, square is portrait. */
    data class OrientedSize(val width: Int, val height: Int) {
        val orientation: Orientation get() = if (width > height) Orientation.LANDSCAPE else Orientation.PORTRAIT
    }

    /** The largest size of the photo's aspect ratio inside bounds, at least 1 x 1. */
    fun fit(photo: OrientedSize, bounds: OrientedSize): OrientedSize {
        if (photo.width <= 0 || photo.height <= 0) return OrientedSize(bounds.width.coerceAtLeast(1), bounds.height.coerceAtLeast(1))
        val scale = min(bounds.width.toDouble() / photo.width, bounds.height.toDouble() / photo.height)
        return OrientedSize((photo.width * scale).roundToInt().coerceAtLeast(1), (photo.height * scale).roundToInt().coerceAtLeast(1))
    }

    /** A photo turned the other way than its cell is shown whole (letterboxed); otherwise it fills the cell. */
    fun forPhoto(cellOrientation: Orientation, photo: OrientedSize): ContentScale =
        if (photo.orientation == cellOrientation) ContentScale.CENTER_CROP else ContentScale.FIT_CENTER
}
