/*
 * Renders a time watermark into frames of a 720x1280 clip. At second precision, frames one second
 * apart must show different seconds and different pixels. A second test checks that the diagonal
 * text drawn on a recording frame reaches all four corners. The native graphics mode makes drawing
 * produce real pixels for getPixels to read.
 */
package com.braviro.photo.watermark_camera.video

import android.graphics.Bitmap
import android.graphics.Canvas
import app.watermark.WatermarkFilter
import com.braviro.photo.watermark_camera.model.WatermarkDataFactory
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.utils.MmkvStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoFrameRendererTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Copies the bitmap into one ARGB int per pixel, row by row. Frames can then be compared with
     * contentEquals, or scanned for any non-zero pixel, since zero is fully transparent black.
     */
    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
        bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    @Test
    fun framesASecondApartAreDrawnWithTheirOwnSeconds() {
        MmkvStore.initialize(app)
        val info = WatermarkDataFactory.dealData(
            WatermarkKeyConfig.getWatermarkInfo(WatermarkKeyConfig.timeLocation)!!.apply { initData() }
        )
        info.dateTime!!.dateTimeFormat = "date_time_seconds"
        info.dateTime!!.editValue = ""
        info.dateTime!!.editValue2 = ""
        // 2024-01-02 03:04:05 UTC, a 720x1280 clip.
        val spec = VideoWatermarkRenderSpec.create(
            info, 1_704_164_645_000L, ZoneOffset.UTC, 720, 1280, 720, 1280, null, "", null, 0,
        )
        val overlay = WatermarkBitmapOverlay(VideoWatermarkFrameRenderer(app, spec))

        val first = overlay.getBitmap(0L).let { assertEquals(720 to 1280, it.width to it.height); pixels(it) }
        // Frame times are in microseconds, so 1,000,000 is one second after the first frame and
        // 03:04:05 becomes 03:04:06.
        val second = pixels(overlay.getBitmap(1_000_000L))
        overlay.release()

        assertEquals(VideoTimePrecision.SECOND, spec.precision)
        assertTrue(spec.buildWatermark(0L)!!.dateTime!!.value2.endsWith("03:04:05"))
        assertTrue(spec.buildWatermark(1_000_000L)!!.dateTime!!.value2.endsWith("03:04:06"))
        assertTrue("the watermark is drawn", first.any { it != 0 })
        assertFalse("the seconds redrawn", first.contentEquals(second))
    }

    @Test
    fun theDiagonalSecurityTextOfARecordingReachesEveryCornerOfTheFrame() {
        val frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        WatermarkFilter(app, null).drawDiagonalText(Canvas(frame), frame.width, "防盗水印", frame.height, null)
        // Each probe is a 100x100 square in one corner of the 720x1280 frame. Since 620 = 720 -
        // 100 and 1180 = 1280 - 100, the squares touch the frame edges.
        for ((x, y) in listOf(0 to 0, 620 to 0, 0 to 1180, 620 to 1180)) {
            assertTrue("text near the corner at $x,$y", pixels(Bitmap.createBitmap(frame, x, y, 100, 100)).any { it != 0 })
        }
    }
}
