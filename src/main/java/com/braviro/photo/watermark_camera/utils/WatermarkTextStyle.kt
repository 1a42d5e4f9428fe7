/*
 * Holds optional text style overrides where null means unset; isEmpty holds only when all four are
 * null.
 */
package com.braviro.photo.watermark_camera.utils

import java.io.Serializable

data class WatermarkTextStyle(
    var size: Int? = null,
    var weight: String? = null,
    var outline: Boolean? = null,
    var color: Int? = null,
) : Serializable {
    val isEmpty: Boolean
        get() = size == null && weight == null && outline == null && color == null

    /**
     * Returns a copy keeping only color.
     */
    fun fontReset() = copy(
        size = null,
        weight = null,
        outline = null,
    )
}
