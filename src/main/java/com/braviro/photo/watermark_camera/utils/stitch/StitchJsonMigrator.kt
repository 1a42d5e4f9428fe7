package com.braviro.photo.watermark_camera.utils.stitch

import com.google.gson.JsonObject
import com.google.gson.JsonParseException

object StitchJsonMigrator {
    fun migrate(json: JsonObject): JsonObject {
        // Input that already has an id key or has no b key is returned unchanged, as is input
        // whose a value is absent or fails the takeIf test.
        if (json.has("id") || !json.has("b")) return json
        val manifestVersion = json.m("a")
            ?.takeIf { it.j() && it.e().r() }
            ?: return json
        val migrated = JsonObject()
        // Letter keys map by position: a is manifestVersion, b is id, and so on up to o. Keys
        // absent from the input are simply not written.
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
            json.m(('a' + index).toString())?.let { migrated.add(name, it.a()) }
        }

        migrated.m("shots")?.let { shotsElement ->
            if (shotsElement.h()) return@let
            // A shots value that passes h is kept as is. Any other value must pass g, or parsing
            // fails.
            if (!shotsElement.g()) throw JsonParseException("Invalid stitch shots")
            shotsElement.asJsonArray.forEach { shotElement ->
                if (!shotElement.i()) throw JsonParseException("Invalid stitch shot")
                val shot = shotElement.asJsonObject
                // Shot fields use the same positional scheme, a through f, and are added onto the
                // shot object in place.
                listOf(
                    "id",
                    "imagePath",
                    "capturedAtEpochMillis",
                    "width",
                    "height",
                    "rotationDegrees",
                ).forEachIndexed { index, name ->
                    shot.o(('a' + index).toString())?.let { shot.add(name, it) }
                }
            }
        }
        val styleIndex = migrated.m("officialLogoStyleIndex")
            ?.takeIf { it.j() && it.e().r() }
            ?.asInt
        // Styles 6 and 7, or the presence of q, mean p holds the custom footer and q the
        // authenticity code. Otherwise p is the authenticity code.
        val customFooterStyle = styleIndex == 6 || styleIndex == 7
        if (json.has("q") || customFooterStyle) {
            json.m("p")?.let { migrated.add("officialLogoCustomFooter", it.a()) }
            json.m("q")?.let { migrated.add("officialLogoAuthenticityCode", it.a()) }
        } else {
            json.m("p")?.let { migrated.add("officialLogoAuthenticityCode", it.a()) }
        }
        return migrated
    }
}
