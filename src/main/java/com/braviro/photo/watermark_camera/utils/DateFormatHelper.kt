/*
 * Parses loose date and time text into a Calendar, reformats it into date and time strings for a
 * DateTimeDisplayFormat, and works out text substitutions so previously shown values can be
 * swapped for new ones. resolveDisplayValues and parseAndFormat both send text through
 * parseDateTime, which copies a fallback Calendar and overwrites only the fields the regexes find,
 * then pass the result to formatCalendar. Text with nothing recognisable is kept as raw strings
 * instead. diffReplacements turns an old and a new DateTimeValues into old-to-new pairs, and
 * findTextEdits applies them to a text left to right, longest match first. The object holds only
 * compiled regexes, with no mutable state.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.DateTimeDisplayFormat
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import java.util.Calendar
import java.util.Locale

/** Also reached as DateTimeUtils. */
typealias DateTimeUtils = DateFormatHelper

object DateFormatHelper {

    // region 正则
    private val DATE_REGEX = Regex("(\\d{4}[.\\-/年]\\d{1,2}[.\\-/月]\\d{1,2}(?:日)?)")
    /**
     * Captures year, month and day as groups 1 to 3; each separator independently accepts . - / or
     * 年/月, so "2024年3月5日" and "2024-3/5" both give 2024, 3, 5.
     */
    private val DATE_PARTS_REGEX = Regex(
        "(\\d{4})[.\\-/年](\\d{1,2})[.\\-/月](\\d{1,2})(?:日)?"
    )
    /**
     * Matches exactly eight digits with no digit on either side, so "20240305" matches but a
     * nine-digit run does not.
     */
    private val COMPACT_DATE_REGEX = Regex("(?<!\\d)(\\d{8})(?!\\d)")
    /**
     * Hour, minutes and optional seconds; the lookarounds stop matches inside longer digit runs,
     * e.g. "8:05:30" gives 8, 05, 30 while "123:45" gives nothing.
     */
    private val TIME_REGEX = Regex("(?<!\\d)(\\d{1,2}):(\\d{2})(?::(\\d{2}))?(?!\\d)")
    // endregion

    // region 数据结构

    data class DynamicReplacement(
        val previous: String,
        val current: String
    )

    /**
     * Replace the range [start, endExclusive) of the scanned text with current; the edits from
     * findTextEdits are ascending and never overlap.
     */
    data class DynamicTextEdit(
        val start: Int,
        val endExclusive: Int,
        val current: String
    )

    /**
     * hasDate and hasTime say whether those fields came from the text; otherwise they still hold
     * the fallback Calendar's values.
     */
    data class ParsedCalendar(
        val calendar: Calendar,
        val hasDate: Boolean,
        val hasTime: Boolean
    )

    data class DateTimeValues(
        val date: String,
        val time: String
    ) {
        /**
         * 非空的日期与时间以空格拼接后的文本。
         */
        val joined: String
            get() = listOf(date, time).filter { it.isNotBlank() }.joinToString(" ")

        // Leaves out joined, which is derived from the two fields.
        override fun toString(): String = "Values(date=$date, time=$time)"
    }

    // endregion

