/*
 * Copies a watermark item list item by item, preferring the source list, then a non-empty
 * fallback, otherwise returning null.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem

object CustomWatermarkItemCopier {
    fun copyItems(source: List<CustomWatermarkItem>?, fallback: List<CustomWatermarkItem>): List<CustomWatermarkItem>? {
        // A non-null but empty source is still returned as an empty copy; only an empty fallback
        // gives null.
        val actual = source ?: fallback.takeIf { it.isNotEmpty() } ?: return null
        return actual.map { it.copy() }
    }
}
