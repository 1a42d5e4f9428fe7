/*
 * Reads a photo's capture time, GPS position, altitude and camera settings from its EXIF data and
 * from the MediaStore row that matches its path or content URI. resolve runs everything on the IO
 * dispatcher. It first gets EXIF data through readExifFromPath, which uses toMediaStoreUri to
 * choose between the original media stream, the content URI and a plain file. It then queries the
 * MediaStore dates and passes all candidate times to PhotoMetadataFallbackPolicy. The companion's
 * buildCameraParameters turns raw values into display strings, both for EXIF and for the
 * MediaStore fallback.
 */
package com.braviro.photo.watermark_camera.utils

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PhotoMetadataResolver(context: Context) {
    /**
     * Only the application context is kept, so a resolver that lives long does not hold on to an
     * Activity.
     */
    private val context = context.applicationContext

    data class GpsCoordinates(
        val latitude: Double,
        val longitude: Double,
    ) {
        /**
         * Signs become hemisphere letters and the numbers are printed as absolute values; for
         * example, (-33.5, 151.25) gives "33.500000°S,151.250000°E", and an exact 0.0 counts as N
         * or E.
         */
        fun formatCoordinates(): String {
            val latLetter = if (latitude < 0.0) "S" else "N"
            val lonLetter = if (longitude < 0.0) "W" else "E"
            return String.format(
                Locale.US,
                "%.6f°%s,%.6f°%s",
                kotlin.math.abs(latitude),
                latLetter,
                kotlin.math.abs(longitude),
                lonLetter,
            )
        }
    }

    private data class ExifMetadata(
        val dateTimeOriginalMillis: Long?,
        val gps: GpsCoordinates?,
        val altitudeMeters: Double? = null,
        val cameraParameters: Map<String, String> = emptyMap(),
    )

    data class MediaStoreMetadata(
        val dateTakenMillis: Long?,
        val dateModifiedMillis: Long?,
    )

    data class ResolvedMetadata(
        val time: PhotoMetadataFallbackPolicy.CaptureTime,
        val gps: GpsCoordinates?,
        val altitudeMeters: Double?,
        val cameraParameters: Map<String, String>,
    )

    /**
     * sessionTimeMillis is only handed to the fallback policy as the last candidate time; GPS and
     * altitude come from EXIF alone and stay null when location was not read.
     */
    suspend fun resolve(path: String, sessionTimeMillis: Long): ResolvedMetadata =
        withContext(Dispatchers.IO) {
            val exif = readExifFromPath(path)
            val mediaStoreDates = queryMediaStoreDatesForPath(path)
            ResolvedMetadata(
                time = PhotoMetadataFallbackPolicy.pickCaptureTime(
                    exifDateTimeOriginalMillis = exif.dateTimeOriginalMillis,
                    mediaStoreDateTakenMillis = mediaStoreDates.dateTakenMillis,
                    mediaStoreDateModifiedMillis = mediaStoreDates.dateModifiedMillis,
                    sessionTimeMillis = sessionTimeMillis,
                ),
                gps = exif.gps,
                altitudeMeters = exif.altitudeMeters,
                cameraParameters = if (exif.cameraParameters.containsKey("captureStamp")) {
                    // EXIF already produced a capture stamp from DateTimeOriginal, so its
                    // parameters are used unchanged.
                    exif.cameraParameters
                } else {
                    // Only captureStamp can come from this call, using the raw MediaStore
                    // DATE_TAKEN; other keys depend on what CameraModels.resolveModelName returns
                    // for nulls. The EXIF map is on the right of +, so its entries win if a key
                    // appears in both.
                    buildCameraParameters(
                        model = null,
                        captureTimeMillis = mediaStoreDates.dateTakenMillis,
                        aperture = null,
                        exposureTime = null,
                        iso = null,
                    ) + exif.cameraParameters
                },
            )
        }

    private fun hasMediaLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /** MediaStore 部分字段为秒，部分为毫秒；≥1e11 视为已是毫秒 */
    private fun toMillis(value: Long): Long = if (value < 100_000_000_000L) {
        // Seconds are scaled; for example, 1_700_000_000 becomes 1_700_000_000_000, while a value
        // of 1e11 or more passes through unchanged.
        value * 1000L
    } else {
        value
    }

    /**
     * Strict parsing rejects out-of-range fields such as month 13, and any parse exception becomes
     * null. No time zone is set, so the text is read in the device's default zone.
     */
    private fun parseExifDate(value: String): Long? = runCatching {
        val dateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).apply {
            isLenient = false
        }
        dateFormat.parse(value)?.time
    }.getOrNull()

    private fun toMediaStoreUri(path: String): Uri? {
        if (path.startsWith("content://")) {
            val uri = Uri.parse(path)
            // Only URIs whose authority is MediaStore's are returned; other content providers
            // yield null.
            return uri.takeIf { it.authority == MediaStore.AUTHORITY }
        }
        return runCatching {
            context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                "${MediaStore.Images.Media.DATA} = ?",
                arrayOf(path),
                null,
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return@runCatching null
                // A file path is mapped to its MediaStore row through the DATA column; no row, a
                // null cursor or any query error gives null.
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }.getOrNull()
    }

    /**
     * Android 10+ 且有 ACCESS_MEDIA_LOCATION 时，优先通过 [MediaStore.setRequireOriginal]
     * 读取原始 EXIF；否则按内容 URI 或本地文件路径读取。
     */
    private fun readExifFromPath(path: String): ExifMetadata {
        val mediaUri = toMediaStoreUri(path)

        // The original stream keeps unredacted location, so it is tried first; if opening or
        // parsing fails, the code goes on to the ordinary read below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaUri != null && hasMediaLocationPermission()) {
            val original = MediaStore.setRequireOriginal(mediaUri)
            readExifFromUri(original, readLocation = true)?.let { return it }
        }

        if (path.startsWith("content://")) {
            val contentUri = Uri.parse(path)
            // On Android 10+ a MediaStore URI reached here without the original stream, so its
            // location is skipped rather than read.
            val readLocation = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaUri != null)
            return readExifFromUri(contentUri, readLocation = readLocation)
                ?: ExifMetadata(null, null)
        }

        val file = File(path)
        if (!file.isFile) return ExifMetadata(null, null)

        // A file path reads location unless, on Android 10+, the file has a MediaStore row and the
        // media location permission is missing.
        val readLocation = !(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                mediaUri != null &&
                !hasMediaLocationPermission()
            )
        return runCatching {
            // A missing, unreadable or malformed file gives empty metadata instead of throwing.
            ExifInterface(file.absolutePath).readExif(readLocation = readLocation)
        }.getOrElse { ExifMetadata(null, null) }
    }

    private fun readExifFromUri(uri: Uri, readLocation: Boolean): ExifMetadata? = runCatching {
        // openFileDescriptor may return null, and any exception is caught, so callers get null and
        // fall back.
        context.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
            ExifInterface(descriptor.fileDescriptor).readExif(readLocation = readLocation)
        }
    }.getOrNull()

    private fun ExifInterface.readExif(readLocation: Boolean): ExifMetadata {
        val exifDateText = getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)?.takeIf { it.isNotBlank() }
        val exifDateMillis = exifDateText?.let(::parseExifDate)
        val latLong = FloatArray(2)
        // getLatLong fills the array as [latitude, longitude] and returns false when the tags are
        // missing, which leaves gps null.
        val gps = if (readLocation && getLatLong(latLong)) {
            GpsCoordinates(
                latitude = latLong[0].toDouble(),
                longitude = latLong[1].toDouble(),
            )
        } else {
            null
        }
        // The 0.0 and 0 defaults for missing tags are dropped by buildCameraParameters, which
        // keeps only positive values.
        val cameraParameters = buildCameraParameters(
            model = getAttribute(ExifInterface.TAG_MODEL),
            captureTimeMillis = exifDateMillis,
            aperture = getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0.0),
            exposureTime = getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0.0),
            iso = getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0),
            make = getAttribute(ExifInterface.TAG_MAKE),
        )
        val altitude = if (readLocation) {
            // NaN is the default for a missing altitude, so it and infinite values become null.
            getAltitude(Double.NaN).takeIf { !it.isInfinite() && !it.isNaN() }
        } else {
            null
        }
        return ExifMetadata(
            dateTimeOriginalMillis = exifDateMillis,
            gps = gps,
            altitudeMeters = altitude,
            cameraParameters = cameraParameters,
        )
    }

    private fun queryMediaStoreDatesForPath(path: String): MediaStoreMetadata {
        val isContentUri = path.startsWith("content://")
        // A content URI is queried directly; a file path is matched against the DATA column of the
        // external images table.
        val queryUri = if (isContentUri) {
            Uri.parse(path)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        val selection = if (isContentUri) {
            null
        } else {
            "${MediaStore.Images.Media.DATA} = ?"
        }
        val selectionArgs = if (isContentUri) {
            null
        } else {
            arrayOf(path)
        }

        return runCatching {
            context.contentResolver.query(
                queryUri,
                arrayOf(
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATE_MODIFIED,
                ),
                selection,
                selectionArgs,
                null,
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return@runCatching MediaStoreMetadata(null, null)

                val dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
                val dateTaken = if (dateTakenIndex >= 0 && !cursor.isNull(dateTakenIndex)) {
                    // DATE_TAKEN is kept as stored, with no unit conversion; zero or negative
                    // values become null.
                    cursor.getLong(dateTakenIndex).takeIf { it > 0L }
                } else {
                    null
                }

                val modifiedIndex =
                    cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                val modified = if (modifiedIndex >= 0 && !cursor.isNull(modifiedIndex)) {
                    // DATE_MODIFIED goes through toMillis; zero or negative values become null
                    // first.
                    cursor.getLong(modifiedIndex).takeIf { it > 0L }?.let { toMillis(it) }
                } else {
                    null
                }

                MediaStoreMetadata(
                    dateTakenMillis = dateTaken,
                    dateModifiedMillis = modified,
                )
            }
        }.getOrNull() ?: MediaStoreMetadata(null, null)
    }

    companion object {
        fun buildCameraParameters(
            model: String?,
            captureTimeMillis: Long?,
            aperture: Double?,
            exposureTime: Double?,
            iso: Int?,
            make: String? = null,
        ): Map<String, String> = buildMap {
            // Each key is added only when its value is usable, so the map may be empty.
            CameraModels.resolveModelName(make, model)?.let { put("cameraModel", it) }
            captureTimeMillis?.let {
                put(
                    "captureStamp",
                    SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US).format(Date(it)),
                )
            }
            aperture?.takeIf { !it.isInfinite() && !it.isNaN() && it > 0.0 }?.let {
                // One decimal is kept and a trailing ".0" removed; 2.0 gives "f/2" and 1.8 gives
                // "f/1.8".
                put("aperture", "f/" + String.format(Locale.US, "%.1f", it).removeSuffix(".0"))
            }
            exposureTime?.takeIf { !it.isInfinite() && !it.isNaN() && it > 0.0 }?.let {
                // Exposures under a second are shown as a rounded reciprocal, for example 0.008
                // gives "1/125"; 2.5 gives "2.5s".
                val shutter = if (it < 1.0) {
                    "1/" + Math.round(1.0 / it).toString()
                } else {
                    String.format(Locale.US, "%.1fs", it)
                }
                put("shutter", shutter)
            }
            // Zero, the default for a missing ISO tag, is left out.
            iso?.takeIf { it > 0 }?.let {
                put("sensitivity", "ISO$it")
            }
        }
    }
}
