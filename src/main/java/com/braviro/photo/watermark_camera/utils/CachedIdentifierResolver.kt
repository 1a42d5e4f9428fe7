/*
 * Keeps one resolved identifier per instance: resolve is synchronized and remembers its answer,
 * including a null one, and disabling clears that memory so the next enabled call looks the value
 * up again. Reads from the store and the system reader, and writes to the store, swallow
 * exceptions, so a failing source behaves like an absent value.
 */
package com.braviro.photo.watermark_camera.utils

/**
 * 进程内缓存一次标识符的解析结果。首次 [resolve] 时按 label → text（仅在 persistLatestValueIfMissing 时）
 * → 系统读取的顺序取值，之后命中缓存直接返回。进程重启后会重新解析。
 */
class CachedIdentifierResolver(
    private val store: StringStore
) {

    companion object {
        const val MAX_VALUE_LENGTH = 128
    }

    @Volatile
    private var cachedId: String? = null

    @Volatile
    private var resolved: Boolean = false

    @Volatile
    private var enabled: Boolean = false

    @Synchronized
    fun resolve(
        enabled: Boolean,
        persistLatestValueIfMissing: Boolean = false,
        systemReader: () -> String?
    ): String? {
        // Recorded so that getCachedId returns null while disabled, even between resolve calls.
        this.enabled = enabled
        if (!enabled) {
            resolved = false
            cachedId = null
            return null
        }

        // A null result is cached too, so the system reader runs at most once per enabled cycle.
        if (resolved) return cachedId

        val labelId = sanitize(readSafely(store::getLabel))
        if (labelId != null) {
            cachedId = labelId
            resolved = true
            return labelId
        }

        if (persistLatestValueIfMissing) {
            val textId = sanitize(readSafely(store::getText))
            if (textId != null) {
                writeSafely(store::setText, textId)
                cachedId = textId
                resolved = true
                return textId
            }
        }

        // A fresh value is persisted as text, not as label, so a later resolve with
        // persistLatestValueIfMissing false never reads it back.
        val freshId = sanitize(readSafely(systemReader))
        if (freshId != null) {
            writeSafely(store::setText, freshId)
        }
        cachedId = freshId
        resolved = true
        return cachedId
    }

    fun getCachedId(): String? = if (enabled) cachedId else null

    private fun sanitize(raw: String?): String? {
        val trimmed = raw?.trim()
        // Example: "   " trims to empty and becomes null; a 129-character value also becomes null
        // instead of being cut.
        return trimmed?.takeIf { it.length in 1..MAX_VALUE_LENGTH }
    }

    private fun readSafely(reader: () -> String?): String? = runCatching(reader).getOrNull()

    private fun writeSafely(writer: (String) -> Unit, value: String) {
        runCatching { writer(value) }
    }
}
