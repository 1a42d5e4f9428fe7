/*
 * Models one video export's lifecycle as immutable states; every state except Idle carries the
 * request id it belongs to.
 */
package com.braviro.photo.watermark_camera.video

sealed class ExportState {
    data object Idle : ExportState()
    data class Running(val requestId: String, val progress: Float) : ExportState()
    data class Succeeded(val requestId: String, val outputPath: String) : ExportState()
    data class Failed(val requestId: String, val error: Throwable) : ExportState()
    data class Cancelling(val requestId: String) : ExportState()
    data class Cancelled(val requestId: String) : ExportState()
}
