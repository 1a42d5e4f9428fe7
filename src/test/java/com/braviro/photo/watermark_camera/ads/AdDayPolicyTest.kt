/*
 * Calls AdDayPolicy.shouldShowAd with every other gate set to allow ads, so only the closed day,
 * the grace period and the current time decide the answer. One test closes ads late in the evening
 * and steps forward by msUntilNextDay. The other walks across the default grace period and its
 * override of zero days.
 */
package com.braviro.photo.watermark_camera.ads

import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdDayPolicyTest {
    private val zone = ZoneId.of("Asia/Shanghai")
    private val firstStart = ZonedDateTime.of(2026, 1, 1, 9, 0, 0, 0, zone).toInstant().toEpochMilli()

    /**
     * noAdDays defaults to -1, which the policy treats as the seven-day grace, as the second test
     * shows.
     */
    private fun show(closedDay: String?, now: Long, noAdDays: Int = -1) = AdDayPolicy.shouldShowAd(
        showAdConfig = true,
        privacyPolicyAccepted = true,
        adFreeActive = false,
        paymentPending = false,
        firstStartTime = firstStart,
        rawNoAdDays = noAdDays,
        closedDay = closedDay,
        nowMillis = now,
        zoneId = zone
    )

    @Test
    fun closedForTodayStaysHiddenUntilTheDateChanges() {
        val lateEvening = ZonedDateTime.of(2026, 1, 20, 23, 59, 0, 0, zone).toInstant().toEpochMilli()
        val closedDay = AdDayPolicy.formatDay(lateEvening, zone)

        assertTrue(show(null, lateEvening))
        assertFalse(show(closedDay, lateEvening))
        // Adding msUntilNextDay lands on the next day in the zone, whose formatted day no longer
        // matches closedDay.
        assertTrue(show(closedDay, lateEvening + AdDayPolicy.msUntilNextDay(lateEvening, zone)))
    }

    @Test
    fun newUserGraceDefaultsToSevenDays() {
        val sixDaysLater = firstStart + 6 * 86_400_000L
        assertFalse(show(null, sixDaysLater))
        assertTrue(show(null, firstStart + 7 * 86_400_000L))
        // A raw value of 0 removes the grace, so ads already show at six days.
        assertTrue(show(null, sixDaysLater, noAdDays = 0))
    }
}
