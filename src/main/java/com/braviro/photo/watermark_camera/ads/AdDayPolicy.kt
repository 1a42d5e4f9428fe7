/*
 * Decides whether the service ad may show now. It checks the config, consent and benefit flags,
 * then the time since first start and whether the ad was already closed today. It also converts
 * epoch times to local calendar days, so a close is remembered until local midnight.
 */
package com.braviro.photo.watermark_camera.ads

import java.time.Instant
import java.time.ZoneId

internal object AdDayPolicy {
    fun shouldShowAd(
        showAdConfig: Boolean,
        privacyPolicyAccepted: Boolean,
        adFreeActive: Boolean,
        paymentPending: Boolean,
        firstStartTime: Long,
        rawNoAdDays: Int,
        closedDay: String?,
        nowMillis: Long,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): Boolean {
        if (!showAdConfig || !privacyPolicyAccepted || adFreeActive || paymentPending) return false
        // A missing first start time, or a clock set earlier than it, hides the ad.
        if (firstStartTime <= 0 || nowMillis < firstStartTime) return false

        // A negative value means "not configured": fall back to 7 ad-free days.
        val noAdDays = if (rawNoAdDays < 0) 7 else rawNoAdDays
        // With noAdDays 7 the ad stays hidden until 604,800,000 ms after first start; toLong keeps
        // the product from overflowing Int.
        if (nowMillis - firstStartTime < noAdDays.toLong() * 86_400_000L) return false

        return closedDay != formatDay(nowMillis, zoneId)
    }

    fun formatDay(epochMillis: Long, zoneId: ZoneId = ZoneId.systemDefault()): String {
        return Instant.ofEpochMilli(epochMillis).atZone(zoneId).toLocalDate().toString()
    }

    fun msUntilNextDay(epochMillis: Long, zoneId: ZoneId = ZoneId.systemDefault()): Long {
        val nextDay = Instant.ofEpochMilli(epochMillis)
            .atZone(zoneId)
            .toLocalDate()
            .plusDays(1)
            .atStartOfDay(zoneId)
        return nextDay.toInstant().toEpochMilli() - epochMillis
    }
}
