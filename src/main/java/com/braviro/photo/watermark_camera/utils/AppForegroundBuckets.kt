/*
 * Sorts foreground entries, install ages and version changes into coarse buckets or yes/no
 * answers, using plain millisecond or version-code inputs and keeping no state.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.concurrent.TimeUnit

internal object AppForegroundBuckets {
    private val weekMillis = TimeUnit.DAYS.toMillis(7)
    private val monthMillis = TimeUnit.DAYS.toMillis(30)
    private val thirtySecondsMillis = TimeUnit.SECONDS.toMillis(30)
    private val fiveMinutesMillis = TimeUnit.MINUTES.toMillis(5)

    fun bucketForegroundDuration(
        entryType: AppForegroundEntryType,
        durationMillis: Long?
    ): BackgroundDurationBucket {
        if (entryType == AppForegroundEntryType.COLD_PROCESS) {
            return BackgroundDurationBucket.COLD_PROCESS
        }

        // A null or negative duration counts as zero, so it falls into UNDER_30_SECONDS.
        val duration = durationMillis?.coerceAtLeast(0L) ?: 0L

        return when {
            duration < thirtySecondsMillis -> BackgroundDurationBucket.UNDER_30_SECONDS
            duration < fiveMinutesMillis -> BackgroundDurationBucket.FROM_30_SECONDS_TO_5_MINUTES
            else -> BackgroundDurationBucket.FIVE_MINUTES_OR_MORE
        }
    }

    fun bucketInstallAge(installedAtMillis: Long, nowMillis: Long): InstallAgeBucket {
        if (installedAtMillis <= 0L) return InstallAgeBucket.UNKNOWN
        // A current time earlier than the install time gets its own bucket instead of a negative
        // age.
        if (nowMillis < installedAtMillis) return InstallAgeBucket.CLOCK_ROLLBACK

        val ageMillis = nowMillis - installedAtMillis
        return when {
            ageMillis < weekMillis -> InstallAgeBucket.UNDER_7_DAYS
            // A month is a fixed 30 days, so 29.9 days is FROM_7_TO_29_DAYS and exactly 30 days is
            // THIRTY_DAYS_OR_MORE.
            ageMillis < monthMillis -> InstallAgeBucket.FROM_7_TO_29_DAYS
            else -> InstallAgeBucket.THIRTY_DAYS_OR_MORE
        }
    }

    fun shouldPromptUpgrade(
        previousVersionCode: Int,
        currentVersionCode: Int,
        allowFirstInstallPrompt: Boolean
    ): Boolean {
        if (currentVersionCode <= previousVersionCode) return false
        // A previous code of 0 or less counts as a first install, so going from 0 to 5 returns
        // allowFirstInstallPrompt.
        return previousVersionCode > 0 || allowFirstInstallPrompt
    }
}
