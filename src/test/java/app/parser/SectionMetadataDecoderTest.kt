/*
 * Builds DVB application information table sections byte by byte and decodes them with
 * SectionMetadataDecoder. Each application in the loop should become one AppInfoTable entry whose
 * URL joins its base and location. A section whose first byte is changed to another table id
 * should decode to null.
 */
package app.parser

import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.metadata.dvbsi.AppInfoTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class SectionMetadataDecoderTest {
    /** One application of the AIT: its transport (protocol 3, a URL base) and location descriptors. */
    private fun application(controlCode: Int, base: String, location: String): ByteArray {
        val transport = byteArrayOf(0, 3, 0, base.length.toByte()) + base.toByteArray() + byteArrayOf(0)
        val descriptors = byteArrayOf(2, transport.size.toByte()) + transport +
            byteArrayOf(21, location.length.toByte()) + location.toByteArray()
        // Six leading zero bytes, the control code, then the descriptor loop length as a high and
        // a low byte; the first test application comes to 6 + 3 + 28 = 37 bytes.
        return ByteArray(6) + byteArrayOf(controlCode.toByte(), (descriptors.size shr 8).toByte(), descriptors.size.toByte()) +
            descriptors
    }

    private fun section(vararg applications: ByteArray): ByteArray {
        val loop = ByteArrayOutputStream().apply { applications.forEach { write(it) } }.toByteArray()
        // application type .. last section number, no common descriptors, the loop length, then the loop and a CRC.
        val body = ByteArray(5) + byteArrayOf(0, 0, (loop.size shr 8).toByte(), loop.size.toByte()) + loop + ByteArray(4)
        // The section length counts the whole body after these three bytes, including the zeroed
        // CRC; the first test's two applications give 5 + 4 + 67 + 4 = 80.
        return byteArrayOf(0x74, (body.size shr 8).toByte(), body.size.toByte()) + body
    }

    @Test
    fun eachApplicationBecomesAnEntryWithItsControlCodeAndUrl() {
        val bytes = section(application(1, "http://a/", "index.html"), application(2, "http://b/", "app"))

        val metadata = SectionMetadataDecoder().decode(MetadataInputBuffer(), ByteBuffer.wrap(bytes))!!

        val entries = (0 until metadata.length()).map { metadata.get(it) as AppInfoTable }
        assertEquals(listOf(1 to "http://a/index.html", 2 to "http://b/app"), entries.map { it.controlCode to it.url })
    }

    @Test
    fun aSectionOfAnotherTableGivesNothing() {
        val bytes = section(application(1, "http://a/", "index.html")).also { it[0] = 0x42 }

        assertNull(SectionMetadataDecoder().decode(MetadataInputBuffer(), ByteBuffer.wrap(bytes)))
    }
}
