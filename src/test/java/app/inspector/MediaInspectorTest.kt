/*
 * Writes a short WAV file to a temporary file and opens it through MediaInspector. It checks the
 * reported track count and the track's format, then releases the inspector.
 */
package app.inspector

import android.media.MediaFormat
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class MediaInspectorTest {
    /** A one-second, 8 kHz, mono, 16-bit PCM WAV file. */
    private fun wavFile(): File {
        val samples = 8000
        // A 44-byte RIFF header plus 8000 two-byte samples makes 16044 bytes, little-endian as WAV
        // requires.
        val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        // Format chunk: size 16, PCM, one channel, 8000 Hz, byte rate 16000 (8000 × 1 channel × 2
        // bytes), block align 2, 16 bits per sample.
        data.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        data.put("data".toByteArray()).putInt(samples * 2)
        return File.createTempFile("tone", ".wav").apply { writeBytes(data.array()) }
    }

    @Test
    fun opensAFileAndReportsItsTrack() {
        val context = RuntimeEnvironment.getApplication()
        val inspector = MediaInspector(context)

        inspector.open(context, Uri.fromFile(wavFile()), emptyMap())

        assertEquals(1, inspector.trackCount)
        val format = inspector.getTrackFormat(0)
        assertEquals("audio/raw", format.getString(MediaFormat.KEY_MIME))
        assertEquals(8000, format.getInteger(MediaFormat.KEY_SAMPLE_RATE))
        inspector.release()
    }
}
