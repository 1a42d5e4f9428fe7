/*
 * Runs the video input check on a clip described to Robolectric's media extractor. The codec list
 * either holds one AVC decoder or is left empty. With a 1920x1080 High profile, level 4.1 decoder,
 * the 320x240 clip is accepted and its metadata read. With no decoder it is rejected, and the
 * codec is its only reason.
 */
package com.braviro.photo.watermark_camera.video

import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoInputInspectorTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A 2 s, 320x240 H.264 clip rotated by 90°, described to Robolectric's extractor. */
    private fun clip(): Uri {
        // The file only has to exist with some bytes. The track the inspector reads comes from the
        // format registered for this uri below.
        val uri = Uri.fromFile(File(context.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) })
        val format = MediaFormat.createVideoFormat("video/avc", 320, 240).apply {
            setLong(MediaFormat.KEY_DURATION, 2_000_000L)
            setInteger(MediaFormat.KEY_ROTATION, 90)
        }
        // Registers the format, with 16 sample bytes, as a track of this uri's data source.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri, null), format, ByteArray(16))
        return uri
    }

    @Test
    fun acceptsAClipTheDeviceCanDecode() {
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder()
                .setName("c2.test.avc.decoder")
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(intArrayOf(0x7f420888))
                        .setProfileLevels(
                            arrayOf(CodecProfileLevel().apply {
                                profile = CodecProfileLevel.AVCProfileHigh
                                level = CodecProfileLevel.AVCLevel41
                            })
                        )
                        .build()
                )
                .build()
        )

        val result = runBlocking { VideoInputInspector(context).inspect(clip()) }

        result as VideoIngestResult.Accepted
        // The 2,000,000 µs in KEY_DURATION is reported as 2,000 ms.
        assertEquals(2_000L, result.metadata.durationMs)
        // The 90° rotation turns the stored 320x240 into a display size 240 wide and 320 high.
        assertEquals(240, result.metadata.displayWidth)
        assertEquals(320, result.metadata.displayHeight)
        assertTrue(result.metadata.isMp4Container)
    }

    @Test
    fun rejectsAClipWithoutADecoder() {
        // This test registers no codec, so no decoder for video/avc is listed.
        val result = runBlocking { VideoInputInspector(context).inspect(clip()) }

        result as VideoIngestResult.Rejected
        assertEquals(setOf(VideoInputRejectionReason.UNSUPPORTED_VIDEO_CODEC), result.reasons)
    }
}
