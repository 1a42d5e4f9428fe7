/*
 * Immutable value grouping a brand image's scale, alignment, rounding flag and optional placement.
 */
package com.braviro.photo.watermark_camera.utils

data class BrandImageStyle(
    val scale: Float,
    val alignment: BrandImageAlignment,
    val rounded: Boolean,
    val placement: BrandPlacement?
)
