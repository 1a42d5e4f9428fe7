/*
 * Pairs an expiry millisecond value with a permanence flag that defaults to false.
 */
package com.braviro.photo.watermark_camera.utils

data class SupportAdFreeBenefit(
    val expireAtMillis: Long,
    val isPermanent: Boolean = false
)
