/*
 * Keeps custom location texts in MMKV as a JSON array string, alongside the currently chosen
 * custom text and a format index. Each save or removal goes through loadHistory, re-reading and
 * normalizing the stored list before writing it back. getCustomFormatIfSelected returns the text
 * only while the index holds -3, which is the value saveCustomFormat writes.
 */
package com.braviro.photo.watermark_camera.utils

import org.json.JSONArray

/**
 * 地理信息区域自定义内容历史。
 */
object LocationFormatHistory {
    /**
     * 读取历史记录。
     */
    fun loadHistory(): List<String> {
        // Any failure, such as stored text that is not a JSON array, yields an empty list;
        // non-string elements are dropped before normalization.
        return runCatching {
            val raw = MmkvStore.mmkv.decodeString("locationFormatCustomHistory", "[]")
            val array = JSONArray(raw)
            TextListNormalizer.normalizeValues(
                List(array.length()) { array.opt(it) }
                    .mapNotNull { it as? String }
            )
        }.getOrDefault(emptyList())
    }

    /**
     * 保存手动输入内容。
     * selectCustomFormat 为 true 时，同时把该内容设为当前选中的自定义描述。
     */
    fun saveCustomFormat(text: String, selectCustomFormat: Boolean): Boolean {
        // Cut to 100 graphemes and then trimmed; a blank result returns false and writes nothing.
        val cleanValue = GraphemeTextUtils.substringByGraphemes(text, 100).trim()
        if (cleanValue.isEmpty()) return false

        val mmkv = MmkvStore.mmkv
        if (selectCustomFormat) {
            // The text is written before the index, so a failed index write leaves the new text
            // stored but not selected and the history unchanged.
            if (!mmkv.encode("locationFormatCustomText", cleanValue)) return false
            if (!mmkv.encode("locationFormatIndex", -3)) return false
        }

        val history = TextListNormalizer.mergeWithText(loadHistory(), cleanValue)
        return mmkv.encode("locationFormatCustomHistory", JSONArray(history).toString())
    }

    /**
     * 删除一条历史记录。
     */
    fun removeHistoryItem(text: String) {
        val mmkv = MmkvStore.mmkv
        // Matches exact strings, so every equal entry is removed.
        val updatedHistory = loadHistory().filterNot { it == text }
        mmkv.encode("locationFormatCustomHistory", JSONArray(updatedHistory).toString())
    }

    /**
     * 清空自定义内容历史。
     */
    fun clearHistory() {
        MmkvStore.mmkv.encode("locationFormatCustomHistory", "[]")
    }

    /**
     * 当前保存的自定义内容。
     */
    fun getCustomText(): String {
        return MmkvStore.mmkv.decodeString("locationFormatCustomText", "") ?: ""
    }

    /**
     * 当前自定义描述正在显示的内容；未选中自定义描述时返回空。
     */
    fun getCustomFormatIfSelected(): String? {
        return getCustomText().takeIf { MmkvStore.mmkv.decodeInt("locationFormatIndex", -2) == -3 }
    }
}
