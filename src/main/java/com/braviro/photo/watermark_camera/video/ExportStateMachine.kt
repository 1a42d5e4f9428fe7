/*
 * Keeps one current ExportState behind synchronized transitions, so concurrent callers always see
 * a consistent state. Each mark method succeeds only when the current state has the expected type
 * and a matching request id; otherwise it returns false and does not throw. A request starts
 * Running and may move to Cancelling. Succeeded is reached only from Running, Cancelled only from
 * Cancelling, and Failed from either. Idle and the three end states all accept a new start.
 */
package com.braviro.photo.watermark_camera.video

class ExportStateMachine {
    private var state: ExportState = ExportState.Idle
    @Synchronized
    fun markCancelled(requestId: String): Boolean {
        val s = state as? ExportState.Cancelling ?: return false
        if (s.requestId != requestId) return false
        state = ExportState.Cancelled(requestId)
        return true
    }

    @Synchronized
    fun markCancelling(requestId: String): Boolean {
        val s = state as? ExportState.Running ?: return false
        if (s.requestId != requestId) return false
        state = ExportState.Cancelling(requestId)
        return true
    }

    @Synchronized
    fun markFailed(requestId: String, error: Throwable): Boolean {
        // Failure is also accepted from Cancelling, so an error reported after a cancel request
        // still ends as Failed.
        val id = when (val s = state) {
            is ExportState.Running -> s.requestId
            is ExportState.Cancelling -> s.requestId
            else -> return false
        }
        if (id != requestId) return false
        state = ExportState.Failed(requestId, error)
        return true
    }

    @Synchronized
    fun markSucceeded(requestId: String, outputPath: String): Boolean {
        val s = state as? ExportState.Running ?: return false
        if (s.requestId != requestId) return false
        state = ExportState.Succeeded(requestId, outputPath)
        return true
    }

    @Synchronized
    fun startRequest(requestId: String): Boolean {
        require(requestId.isNotBlank()) { "requestId must not be blank" }
        // Only one request may be active, so any Running or Cancelling state blocks a new start
        // whatever its id.
        return when (state) {
            is ExportState.Running, is ExportState.Cancelling -> false
            else -> {
                state = ExportState.Running(requestId, 0f)
                true
            }
        }
    }

    @Synchronized
    fun updateProgress(requestId: String, progress: Float): Boolean {
        val s = state as? ExportState.Running ?: return false
        if (s.requestId != requestId) return false
        val clamped = progress.coerceIn(0f, 1f)
        // Progress is clamped to 0..1 and never moves backward: 0.6 followed by 0.4 stays at 0.6.
        state = s.copy(progress = maxOf(s.progress, clamped))
        return true
    }
}