    /**
     * 根据日期、时间输入和展示格式生成展示值；无法识别时按格式保留原文。
     */
    fun resolveDisplayValues(
        date: String,
        time: String,
        digitalDate: Boolean,
        format: DateTimeDisplayFormat,
        fallbackCalendar: Calendar = Calendar.getInstance()
    ): DateTimeValues {
        val trimmedDate = date.trim()
        val trimmedTime = time.trim()
        // DATE_TIME with both parts present returns the trimmed input without parsing, so any
        // non-date wording survives unchanged.
        if (format == DateTimeDisplayFormat.DATE_TIME && trimmedDate.isNotBlank() && trimmedTime.isNotBlank()) {
            return DateTimeValues(trimmedDate, trimmedTime)
        }
        // Joining only non-blank parts avoids a leading or trailing space when one side is empty.
        val raw = listOf(trimmedDate, trimmedTime)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        val parsed = parseDateTime(raw, fallbackCalendar)
        // Blank raw skips this branch and reaches formatCalendar with an untouched copy of the
        // fallback, so empty input yields the fallback's date and time.
        if (!parsed.hasDate && !parsed.hasTime && raw.isNotBlank()) {
            return when (format) {
                DateTimeDisplayFormat.DATE_WEEKDAY -> DateTimeValues(trimmedDate, "")
                // extractDate returns its trimmed input when no date pattern is found, so this is
                // normally trimmedDate.
                DateTimeDisplayFormat.DATE_ONLY -> DateTimeValues(extractDate(trimmedDate, digitalDate), "")
                DateTimeDisplayFormat.TIME_ONLY -> DateTimeValues(
                    "",
                    if (trimmedTime.isNotBlank()) trimmedTime else trimmedDate
                )

                // This format renders everything in the date slot, so the whole raw text goes
                // there.
                DateTimeDisplayFormat.PERIOD_TIME_DATE_WEEKDAY -> DateTimeValues(raw, "")
                else -> DateTimeValues(trimmedDate, trimmedTime)
            }
        }
        // Any part the text lacked is taken from fallbackCalendar, e.g. date "2024.3.5" with a
        // blank time and a fallback at 14:20 gives time "14:20".
        return formatCalendar(parsed.calendar, digitalDate, format)
    }

    /**
     * 获取可选的日期时间格式。
     */
    fun getSupportedFormats(): List<DateTimeDisplayFormat> {
        return listOf(
            DateTimeDisplayFormat.DATE_TIME_COMPACT,
            DateTimeDisplayFormat.DATE_TIME_SECONDS,
            DateTimeDisplayFormat.DATE_WEEKDAY,
            DateTimeDisplayFormat.WEEKDAY_TIME,
            DateTimeDisplayFormat.DATE_ONLY,
            DateTimeDisplayFormat.DATE_TIME,
            DateTimeDisplayFormat.TIME_ONLY,
            DateTimeDisplayFormat.PERIOD_TIME_DATE_WEEKDAY
        )
    }

    /**
     * 将日期和时间输入解析为 Calendar 对象。
     */
    fun parseCalendar(
        date: String,
        time: String,
        fallbackCalendar: Calendar = Calendar.getInstance()
    ): Calendar {
        val raw = listOf(date.trim(), time.trim())
            .filter { it.isNotBlank() }
            .joinToString(" ")
        // If nothing is recognised this equals a copy of fallbackCalendar.
        return parseDateTime(raw, fallbackCalendar).calendar
    }

    /**
     * 按小时段返回中文时间描述。
     */
    fun getDayPeriod(calendar: Calendar): String {
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Hours 12 and 13 count as 中午; 18 to 23 fall to the else branch.
        return when (hour) {
            in 0..5 -> "凌晨"
            in 6..11 -> "上午"
            in 12..13 -> "中午"
            in 14..17 -> "下午"
            else -> "晚上"
        }
    }

    /**
     * 根据水印项状态返回当前真正展示的日期和时间。
     */
    fun getDisplayValues(info: WatermarkItemInfo?): DateTimeValues {
        if (info == null) return DateTimeValues("", "")
        if (info.hasDateTimeOverride()) {
            // When an override is present the edited values replace value and value2 completely.
            return DateTimeValues(info.editValue.trim(), info.editValue2.trim())
        }
        return DateTimeValues(info.value.trim(), info.value2.trim())
    }

