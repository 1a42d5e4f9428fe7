/*
 * Holds one batch-edit draft as a serializable bundle: the selected ids, a mode string per field
 * that defaults to "keep", and the values and random seeds those modes may use. dirty() reads only
 * the mode strings to say whether the draft asks for any change.
 */
package com.braviro.photo.watermark_camera.utils

import java.io.Serializable

/**
 * startMillis and both seeds are read from the clock at construction, so each new draft gets its
 * own values. Java serialization also needs every field type, BatchDuration included, to be
 * serializable.
 */
data class BatchEditDraft(
    var selectedIds: List<String> = emptyList(),
    var protectManual: Boolean = true,
    var visibility: MutableMap<String, String> = mutableMapOf(),
    var timeMode: String = "keep",
    var timeFormat: String = "keep",
    var startMillis: Long = System.currentTimeMillis(),
    var interval: BatchDuration = BatchDuration(minimum = "1"),
    var minimum: BatchDuration = BatchDuration(minimum = "1"),
    var maximum: BatchDuration = BatchDuration(minimum = "10"),
    var timeSeed: Long = System.nanoTime(),
    var coordinateMode: String = "keep",
    var coordinateType: String = "wgs84ll",
    var latitude: String = "",
    var longitude: String = "",
    var coordinateMinimum: String = "1",
    var coordinateMaximum: String = "150",
    var coordinateSeed: Long = System.nanoTime() xor 0x350B,
    var addressMode: String = "keep",
    var address: String = "",
    var altitudeMode: String = "keep",
    var altitude: String = "",
    var weatherMode: String = "keep",
    var weather: String = "",
    var remarkMode: String = "keep",
    var remark: String = ""
) : Serializable {
    /**
     * Only timeFormat, the visibility values and the six mode fields are checked. A draft with
     * address "x" but addressMode "keep" is not dirty, and an empty visibility map adds nothing.
     */
    fun dirty(): Boolean =
        timeFormat != "keep" || visibility.values.any { it != "keep" } ||
            listOf(timeMode, coordinateMode, addressMode, altitudeMode, weatherMode, remarkMode).any { it != "keep" }
}
