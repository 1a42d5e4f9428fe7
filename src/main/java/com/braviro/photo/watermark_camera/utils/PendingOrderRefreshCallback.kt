package com.braviro.photo.watermark_camera.utils

/**
 * Pairs the success and failure handlers of one pending-order query.
 */
data class PendingOrderRefreshCallback(
    val onResult: (SupportPaymentRefresh) -> Unit,
    val onFailure: (String) -> Unit
)
