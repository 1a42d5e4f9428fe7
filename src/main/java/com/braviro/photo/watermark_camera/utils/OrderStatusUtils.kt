/*
 * Predicates for refund-like order statuses, matched exactly and case-sensitively, and for
 * positive integers.
 */
package com.braviro.photo.watermark_camera.utils

fun isRefundStatus(status: String): Boolean =
    status in setOf("REFUND", "REFUNDED", "REVOKED")

fun isPositive(value: Int): Boolean = value >= 1
