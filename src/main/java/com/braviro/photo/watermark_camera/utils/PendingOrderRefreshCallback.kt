package com.braviro.photo.watermark_camera.utils

/**
 * Pairs the success and failure handlers; both receive an untyped payload.
 */
data class PendingOrderRefreshCallback(
    val onResult: (Any?) -> Unit,
    val onFailure: (Any?) -> Unit
)
