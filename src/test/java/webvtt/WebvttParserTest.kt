/*
 * Parses a WebVTT file that holds two cues and two NOTE blocks, and collects every output. It
 * checks that the cues keep their text and timing.
 */
package webvtt

import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebvttParserTest {
    @Test
    fun twoCuesAroundACommentBlockBecomeTwoTimedCues() {
        val file = "WEBVTT\n\nNOTE written by the test\n\n00:00.000 --> 00:01.000\nHello\n\n" +
            "NOTE another\n\n00:02.000 --> 00:03.500\nWorld\n"
        val bytes = file.toByteArray()
        val out = mutableListOf<CuesWithTiming>()

        WebvttParser().parse(bytes, 0, bytes.size, SubtitleParser.OutputOptions.allCues()) { out.add(it as CuesWithTiming) }

        // Outputs that carry no cues are dropped before comparing.
        val timed = out.filter { it.cues.isNotEmpty() }
        // Times are in microseconds. The second cue starts at 2 s and lasts 3.5 - 2 = 1.5 s, which
        // is 1,500,000 µs.
        assertEquals(listOf(0L to 1_000_000L, 2_000_000L to 1_500_000L), timed.map { it.startTimeUs to it.durationUs })
        assertEquals(listOf("Hello", "World"), timed.map { it.cues.single().text.toString() })
    }
}
