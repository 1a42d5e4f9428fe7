/*
 * Small pure helpers for payment order status strings and enabled/loading switches. Status
 * comparisons uppercase with Locale.US, so results do not depend on the device locale.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.Locale

/**
 * The status is not trimmed, unlike in isSuccess, so " SUCCESS" is not terminal.
 */
internal fun isTerminalStatus(status: String): Boolean {
    return status.uppercase(Locale.US) in setOf("SUCCESS", "DUPLICATE_PAID", "FAILED", "CLOSED", "CANCELLED", "CANCELED", "REFUND", "REFUNDED", "REVOKED", "PAYERROR")
}

internal fun isEnabledOnly(definiteEnabled: Boolean, isLoading: Boolean): Boolean = definiteEnabled && !isLoading

internal fun chooseBySwitch(enabled: Boolean, onEnabled: Boolean, onDisabled: Boolean): Boolean = if (enabled) onEnabled else onDisabled

internal fun resolveStoredPaymentState(
    orderNo: String,
    clientRequestId: String,
): SupportStoredPaymentState = when {
    // A stored order number wins even when a client request id is also present.
    orderNo.isNotBlank() -> SupportStoredPaymentState.RETRY_AVAILABLE
    // Blank includes whitespace-only, so both values blank gives READY.
    clientRequestId.isNotBlank() -> SupportStoredPaymentState.CREATE_UNKNOWN
    else -> SupportStoredPaymentState.READY
}

internal fun isSameValue(left: Long, right: Long): Boolean {
    return left == right
}

/**
 * Example: " success " counts as success.
 */
fun isSuccess(status: String): Boolean {
    return status.trim().uppercase(Locale.US) == "SUCCESS"
}

fun resolveOrderStatus(serverStatus: String): String {
    val normalized = serverStatus.trim().uppercase(Locale.US)
    // Every branch returns the normalized text, so " pending " becomes "PENDING".
    return when (normalized) {
        "DUPLICATE_PAID" -> "DUPLICATE_PAID"
        "SUCCESS" -> "SUCCESS"
        else -> normalized
    }
}
