/*
 * Picks the camera home's right entry by priority: an active benefit at now, then any past
 * support, then a reward ad only when ready and enabled, else hidden.
 */
package com.braviro.photo.watermark_camera.utils

object CameraHomeEntryPolicy {

    fun resolveEntryMode(
        benefit: SupportAdFreeBenefit,
        now: Long,
        hasPastSupport: Boolean,
        adReady: Boolean,
        adEnabled: Boolean,
    ): CameraHomeRightEntryMode = when {
        SupportBenefitFormatter.isBenefitActive(benefit, now) -> {
            CameraHomeRightEntryMode.ACTIVE_SUPPORT
        }
        hasPastSupport -> CameraHomeRightEntryMode.INACTIVE_SUPPORT
        adReady && adEnabled -> CameraHomeRightEntryMode.REWARD_AD
        else -> CameraHomeRightEntryMode.HIDDEN
    }
}
