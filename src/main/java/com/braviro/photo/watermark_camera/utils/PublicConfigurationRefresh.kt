package com.braviro.photo.watermark_camera.utils

/**
 * Throttles a public configuration download: one request at a time, a new one only a refresh
 * interval after the last success (elapsed realtime, this process) and a backoff after the last
 * failure (wall clock, stored across restarts). A failure time in the future is ignored.
 */
class PublicConfigurationRefresh(
    private val refreshIntervalMs: Long = BenefitPolicy.clampRefreshInterval(21_600_000L),
    private val failureBackoffMs: Long = 60_000L,
) {
    enum class Completion { ACCEPTED, FAILED, IGNORED }

    class Attempt internal constructor(val id: Long)

    private var nextId = 0L
    private var inFlight: Attempt? = null
    private var lastSuccessElapsedMs: Long? = null

    /** Milliseconds until a request may start; while one runs, the failure backoff. */
    @Synchronized
    fun delayUntilNextMs(elapsedRealtimeMs: Long, wallClockMs: Long, failureWallClockMs: Long): Long {
        if (inFlight != null) return failureBackoffMs
        val afterSuccess = lastSuccessElapsedMs?.let { it + refreshIntervalMs - elapsedRealtimeMs } ?: 0L
        val afterFailure = if (failureWallClockMs in 1..wallClockMs) failureWallClockMs + failureBackoffMs - wallClockMs else 0L
        return maxOf(0L, afterSuccess, afterFailure)
    }

    /** Null while a request runs or before the next one is due. */
    @Synchronized
    fun beginAttempt(elapsedRealtimeMs: Long, wallClockMs: Long, failureWallClockMs: Long): Attempt? {
        if (delayUntilNextMs(elapsedRealtimeMs, wallClockMs, failureWallClockMs) > 0L) return null
        return Attempt(++nextId).also { inFlight = it }
    }

    /**
     * Ends the running attempt: accept() stores the result and says whether it was taken (a throw
     * counts as no). Outcomes of other attempts are ignored.
     */
    @Synchronized
    fun complete(attempt: Attempt, elapsedRealtimeMs: Long, accept: () -> Boolean): Completion {
        if (inFlight !== attempt) return Completion.IGNORED
        inFlight = null
        val accepted = runCatching(accept).getOrDefault(false)
        if (accepted) lastSuccessElapsedMs = elapsedRealtimeMs
        return if (accepted) Completion.ACCEPTED else Completion.FAILED
    }
}
