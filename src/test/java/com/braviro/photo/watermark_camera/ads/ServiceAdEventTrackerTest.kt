/*
 * Feeds the tracker two exposures, a close, a click, a second close and a late exposure. Only one
 * EXPOSURE and one CLOSE may be reported, so repeats are dropped and everything after the close is
 * ignored, the click included.
 */
package com.braviro.photo.watermark_camera.ads

import org.junit.Assert.assertEquals
import org.junit.Test

class ServiceAdEventTrackerTest {
    @Test
    fun countsOneExposureAndOneCloseAndNothingAfterClose() {
        val reported = mutableListOf<TopServiceAdEvent>()
        val tracker = ServiceAdEventTracker { reported += it }

        tracker.trackExposure()
        tracker.trackExposure()
        tracker.trackClose()
        tracker.trackClick()
        tracker.trackClose()
        tracker.trackExposure()

        assertEquals(listOf(TopServiceAdEvent.EXPOSURE, TopServiceAdEvent.CLOSE), reported)
    }
}
