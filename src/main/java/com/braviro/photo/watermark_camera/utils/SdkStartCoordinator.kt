package com.braviro.photo.watermark_camera.utils

/**
 * Single flight for an SDK start: a ready SDK answers at once, the first caller starts it and
 * later callers wait for that attempt; each attempt completes once.
 */
class SdkStartCoordinator {
    enum class Decision { READY, START, WAIT }

    data class Attempt(val decision: Decision, val attemptId: Long)

    private var nextAttemptId = 0L
    private var runningAttemptId: Long? = null

    @Synchronized
    fun begin(sdkReady: Boolean): Attempt? {
        val running = runningAttemptId
        return when {
            sdkReady -> Attempt(Decision.READY, running ?: nextAttemptId)
            running != null -> Attempt(Decision.WAIT, running)
            else -> Attempt(Decision.START, ++nextAttemptId).also { runningAttemptId = it.attemptId }
        }
    }

    /** True once for the running attempt; stale or repeated outcomes return false. */
    @Synchronized
    fun shouldCompleteAttempt(attemptId: Long): Boolean {
        if (runningAttemptId != attemptId) return false
        runningAttemptId = null
        return true
    }
}
