/*
 * Tests the per-frame time text of a video watermark and the removal of old exported videos. The
 * formatter adds a frame's offset, in microseconds, to the clip's start time and counts time in
 * units of the chosen precision, which also mark when the cache key must change. The cleaner
 * deletes only files ending in .mp4, in any letter case, modified more than a day before the given
 * now.
 */
package com.braviro.photo.watermark_camera.video

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.time.ZoneOffset

class VideoTimeAndCleanupTest {
    @Test
    fun framesASecondApartShowDifferentSeconds() {
        // 2024-01-02 03:04:05 UTC
        val timeline = VideoDynamicTimeFormatter(1_704_164_645_000L, ZoneOffset.UTC, VideoTimePrecision.SECOND)

        val first = timeline.buildDynamicValue(0L)
        val second = timeline.buildDynamicValue(1_000_000L)

        assertEquals("03:04:05", first.secondTime)
        assertEquals("03:04:06", second.secondTime)
        assertNotEquals(first.cacheKey, second.cacheKey)
    }

    @Test
    fun minutePrecisionKeepsOneKeyWithinTheMinute() {
        val timeline = VideoDynamicTimeFormatter(1_704_164_645_000L, ZoneOffset.UTC, VideoTimePrecision.MINUTE)

        // Starting from 03:04:05, 50 s later is 03:04:55, still the same minute. 60 s later is
        // 03:05:05, which is the next minute.
        assertEquals(timeline.precisionUnits(0L), timeline.precisionUnits(50_000_000L))
        assertNotEquals(timeline.precisionUnits(0L), timeline.precisionUnits(60_000_000L))
    }

    @Test
    fun cleanerDeletesOnlyMp4FilesOlderThanADay() {
        val dir = Files.createTempDirectory("exports").toFile()
        val now = 10L * 24 * 60 * 60 * 1000
        // This file is 25 hours old and its extension is upper case, yet it must still be deleted.
        val old = File(dir, "old.MP4").apply { writeText("x"); setLastModified(now - 25L * 60 * 60 * 1000) }
        val fresh = File(dir, "fresh.mp4").apply { writeText("x"); setLastModified(now - 60 * 60 * 1000) }
        val other = File(dir, "old.txt").apply { writeText("x"); setLastModified(now - 25L * 60 * 60 * 1000) }

        // The return value counts deleted files, and only old.MP4 qualifies.
        assertEquals(1, ExpiredVideoCleaner.deleteExpiredVideos(dir, now))
        assertFalse(old.exists())
        assertTrue(fresh.exists() && other.exists())
    }
}
