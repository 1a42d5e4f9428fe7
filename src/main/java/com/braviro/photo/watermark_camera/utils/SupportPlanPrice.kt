/*
 * Pairs a plan sku with its integer priceFen.
 */
package com.braviro.photo.watermark_camera.utils

data class SupportPlanPrice(
    val sku: String,
    val priceFen: Int
)
