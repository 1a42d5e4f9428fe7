/*
 * Decodes one ICY metadata block. It checks that the quoted title keeps its inner spaces and dash,
 * that the URL is read, and that the resulting IcyInfo keeps the raw block byte for byte.
 */
package app.stream.icy

import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.metadata.icy.IcyInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class IcyMetadataParserTest {
    @Test
    fun streamTitleAndUrlAreReadAndTheRawBytesKept() {
        val block = "StreamTitle='A - B';StreamUrl='u';".toByteArray()

        val info = IcyMetadataParser().decode(MetadataInputBuffer(), ByteBuffer.wrap(block))!!.get(0) as IcyInfo

        assertEquals("A - B", info.title)
        assertEquals("u", info.url)
        assertEquals(block.toList(), info.rawMetadata.toList())
    }
}
