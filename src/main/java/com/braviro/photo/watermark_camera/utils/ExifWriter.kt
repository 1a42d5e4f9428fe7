/*
 * Reads and writes photo EXIF data. readExifTags collects a fixed list of camera and time tags
 * from a content URI or a file path. buildTimeTags turns a capture time into the original and
 * digitized time tags, and writeTimeTags or writeFileTags pass that map to writeAttributes, which
 * sets it, stamps the current DateTime and SubSecTime, and saves.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ExifWriter {
     fun readExifTags(context: Context, path: String?): Map<String, String> {
        if (path.isNullOrBlank()) return emptyMap()
        val tags = listOf(
            "Make",
            "Model",
            "FNumber",
            "ExposureTime",
            "ISOSpeedRatings",
            "DateTimeOriginal",
            "SubSecTimeOriginal",
            "OffsetTimeOriginal"
        )
        // Any failure while opening or parsing yields an empty map, as does a null stream; tags
        // absent from the photo are skipped rather than mapped to null.
        return runCatching {
            val exif = if (path.startsWith("content://")) {
                context.contentResolver.openInputStream(Uri.parse(path))
                    ?.use(::ExifInterface)
            } else {
                ExifInterface(path)
            }
            tags.mapNotNull { tag -> exif?.getAttribute(tag)?.let { tag to it } }
        }.getOrDefault(emptyList()).toMap()
    }

      fun writeAttributes(ei: ExifInterface, map: Map<String, String>) {
        map.forEach { (tag,value)->
            ei.setAttribute(tag, value)
        }

        // These are set after the map entries, so a DateTime or SubSecTime in the map is
        // overwritten with the time of writing.
        val now = Date()
        val formatter = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
        val dateTimeString = formatter.format(now)

// Stamp the modification time
        ei.setAttribute("DateTime", dateTimeString)
        val subSecondFormatter = SimpleDateFormat("SSS", Locale.US)
        val subSecondString = subSecondFormatter.format(now)

// Set the SubSecTime (seconds fraction)
        ei.setAttribute("SubSecTime", subSecondString)

        ei.saveAttributes()
    }

    /**
     * All values use the device's default time zone. The offset reads like +08:00, or +00:00 at
     * zero offset.
     */
    fun buildTimeTags(timeMillis: Long): Map<String, String> {
        val date = Date(timeMillis)
        val dateTime = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(date)
        val subSecond = SimpleDateFormat("SSS", Locale.US).format(date)
        // getOffset returns milliseconds, including any daylight saving at that instant. Example:
        // -210 minutes gives sign "-", 3 hours and 30 minutes, so "-03:30".
        val offsetMinutes = TimeZone.getDefault().getOffset(timeMillis) / 60000
        val offset = String.format(
            Locale.US, "%s%02d:%02d", if (offsetMinutes < 0) "-" else "+",
            Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60
        )
        return mapOf(
            ExifInterface.TAG_DATETIME_ORIGINAL to dateTime,
            ExifInterface.TAG_DATETIME_DIGITIZED to dateTime,
            ExifInterface.TAG_SUBSEC_TIME_ORIGINAL to subSecond,
            ExifInterface.TAG_SUBSEC_TIME_DIGITIZED to subSecond,
            ExifInterface.TAG_OFFSET_TIME_ORIGINAL to offset,
            ExifInterface.TAG_OFFSET_TIME_DIGITIZED to offset
        )
    }

    fun writeTimeTags(context: Context, uri: Uri, capture: Map<String, String>) {
        // The "rw" mode lets saveAttributes write back in place; a null descriptor becomes an
        // IOException.
        context.contentResolver.openFileDescriptor(uri, "rw")?.use { descriptor ->
            writeAttributes(ExifInterface(descriptor.fileDescriptor), capture)
        } ?: throw IOException("Unable to write photo time metadata")
    }

    fun writeFileTags(file: File, capture: Map<String, String>) {
        writeAttributes(ExifInterface(file.absolutePath), capture)
    }
}
