/*
 * Copies 1000 bytes in 7-byte chunks (142 full chunks and one of 6). It compares only the first
 * size() bytes of the exposed buffer, which may be longer than what was written.
 */
package app.io

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream

class StreamsTest {
    @Test
    fun copiesAStreamInSmallChunksAndExposesTheWrittenBuffer() {
        val data = ByteArray(1000) { it.toByte() }
        val out = ExposedByteArrayOutputStream(16)

        val copied = ByteArrayInputStream(data).copyTo(out, bufferSize = 7)

        assertEquals(1000L, copied)
        assertEquals(data.toList(), out.buffer.copyOf(out.size()).toList())
    }
}
