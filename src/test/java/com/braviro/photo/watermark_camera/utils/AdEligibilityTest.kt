package com.braviro.photo.watermark_camera.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdEligibilityTest {
    private val day = 86_400_000L

    @Test
    fun noAdDuringTheNewUserGraceOrWhileAdFreeThenAdsAreAllowed() {
        MmkvStore.initialize(RuntimeEnvironment.getApplication())
        val now = System.currentTimeMillis()
        val store = MmkvStore.mmkv

        store.encode("firstStartTime", now - day)
        assertEquals("new_user_grace", AdEligibility.getAdStatus(now))

        // Past the default week of grace, but with an unexpired ad-free benefit.
        store.encode("firstStartTime", now - 8 * day)
        SupportBenefitManager.saveBenefit(SupportAdFreeBenefit(expireAtMillis = now + day))
        assertEquals("ad_free", AdEligibility.getAdStatus(now))

        // Once the benefit has run out nothing holds the ad back.
        assertNull(AdEligibility.getAdStatus(now + 2 * day))
    }
}
