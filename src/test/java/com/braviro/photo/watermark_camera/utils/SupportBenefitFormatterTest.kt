/*
 * Checks isBenefitActive at a fixed now. A benefit is active only while its expiry is after now,
 * unless it is marked permanent.
 */
package com.braviro.photo.watermark_camera.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportBenefitFormatterTest {
    @Test
    fun expiredBenefitIsInactiveUnlessPermanent() {
        val now = 1_700_000_000_000L
        // One millisecond on either side of now decides the result.
        assertFalse(SupportBenefitFormatter.isBenefitActive(SupportAdFreeBenefit(now - 1), now))
        assertTrue(SupportBenefitFormatter.isBenefitActive(SupportAdFreeBenefit(now + 1), now))
        // A permanent benefit is active whatever its expiry value.
        assertTrue(SupportBenefitFormatter.isBenefitActive(SupportAdFreeBenefit(0L, isPermanent = true), now))
    }
}
