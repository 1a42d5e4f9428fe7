/*
 * Decides whether an ad-free benefit is active and renders its remaining time as Chinese text in
 * whole days and hours.
 */
package com.braviro.photo.watermark_camera.utils

object SupportBenefitFormatter {
    fun isBenefitActive(
        benefit: SupportAdFreeBenefit,
        now: Long = System.currentTimeMillis()
    ): Boolean {
        return benefit.isPermanent || benefit.expireAtMillis > now
    }

    fun describeBenefit(benefit: SupportAdFreeBenefit, now: Long): String {
        if (benefit.isPermanent) return "已免广告 永久有效"
        // A time past expiry clamps to zero. For example, 90,000,000 ms left gives 1 day, plus 1
        // hour from the 3,600,000 ms remainder.
        val remainingMillis = (benefit.expireAtMillis - now).coerceAtLeast(0L)
        val remainingDays = remainingMillis / (24L * 60L * 60L * 1000L)
        val remainingHours = (remainingMillis % (24L * 60L * 60L * 1000L)) / (60L * 60L * 1000L)
        return "已免广告 剩余${remainingDays}天${remainingHours}小时"
    }
}
