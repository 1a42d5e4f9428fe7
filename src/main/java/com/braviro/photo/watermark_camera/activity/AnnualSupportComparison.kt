/*
 * Value holder for a formatted saving amount and its percentage, both strings.
 */
package com.braviro.photo.watermark_camera.activity

data class AnnualSupportComparison(
    val saving: String,
    val percent: String,
)
