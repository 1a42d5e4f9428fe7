package com.braviro.photo.watermark_camera.utils

/**
 * Capture aspect ratios in the order the ratio button cycles them. The parts are the portrait
 * width and height; FULL takes the real size and never reads its parts.
 */
enum class PhotoAspectRatio(val storedValue: String, val portraitWidthPart: Int, val portraitHeightPart: Int) {
    FULL("full", 3, 4),
    FOUR_THREE("4:3", 3, 4),
    SIXTEEN_NINE("16:9", 9, 16),
    SQUARE("1:1", 1, 1),
}
