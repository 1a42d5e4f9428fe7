/*
 * Checks the capture gate for multi-shot stitching. beginCapture hands out a capture with an id,
 * or null while another is in flight. completeCapture reports by that id whether the shot counted
 * or was stale. It also reports when the shot filled the target, and then the state moves to
 * ReadyToCompose.
 */
package com.braviro.photo.watermark_camera.utils.stitch

import com.braviro.photo.watermark_camera.utils.stitch.StitchCaptureSessionController.CaptureCompletion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StitchCaptureSessionControllerTest {
    @Test
    fun aShutterPressWhileAShotIsInFlightIsIgnored() {
        val controller = StitchCaptureSessionController()
        val first = controller.beginCapture(targetCount = 2, capturedCount = 0)!!

        // Same counts while the first shot is still open: the second press gets null.
        assertNull(controller.beginCapture(targetCount = 2, capturedCount = 0))
        assertEquals(CaptureCompletion.Captured, controller.completeCapture(first.id))
        // After the first shot completes a new capture may start, with the caller now passing one
        // captured shot.
        assertNotNull(controller.beginCapture(targetCount = 2, capturedCount = 1))
    }

    @Test
    fun theLastShotAsksToComposeAndAStaleShotIsIgnored() {
        val controller = StitchCaptureSessionController()
        val cancelled = controller.beginCapture(targetCount = 2, capturedCount = 1)!!
        controller.cancelCapture(cancelled.id)
        // A cancelled id no longer completes; its late result is Ignored.
        assertEquals(CaptureCompletion.Ignored, controller.completeCapture(cancelled.id))

        val last = controller.beginCapture(targetCount = 2, capturedCount = 1)!!
        // One captured shot plus this one reaches the target of 2, so completion asks to compose.
        assertEquals(CaptureCompletion.AutoCompleteRequested, controller.completeCapture(last.id))
        assertTrue(controller.state is StitchCaptureState.ReadyToCompose)
    }
}
