/*
 * Exposes the stream's internal array without copying; only its first size() bytes hold written
 * data.
 */
package app.io

import java.io.ByteArrayOutputStream

internal class ExposedByteArrayOutputStream(
    capacity: Int,
) : ByteArrayOutputStream(capacity) {
    val buffer: ByteArray
        get() = buf
}
