/*
 * Copies everything remaining from the input into out in bufferSize chunks and returns the total
 * byte count.
 */
package app.io

import java.io.InputStream
import java.io.OutputStream

internal fun InputStream.copyTo(
    out: OutputStream,
    bufferSize: Int = DEFAULT_BUFFER_SIZE,
): Long {
    val buffer = ByteArray(bufferSize)
    var bytesCopied = 0L
    var read = read(buffer)
    // read returns -1 only at end of stream, which ends the loop.
    while (read >= 0) {
        out.write(buffer, 0, read)
        bytesCopied += read
        read = read(buffer)
    }
    return bytesCopied
}