    /**
     * 比较两组日期时间值，计算旧值到新值的替换规则。
     */
    fun diffReplacements(
        previous: DateTimeValues,
        current: DateTimeValues
    ): List<DynamicReplacement> {
        // Insertion order plus putIfAbsent means the first mapping registered for an old string
        // wins: joined text, then date, then time, then their pieces.
        val replacements = linkedMapOf<String, String>()

        fun putIfChanged(oldValue: String, newValue: String) {
            // Blank old values are skipped because they would match anywhere; unchanged ones would
            // only produce no-op edits.
            if (oldValue.isBlank() || oldValue == newValue) return
            replacements.putIfAbsent(oldValue, newValue)
        }

        putIfChanged(previous.joined, current.joined)
        putIfChanged(previous.date, current.date)
        putIfChanged(previous.time, current.time)

        val previousDateParts = previous.date.split(Regex("\\s+")).filter { it.isNotBlank() }
        val currentDateParts = current.date.split(Regex("\\s+")).filter { it.isNotBlank() }
        // Pieces are paired only when token counts agree, e.g. "2024.03.05 星期二" to "2024.03.06
        // 星期三" adds "星期二" to "星期三".
        if (previousDateParts.size == currentDateParts.size) {
            previousDateParts.zip(currentDateParts).forEach { (oldValue, newValue) ->
                putIfChanged(oldValue, newValue)
            }
        }

        // limit = 2 yields at most two pieces; an empty time gives one blank piece, which
        // putIfChanged ignores.
        val previousTimeParts = previous.time.split(Regex("\\s+"), limit = 2)
        val currentTimeParts = current.time.split(Regex("\\s+"), limit = 2)
        if (previousTimeParts.size == currentTimeParts.size) {
            previousTimeParts.zip(currentTimeParts).forEach { (oldValue, newValue) ->
                putIfChanged(oldValue, newValue)
            }
        }

        // Longest old value first, so the full joined text outranks its own date or time piece.
        return replacements.map { (oldValue, newValue) ->
            DynamicReplacement(previous = oldValue, current = newValue)
        }.sortedByDescending { it.previous.length }
    }

    /**
     * 查找文本中命中旧值的位置，生成替换为新值的编辑列表。
     */
    fun findTextEdits(
        text: String,
        replacements: List<DynamicReplacement>
    ): List<DynamicTextEdit> {
        // Empty old values are dropped: one would match at every index with length zero and the
        // scan index would never advance.
        val sorted = replacements
            .filter { it.previous.isNotEmpty() }
            .sortedByDescending { it.previous.length }
        val edits = mutableListOf<DynamicTextEdit>()
        var index = 0
        while (index < text.length) {
            // At each position the longest old value that starts there wins, e.g. with "2024.03.05
            // 10:00" and "10:00" both present, text "2024.03.05 10:00" becomes one edit covering
            // [0, 16).
            val match = sorted.firstOrNull { replacement ->
                text.startsWith(replacement.previous, startIndex = index)
            }
            if (match == null) {
                index++
                continue
            }
            edits.add(
                DynamicTextEdit(
                    start = index,
                    endExclusive = index + match.previous.length,
                    current = match.current
                )
            )
            // Jumping past the match keeps edits from overlapping and stops replaced text from
            // being matched again.
            index += match.previous.length
        }
        return edits
    }

    /**
     * 从原始输入中提取可展示的日期部分。
     */
    fun extractDate(input: String, digitalDate: Boolean): String {
        if (input.isBlank()) return ""
        if (digitalDate) {
            // Digital mode keeps the first eight-digit run, e.g. "20240305 10:00" gives
            // "20240305"; without one the trimmed input is returned.
            return COMPACT_DATE_REGEX.find(input)?.groups?.get(1)?.value ?: input.trim()
        }
        // "2024年3月5日" becomes "2024.3.5"; dash and slash forms are returned as matched, and digits
        // are not zero-padded.
        return DATE_REGEX.find(input)
            ?.groups
            ?.get(1)
            ?.value
            ?.replace("年", ".")
            ?.replace("月", ".")
            ?.removeSuffix("日")
            ?: input.trim()
    }

