/*
 * Drives a weather lookup from location fixes and publishes the display text through
 * resultObserver. getWeather checks the owner's lifecycle and the stored "privacyPolicy" flag. It
 * then reuses a running request or a recent cached result for the same place, or else launches a
 * coroutine on viewModelScope that calls weatherResolver. The two location LiveData fields and the
 * owner's onStop all lead to cancelWeatherRequest, which bumps generation so that an earlier
 * coroutine drops its output. lastQuery, currentQuery, the lifecycle observer and weatherJob are
 * shared state that a coroutine clears only while its generation is still current.
 */
package com.braviro.photo.watermark_camera.viewmodel

import android.app.Activity
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.resources.ApplicationHolder
import com.baidu.location.BDLocation
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.utils.MapFix
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WeatherFallbackResolver
import com.braviro.photo.watermark_camera.utils.WeatherQuery
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LocationViewModel : ViewModel() {
    val weatherResolver = WeatherFallbackResolver()
    private var weatherJob: Job? = null

    // Bumped on every cancel so a running request can tell it has been superseded
    private var generation = 0L
    /**
     * Owner watched during a request, kept paired with lifecycleObserver so clearLifecycleObserver
     * removes the observer from the owner it was added to.
     */
    private var observedOwner: LifecycleOwner? = null
    private var lifecycleObserver: DefaultLifecycleObserver? = null
    /**
     * Query from WeatherQuery.fromLocation for the request in flight; new fixes are compared with
     * it to decide between reuse and cancel.
     */
    private var lastQuery: WeatherQuery? = null
    /**
     * The same fix as a toWeatherQuery result, used by matchesCurrentLocation when adcodes are
     * missing.
     */
    private var currentQuery: WeatherQuery? = null

    // Last successful result and when it was delivered
    private var cachedWeather: Pair<WeatherQuery, String>? = null
    /**
     * Measured with SystemClock.elapsedRealtime, so wall-clock changes do not shift the 5-minute
     * window.
     */
    private var cachedTime: Long = 0L

    // Last query that yielded no result and when it failed
    private var cacheQuery: WeatherQuery? = null
    /**
     * A failure here blocks new requests for the same place for 30 seconds; the next success
     * clears it.
     */
    private var cacheTime: Long = 0L

    val locationObserver: MutableLiveData<BDLocation?> = object : MutableLiveData<BDLocation?>() {
        override fun setValue(value: BDLocation?) {
            val nextQuery = value?.let { WeatherQuery.fromLocation(it) }
            // Only acts while lastQuery is set: a null fix, an invalid query or a different place
            // cancels before observers see the new value, while the same place lets the request
            // continue.
            if (lastQuery != null && (nextQuery == null || !nextQuery.isValid ||
                    lastQuery?.isSameLocation(nextQuery) != true)
            ) {
                cancelWeatherRequest()
            }
            super.setValue(value)
        }
    }

    val bdLocationObserver: MutableLiveData<BDLocation?> = object : MutableLiveData<BDLocation?>() {
        override fun setValue(value: BDLocation?) {
            // Same guard keyed on currentQuery, but matching goes through matchesCurrentLocation.
            if (currentQuery != null && (value == null || !matchesCurrentLocation(value))) {
                cancelWeatherRequest()
            }
            super.setValue(value)
        }
    }

    val resultObserver = MutableLiveData<String>()
    val weatherObserver = MutableLiveData<String>()
    val fallbackObserver = MutableLiveData<String>()

    private fun matchesCurrentLocation(location: BDLocation): Boolean {
        val query = location.toWeatherQuery()
        if (!query.isValid) return false
        val locationQuery = WeatherQuery.fromLocation(location)
        val previous = lastQuery
        // Adcodes are compared when both sides have one; otherwise the coordinates are compared
        // against currentQuery.
        if (previous?.adcode != null && locationQuery.adcode != null) {
            return previous.isSameLocation(locationQuery)
        }
        return currentQuery?.isSameLocation(query) == true
    }

    private fun isOwnerActive(currentOwner: LifecycleOwner): Boolean {
        // STARTED also covers RESUMED; a finishing or destroyed Activity counts as inactive
        // whatever its state reads.
        if (!currentOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return false
        if (currentOwner is Activity) {
            return !currentOwner.isFinishing && !currentOwner.isDestroyed
        }
        return true
    }

    fun BDLocation.toWeatherQuery(): WeatherQuery {
        return WeatherQuery(fix = MapFix(this.latitude, this.longitude, "bd09ll"))
    }

    override fun onCleared() {
        cancelWeatherRequest()
        super.onCleared()
    }

    fun observeOwner(currentOwner: LifecycleOwner) {
        // Removes any earlier registration first, so at most one observer stays attached.
        clearLifecycleObserver()
        observedOwner = currentOwner
        val observer = object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                cancelWeatherRequest()
            }
        }
        currentOwner.lifecycle.addObserver(observer)
        lifecycleObserver = observer
    }

    fun cancelWeatherRequest() {
        // Example: a request launched at generation 3 sees 4 after this, so its result and failure
        // are both ignored.
        generation++
        weatherJob?.cancel()
        weatherJob = null
        lastQuery = null
        currentQuery = null
        clearLifecycleObserver()
    }

    private fun clearLifecycleObserver() {
        lifecycleObserver?.let { observer ->
            observedOwner?.lifecycle?.removeObserver(observer)
        }
        lifecycleObserver = null
        observedOwner = null
    }

    fun getWeather(location: BDLocation, currentOwner: LifecycleOwner) {
        // Returns without cancelling when the application is not a MainApp.
        val application = ApplicationHolder.application as? MainApp ?: return
        if (!isOwnerActive(currentOwner) || !MmkvStore.mmkv.decodeBool("privacyPolicy", false)) {
            cancelWeatherRequest()
            return
        }
        val query = WeatherQuery.fromLocation(location)
        if (!query.isValid) {
            cancelWeatherRequest()
            return
        }
        // A live job for the same place is kept; only the owner and currentQuery are refreshed.
        if (weatherJob?.isActive == true && lastQuery?.isSameLocation(query) == true) {
            if (observedOwner !== currentOwner) observeOwner(currentOwner)
            currentQuery = location.toWeatherQuery()
            return
        }
        // Runs before the cache checks, so a cache hit or a suppressed retry still ends an older
        // request.
        cancelWeatherRequest()
        cachedWeather?.let {
            // Example: delivered at 1,000,000 ms and asked again at 1,200,000 ms gives 200,000 <
            // 300,000, so the cached text is served.
            if (it.first.isSameLocation(query) && SystemClock.elapsedRealtime() - cachedTime < 5 * 60 * 1000) {
                resultObserver.setValue(it.second)
                return
            }
        }
        val failedQuery = cacheQuery
        if (failedQuery != null && failedQuery.isSameLocation(query) &&
            SystemClock.elapsedRealtime() - cacheTime < 30_000
        ) {
            return
        }

        lastQuery = query
        currentQuery = location.toWeatherQuery()
        // Captured so the coroutine can tell later whether a cancel happened after it started.
        val activeGeneration = generation
        observeOwner(currentOwner)
        weatherJob = viewModelScope.launch {
            try {
                val reading = weatherResolver.resolve(query, application.isBaiduSdkReady)
                if (reading == null) {
                    if (generation == activeGeneration) {
                        cacheQuery = query
                        cacheTime = SystemClock.elapsedRealtime()
                    }
                    return@launch
                }
                if (generation == activeGeneration) {
                    val activeOwner = observedOwner
                    // Conditions are checked again at delivery because they may change while
                    // resolve runs; if any fails, the result is neither cached nor published.
                    if (activeOwner != null && isOwnerActive(activeOwner) &&
                        application.hasVisibleActivity &&
                        MmkvStore.mmkv.decodeBool("privacyPolicy", false)
                    ) {
                        val result = reading.toDisplayText()
                        cacheQuery = null
                        cachedWeather = query to result
                        cachedTime = SystemClock.elapsedRealtime()
                        resultObserver.setValue(result)
                    }
                }
            } finally {
                // Runs on success, on a null reading and on cancellation; a superseded coroutine
                // leaves the state alone because a newer request may own it.
                if (generation == activeGeneration) {
                    clearLifecycleObserver()
                    weatherJob = null
                }
            }
        }
    }
}
