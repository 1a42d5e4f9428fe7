/*
 * Formats durations and the current local date as text, and splits a trailing time such as "12:30"
 * or "12:30:45" off a label. Dates come from Calendar.getInstance at call time, so they follow the
 * device clock and default time zone. splitTimeSuffixAuto tries a plain two-part space split
 * first, then falls back to splitTimeSuffix.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.Calendar

object TimeText {
    fun formatDuration(durationMs: Long): String {
        // Integer division drops partial seconds and minutes are not capped at 59: 125999 ms gives
        // "02:05", and 3600000 ms gives "60:00".
        val totalSeconds = durationMs / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    fun formatMonthDay(): String {
        val cal = Calendar.getInstance()
        // Calendar months start at 0, hence the +1.
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val mm = if (month < 10) "0$month" else "$month"
        val dd = if (day < 10) "0$day" else "$day"
        return "${mm}月$dd"
    }

    fun formatDateCompact(): String {
        val cal = Calendar.getInstance()
        val y = cal.get(Calendar.YEAR)

        val m = cal.get(Calendar.MONTH) + 1
        val d = cal.get(Calendar.DAY_OF_MONTH)
        return String.format("%d%02d%02d", y, m, d)
    }

    fun formatDateWithWeekday(): String {
        val cal = Calendar.getInstance()
        val y = cal.get(Calendar.YEAR)
        val m = cal.get(Calendar.MONTH) + 1
        val d = cal.get(Calendar.DAY_OF_MONTH)
        val weekday = cal.get(Calendar.DAY_OF_WEEK)
        // Maps DAY_OF_WEEK to its Chinese weekday name; an unknown value gives empty text.
        val weekdayStr = when (weekday) {
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            Calendar.SATURDAY -> "星期六"
            Calendar.SUNDAY -> "星期日"
            else -> ""
        }
        return String.format("%d.%02d.%02d %s", y, m, d, weekdayStr)
    }

    /**
     * Only lengths 5 and 8 pass, and only the colon positions are checked, so "ab:cd" counts as a
     * time.
     */
    private fun isTimeSuffix(candidate: String, len: Int): Boolean {
        return when (len) {
            5 -> candidate.length == 5 && candidate[2] == ':'
            8 -> candidate.length == 8 && candidate[2] == ':' && candidate[5] == ':'
            else -> false
        }
    }

    fun splitTimeSuffix(
        input: String,
        suffixLen: Int = 5,
    ): Pair<String, String> {
        // Length 8 is always tried first, so with the default 5 a seconds time still wins: "Shift
        // 08:30:15" gives ("Shift", "08:30:15").
        val candidates = if (suffixLen == 8) {
            listOf(8, 5)
        } else {
            listOf(8, suffixLen)
        }

        for (len in candidates) {
            val pos = input.length - len
            // Needs at least one character before the suffix, so a bare "12:30" returns ("12:30",
            // "").
            if (pos < 1) continue

            val suffix = input.substring(pos)
            if (isTimeSuffix(suffix, len)) {
                return (input.substring(0, pos).trim() to suffix)
            }
        }

        return input to ""
    }

    fun splitTimeSuffixAuto(input: String): Pair<String, String> {
        // Exactly two space-separated parts are returned as they are, with no time check, e.g.
        // "Gate 12:30" gives ("Gate", "12:30"); a double space makes three parts and falls through
        // to the suffix search.
        if (input.trim().contains(" ")) {
            val parts = input.trim().split(" ")
            if (parts.size == 2) return parts[0] to parts[1]
        }
        return splitTimeSuffix(input, 8)
    }
}
