package com.braviro.photo.watermark_camera.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WatermarkPositionPolicyTest {
    @Test
    fun anUnsavedOrUnknownDirectionReadsAsAutoAndDeviceTurnsMapToModes() {
        assertEquals(WatermarkPositionPolicy.Direction.AUTO, WatermarkPositionPolicy.Direction.fromName(null))
        assertEquals(WatermarkPositionPolicy.Direction.AUTO, WatermarkPositionPolicy.Direction.fromName("SIDEWAYS"))
        assertEquals(WatermarkPositionPolicy.Direction.LANDSCAPE, WatermarkPositionPolicy.Direction.fromName("LANDSCAPE"))

        val modes = WatermarkPositionPolicy.OrientationMode.entries
        assertTrue(modes.first { it.captureRotationDegrees == 270 }.isLandscape)
        assertFalse(modes.first { it.captureRotationDegrees == 0 }.isLandscape)
        // Upside-down portrait has no mode, so the camera keeps the one it had.
        assertTrue(modes.none { it.captureRotationDegrees == 180 })
    }

    @Test
    fun aRotatedWatermarkStartsInTheTopLeftCornerAndStaysInside() {
        // 300x100 content at scale 0.5, turned 90°: on screen 50 wide and 150 high.
        val start = WatermarkPositionPolicy.positionLandscape(300, 1000, 150)
        // Its visible left edge (left + width) is the parent's, its top (1000 - bottom - 150) too.
        assertEquals(0, start.left + 300)
        assertEquals(0, 1000 - start.bottom - 150)

        val pushed = WatermarkPositionPolicy.fitToParent(5000, 5000, 800, 1000, 300, 100, 150, 50)
        assertEquals(800 - 50, pushed.left + 300)
        assertEquals(1000 - 150, pushed.bottom)

        // A snapshot of the visible corner, restored after the content width changed to 200.
        val corner = WatermarkPositionPolicy.captureOffset(-100f, 300f, 300, 100, 150)
        val restored = WatermarkPositionPolicy.applyOffsetFromAnchor(corner.x, corner.y, 1000, 200, 100)
        assertEquals(corner.x.toInt(), restored.left + 200)
        assertEquals(corner.y.toInt(), 1000 - restored.bottom - 100)
    }
}
