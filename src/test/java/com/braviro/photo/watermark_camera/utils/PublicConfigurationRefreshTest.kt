/*
 * Steps one PublicConfigurationRefresh through a sequence of attempts, with the clock values
 * passed in by hand. beginAttempt returns a token, or null when an attempt is still open or the
 * wait has not run out. complete takes that token plus a block, and a block that throws marks the
 * attempt FAILED.
 */
package com.braviro.photo.watermark_camera.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PublicConfigurationRefreshTest {
    @Test
    fun oneRequestAtATimeThenWaitsOutTheIntervalAndTheFailureBackoff() {
        val refresh = PublicConfigurationRefresh(refreshIntervalMs = 1_000L, failureBackoffMs = 500L)
        val first = refresh.beginAttempt(0L, 10_000L, 0L)!!
        // A second attempt while the first is still open gets null.
        assertNull(refresh.beginAttempt(0L, 10_000L, 0L))
        assertEquals(PublicConfigurationRefresh.Completion.ACCEPTED, refresh.complete(first, 100L) { true })
        // Completing the same token a second time is IGNORED.
        assertEquals(PublicConfigurationRefresh.Completion.IGNORED, refresh.complete(first, 100L) { true })
        // At 900 the 1 000 ms interval since the attempt at 0 has not run out; at 1 100 it has.
        assertNull(refresh.beginAttempt(900L, 10_900L, 0L))
        val second = refresh.beginAttempt(1_100L, 11_100L, 0L)!!
        assertEquals(PublicConfigurationRefresh.Completion.FAILED, refresh.complete(second, 1_200L) { error("bad config") })
        // The stored failure time holds the next request back by the backoff.
        assertNull(refresh.beginAttempt(2_200L, 12_200L, 12_000L))
        // The stored failure is at 12 000 and the backoff is 500 ms. A second argument of 12 200
        // is 200 past it, which is too soon; 12 600 is 600 past it, which is enough.
        assertNotNull(refresh.beginAttempt(2_600L, 12_600L, 12_000L))
    }
}
