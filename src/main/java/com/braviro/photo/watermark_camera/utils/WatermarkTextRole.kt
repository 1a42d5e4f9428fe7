package com.braviro.photo.watermark_camera.utils

/** Text roles of a watermark, each with its own colour. */
enum class WatermarkTextRole { EMPHASIS, PRIMARY, SECONDARY }

/** Text colour schemes, stored by name; unknown or missing names give null. */
enum class WatermarkTextColorScheme(val displayName: String) {
    TEMPLATE("模板"),
    LEGACY("旧版单色"),
    CLEAR_WHITE("清透白"),
    DEEP("深邃"),
    BRAND_BLUE("品牌蓝");

    val storageValue: String get() = name

    companion object {
        fun fromName(name: String?): WatermarkTextColorScheme? = entries.firstOrNull { it.storageValue == name }

        fun fromKey(key: String?): WatermarkTextColorScheme? = fromName(key)

        fun parse(value: String?): WatermarkTextColorScheme? = fromName(value)
    }
}