    /**
     * 将 Calendar 按指定展示格式格式化，并按数字日期开关调整输出。
     */
    fun formatCalendar(
        calendar: Calendar,
        digitalDate: Boolean,
        format: DateTimeDisplayFormat
    ): DateTimeValues {
        // Digital mode gives "20240305"; otherwise "2024.03.05".
        val datePart = if (digitalDate) {
            String.format(
                Locale.getDefault(),
                "%04d%02d%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        } else {
            String.format(
                Locale.getDefault(),
                "%04d.%02d.%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }
        // Date followed by the Chinese weekday name, e.g. "2024.03.05 星期二".
        val chineseDatePart = "$datePart ${getWeekdayName(calendar)}"
        val timePart = String.format(
            Locale.getDefault(),
            "%02d:%02d",
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE)
        )
        val secondsTimePart = String.format(
            Locale.getDefault(),
            "%02d:%02d:%02d",
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND)
        )
        // Digital mode adds seconds wherever the compact time is used.
        val compactTimePart = if (digitalDate) secondsTimePart else timePart
        return when (format) {
            DateTimeDisplayFormat.DATE_TIME -> DateTimeValues(
                if (digitalDate) datePart else chineseDatePart,
                compactTimePart
            )

            DateTimeDisplayFormat.DATE_TIME_COMPACT -> DateTimeValues(datePart, timePart)
            DateTimeDisplayFormat.DATE_TIME_SECONDS -> DateTimeValues(datePart, secondsTimePart)
            DateTimeDisplayFormat.DATE_WEEKDAY -> DateTimeValues(chineseDatePart, "")
            DateTimeDisplayFormat.WEEKDAY_TIME -> DateTimeValues(getWeekdayName(calendar), timePart)
            DateTimeDisplayFormat.DATE_ONLY -> DateTimeValues(datePart, "")
            DateTimeDisplayFormat.TIME_ONLY -> DateTimeValues("", compactTimePart)
            DateTimeDisplayFormat.PERIOD_TIME_DATE_WEEKDAY -> {
                // Non-digital mode uses an unpadded date here, e.g. 14:30 on 2024-03-05 gives "下午
                // 14:30 2024.3.5 星期二", all in the date slot.
                val datePart = if (digitalDate) {
                    datePart
                } else {
                    "${calendar.get(Calendar.YEAR)}.${calendar.get(Calendar.MONTH) + 1}.${
                        calendar.get(Calendar.DAY_OF_MONTH)
                    }"
                }
                DateTimeValues("${getDayPeriod(calendar)} $timePart $datePart ${getWeekdayName(calendar)}", "")
            }
        }
    }

    /**
     * 按指定格式和数字日期开关格式化当前时间。
     */
    fun formatNow(digitalDate: Boolean, format: String?): DateTimeValues {
        // A null or unknown storage value falls back to DATE_TIME.
        return formatCalendar(Calendar.getInstance(), digitalDate, findFormatByStorageValue(format))
    }

    /**
     * 按数字日期开关和格式从候选日期、时间文本中选取并生成展示值。
     */
    fun formatTimestamp(
        isDigitalDate: Boolean,
        format: String?,
        digitalDate: String,
        normalDate: String,
        minuteTime: String,
        secondTime: String
    ): DateTimeValues {
        return resolveDisplayValues(
            date = if (isDigitalDate) digitalDate else normalDate,
            time = if (findFormatByStorageValue(format).showsSeconds || isDigitalDate) secondTime else minuteTime,
            digitalDate = isDigitalDate,
            format = findFormatByStorageValue(format)
        )
    }

    /**
     * 从文本中识别日期和时间，写入 fallback 的副本；未识别的部分保留 fallback 的值。
     */
    private fun parseDateTime(raw: String, fallback: Calendar): ParsedCalendar {
        // Works on a clone so the caller's Calendar is never changed.
        val result = fallback.clone() as Calendar
        var hasDate = false
        val dateMatch = DATE_PARTS_REGEX.find(raw)
        val compactDateMatch = COMPACT_DATE_REGEX.find(raw)
        // A separated date wins over a compact one when the text contains both.
        when {
            dateMatch != null -> {
                hasDate = true
                val values = dateMatch.groupValues
                result.set(Calendar.YEAR, values[1].toInt())
                // Months are clamped to 1..12 and shifted to Calendar's zero-based months; days
                // are clamped only to 1..31, so with a lenient Calendar such as
                // Calendar.getInstance() returns, "2024.2.31" rolls over into March.
                result.set(Calendar.MONTH, values[2].toInt().coerceIn(1, 12) - 1)
                result.set(Calendar.DAY_OF_MONTH, values[3].toInt().coerceIn(1, 31))
            }

            compactDateMatch != null -> {
                hasDate = true
                val digits = compactDateMatch.groupValues[1]
                result.set(Calendar.YEAR, digits.substring(0, 4).toInt())
                result.set(
                    Calendar.MONTH,
                    digits.substring(4, 6).toInt().coerceIn(1, 12) - 1
                )
                result.set(
                    Calendar.DAY_OF_MONTH,
                    digits.substring(6, 8).toInt().coerceIn(1, 31)
                )
            }
        }
        // Time is searched independently of the date; out-of-range values are clamped, so "25:70"
        // becomes 23:59, and missing seconds become 0.
        val timeMatch = TIME_REGEX.find(raw)
        var hasTime = false
        if (timeMatch != null) {
            hasTime = true
            result.set(Calendar.HOUR_OF_DAY, timeMatch.groupValues[1].toInt().coerceIn(0, 23))
            result.set(Calendar.MINUTE, timeMatch.groupValues[2].toInt().coerceIn(0, 59))
            result.set(
                Calendar.SECOND,
                (timeMatch.groups[3]?.value?.toIntOrNull() ?: 0).coerceIn(0, 59)
            )
        }
        return ParsedCalendar(result, hasDate, hasTime)
    }

