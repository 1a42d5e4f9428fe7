package com.braviro.photo.watermark_camera.utils

import android.os.Build

/** The phone maker's system, for its own permission screens. */
object RomUtils {
    private fun madeBy(vararg names: String): Boolean =
        names.any { Build.MANUFACTURER.equals(it, ignoreCase = true) || Build.BRAND.equals(it, ignoreCase = true) }

    fun isMiui(): Boolean = madeBy("Xiaomi", "Redmi", "POCO")

    fun isHuawei(): Boolean = madeBy("HUAWEI", "HONOR")
}
