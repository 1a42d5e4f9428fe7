package com.braviro.photo.watermark_camera.utils

/** Horizontal alignment of the brand image, stored as "left", "center" or "right" (default left). */
enum class BrandImageAlignment(val storageValue: String) {
    LEFT("left"),
    CENTER("center"),
    RIGHT("right");

    companion object {
        fun fromStorageValue(value: String?): BrandImageAlignment = entries.firstOrNull { it.storageValue == value } ?: LEFT

        fun fromValue(value: String?): BrandImageAlignment = fromStorageValue(value)
    }
}
