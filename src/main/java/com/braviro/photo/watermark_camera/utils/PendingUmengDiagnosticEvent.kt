/*
 * Holds one analytics event name with its property map, whose values may be null.
 */
package com.braviro.photo.watermark_camera.utils

data class PendingUmengDiagnosticEvent(
    val eventName: String,
    val properties: Map<String, Any?>
)
