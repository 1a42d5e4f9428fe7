package com.braviro.photo.watermark_camera.utils

/**
 * Runs one request at a time: [create] makes a token, [start] starts it and [stop] releases it.
 * A current request that times out after 15 s, or is reported through [retryAfterFailure], is
 * stopped and retried after 2 s while [canRun] allows, at most twice; after that, or on [finish],
 * [onFinished] is called once.
 */
class ConditionalRetryTask<T : Any>(
    private val canRun: () -> Boolean,
    private val create: () -> T,
    private val start: (T) -> Unit,
    private val stop: (T) -> Unit,
    private val schedule: (timeoutMillis: Long, action: () -> Unit) -> () -> Unit,
    private val onFinished: () -> Unit,
) {
    /** The request currently being observed, or null. */
    var currentToken: T? = null
        private set
    private var pendingTimeout: (() -> Unit)? = null
    private var retryCount = 0
    private var finished = false

    /** Stops all future retries and the current request, then calls [onFinished]. */
    fun finish() {
        if (!finished) {
            finished = true
            cancelPending()
            onFinished()
        }
    }

    /** Stops the query only if [expectedToken] is still the request currently being observed. */
    fun finishIfCurrent(expectedToken: T) {
        if (currentToken === expectedToken) finish()
    }

    /** Clears any request or timeout without consuming the retry budget or marking completion. */
    fun cancelPending() {
        pendingTimeout?.invoke()
        pendingTimeout = null
        val token = currentToken
        currentToken = null
        token?.let(stop)
    }

    /** Starts a new request with a 15 s timeout when none is running or pending. */
    fun tryStart() {
        // Allows only one request or pending retry at a time. A false canRun leaves the task idle
        // rather than finished.
        if (finished || currentToken != null || pendingTimeout != null || !canRun()) return
        try {
            val token = create()
            currentToken = token
            start(token)
            // start may already have finished or replaced this request; no timeout is then
            // scheduled for the stale token.
            if (currentToken !== token || finished) return

            pendingTimeout = schedule(15_000) {
                pendingTimeout = null
                retryAfterFailure(token)
            }
        } catch (error: Exception) {
            // A throwing create or start still ends the task, so onFinished runs before the error
            // propagates.
            finish()
            throw error
        }
    }

    fun retryAfterFailure(expectedToken: T) {
        // Reports for a stale token are ignored. The third failure finishes the task.
        if (currentToken !== expectedToken || finished) return
        cancelPending()
        if (retryCount >= 2) {
            finish()
            return
        }

        retryCount++
        if (canRun()) {
            pendingTimeout = schedule(2_000) {
                pendingTimeout = null
                tryStart()
            }
        }
    }

}
