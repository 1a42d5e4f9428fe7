/*
 * Checks shouldConsumeAdGuard with three flags and two times. The guard is used only when the
 * first flag is true and the third false, and only when the check comes soon after launch.
 */
package com.braviro.photo.watermark_camera.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportAdGuardPolicyTest {
    @Test
    fun paymentReturnSkipsTheSplashAdOnlyOnceAndOnlySoonAfterLaunch() {
        val launchedAt = 1_700_000_000_000L
        assertTrue(SupportAdGuardPolicy.shouldConsumeAdGuard(true, true, false, launchedAt, launchedAt + 60_000L))
        // The third flag being true blocks the guard, so it is not used twice.
        assertFalse(SupportAdGuardPolicy.shouldConsumeAdGuard(true, true, true, launchedAt, launchedAt + 60_000L))
        // Twenty minutes after launch is too late, while one minute was soon enough.
        assertFalse(SupportAdGuardPolicy.shouldConsumeAdGuard(true, true, false, launchedAt, launchedAt + 20 * 60_000L))
        assertFalse(SupportAdGuardPolicy.shouldConsumeAdGuard(false, true, false, launchedAt, launchedAt + 60_000L))
    }
}
