/*
 * Picks a weather reading from two sources: when asked and an adcode exists, the primary gets 2.5
 * seconds, and a null, error or timeout falls through to the secondary; errors become null while
 * cancellation still propagates.
 */
package com.braviro.photo.watermark_camera.utils

import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

class WeatherFallbackResolver(
    private val primary: suspend (String) -> WeatherReading? = WeatherFetcher::fetchWeather,
    private val secondary: suspend (WeatherQuery) -> WeatherReading? = MapFallbackNetwork::weather
) {
    suspend fun resolve(query: WeatherQuery, usePrimaryFirst: Boolean): WeatherReading? {
        if (!query.isValid) return null
        val adcode = query.adcode
        // Without an adcode the primary is skipped even when preferred.
        if (usePrimaryFirst && adcode != null) {
            // The primary source gets a bounded time before falling back to the secondary one.
            val primaryResult = withTimeoutOrNull(2_500) {
                try {
                    primary(adcode)
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Exception) {
                    null
                }
            }
            if (primaryResult != null) return primaryResult
        }
        return try {
            secondary(query)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            null
        }
    }
}
