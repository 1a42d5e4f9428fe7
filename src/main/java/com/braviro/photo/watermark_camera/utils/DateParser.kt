/*
 * Turns batch-edit text for date, time, month-day and coordinate into a time and coordinate
 * override. mergeOverrides compares the field text before and after an edit and re-resolves only
 * the part whose text changed, keeping the current override otherwise. resolveTimeMillis prefers a
 * full date over a month-day and fills any missing year or clock values from a base time.
 * toEpochMillis turns impossible values into null, and createReplay keeps only the values flagged
 * as applied.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.Calendar

/** 平台无关的批量修改输入解析与时间恢复规则。 */
internal object DateParser {
    /**
     * Matched with find, so the date may sit inside longer text, and the two separators may
     * differ, such as a dot followed by 月.
     */
    private val DATE_SEPARATED_REGEX = Regex("(\\d{4})[.\\-/年](\\d{1,2})[.\\-/月](\\d{1,2})日?")
    private val DATE_COMPACT_REGEX = Regex("^(\\d{4})(\\d{2})(\\d{2})$")
    private val TIME_REGEX = Regex("^(\\d{1,2}):(\\d{2})(?::(\\d{2}))?$")
    private val MONTH_DAY_REGEX = Regex("^(\\d{1,2})月(\\d{1,2})日?$")

    data class EditableFields(
        val dateValue: String?,
        val timeValue: String?,
        val calendarValue: String?,
        val coordinateValue: String?
    )

    data class Overrides(
        val timeMillis: Long?,
        val coordinate: BatchCoordinateOverride?
    )

    data class Replay(
        val timeMillis: Long?,
        val coordinate: BatchCoordinateOverride?
    )

    data class DateParts(
        val year: Int,
        val month: Int,
        val day: Int
    )

    data class Clock(
        val hour: Int,
        val minute: Int,
        val second: Int
    )

    fun mergeOverrides(
        current: Overrides,
        before: EditableFields,
        after: EditableFields,
        fallbackMillis: Long
    ): Overrides {
        // Any change to the date, time or calendar text triggers re-resolution, and a failed parse
        // sets the time override to null instead of keeping the old one.
        val timeChanged = before.dateValue != after.dateValue
                || before.timeValue != after.timeValue
                || before.calendarValue != after.calendarValue
        val coordinateChanged = before.coordinateValue != after.coordinateValue

        return Overrides(
            timeMillis = if (timeChanged) {
                // The existing override is the base for the parts the new text leaves out.
                resolveTimeMillis(after, current.timeMillis ?: fallbackMillis)
            } else {
                current.timeMillis
            },
            coordinate = if (coordinateChanged) {
                // Coordinate text that is cleared or can't be parsed drops the coordinate override
                // to null.
                CoordinateGenerator.parse(after.coordinateValue)
                    ?.let { BatchCoordinateOverride(it.latitude, it.longitude) }
            } else {
                current.coordinate
            }
        )
    }

    fun resolveTimeMillis(fields: EditableFields, fallbackMillis: Long): Long? {
        val dateValue = fields.dateValue
        if (dateValue != null) {
            // A date that fails to parse returns null without trying calendarValue.
            val date = parseDateParts(dateValue) ?: return null
            val calendar = Calendar.getInstance().apply { timeInMillis = fallbackMillis }
            // Blank time keeps the base clock, while non-blank time that fails to parse returns
            // null from the whole function.
            val clock = fields.timeValue
                ?.takeIf { it.isNotBlank() }
                ?.let { parseClock(it) ?: return null }
                ?: Clock(
                    hour = calendar.get(Calendar.HOUR_OF_DAY),
                    minute = calendar.get(Calendar.MINUTE),
                    second = calendar.get(Calendar.SECOND)
                )
            return toEpochMillis(
                year = date.year,
                month = date.month,
                day = date.day,
                hour = clock.hour,
                minute = clock.minute,
                second = clock.second
            )
        }

        // Reached only when dateValue is null, and the year and clock come from fallbackMillis.
        val match = MONTH_DAY_REGEX.find(fields.calendarValue?.trim() ?: return null) ?: return null
        val calendar = Calendar.getInstance().apply { timeInMillis = fallbackMillis }
        return toEpochMillis(
            year = calendar.get(Calendar.YEAR),
            month = match.groupValues[1].toInt(),
            day = match.groupValues[2].toInt(),
            hour = calendar.get(Calendar.HOUR_OF_DAY),
            minute = calendar.get(Calendar.MINUTE),
            second = calendar.get(Calendar.SECOND)
        )
    }

    fun createReplay(
        timeMillis: Long?,
        coordinate: BatchCoordinateOverride?,
        timeApplied: Boolean,
        coordinateApplied: Boolean
    ): Replay = Replay(
        timeMillis = timeMillis.takeIf { timeApplied },
        coordinate = coordinate.takeIf { coordinateApplied }
    )

    fun parseDateParts(value: String): DateParts? {
        val dateInput = value.trim()
        // The compact form is tried first and has no range check, so 12345678 gives year 1234,
        // month 56 and day 78, which toEpochMillis later rejects.
        val compactDate = DATE_COMPACT_REGEX.matchEntire(dateInput)
        if (compactDate != null) {
            return DateParts(
                year = compactDate.groupValues[1].toInt(),
                month = compactDate.groupValues[2].toInt(),
                day = compactDate.groupValues[3].toInt()
            )
        }

        val separatedDate = DATE_SEPARATED_REGEX.find(dateInput) ?: return null
        return DateParts(
            year = separatedDate.groupValues[1].toInt(),
            month = separatedDate.groupValues[2].toInt(),
            day = separatedDate.groupValues[3].toInt()
        )
    }

    fun parseClock(value: String): Clock? {
        val match = TIME_REGEX.matchEntire(value.trim()) ?: return null
        // Seconds default to 0, so 8:05 becomes 8, 5, 0, and the hour range is left to
        // toEpochMillis.
        return Clock(
            hour = match.groupValues[1].toInt(),
            minute = match.groupValues[2].toInt(),
            second = match.groupValues[3].takeIf { it.isNotEmpty() }?.toInt() ?: 0
        )
    }

    fun toEpochMillis(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minute: Int,
        second: Int
    ): Long? = runCatching {
        Calendar.getInstance().apply {
            // In non-lenient mode, fields such as month 13 throw when timeInMillis is read, and
            // runCatching turns that into null.
            isLenient = false
            // Clearing zeroes the milliseconds, so results land on whole seconds, and the month is
            // shifted because Calendar months start at 0.
            clear()
            set(year, month - 1, day, hour, minute, second)
        }.timeInMillis
    }.getOrNull()
}
