/*
 * Formats one local calendar instant into a pair of date and time strings with
 * DateFormatHelper.formatCalendar. The first call uses the DATE_TIME enum value. The second uses a
 * format looked up by its stored name.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.DateTimeDisplayFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DateFormatHelperTest {
    @Test
    fun aFixedInstantIsShownInTheDottedWeekdayFormAndInTheDigitalSecondsForm() {
        // Wednesday 1 May 2024, 08:05:09.
        val instant = Calendar.getInstance().apply { set(2024, Calendar.MAY, 1, 8, 5, 9) }

        // With false and DATE_TIME, the date carries dots and a weekday name, and the time stops
        // at minutes.
        assertEquals(
            DateFormatHelper.DateTimeValues("2024.05.01 星期三", "08:05"),
            DateFormatHelper.formatCalendar(instant, false, DateTimeDisplayFormat.DATE_TIME)
        )
        // This call passes true and the seconds format: the date has no separators and the time
        // includes seconds.
        assertEquals(
            DateFormatHelper.DateTimeValues("20240501", "08:05:09"),
            DateFormatHelper.formatCalendar(instant, true, DateFormatHelper.findFormatByStorageValue("date_time_seconds"))
        )
    }
}
