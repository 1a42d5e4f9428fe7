/*
 * Plain immutable record of one payment: status, title, amount, order number, timestamps and a
 * permanent flag.
 */
package com.braviro.photo.watermark_camera.utils

data class SupportPaymentRecord(
    val status: String,
    val title: String,
    val amountFen: Int,
    val createdAtMillis: Long,
    val paidAtMillis: Long,
    val orderNo: String,
    val expireAtMillis: Long,
    val permanent: Boolean,
    val refundedAtMillis: Long
)
