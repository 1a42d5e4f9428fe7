/*
 * Turns the manually entered date and time text of a watermark into a LocalDateTime or epoch
 * millis. resolveDateTime picks a parsing rule from the stored display format and parses strictly,
 * and any failure gives null. resolveEpochMillis prefers an explicit instant override, then the
 * parsed text in the given zone, then the media's own time. hasResolvableDateTime tells
 * WatermarkTimeFormatter whether manual text can be turned into a real time.
 */
package com.braviro.photo.watermark_camera.video

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.DateTimeDisplayFormat
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.time.temporal.TemporalAdjusters
import java.util.Locale

/**
 * 视频水印的日期时间统一解析器。
 *
 * 把水印配置中的手动日期/时间转换为实际时间。
 */
internal object WatermarkDateTimeResolver {
    private val locale: Locale = Locale.SIMPLIFIED_CHINESE

    // 按给定格式严格解析日期
    private fun parseDate(pattern: String, text: String): LocalDate = LocalDate.parse(
        text,
        DateTimeFormatter.ofPattern(pattern, locale)
            .withResolverStyle(ResolverStyle.STRICT),
    )

    // 含两个冒号时按 HH:mm:ss 解析，否则按 HH:mm 解析
    private fun parseTime(text: String): LocalTime = LocalTime.parse(
        text,
        DateTimeFormatter.ofPattern(if (text.count { it == ':' } == 2) "HH:mm:ss" else "HH:mm", locale)
            .withResolverStyle(ResolverStyle.STRICT),
    )

    /**
     * An override counts only when it also carries an instant. Otherwise the text must parse.
     */
    fun hasResolvableDateTime(info: BaseWatermarkInfo?): Boolean {
        if (info?.dateTime?.hasDateTimeOverride() == true &&
            info.dateTime?.dateTimeInstantMillis != null
        ) return true
        return resolveDateTime(info) != null
    }

    /**
     * 解析水印中的字面日期和时间。
     *
     * 日期和时间均为空或内容无法按当前格式解析时返回 null。
     * [fallbackTime] 用于补齐仅含时间或星期几的格式所缺少的日期。
     */
    fun resolveDateTime(
        info: BaseWatermarkInfo?,
        fallbackTime: LocalDateTime = LocalDateTime.of(1970, 1, 1, 0, 0),
    ): LocalDateTime? {
        val dateTime = info?.dateTime ?: return null
        val date = dateTime.editValue.trim()
        val time = dateTime.editValue2.trim()
        // Returns null only when both fields are blank. If just one is filled, the format decides
        // whether that is valid.
        if (date.isEmpty() && time.isEmpty()) return null

        val format = DateFormatHelper.findFormatByStorageValue(dateTime.dateTimeFormat)
        // The pattern uses uuuu because STRICT resolution with a yyyy pattern would also require
        // an era field, and every parse would fail.
        val canonicalPattern = if (info.isDigital) {
            "uuuuMMdd"
        } else {
            "uuuu.M.d"
        }

        // runCatching is inline, so each return null inside the when exits resolveDateTime
        // directly. Parse exceptions become null through getOrNull.
        return runCatching {
            when (format) {
                DateTimeDisplayFormat.TIME_ONLY -> {
                    // TIME_ONLY 仅保存时间，日期字段应为空
                    if (date.isNotEmpty()) return null
                    // The date comes only from fallbackTime. With the default fallback, that date
                    // is 1970-01-01.
                    LocalDateTime.of(fallbackTime.toLocalDate(), parseTime(time))
                }

                DateTimeDisplayFormat.WEEKDAY_TIME -> {
                    // 取末尾的星期字符，“天”与“日”同义
                    val match = Regex(
                        "星期[一二三四五六日天]",
                    ).matches(date)
                    if (!match) return null
                    // For example, "星期三" ends in '三', which is index 2, so targetDay is 3, which
                    // is DayOfWeek.WEDNESDAY. '天' is mapped to '日', which is index 6, giving 7,
                    // which is SUNDAY.
                    val day = date.last().let { if (it == '天') '日' else it }
                    val targetDay = "一二三四五六日".indexOf(day, ignoreCase = false) + 1
                    // previousOrSame never moves forward. If the fallback falls on a Wednesday and
                    // the text names Friday, the Friday five days earlier is used. If the text
                    // names Wednesday, the fallback day itself is used.
                    val targetDate = fallbackTime.toLocalDate()
                        .with(TemporalAdjusters.previousOrSame(DayOfWeek.of(targetDay)))
                    LocalDateTime.of(targetDate, parseTime(time))
                }

                DateTimeDisplayFormat.PERIOD_TIME_DATE_WEEKDAY -> {
                    // 该格式把日期时间和星期几拼在同一段文本中，需要用完整格式正则一次性提取
                    val parts = Regex(
                        "(?:凌晨|上午|中午|下午|晚上) (\\d{2}:\\d{2}(?::\\d{2})?) (\\d{8}|\\d{4}\\.\\d{1,2}\\.\\d{1,2}) 星期[一二三四五六日天]",
                    ).matchEntire(date) ?: return null
                    // In this format the time is embedded in the date text, so a separate time
                    // field must be empty.
                    if (time.isNotEmpty()) return null
                    // Group 2 is the date, in eight digits or dotted form, and group 1 is the
                    // time. The period word is only matched and does not adjust the hour.
                    LocalDateTime.of(
                        parseDate(canonicalPattern, parts.groupValues[2]),
                        parseTime(parts.groupValues[1]),
                    )
                }

                else -> {
                    // A trailing weekday, with any spaces before it, is removed. Only the date
                    // text before it is parsed.
                    val datePart = date
                        .replace(Regex("\\s*星期[一二三四五六日天]$"), "")
                        .let { parseDate(canonicalPattern, it) }
                    // Formats with a time picker require a parsable time. Other formats must leave
                    // the time empty and resolve to midnight.
                    val timePart = when {
                        format.usesTimePicker -> parseTime(time)
                        time.isNotEmpty() -> return null
                        else -> LocalTime.MIDNIGHT
                    }
                    LocalDateTime.of(datePart, timePart)
                }
            }
        }.getOrNull()
    }

    /**
     * 解析水印时间并转换为 epoch millis。存在时间覆盖时直接使用覆盖值；
     * 若配置缺失或无效，则直接返回原始媒体时间。
     */
    fun resolveEpochMillis(
        info: BaseWatermarkInfo?,
        fallbackEpochMillis: Long,
        zoneId: ZoneId,
    ): Long {
        // An override instant is returned as-is, without any zone conversion.
        info?.dateTime?.takeIf { it.hasDateTimeOverride() }?.dateTimeInstantMillis?.let { return it }

        // The media time is converted into local time in zoneId, so time-only and weekday formats
        // borrow the media's local date.
        val fallbackTime = Instant.ofEpochMilli(fallbackEpochMillis).atZone(zoneId).toLocalDateTime()
        return resolveDateTime(info, fallbackTime)
            ?.atZone(zoneId)
            ?.toInstant()
            ?.toEpochMilli()
            ?: fallbackEpochMillis
    }
}
