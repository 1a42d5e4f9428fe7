/*
 * Builds the date and time text shown in a video watermark from per-frame time values, and decides
 * how often that text must change. resolvePrecision and isManualTimeActive choose between a fixed
 * day and time that keeps ticking. buildWatermarkText and buildDateTimeParts pass
 * VideoDynamicTimeValue fields through DateFormatHelper.
 * WatermarkDateTimeResolver.hasResolvableDateTime separates manual text that can be parsed from
 * text that is used literally.
 */
package com.braviro.photo.watermark_camera.video

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.DateFormatHelper

object WatermarkTimeFormatter {
    /**
     * Matches only two-digit HH:mm:ss, so "9:05:00" and "09:05" do not count as an explicit
     * seconds time.
     */
    private val timePattern = Regex("^\\d{2}:\\d{2}:\\d{2}$")

    /**
     * Only SECOND uses secondTime. MINUTE and DAY both yield minuteTime.
     */
    fun formatTime(time: VideoDynamicTimeValue, precision: VideoTimePrecision): String =
        when (precision) {
            VideoTimePrecision.SECOND -> time.secondTime
            else -> time.minuteTime
        }

    /**
     * The minuteTime slot carries the precision-dependent value, so at SECOND precision both time
     * slots hold seconds text.
     */
    fun buildDateTimeParts(
        info: BaseWatermarkInfo,
        time: VideoDynamicTimeValue,
        precision: VideoTimePrecision,
    ): DateFormatHelper.DateTimeValues = DateFormatHelper.formatTimestamp(
        isDigitalDate = info.isDigital,
        format = info.dateTime?.dateTimeFormat,
        digitalDate = time.digitalDate,
        normalDate = time.normalDate,
        minuteTime = formatTime(time, precision),
        secondTime = time.secondTime,
    )

    fun buildWatermarkText(
        info: BaseWatermarkInfo?,
        time: VideoDynamicTimeValue,
        precision: VideoTimePrecision,
    ): VideoManualDateTimeOverride? {
        val rawDate = info?.dateTime?.editValue?.trim().orEmpty()
        // Manual text that cannot be resolved gives null. rawDate is used only after this check.
        if (!WatermarkDateTimeResolver.hasResolvableDateTime(info)) return null

        // Digital watermarks use digitalDate. Text that contains a weekday keeps the full
        // normalDate. Otherwise only the part of normalDate before its first space is kept.
        val datePart = when {
            info?.isDigital == true -> time.digitalDate
            rawDate.contains("星期") -> time.normalDate
            else -> time.normalDate.substringBefore(' ')
        }
        val timePart = when {
            // Digital watermarks always use secondTime, whatever the precision.
            info?.isDigital == true -> time.secondTime
            else -> formatTime(time, precision)
        }
        return DateFormatHelper.resolveDisplayValues(
            date = datePart,
            time = timePart,
            digitalDate = info?.isDigital == true,
            format = DateFormatHelper.findFormatByStorageValue(info?.dateTime?.dateTimeFormat),
        ).let { values -> VideoManualDateTimeOverride(values.date, values.time) }
    }

    fun isExplicitSecondTime(info: BaseWatermarkInfo?): Boolean =
        timePattern.matches(info?.dateTime?.editValue2?.trim().orEmpty())

    /**
     * True only when manual text exists but cannot be resolved, which means the text is shown
     * literally.
     */
    fun hasManualDateTime(info: BaseWatermarkInfo?): Boolean =
        info?.dateTime?.let { dateTime ->
            (dateTime.editValue.isNotBlank() || dateTime.editValue2.isNotBlank()) &&
                !WatermarkDateTimeResolver.hasResolvableDateTime(info)
        } == true

    fun resolvePrecision(
        info: BaseWatermarkInfo?,
        manualTimeMode: VideoManualTimeMode = VideoManualTimeMode.ADVANCE_FROM_BASE,
    ): VideoTimePrecision {
        val format = DateFormatHelper.findFormatByStorageValue(info?.dateTime?.dateTimeFormat)
        // The first matching branch wins. For example, a digital watermark with a time-picker
        // format and no manual text reaches the isDigital branch and gives SECOND. The last two
        // branches both give DAY.
        val manualOutputsFixedDay = isManualTimeActive(info, manualTimeMode) ||
            !format.usesTimePicker
        return when {
            // 手动时间生效或格式不含时间时按天精度
            manualOutputsFixedDay -> VideoTimePrecision.DAY
            format.showsSeconds -> VideoTimePrecision.SECOND
            info?.isDigital == true -> VideoTimePrecision.SECOND
            isExplicitSecondTime(info) -> VideoTimePrecision.SECOND
            info?.dateTime != null -> VideoTimePrecision.MINUTE
            info?.calendar != null -> VideoTimePrecision.DAY
            else -> VideoTimePrecision.DAY
        }
    }

    /**
     * In LITERAL mode any non-blank manual text is active. In ADVANCE_FROM_BASE mode, manual text
     * is active only when it cannot be resolved.
     */
    fun isManualTimeActive(
        info: BaseWatermarkInfo?,
        manualTimeMode: VideoManualTimeMode,
    ): Boolean {
        val dateTime = info?.dateTime ?: return false
        val hasManualTime = dateTime.editValue.isNotBlank() || dateTime.editValue2.isNotBlank()
        return hasManualTime &&
            (manualTimeMode == VideoManualTimeMode.LITERAL ||
                !WatermarkDateTimeResolver.hasResolvableDateTime(info))
    }
}
