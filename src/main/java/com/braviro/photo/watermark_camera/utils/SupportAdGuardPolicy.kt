package com.braviro.photo.watermark_camera.utils

/** Decides whether the return from a WeChat payment still has to skip the next splash ad. */
object SupportAdGuardPolicy {
    /**
     * Only a launched attempt with a pending order guards, only once, and only within the recent
     * window after the launch (BenefitPolicy.isWithinRecentWindow, 20 minutes).
     */
    fun shouldConsumeAdGuard(
        hasPendingOrder: Boolean,
        attemptLaunched: Boolean,
        guardConsumed: Boolean,
        launchedAtMillis: Long,
        now: Long,
    ): Boolean = hasPendingOrder && attemptLaunched && !guardConsumed &&
        BenefitPolicy.isWithinRecentWindow(launchedAtMillis, now)
}
