/*
 * Splits a two-part coordinate string into trimmed latitude and longitude texts when both parse as
 * finite numbers. formatCoordinateText puts the shown parts on separate lines only in "lines"
 * mode; otherwise, or when parsing fails, it returns the raw text unchanged, with null becoming
 * empty.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.Locale

object CoordinateFormatter {
    data class Parts(
        val latitude: String,
        val longitude: String
    )

    fun formatCoordinateText(
        raw: String?,
        positionMode: String?,
        showLatitude: Boolean,
        showLongitude: Boolean
    ): String {
        val parts = parseCoordinates(raw) ?: return raw.orEmpty()

        /**
         * In "lines" mode with both flags off the result is an empty string.
         */
        return when (positionMode) {
            "lines" -> listOfNotNull(
                parts.latitude.takeIf { showLatitude },
                parts.longitude.takeIf { showLongitude }
            ).joinToString("\n")
            else -> raw.orEmpty()
        }
    }

    fun parseCoordinates(raw: String?): Parts? {
        val trimmed = raw.orEmpty().trim()
        // Comma, full-width comma or newline separate the parts; "1,2,3" gives three parts and is
        // rejected.
        val parts = trimmed.split(Regex("[,，\\n]"))
        if (parts.size != 2) return null

        // Newlines become commas before the combined text is handed to CoordinateGenerator.parse.
        val coordinate = CoordinateGenerator.parse(trimmed.replace('\n', ',')) ?: return null
        val latitude = coordinate.latitude
        val longitude = coordinate.longitude
        if (hasDirectionSuffix(parts[0], 'N') || hasDirectionSuffix(parts[1], 'E')) {
            return null
        }
        if (!latitude.isFinite() || !longitude.isFinite()) return null

        // The returned parts are the original trimmed substrings, not reformatted numbers.
        return Parts(
            latitude = parts[0].trim(),
            longitude = parts[1].trim()
        )
    }

    // 负号开头且带有方向字母的分量视为不合法。
    private fun hasDirectionSuffix(raw: String, direction: Char): Boolean {
        if (!raw.trim().startsWith("-")) return false
        val upper = raw.trim().uppercase(Locale.ROOT)
        return upper.contains(direction)
    }
}
