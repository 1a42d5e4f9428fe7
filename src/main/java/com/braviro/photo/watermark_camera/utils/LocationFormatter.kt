/*
 * Builds seven candidate location strings from address parts by joining trimmed, non-blank parts
 * with no separator. toLocationFormats then drops blank candidates and keeps one LocationFormat
 * per distinct text, preferring the active index among duplicates.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.LocationFormat

/**
 * 位置文案格式化。
 */
internal object LocationFormatter {

    /** 把 null / 空白字符串都规整为 null，其余去首尾空白。 */
    @JvmStatic
    fun trimToNull(s: String?): String? {
        val t = s?.trim()
        return if (t.isNullOrEmpty()) null else t
    }

    fun joinWithDot(a: String?, b: String?): String {
        return listOfNotNull(trimToNull(a), trimToNull(b)).joinToString("·")
    }

    fun concatNonBlank(vararg parts: String?): String =
        parts.asSequence().mapNotNull(::trimToNull).joinToString("")

    fun buildFormatCandidates(
        town: String?,
        city: String?,
        province: String?,
        district: String?,
        poiName: String?,
        businessArea: String?,
    ): List<String> {
        // City is left out when it equals town, so town "A", city "A", province "P" gives "AP".
        val places2 = concatNonBlank(town, if (city == town) null else city, province)
        val places3 = concatNonBlank(poiName, businessArea)
        // District is prefixed only when places3 does not already contain it, so the same text is
        // not repeated.
        val names3 = if (district?.isNotEmpty() == true && places3.contains(district)) {
            places3
        } else {
            concatNonBlank(district, places3)
        }
        return buildList {
            add(concatNonBlank(district).ifEmpty { concatNonBlank(province) })
            add(concatNonBlank(province, district))
            add(concatNonBlank(city, province, district))
            add(concatNonBlank(places2, district))
            // With no POI or business area, falls back to district, or to province when district
            // is null or empty.
            add(concatNonBlank(poiName, businessArea).ifEmpty { concatNonBlank(district, if (district.isNullOrEmpty()) province else null) })
            add(names3.ifEmpty { concatNonBlank(province) })
            add(concatNonBlank(places2, names3))
        }
    }

    /**
     * For formats ["X", "", "X"] and activeIndex 2, the blank is dropped and the two "X" entries
     * collapse to one active entry at index 2.
     */
    fun toLocationFormats(formats: List<String>, activeIndex: Int): List<LocationFormat> =
        formats
            .withIndex()
            .filter { it.value.isNotBlank() }
            .groupBy { it.value }
            .map { (_, group) -> group.firstOrNull { it.index == activeIndex } ?: group.first() }
            .map { LocationFormat(it.index == activeIndex, it.value, it.index) }
}
