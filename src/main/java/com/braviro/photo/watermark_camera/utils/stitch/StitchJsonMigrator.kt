/*
 * Converts a stitch manifest JSON object stored under single-letter keys into one with descriptive
 * keys. Input that does not fit the expected shape is returned as is. Top-level values are
 * deep-copied into a new object, and the input object itself is only read. The shot objects inside
 * that copy are then renamed in place. Last, the p and q keys are routed according to the logo
 * style index.
 */
package com.braviro.photo.watermark_camera.utils.stitch

import com.google.gson.JsonObject
import com.google.gson.JsonParseException

object StitchJsonMigrator {
    fun migrate(json: JsonObject): JsonObject {
        // Input that already has an id key or has no b key is returned unchanged, as is input
        // whose a value is absent or is not a number.
        if (json.has("id") || !json.has("b")) return json
        val manifestVersion = json.get("a")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
            ?: return json
        // Names map by position to the keys a, b, c and so on, so the first name takes a and the
        // fifteenth takes o. Reordering the list changes which value lands under which name. Keys
        // that are absent are skipped.
        val migrated = JsonObject()
        listOf(
            "manifestVersion",
            "id",
            "columns",
            "targetCount",
            "headerEnabled",
            "headerText",
            "saveIndividualPhotos",
            "shots",
            "createdAtEpochMillis",
            "updatedAtEpochMillis",
            "completionRequested",
            "leaveAfterCompletion",
            "officialLogoStyleIndex",
            "officialLogoCustomTitle",
            "officialLogoCustomSubtitle",
        ).forEachIndexed { index, name ->
            json.get(('a' + index).toString())?.let { migrated.add(name, it.deepCopy()) }
        }

        // This edits the shots array held in migrated, which is a deep copy, so the input's shots
        // stay unchanged.
        migrated.get("shots")?.let { shotsElement ->
            if (shotsElement.isJsonNull) return@let
            // A shots value that is JSON null is kept as is. Any other value must be an array, or parsing
            // fails.
            if (!shotsElement.isJsonArray) throw JsonParseException("Invalid stitch shots")
            shotsElement.asJsonArray.forEach { shotElement ->
                if (!shotElement.isJsonObject) throw JsonParseException("Invalid stitch shot")
                val shot = shotElement.asJsonObject
                // For each shot, keys a through f are removed and re-added under these names in
                // this order. Missing keys are skipped, and any other keys are left in place.
                listOf(
                    "id",
                    "imagePath",
                    "capturedAtEpochMillis",
                    "width",
                    "height",
                    "rotationDegrees",
                ).forEachIndexed { index, name ->
                    shot.remove(('a' + index).toString())?.let { shot.add(name, it) }
                }
            }
        }
        // An absent or non-numeric style index becomes null, which matches neither 6 nor 7.
        val styleIndex = migrated.get("officialLogoStyleIndex")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
            ?.asInt
        val customFooterStyle = styleIndex == 6 || styleIndex == 7
        // p and q fall past the fifteen positional keys. When q exists or the style index is 6 or
        // 7, p becomes the custom footer and q the authenticity code; otherwise p alone becomes
        // the authenticity code.
        if (json.has("q") || customFooterStyle) {
            json.get("p")?.let { migrated.add("officialLogoCustomFooter", it.deepCopy()) }
            json.get("q")?.let { migrated.add("officialLogoAuthenticityCode", it.deepCopy()) }
        } else {
            json.get("p")?.let { migrated.add("officialLogoAuthenticityCode", it.deepCopy()) }
        }
        return migrated
    }
}
