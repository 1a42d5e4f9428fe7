/*
 * Result of a payment order query: status, optional benefit and retry delay.
 */
package com.braviro.photo.watermark_camera.utils

data class SupportPaymentRefresh(
    val status: String,
    val benefit: SupportAdFreeBenefit?,
    val retryAfterMillis: Long = 0L
)
