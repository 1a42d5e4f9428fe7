/*
 * Writes photo-derived values into a watermark's fields, changing the passed watermark in place
 * and returning that same instance, or null for a null watermark. applyOriginalMetadata fills
 * camera parameters, time and GPS from resolved metadata and blanks location, weather and
 * altitude. applyOriginalAddressState then sets only the location field from an address state.
 * applyTime, applyCoordinates and applyCurrentLocation each overwrite only their own fields, so
 * calling them later replaces what applyOriginalMetadata wrote there.
 */
package com.braviro.photo.watermark_camera.model.batch

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.IndustryWatermark
import com.braviro.photo.watermark_camera.utils.BatchOriginalAddressPolicy
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.PhotoMetadataResolver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object BatchWatermarkValueMapper {
    fun applyOriginalMetadata(
        watermarkInfo: BaseWatermarkInfo?,
        metadata: PhotoMetadataResolver.ResolvedMetadata,
    ): BaseWatermarkInfo? {
        if (watermarkInfo == null) return null
        applyCameraParameters(watermarkInfo, metadata.cameraParameters)
        applyTime(watermarkInfo, metadata.time.millis)
        // Location is blanked and hidden here; in this object only applyOriginalAddressState and
        // applyCurrentLocation fill it again.
        watermarkInfo.location?.apply { value = ""; editValue = ""; isShow = false }
        watermarkInfo.weather?.apply { value = ""; editValue = "" }
        watermarkInfo.altitude?.apply { value = ""; editValue = "" }
        watermarkInfo.latitudeLongitude?.apply {
            // Without GPS in the metadata the coordinate is empty and the field hidden; with gps
            // (31.2, -121.5) it becomes "31.200000N,121.500000W" and is shown.
            val coordinate = metadata.gps?.let(::formatCoordinates).orEmpty()
            value = coordinate
            editValue = coordinate
            isShow = coordinate.isNotEmpty()
        }
        return watermarkInfo
    }

    fun applyOriginalAddressState(
        watermarkInfo: BaseWatermarkInfo?,
        state: BatchOriginalAddressPolicy.OriginalAddressState,
    ): BaseWatermarkInfo? {
        if (watermarkInfo == null) return null
        // Unlike applyOriginalMetadata, this touches only the location field; its text and
        // visibility both come from the policy for the given state.
        val text = BatchOriginalAddressPolicy.displayText(state)
        watermarkInfo.location?.apply {
            value = text
            editValue = text
            isShow = BatchOriginalAddressPolicy.isVisible(state)
        }
        return watermarkInfo
    }

    fun applyTime(watermarkInfo: BaseWatermarkInfo?, timeMillis: Long): BaseWatermarkInfo? {
        if (watermarkInfo == null) return null
        val date = Date(timeMillis)
        watermarkInfo.dateTime?.apply {
            // Calendar.getInstance uses the default time zone, so the same millis can give a
            // different date on devices set to other zones.
            val calendar = Calendar.getInstance().apply { this.timeInMillis = timeMillis }
            // The stored dateTimeFormat picks the variant; the date part goes to value and
            // editValue, the time part to value2 and editValue2.
            val formatVariant = DateFormatHelper.findFormatByStorageValue(dateTimeFormat)
            val formatted = DateFormatHelper.formatCalendar(calendar, watermarkInfo.isDigital, formatVariant)
            value = formatted.date
            value2 = formatted.time
            editValue = formatted.date
            editValue2 = formatted.time
            dateTimeInstantMillis = timeMillis
            // The raw instant is stored next to the formatted text, and autoUpdate is switched
            // off.
            autoUpdate = false
        }
        watermarkInfo.calendar?.apply {
            // The calendar field gets month and day in the default locale; 5 March gives "03月05".
            val text = this@BatchWatermarkValueMapper.format("MM月dd", date)
            value = text
            editValue = text
        }
        return watermarkInfo
    }

    fun applyCoordinates(
        watermarkInfo: BaseWatermarkInfo?,
        latitude: Double,
        longitude: Double,
    ): BaseWatermarkInfo? {
        if (watermarkInfo == null) return null
        watermarkInfo.latitudeLongitude?.apply {
            // Unlike the current-location path, a coordinate set here is always shown.
            val coordinate = formatCoordinates(PhotoMetadataResolver.GpsCoordinates(latitude, longitude))
            value = coordinate
            editValue = coordinate
            isShow = true
        }
        return watermarkInfo
    }

    fun applyCurrentLocation(
        watermarkInfo: BaseWatermarkInfo?,
        addressText: String?,
        addressEditText: String?,
        latitude: Double?,
        longitude: Double?,
        altitudeMeters: Double?,
    ): BaseWatermarkInfo? {
        if (watermarkInfo == null) return null
        // Display text and edit text are set separately; a null for either becomes an empty
        // string.
        watermarkInfo.location?.apply {
            value = addressText.orEmpty()
            editValue = addressEditText.orEmpty()
        }
        watermarkInfo.latitudeLongitude?.apply {
            // Both latitude and longitude are needed; if either is null the coordinate is cleared.
            // Visibility is not changed here.
            val coordinate = if (latitude != null && longitude != null) {
                formatCoordinates(PhotoMetadataResolver.GpsCoordinates(latitude, longitude))
            } else ""
            value = coordinate
            editValue = coordinate
        }
        watermarkInfo.altitude?.apply {
            // Non-finite altitudes and Double.MIN_VALUE give an empty value; 8.5 gives "8.50米".
            // The edit text is always cleared.
            val safeAltitude = altitudeMeters?.takeIf { it.isFinite() && it != Double.MIN_VALUE }
            value = safeAltitude?.let { String.format(Locale.getDefault(), "%.2f米", it) }.orEmpty()
            editValue = ""
        }
        return watermarkInfo
    }

    fun applyCameraParameters(watermarkInfo: BaseWatermarkInfo, values: Map<String, String>) {
        // Only the watermark keyed cameraParameterStrip is changed; for any other key this returns
        // at once.
        if (watermarkInfo.key != "cameraParameterStrip") return
        watermarkInfo.safeItemList().forEach { item ->
            if (item.optionId in IndustryWatermark.cameraParameterIds) {
                val value = values[item.optionId].orEmpty()
                item.value = value
            }
        }
    }

    private fun formatCoordinates(coordinates: PhotoMetadataResolver.GpsCoordinates): String {
        // Zero counts as N or E. The sign goes into the letter, the number is written as absolute,
        // and Locale.US keeps the decimal separator a dot.
        val latitudeReference = if (coordinates.latitude >= 0) "N" else "S"
        val longitudeReference = if (coordinates.longitude >= 0) "E" else "W"
        return "%.6f%s,%.6f%s".format(
            Locale.US,
            abs(coordinates.latitude),
            latitudeReference,
            abs(coordinates.longitude),
            longitudeReference,
        )
    }

    private fun format(pattern: String, value: Date): String {
        // A new SimpleDateFormat is built on every call, using the default locale and time zone.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(value)
    }

    private fun weekday(timeMillis: Long): String {
        // The day comes from the default time zone; a DAY_OF_WEEK outside Monday to Sunday gives
        // an empty string.
        val calendar = Calendar.getInstance().apply { this.timeInMillis = timeMillis }
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            Calendar.SATURDAY -> "星期六"
            Calendar.SUNDAY -> "星期日"
            else -> ""
        }
    }
}
