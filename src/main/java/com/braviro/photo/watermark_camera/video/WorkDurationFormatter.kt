/*
 * Builds a worked-time label from the whole elapsed minutes and both ends as HH:mm in zoneId, or
 * null for a non-positive start or an end before the start.
 */
package com.braviro.photo.watermark_camera.video

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object WorkDurationFormatter {
    fun formatWorkRange(
        startEpochMillis: Long,
        endEpochMillis: Long,
        zoneId: ZoneId,
    ): String? {
        if (startEpochMillis <= 0L || endEpochMillis < startEpochMillis) return null
        val totalMinutes = (endEpochMillis - startEpochMillis) / 60_000L
        val duration = if (totalMinutes <= 0L) {
            "0分钟"
        } else {
            val hours = totalMinutes / 60L
            val minutes = totalMinutes % 60L
            // Example: 95 minutes gives hours 1 and minutes 35, so "1小时35分钟"; a 40-second span
            // truncates to 0 and takes the "0分钟" branch.
            if (hours == 0L) "$minutes" + "分钟" else "$hours" + "小时$minutes" + "分钟"
        }
        val formatter = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT)
        val start = formatter.format(Instant.ofEpochMilli(startEpochMillis).atZone(zoneId))
        val end = formatter.format(Instant.ofEpochMilli(endEpochMillis).atZone(zoneId))
        return "已工作$duration（$start-$end）"
    }
}
