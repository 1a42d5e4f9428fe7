/*
 * Classifies each foreground entry for analytics: the coordinator numbers entries, treats the
 * first as a cold process start and later ones as returns, and times the background stretch from
 * the last markBackground call. Each enum carries the string sent as its analytics value.
 */
package com.braviro.photo.watermark_camera.utils

/** How the app reached the foreground: the process's first foreground, or a return from the background. */
enum class AppForegroundEntryType(val analyticsValue: String) {
    COLD_PROCESS("cold_process"),
    RETURN_FROM_BACKGROUND("return_from_background"),
}

enum class BackgroundDurationBucket(val analyticsValue: String) {
    COLD_PROCESS("cold_process"),
    UNDER_30_SECONDS("under_30_seconds"),
    FROM_30_SECONDS_TO_5_MINUTES("from_30_seconds_to_5_minutes"),
    FIVE_MINUTES_OR_MORE("five_minutes_or_more"),
}

enum class InstallAgeBucket(val analyticsValue: String) {
    UNKNOWN("unknown"),
    CLOCK_ROLLBACK("clock_rollback"),
    UNDER_7_DAYS("under_7_days"),
    FROM_7_TO_29_DAYS("from_7_to_29_days"),
    THIRTY_DAYS_OR_MORE("thirty_days_or_more"),
}

/**
 * Counts foregrounds from the process start (elapsed-realtime clock) and measures the time spent
 * in the background before each return.
 */
class AppForegroundDiagnosticCoordinator(private val processStartElapsedMillis: Long) {
    private var foregroundCount = 0
    private var backgroundSinceElapsedMillis: Long? = null

    /**
     * Synchronized together with markBackground, so the count and background timestamp change
     * consistently across threads.
     */
    @Synchronized
    fun observeForeground(nowElapsedMillis: Long): AppForegroundObservation {
        foregroundCount += 1
        val entryType = if (foregroundCount == 1) AppForegroundEntryType.COLD_PROCESS else AppForegroundEntryType.RETURN_FROM_BACKGROUND
        val backgroundMillis = if (entryType == AppForegroundEntryType.COLD_PROCESS) {
            null
        } else {
            // Null when markBackground wasn't called since the last entry; for example,
            // backgrounded at 10000 ms and back at 25000 ms gives 15000.
            backgroundSinceElapsedMillis?.let { nowElapsedMillis - it }
        }
        // Cleared so a later entry without a new markBackground doesn't reuse this start time.
        backgroundSinceElapsedMillis = null
        return AppForegroundObservation(
            entryType = entryType,
            foregroundIndex = foregroundCount,
            processToForegroundMillis = nowElapsedMillis - processStartElapsedMillis,
            backgroundDurationMillis = backgroundMillis,
            backgroundDurationBucket = AppForegroundBuckets.bucketForegroundDuration(entryType, backgroundMillis),
        )
    }

    @Synchronized
    fun markBackground(nowElapsedMillis: Long) {
        backgroundSinceElapsedMillis = nowElapsedMillis
    }
}
