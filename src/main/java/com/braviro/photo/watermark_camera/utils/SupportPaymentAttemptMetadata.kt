/*
 * Immutable record of request ids, agreement acceptance details and SKU for one payment attempt.
 */
package com.braviro.photo.watermark_camera.utils

internal data class SupportPaymentAttemptMetadata(
    val clientRequestId: String,
    val flowId: String,
    val previousOrderNo: String,
    val agreementVersion: String,
    val agreementAcceptedAtMillis: Long,
    val sku: String,
)
