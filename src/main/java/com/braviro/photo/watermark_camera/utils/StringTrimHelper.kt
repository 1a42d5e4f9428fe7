/*
 * Normalizes optional strings to trimmed, non-empty values or null, including zero-terminated
 * UTF-8 byte buffers.
 */
package com.braviro.photo.watermark_camera.utils

object StringTrimHelper {
    fun trimToNull(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

    fun readCString(buffer: ByteArray, length: Int): String? {
        // The clamp keeps negative or oversized lengths inside the buffer, and scanning stops at
        // the first zero byte.
        val safeLength = length.coerceIn(0, buffer.size)
        var end = 0
        while (end < safeLength && buffer[end] != 0.toByte()) {
            end++
        }
        if (end == 0) return null
        return trimToNull(String(buffer, 0, end, Charsets.UTF_8))
    }

    /**
     * The fallback lambda runs only when the value is null or blank after trimming.
     */
    fun valueOrFallback(value: String?, procFallback: () -> String?): String? = trimToNull(value) ?: trimToNull(procFallback())
}
