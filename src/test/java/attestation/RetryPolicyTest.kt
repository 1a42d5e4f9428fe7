/*
 * Delays for failures 1 to 6 start at 2 s, rise strictly to 300 s at the fifth failure, and stay
 * there. isDue holds until one millisecond before a week (604,800,000 ms) after the first open.
 */
package attestation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RetryPolicyTest {
    @Test
    fun delaysRiseWithFailuresWithinTwoToThreeHundredSeconds() {
        val delays = (1..6).map(RetryPolicy::delayMillis)
        assertEquals(2_000L, delays.first())
        assertEquals(300_000L, delays[4])
        assertTrue((0 until 4).all { delays[it] < delays[it + 1] })
        assertEquals(delays[4], delays[5])
    }

    @Test
    fun retriesStopSevenDaysAfterTheFirstOpen() {
        val first = 1_000_000L
        val week = 7L * 24 * 60 * 60 * 1000
        assertTrue(RetryPolicy.isDue(first + week - 1, first))
        assertFalse(RetryPolicy.isDue(first + week, first))
    }
}
