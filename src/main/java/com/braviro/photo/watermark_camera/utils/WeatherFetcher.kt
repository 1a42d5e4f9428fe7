package com.braviro.photo.watermark_camera.utils

import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.weather.OnGetWeatherResultListener
import com.baidu.mapapi.search.weather.WeatherDataType
import com.baidu.mapapi.search.weather.WeatherResult
import com.baidu.mapapi.search.weather.WeatherSearch
import com.baidu.mapapi.search.weather.WeatherSearchOption
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends a coroutine on a Baidu weather search and resumes it exactly once, with a reading or
 * with null.
 */
object WeatherFetcher {
    /**
     * Resumes with null when the search can't be created, the request is rejected or throws, or
     * the result has an error or no real-time data.
     */
    suspend fun fetchWeather(districtId: String): WeatherReading? = suspendCancellableCoroutine { cont ->
        // A failure to create the search becomes a null reading.
        val search = runCatching { WeatherSearch.newInstance() }.getOrNull()
        if (search == null) {
            cont.resume(null)
            return@suspendCancellableCoroutine
        }
        // Shared by the cancellation handler and finishOnce, so the search is destroyed once and
        // the continuation resumed at most once.
        val done = AtomicBoolean(false)

        /**
         * Only the first caller to flip done destroys the search and may resume. If cancellation
         * won, the result is dropped.
         */
        fun finishOnce(result: WeatherReading?) {
            if (done.compareAndSet(false, true)) {
                search.destroy()
                if (cont.isActive) cont.resume(result)
            }
        }
        cont.invokeOnCancellation {
            if (done.compareAndSet(false, true)) search.destroy()
        }
        try {
            search.setWeatherSearchResultListener(object : OnGetWeatherResultListener {
                override fun onGetWeatherResultListener(result: WeatherResult) {
                    val realTime = result.realTimeWeather
                    // A reading is produced only for NO_ERROR together with real-time data. The
                    // temperature is passed as its text.
                    finishOnce(
                        if (result.error == SearchResult.ERRORNO.NO_ERROR && realTime != null) {
                            WeatherReading.parseReading(realTime.phenomenon, realTime.temperature.toString(), "baidu")
                        } else {
                            null
                        }
                    )
                }
            })
            val option = WeatherSearchOption()
                .weatherDataType(WeatherDataType.WEATHER_DATA_TYPE_ALL)
                .districtID(districtId)
            // A rejected request resumes at once with null, so the caller is not left suspended.
            if (!search.request(option)) finishOnce(null)
        } catch (e: Exception) {
            finishOnce(null)
        }
    }
}