    /**
     * 解析日期时间文本并按指定格式重新格式化。
     */
    fun parseAndFormat(
        input: String,
        digitalDate: Boolean,
        format: DateTimeDisplayFormat
    ): DateTimeValues {
        // Full-width colons are normalised so "10：30" matches TIME_REGEX.
        val raw = input.trim().replace('：', ':')
        if (raw.isEmpty()) return DateTimeValues("", "")
        val timeMatch = TIME_REGEX.find(raw)
        if (format == DateTimeDisplayFormat.TIME_ONLY && timeMatch != null) {
            // Returns the matched text verbatim, so "8:05" keeps its unpadded hour; without a
            // match this falls through to parsing.
            return DateTimeValues("", timeMatch.value)
        }
        if (format == DateTimeDisplayFormat.DATE_ONLY) {
            // DATE_ONLY never parses, so no fallback date is ever filled in.
            return DateTimeValues(extractDate(raw, digitalDate), "")
        }
        if (format == DateTimeDisplayFormat.DATE_TIME) {
            if (timeMatch != null) {
                // Whatever remains after removing the time becomes the date, e.g. "明天 10:30" gives
                // ("明天", "10:30"); with nothing left, parsing fills the date from the current day.
                val datePart = raw.removeRange(timeMatch.range).trim()
                if (datePart.isNotBlank()) {
                    return DateTimeValues(datePart, timeMatch.value)
                }
            }
        }
        // Parts missing from the text are filled from the current time.
        val parsed = parseDateTime(raw, Calendar.getInstance())
        if (!parsed.hasDate && !parsed.hasTime) {
            return fallbackFormat(raw, digitalDate, format)
        }
        return formatCalendar(parsed.calendar, digitalDate, format)
    }

    /**
     * Used only when neither a date nor a time was recognised; TIME_ONLY puts the raw text in the
     * time slot, and every other format puts it, or its extracted date, in the date slot.
     */
    private fun fallbackFormat(
        raw: String,
        digitalDate: Boolean,
        format: DateTimeDisplayFormat
    ): DateTimeValues {
        return when (format) {
            DateTimeDisplayFormat.DATE_ONLY -> DateTimeValues(
                extractDate(raw, digitalDate),
                ""
            )

            DateTimeDisplayFormat.DATE_WEEKDAY,
            DateTimeDisplayFormat.PERIOD_TIME_DATE_WEEKDAY -> DateTimeValues(raw, "")

            DateTimeDisplayFormat.TIME_ONLY -> DateTimeValues("", raw)
            else -> DateTimeValues(raw, "")
        }
    }

    /**
     * 文本中是否包含任一新旧长度不同的替换旧值。
     */
    fun containsAnyReplacement(
        sequence: CharSequence?,
        replacements: List<DynamicReplacement>
    ): Boolean {
        val text = sequence?.toString().orEmpty()
        // Null text counts as empty; replacements that keep the same length, such as "10:00" to
        // "10:05", are ignored.
        return replacements.any { replacement ->
            replacement.previous.length != replacement.current.length && text.contains(replacement.previous)
        }
    }

    fun findFormatByStorageValue(format: String?): DateTimeDisplayFormat {
        // Requires an exact, case-sensitive match on storageValue; null or unmatched values give
        // DATE_TIME.
        return DateTimeDisplayFormat.entries.firstOrNull { it.storageValue == format }
            ?: DateTimeDisplayFormat.DATE_TIME
    }

    private fun getWeekdayName(calendar: Calendar): String {
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            Calendar.SATURDAY -> "星期六"
            Calendar.SUNDAY -> "星期日"
            else -> ""
        }
    }
}
