/*
 * Builds candidate location strings from a Baidu location and picks one using a stored index.
 * buildParts makes seven fixed combinations of province, city, district and town, then appends
 * whatever LocationFormatter.buildFormatCandidates returns. formatLocation reads
 * "locationFormatIndex" from MMKV, handles three negative sentinel values, and otherwise looks up
 * that position in the list.
 */
package com.braviro.photo.watermark_camera.utils

import com.baidu.location.BDLocation

object LocationTextFormatter2 {

    fun buildParts(location: BDLocation): List<String> {
        val province = location.province
        val city = location.city
        val district = location.district
        val town = location.town ?: ""

        // For a city in the checked list, the seven entries drop the province and add the town;
        // otherwise they use province, city and district with no town. The same index therefore
        // means different fields in the two branches: index 2 is the town in the first and the
        // district in the second.
        val results = if (ListMembershipChecker.isInList(city)) {
            val cityOnly = city ?: ""
            val districtOnly = district ?: ""
            // Missing parts are left out, so no literal "null" appears; with city "A", district
            // null and town "T", cityAndDistrict is "A" and allNoProvince is "AT".
            val cityAndDistrict = city.orEmpty() + if (district.isNullOrEmpty()) "" else district
            val cityAndTown = city.orEmpty() + if (town.isEmpty()) "" else town
            val allNoProvince =
                city.orEmpty() + (if (district.isNullOrEmpty()) "" else district) + (if (town.isEmpty()) "" else town)
            val districtAndTown = (district ?: "") + if (town.isEmpty()) "" else town

            arrayOf(
                cityOnly,
                districtOnly,
                town,
                cityAndDistrict,
                cityAndTown,
                allNoProvince,
                districtAndTown,
            ).toList()
        } else {
            val provinceOnly = province ?: ""
            val cityOnly = city ?: ""
            val districtOnly = district ?: ""

            // Falls back to the province alone when the city is missing.
            val provinceAndCity = if (city.isNullOrEmpty()) province ?: "" else province.orEmpty() + city
            val provinceAndDistrict = if (district.isNullOrEmpty()) province ?: "" else province.orEmpty() + district
            val allFull = province.orEmpty() +
                    (if (city.isNullOrEmpty()) "" else city) +
                    (if (district.isNullOrEmpty()) "" else district)
            val noProvince =
                (if (city.isNullOrEmpty()) "" else city) + if (district.isNullOrEmpty()) "" else district

            arrayOf(
                provinceOnly,
                cityOnly,
                districtOnly,
                provinceAndCity,
                provinceAndDistrict,
                allFull,
                noProvince,
            ).toList()
        }

        // The appended candidates start at index 7, so indices 0–6 always refer to the
        // combinations built above; street is passed as poiName and streetNumber as businessArea.
        return results + LocationFormatter.buildFormatCandidates(
            province = province,
            city = city,
            district = district,
            town = town,
            poiName = location.street,
            businessArea = location.streetNumber,
        )
    }

    fun formatLocation(location: BDLocation): String {
        // -3: custom text, -1: configured value, -2 (default): no location text
        val formatIndex = MmkvStore.mmkv.decodeInt("locationFormatIndex", -2)

        if (formatIndex == -3) {
            return LocationFormatHistory.getCustomText()
        }

        if (formatIndex == -1) {
            return Config.noneValue
        }

        if (formatIndex == -2) {
            return ""
        }

        // An index past the end of the list, or any negative value other than the three sentinels,
        // gives an empty string instead of throwing.
        val formats = buildParts(location)
        return formats.getOrElse(formatIndex) { "" }
    }
}
