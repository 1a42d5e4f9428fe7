/*
 * Searches for places that match a text query near a coordinate and publishes them, sorted by
 * distance, through searchResults. searchPoi first tears down any earlier search and takes a fresh
 * token from requestTokens. It then uses the Baidu PoiSearch when the SDK is ready, and otherwise
 * goes straight to a network search followed by a system address lookup. A 2.5 second timer, an
 * empty Baidu answer or a search that fails to start all switch to that fallback path. Every
 * asynchronous result is checked against its token with matchesCount before it is posted, so
 * answers for superseded queries are dropped.
 */
package com.braviro.photo.watermark_camera.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.resources.ApplicationHolder
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.model.SearchPoiInfo
import com.braviro.photo.watermark_camera.utils.Counter
import com.braviro.photo.watermark_camera.utils.GeoDistance
import com.braviro.photo.watermark_camera.utils.MapFix
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.MapFallbackNetwork
import com.braviro.photo.watermark_camera.utils.SystemAddressFallback
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchLocationViewModel : ViewModel() {

    /**
     * Each PoiInfo is paired with its GeoDistance value truncated to Int. A missing location, or
     * an infinite or NaN distance, becomes Int.MAX_VALUE, so such entries sort last. For example,
     * 120.7 and NaN become 120 and Int.MAX_VALUE. sortedBy is stable, so equal distances keep
     * their input order.
     */
    fun postSortedResults(_poiInfoList: List<PoiInfo>,latLng: LatLng) {
        val poiInfoList = _poiInfoList.map { poiInfo ->
            SearchPoiInfo(poiInfo.location?.let {
                val distance = GeoDistance.distanceBetween(
                    latLng,
                    poiInfo.location
                )
                if (distance.isInfinite() || distance.isNaN()){
                    Int.MAX_VALUE
                }else{
                    distance.toInt()
                }

            } ?: Int.MAX_VALUE, poiInfo)
        }.sortedBy { it.distance }

        // Assigning value directly means this must run on the main thread.
        searchResults.value = poiInfoList
    }

    /**
     * poiSearch holds the one live Baidu search, and searchJob holds either the timeout timer or
     * the fallback coroutine. Each new search destroys or cancels the previous one before
     * replacing it.
     */
    private var poiSearch: PoiSearch? = null
    private var searchJob: Job? = null

    private val requestTokens = Counter()

    override fun onCleared() {
        // The counter moves before teardown, so a callback still in flight compares against a
        // counter that has already changed.
        requestTokens.advance()
        poiSearch?.destroy()
        searchJob?.cancel()
        super.onCleared()
    }

    private fun startFallbackSearch(
        token: Long,
        query: String,
        city: String?,
        latLng: LatLng
    ) {
        // The pending Baidu search and the timer are stopped here so neither can post as well.
        // Nulling poiSearch also makes a late Baidu callback fail its identity check.
        poiSearch?.destroy()
        poiSearch = null
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // The point is tagged with the "bd09ll" coordinate type string. latLng is passed
            // through unchanged.
            val point = MapFix(latLng.latitude, latLng.longitude, "bd09ll")
            var results = MapFallbackNetwork.search(query, city ?: "", point)
            // 网络检索无结果时改用系统地址解析
            if (results.isEmpty()) {
                val application = requireNotNull(ApplicationHolder.application)
                // A null city adds nothing, so only the query is resolved.
                results = SystemAddressFallback.search(application, (city ?: "") + query)
            }
            // The token is checked only after both lookups finish, because a newer search may have
            // started in the meantime.
            if (requestTokens.matchesCount(token)) {
                postSortedResults(results, latLng)
            }
        }
    }
    fun searchPoi(
        latLng: LatLng,
        query: String,
        city: String?
    ) {
        poiSearch?.destroy()
        poiSearch = null
        searchJob?.cancel()
        // The token is taken before the early returns, so a pending result from the previous query
        // fails its matchesCount() check even when the new query is empty.
        val currentToken = requestTokens.nextValue()

        // An empty query clears the list at once and starts no search.
        if (TextUtils.isEmpty(query)) {
            searchResults.value = arrayListOf()
            return
        }

        val shouldSearchMapPoi =
            MmkvStore.mmkv.decodeBool("privacyPolicy", false)

        // Without the stored consent flag, the method returns without touching searchResults, so
        // earlier results stay visible.
        if (!shouldSearchMapPoi) {
            return
        }

        val application = ApplicationHolder.application
        // All three conditions must hold before the Baidu SDK is used. If any one fails, the
        // fallback path runs instead.
        val isBaiduSdkReady = application is MainApp &&
            application.isBaiduSdkReady &&
            MapFallbackNetwork.baiduEnabled

        if (!isBaiduSdkReady) {
            startFallbackSearch(
                token = currentToken,
                query = query,
                city = city,
                latLng = latLng
            )
            return
        }
        // An exception from newInstance is caught and sends the search to the fallback path.
        val currentPoiSearch = runCatching { PoiSearch.newInstance() }.getOrNull() ?: run {
            startFallbackSearch(
                token = currentToken,
                query = query,
                city = city,
                latLng = latLng
            )
            return
        }
        poiSearch = currentPoiSearch
        // 百度检索超时未返回时改用备用检索
        searchJob = viewModelScope.launch {
            // If no Baidu result has cancelled this timer within 2500 ms and the token still
            // matches, the fallback search takes over.
            delay(2500L)
            if (requestTokens.matchesCount(currentToken)) {
                startFallbackSearch(
                    token = currentToken,
                    query = query,
                    city = city,
                    latLng = latLng
                )
            }
        }
        val listener: OnGetPoiSearchResultListener = object : OnGetPoiSearchResultListener {
            override fun onGetPoiResult(result: PoiResult?) {
                // The identity check ignores a result from an instance that was already replaced
                // or destroyed.
                if (!requestTokens.matchesCount(currentToken) || poiSearch !== currentPoiSearch) return
                if (result == null || result.allPoi.isNullOrEmpty()) {
                    startFallbackSearch(
                        token = currentToken,
                        query = query,
                        city = city,
                        latLng = latLng
                    )
                    return
                }
                // The timer is cancelled first so it cannot start a fallback after results are
                // posted.
                searchJob?.cancel()
                postSortedResults(result.allPoi,latLng)
                currentPoiSearch.destroy()
                poiSearch = null
            }

            override fun onGetPoiDetailResult(result: PoiDetailResult?) {
                println()
            }

            override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {
                println()
            }

            override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {
                println()
            }

        }

        currentPoiSearch.setOnGetPoiSearchResultListener(listener)
        // Only the first page is requested, holding at most 100 POIs. A false return starts the
        // fallback search.
        val searchStarted = currentPoiSearch.searchInCity(
                PoiCitySearchOption() // 设置检索城市
                    .city(city)
                    .keyword(query)
                    .pageNum(0)
                    .pageCapacity(100)
            )
        if (!searchStarted) {
            startFallbackSearch(
                token = currentToken,
                query = query,
                city = city,
                latLng = latLng
            )
        }
    }

    val searchResults = MutableLiveData<List<SearchPoiInfo>>()


}
