/*
 * Checks three export rules. The export state machine runs only one request at a time and refuses
 * a success report after a cancel has begun. The watermark placement moves an overlay measured on
 * the preview onto a smaller output frame. The duration checker passes only at 120,000 ms and
 * rejects a start of -1.
 */
package com.braviro.photo.watermark_camera.video

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VideoExportRulesTest {
    @Test
    fun oneExportAtATimeAndNoSuccessAfterCancel() {
        val exports = ExportStateMachine()
        assertTrue(exports.startRequest("a"))
        assertFalse(exports.startRequest("b"))

        assertTrue(exports.markCancelling("a"))
        // While "a" is cancelling, a success report for it is refused. Only markCancelled then
        // ends it, which frees the slot for "b".
        assertFalse(exports.markSucceeded("a", "/out.mp4"))
        assertTrue(exports.markCancelled("a"))
        assertTrue(exports.startRequest("b"))
    }

    @Test
    fun placementKeepsTheOverlayInsideASmallerFrame() {
        // Overlay at the bottom-right corner of a 1080x1920 preview, half the short edge wide.
        val placement = VideoWatermarkPlacement.fromOverlay(1080, 1920, 540f, 1720f, 540f, 200f)

        // On the preview the overlay is 540 of a 1080 short edge, which is half. Half of 720 is
        // 360, so its right edge 360 + 360 meets 720, and its bottom lands on 1280.
        val resolved = placement.placeOverlay(720, 1280, 540, 200)

        assertEquals(360f, resolved.widthPx, 0.01f)
        assertEquals(360f + 360f, resolved.leftPx + resolved.widthPx, 0.01f)
        assertEquals(1280f, resolved.topPx + resolved.heightPx, 0.5f)
    }

    @Test
    fun stallIsTwoMinutesWithoutProgress() {
        assertFalse(DurationChecker.INSTANCE.isMinimumDuration(1_000L, 1_000L + 119_999L))
        // 119,999 ms after the start falls one millisecond short, and 120,000 ms is the first
        // value that passes.
        assertTrue(DurationChecker.INSTANCE.isMinimumDuration(1_000L, 1_000L + 120_000L))
        assertFalse(DurationChecker.INSTANCE.isMinimumDuration(-1L, 200_000L))
    }
}
