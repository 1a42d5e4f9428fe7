/*
 * Tests the planning of capture times for a batch of photos. planBatchTime takes entries flagged
 * by whether each photo can take a time, a start time and a mode. It returns the applied id and
 * time pairs in input order, plus the ids it skipped. toEpochMillis converts wheel fields in the
 * default time zone and must reject a local time that a daylight saving gap skips.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.TimeZone
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BatchTimePolicyTest {
    /**
     * The false flag marks an entry the plan leaves out; it sits between timed entries to show
     * that skipping one does not disturb the order of the rest.
     */
    private val entries = listOf(
        BatchTimePolicy.Entry("a", true),
        BatchTimePolicy.Entry("noTime", false),
        BatchTimePolicy.Entry("b", true),
        BatchTimePolicy.Entry("c", true)
    )

    @Test
    fun sameTimeGivesEveryTimedPhotoTheChosenTimeAndSkipsTheRest() {
        val plan = BatchTimePolicy.planBatchTime(entries, 1_000_000L, BatchTimePolicy.Mode.SAME_TIME)
        assertEquals(listOf("a", "b", "c"), plan.applied.map { it.id })
        assertTrue(plan.applied.all { it.time == 1_000_000L })
        assertEquals(listOf("noTime"), plan.skipped)
    }

    @Test
    fun randomIntervalStartsAtTheChosenTimeAndStepsWholeMinutesUpToTen() {
        // Random(7) seeds the generator, so the steps are the same on every run.
        val plan = BatchTimePolicy.planBatchTime(entries, 0L, BatchTimePolicy.Mode.RANDOM_INTERVAL, Random(7))
        assertEquals(0L, plan.applied.first().time)
        plan.applied.zipWithNext { earlier, later ->
            val step = later.time - earlier.time
            // Each gap between consecutive applied times must be a whole number of minutes, from
            // 60 000 ms up to 600 000 ms.
            assertTrue("step $step", step % 60_000L == 0L && step in 60_000L..600_000L)
        }
    }

    @Test(expected = IllegalArgumentException::class)
    fun aWheelTimeInsideADaylightSavingGapIsRefused() {
        // The default zone is JVM-wide state, so it is saved here and restored in finally; other
        // tests keep their zone even though the call is expected to throw.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            // The wheels' month is zero-based: 2 is March; 02:30 on 10 March 2024 never happened there.
            BatchTimePolicy.toEpochMillis(2024, 2, 10, 2, 30, 0)
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
