/*
 * Trims entries, drops blanks and later duplicates, and keeps at most 20. mergeWithText puts the
 * new text first so that it survives the cap.
 */
package com.braviro.photo.watermark_camera.utils

object TextListNormalizer {
    fun normalizeValues(values: List<String>): List<String> {
        return values
            .map(String::trim)
            .filter(String::isNotEmpty)
            .distinct()
            .take(20)
    }

    fun mergeWithText(values: List<String>, text: String): List<String> {
        return normalizeValues(listOf(text) + values)
    }
}
