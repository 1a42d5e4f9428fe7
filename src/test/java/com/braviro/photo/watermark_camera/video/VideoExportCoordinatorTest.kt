/*
 * Drives VideoExportCoordinator through a failed export and a cancelled one, recording each
 * listener callback as a word in events. request builds an export from a small cache file, a
 * render spec, a bitmap overlay drawn by a frame renderer, and the spec's layout. The coordinator
 * accepts one export at a time, and cancelling frees it for the next.
 */
package com.braviro.photo.watermark_camera.video

import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.media3.transformer.ExportResult
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.ZoneOffset

/**
 * The export as the video screen starts it. Robolectric has no codec or muxer behind media3, so the device says
 * no (here: "Muxer error") and the export's own failure path runs.
 */
@RunWith(RobolectricTestRunner::class)
class VideoExportCoordinatorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Callbacks append in arrival order, and the tests compare the whole list, so any extra
     * callback fails them.
     */
    private val events = mutableListOf<String>()
    private var error: Throwable? = null
    private val listener = object : ExportListener {
        override fun onCancelled() { events += "cancelled" }
        // The qualified name stores into the test's field, because the parameter shadows it.
        override fun onFailed(error: Throwable) { events += "failed"; this@VideoExportCoordinatorTest.error = error }
        override fun onOutputReady(file: File, result: ExportResult) { events += "ready" }
        override fun onProgress(progress: Float) {}
    }

    private fun request(id: String): VideoExportRequest {
        // The same cache file is rewritten for each request, and its bytes are not a valid video.
        val input = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(256)) }
        val spec = VideoWatermarkRenderSpec.create(null, 0L, ZoneOffset.UTC, 720, 1280, 720, 1280, null, "", null, 0)
        // Each id gets its own output path under exports, which the tests check is never left
        // behind.
        return VideoExportRequest(
            id, Uri.fromFile(input), File(app.cacheDir, "exports/$id.mp4"),
            WatermarkBitmapOverlay(VideoWatermarkFrameRenderer(app, spec)), spec.buildLayout(),
        )
    }

    @Test
    fun whenTheDeviceRefusesTheExportFailsAndLeavesNoFile() {
        val request = request("no-codec")
        // The layout built from the spec must equal an OVERLAY fit at 720 x 1280.
        assertEquals(
            WatermarkLayoutPlanner.fitLayout(WatermarkTemplatePolicy.RenderMode.OVERLAY, 720, 1280, null, null),
            request.canvasLayout,
        )
        assertTrue(VideoExportCoordinator.getOrCreate(app).startExport(request, listener))

        // The failure can arrive later, so the loop idles the main looper every 50 ms of real time
        // until a callback lands or 30 s pass.
        val deadline = System.currentTimeMillis() + 30_000
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        assertEquals(listOf("failed"), events)
        // The error must be media3's ExportException, not some other throwable.
        assertTrue(error is androidx.media3.transformer.ExportException)
        // Neither a partial output file nor a MediaStore video entry may remain after the failure;
        // a null cursor also counts as no entry.
        assertFalse(request.outputFile.exists())
        app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
            .use { assertTrue(it == null || it.count == 0) }
    }

    @Test
    fun cancelStopsARunningExportAndFreesTheCoordinator() {
        val coordinator = VideoExportCoordinator.getOrCreate(app)
        val request = request("running")
        assertTrue(coordinator.startExport(request, listener))
        // While "running" is active, a second start returns false.
        assertFalse(coordinator.startExport(request("second"), listener))

        // cancelExport takes the request id and returns true when it stopped the running export.
        assertTrue(coordinator.cancelExport("running"))
        // The cancelled callback reaches the listener only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("cancelled"), events)
        assertFalse(request.outputFile.exists())
        // A second cancel of the same id finds nothing and returns false.
        assertFalse(coordinator.cancelExport("running"))
        // A new start succeeds, showing the coordinator is free again; that export is cancelled so
        // it does not outlive the test.
        assertTrue(coordinator.startExport(request("third"), listener))
        coordinator.cancelExport("third")
    }
}
