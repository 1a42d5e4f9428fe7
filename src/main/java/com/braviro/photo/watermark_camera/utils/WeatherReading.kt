package com.braviro.photo.watermark_camera.utils

/**
 * Publishable weather reading.
 *
 * @property phenomenon Human-readable weather phenomenon.
 * @property temperatureCelsius Celsius temperature rendered without the degree symbol.
 * @property source Source identifier.
 */
data class WeatherReading(
    val phenomenon: String,
    val temperatureCelsius: String,
    val source: String
) {
    /**
     * Render the weather text with the Celsius sign.
     */
    fun toDisplayText(): String = "$phenomenon $temperatureCelsius℃"

    companion object {
        /**
         * Create a publishable reading from raw weather fields, or null when the phenomenon is
         * blank or the temperature is not a finite number.
         */
        fun parseReading(
            phenomenon: String?,
            temperature: String?,
            source: String
        ): WeatherReading? {
            // Null and whitespace-only inputs both normalize to empty and are rejected.
            val normalizedPhenomenon = phenomenon?.trim().orEmpty()
            val normalizedTemperature = temperature?.trim().orEmpty()
            if (
                normalizedPhenomenon.isEmpty() ||
                normalizedTemperature.isEmpty()
            ) {
                return null
            }
            val temperatureValue = normalizedTemperature.toDoubleOrNull()
            if (temperatureValue == null || !temperatureValue.isFinite()) {
                return null
            }
            // The trimmed original text is kept, so "25.0" stays "25.0" rather than being
            // reformatted.
            return WeatherReading(
                phenomenon = normalizedPhenomenon,
                temperatureCelsius = normalizedTemperature,
                source = source
            )
        }
    }
}
