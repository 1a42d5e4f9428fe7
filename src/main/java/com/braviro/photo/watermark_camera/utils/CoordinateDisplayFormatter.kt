package com.braviro.photo.watermark_camera.utils

import java.util.Locale

/**
 * 坐标水印的经纬度与日期显示文本。
 */
object CoordinateDisplayFormatter {
    data class CoordinateText(
        val latitudeLabel: String,
        val latitudeValue: String,
        val longitudeLabel: String,
        val longitudeValue: String
    )

    /**
     * Splits "lat,lng" into labelled rows. A value the user typed keeps its own digits; a located
     * one is shown with six decimals. Unparseable text goes whole into the latitude row.
     */
    fun formatCoordinate(raw: String?, edited: Boolean): CoordinateText {
        val parts = CoordinateFormatter.parseCoordinates(raw)
            ?: return CoordinateText("经纬度", raw.orEmpty().trim(), "", "")
        fun format(value: String): String =
            if (edited) value else value.toDoubleOrNull()?.let { String.format(Locale.US, "%.6f", it) } ?: value
        return CoordinateText("纬度", format(parts.latitude), "经度", format(parts.longitude))
    }

    fun formatDateTime(date: String, time: String): String = "$date $time".trim()

    /** Edited parts may be blank on their own, so only the non-blank ones are joined. */
    fun formatEditedDateTime(date: String, time: String): String =
        listOf(date, time).filter { it.isNotBlank() }.joinToString(" ")
}
