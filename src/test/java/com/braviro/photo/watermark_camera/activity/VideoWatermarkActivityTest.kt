/*
 * Runs the video watermark screen through an export that cannot finish. setUp registers a fake
 * media provider under MediaStore's authority, plenty of free blocks on the root path, and an
 * H.263 codec built from decoder capabilities. open() inserts a gallery row and muxes an 11-sample
 * clip into a cache file named after the row's id. It then registers the same track with the
 * extractor shadow and waits for the total-time label. Each test taps save and reads the latest
 * toast: the export either ends in the failure text with the gallery and export folder unchanged,
 * or cancel hides the progress layout.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.ContentValues
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.muxer.BufferInfo
import androidx.media3.muxer.Mp4Muxer
import app.resources.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer

/**
 * The video screen as the album opens it: a 1 s portrait H.263 clip in the gallery, which the device can
 * decode but has no encoder for (media3 asks for one first), so the export's own failure path runs.
 */
@RunWith(RobolectricTestRunner::class)
class VideoWatermarkActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    @Before
    fun setUp() {
        // Content resolver inserts and queries on the video URI reach this fake provider instead
        // of the platform's MediaStore.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        // Total, free and available blocks are each 100,000 on the root path, so StatFs reads
        // there report room for an export.
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
        val format = MediaFormat.createVideoFormat(MimeTypes.VIDEO_H263, 176, 176)
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("c2.test.h263.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                    .setColorFormats(intArrayOf(0x7f420888))
                    .setProfileLevels(arrayOf(CodecProfileLevel().apply {
                        profile = CodecProfileLevel.H263ProfileBaseline; level = CodecProfileLevel.H263Level70
                    })).build()
            ).build()
        )
    }

    /** Opens the screen on a gallery clip the test muxes itself, and waits until its preview is ready. */
    private fun open(width: Int = 144, height: Int = 176): VideoWatermarkActivity {
        // The inserted row gives the URI the screen opens, and its last path segment also names
        // the clip's cache file.
        val uri = app.contentResolver.insert(videos, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4")
        })!!
        File(app.cacheDir, "media-${uri.lastPathSegment}").outputStream().use { out ->
            Mp4Muxer.Builder(out).build().apply {
                val track = addTrack(Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H263).setWidth(width).setHeight(height).build())
                // i runs from 0 to 10, giving 11 key-frame samples of 64 zero bytes at 0, 100,000
                // … 1,000,000 µs.
                for (i in 0..10) writeSampleData(track, ByteBuffer.wrap(ByteArray(64)), BufferInfo(i * 100_000L, 64, C.BUFFER_FLAG_KEY_FRAME))
            }.close()
        }
        // The extractor shadow serves this track for the URI with a declared duration of 1,000,000
        // µs, matching the span of the muxed samples.
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(app, uri, null),
            MediaFormat.createVideoFormat(MimeTypes.VIDEO_H263, width, height).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000L) },
            ByteArray(64),
        )
        val activity = Robolectric.buildActivity(VideoWatermarkActivity::class.java, VideoWatermarkActivity.createIntent(app, uri.toString())).setup().get()
        // A filled total-time label is how open() knows the preview is ready; if it never fills,
        // waitFor simply returns after 60 s.
        waitFor { activity.findViewById<TextView>(ViewIds.tvTotalTime)!!.text.isNotEmpty() }
        return activity
    }

    /**
     * Null when no toast was shown or its custom view has no toast text view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(ViewIds.toast_text)?.text?.toString()

    /**
     * Pumps the main looper and sleeps 20 ms between checks; it never fails by itself, so a
     * condition that is never met shows up in the caller's assertions.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun exportWithoutAnEncoderEndsInTheFailureMessageAndLeavesTheGalleryAsItWas() {
        val activity = open()
        activity.findViewById<View>(ViewIds.saveLayout)!!.performClick()
        waitFor { toast() != null }

        assertEquals("导出失败，请重试", toast())
        // Exactly one row means the failed export added nothing to the gallery.
        app.contentResolver.query(videos, null, null, null, null)!!.use { assertEquals(1, it.count) }
        // The !! needs the export folder to exist, so this passes only if the folder was created
        // and left empty.
        assertEquals(0, File(activity.externalCacheDir ?: activity.cacheDir, "video_watermark_exports").list()!!.size)
    }

    @Test
    fun aLandscapeClipsShrunkWatermarkPassesTheBoundsCheckAndReachesTheExport() {
        // Swapping width and height gives a 176x144 landscape clip, which must still get as far as
        // the same export failure.
        val activity = open(176, 144)
        activity.findViewById<View>(ViewIds.saveLayout)!!.performClick()
        waitFor { toast() != null }

        assertEquals("导出失败，请重试", toast())
    }

    @Test
    fun cancelStopsTheRunningExport() {
        val activity = open()
        activity.findViewById<View>(ViewIds.saveLayout)!!.performClick()
        // The progress layout is already visible right after the click, before any looper idle, so
        // the cancel lands while the export runs.
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.exportProgressLayout)!!.visibility)
        activity.findViewById<View>(ViewIds.cancelExport)!!.performClick()
        // Idling runs the work that cancel posted, so the toast and the hidden layout can be
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("已取消导出", toast())
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.exportProgressLayout)!!.visibility)
    }
}
