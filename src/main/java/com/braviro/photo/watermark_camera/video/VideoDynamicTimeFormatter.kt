/*
 * Turns a video presentation time in microseconds into wall-clock watermark text: the clock starts
 * at startEpochMillis, elapsed time is added with overflow clamped, and the result is formatted in
 * zoneId with Simplified Chinese patterns. cacheKeyFor and precisionUnits reduce a time to a count
 * of seconds, minutes or local days, so callers can tell whether the rendered text can change
 * between two frames.
 */
package com.braviro.photo.watermark_camera.video

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

internal class VideoDynamicTimeFormatter(
    private val startEpochMillis: Long,
    private val zoneId: ZoneId,
    private val precision: VideoTimePrecision,
) {

    /**
     * At MINUTE precision, 90_000 ms and 119_999 ms both give key 1; DAY counts zone-local dates,
     * not UTC millis.
     */
    fun cacheKeyFor(epochMillis: Long, dateTime: ZonedDateTime): Long {
        return when (precision) {
            VideoTimePrecision.SECOND -> epochMillis / 1_000L
            VideoTimePrecision.MINUTE -> epochMillis / 60_000L
            VideoTimePrecision.DAY -> dateTime.toLocalDate().toEpochDay()
        }
    }

    /**
     * Gives the same unit as the cacheKey of buildDynamicValue for this time, without building the
     * formatted strings.
     */
    fun precisionUnits(elapsedMicros: Long): Long {
        val currentMillis = currentEpochMillis(elapsedMicros)
        return when (precision) {
            VideoTimePrecision.SECOND -> currentMillis / 1_000L
            VideoTimePrecision.MINUTE -> currentMillis / 60_000L
            VideoTimePrecision.DAY -> Instant.ofEpochMilli(currentMillis).atZone(zoneId).toLocalDate().toEpochDay()
        }
    }

    fun currentEpochMillis(elapsedMicros: Long): Long {
        // The elapsed time is given in microseconds.
        val elapsedMillis = elapsedMicros.coerceAtLeast(0L) / 1_000L
        return saturatedAdd(startEpochMillis, elapsedMillis)
    }

    fun buildDynamicValue(elapsedMicros: Long): VideoDynamicTimeValue {
        val currentMillis = currentEpochMillis(elapsedMicros)
        val dateTime = Instant.ofEpochMilli(currentMillis).atZone(zoneId)
        return VideoDynamicTimeValue(
            epochMillis = currentMillis,
            digitalDate = digitalDateFormatter.format(dateTime),
            normalDate = "${normalDateFormatter.format(dateTime)} ${chineseDayOfWeek(dateTime)}",
            minuteTime = minuteFormatter.format(dateTime),
            secondTime = secondFormatter.format(dateTime),
            calendarText = calendarFormatter.format(dateTime),
            cacheKey = cacheKeyFor(currentMillis, dateTime),
        )
    }

    /**
     * Clamps to Long.MAX_VALUE on overflow instead of wrapping to a negative time.
     */
    fun saturatedAdd(start: Long, duration: Long): Long {
        return try {
            Math.addExact(start, duration)
        } catch (_: ArithmeticException) {
            Long.MAX_VALUE
        }
    }

    fun chineseDayOfWeek(dateTime: ZonedDateTime): String {
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so 7 falls to else.
        return when (dateTime.dayOfWeek.value) {
            1 -> "星期一"
            2 -> "星期二"
            3 -> "星期三"
            4 -> "星期四"
            5 -> "星期五"
            6 -> "星期六"
            else -> "星期日"
        }
    }

    companion object {
        private val locale: Locale = Locale.SIMPLIFIED_CHINESE
        private val digitalDateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd", locale)
        private val normalDateFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd", locale)
        private val minuteFormatter = DateTimeFormatter.ofPattern("HH:mm", locale)
        private val secondFormatter = DateTimeFormatter.ofPattern("HH:mm:ss", locale)
        private val calendarFormatter = DateTimeFormatter.ofPattern("MM月dd", locale)
    }
}
