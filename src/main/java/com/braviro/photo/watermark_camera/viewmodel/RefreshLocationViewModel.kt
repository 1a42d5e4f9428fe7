/*
 * Turns a location fix into a resolved address and a distance-sorted list of nearby POIs, and
 * edits the user's city and place choice, publishing everything through LiveData. refreshLocation
 * enters fetchPoiList, which starts a coroutine that takes a cached or freshly resolved address
 * and passes it to applyAddress. applyAddress drops results whose revision token is stale, defers
 * them while loading is set, and refetches when a newer fix has moved away. Otherwise it publishes
 * the location, an accuracy message, an auto-selected first POI and the list. cancelRequests
 * invalidates every in-flight result and every check made by createCancelCheck.
 */
package com.braviro.photo.watermark_camera.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.resources.ApplicationHolder
import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.model.SelectLocationInfo
import com.braviro.photo.watermark_camera.utils.BdLocationUtil
import com.braviro.photo.watermark_camera.utils.Counter
import com.braviro.photo.watermark_camera.utils.GeoDistance
import com.braviro.photo.watermark_camera.utils.MapAddress
import com.braviro.photo.watermark_camera.utils.MapAddressResolver
import com.braviro.photo.watermark_camera.utils.MapFix
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.PoiDistanceSorter
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RefreshLocationViewModel : ViewModel() {
    var locationLiveData = MutableLiveData<BDLocation>()
    var selectionLiveData = MutableLiveData<SelectLocationInfo>()
    var nearbyLiveData = MutableLiveData<List<PoiInfo>>()
    var loadingLiveData = MutableLiveData<Boolean>()
    var poiListLiveData = MutableLiveData<List<PoiInfo>>()
    val messageLiveData = MutableLiveData<String>()
    /**
     * Set only by updateCity with select=true; the other updateCity calls and setCityAndLocation
     * clear it, and hasSelectedCity reads it.
     */
    var selectedCity: String? = null
    /**
     * Holds the current fetch coroutine, which fetchPoiList and cancelRequests cancel.
     */
    private var job: Job? = null

    /**
     * When true, applyAddress always publishes the location and selects the first POI.
     */
    private var autoSelect = true
    /**
     * A fresh value is taken per fetch; applyAddress ignores a result whose value no longer
     * matches, and cancelRequests advances it.
     */
    private val revisionCounter = Counter()
    /**
     * Changed only by cancelRequests, so a new refresh does not invalidate checks from
     * createCancelCheck.
     */
    private var requestToken = 0L

    private var loading = false
    /**
     * Holds the latest deferred applyAddress call; a newer deferral replaces an older one.
     */
    private var pendingAction: (() -> Unit)? = null

    fun updateCity(
        city: String,
        close: Boolean = false,
        select: Boolean = false,
        removeFullAddress: Boolean = false
    ) {
        // Cancelling here stops a late fetch result from overwriting the city chosen now.
        if (select || close) {
            cancelRequests()
        }
        if (select) {
            selectedCity = city
        } else {
            selectedCity = null
        }
        // The existing SelectLocationInfo is edited in place and reassigned so observers fire;
        // without one, a new object with an empty location is used.
        val selectLocationInfo = selectionLiveData.value ?: SelectLocationInfo(city, "")
        // Only a location flagged as a full address is cleared; a plain place name survives the
        // city change.
        if (removeFullAddress && selectLocationInfo.locationIsFullAddress) {
            selectLocationInfo.location = ""
            selectLocationInfo.locationIsFullAddress = false
        }
        selectLocationInfo.city = city
        selectLocationInfo.navigationPoint = null
        selectLocationInfo.close = close
        selectionLiveData.value = selectLocationInfo
    }

    fun updateLocationInfo(
        value: String?,
        close: Boolean = false,
        fullAddress: Boolean = false,
        point: LatLng? = null
    ) {
        if (close) {
            cancelRequests()
        }
        // Without a current selection, the new object gets an empty city; a null value is stored
        // as an empty string.
        val selectLocationInfo = selectionLiveData.value ?: SelectLocationInfo("", value ?: "")
        selectLocationInfo.location = value ?: ""
        selectLocationInfo.navigationPoint = point
        selectLocationInfo.locationIsFullAddress = fullAddress
        selectLocationInfo.close = close
        selectionLiveData.value = selectLocationInfo
    }

    fun setLoading(value: Boolean) {
        loading = value
        if (value) return
        // Taking and clearing the action before invoking it keeps any pendingAction the action
        // stores from being wiped afterwards.
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }

    fun setAutoSelect(value: Boolean) {
        autoSelect = value
    }

    fun isAutoSelect(): Boolean = autoSelect

    fun setCityAndLocation(city: String, location: String, navigationPoint: LatLng?) {
        selectedCity = null
        // A new object replaces the current one instead of editing it, so no earlier close or
        // full-address flag carries over.
        val selectLocationInfo = SelectLocationInfo(city, location)
        selectLocationInfo.navigationPoint = navigationPoint
        selectionLiveData.value = selectLocationInfo
    }

    override fun onCleared() {
        cancelRequests()
        super.onCleared()
    }

    fun cancelRequests() {
        requestToken++
        revisionCounter.advance()
        job?.cancel()
        job = null
        pendingAction = null
        loading = false
    }

    fun hasSelectedCity(): Boolean = selectedCity != null

    /**
     * Starts with no moved-location retries used.
     */
    fun refreshLocation(location: BDLocation, liveData: LocationViewModel? = null) {
        fetchPoiList(location, liveData, 0)
    }

    private fun fetchPoiList(
        location: BDLocation,
        liveData: LocationViewModel?,
        movedRetryCount: Int
    ) {
        job?.cancel()
        pendingAction = null
        // The token identifies this fetch; revision snapshots BdLocationUtil.fixCount for the
        // later getRecentFix lookup.
        val token = revisionCounter.nextValue()
        val revision = BdLocationUtil.fixCount

        // Started lazily and stored in job first, so job already names this coroutine when a
        // nested fetchPoiList from applyAddress cancels and replaces it.
        val liveDataJob = viewModelScope.launch(start = CoroutineStart.LAZY) {
            var displayAddress: MapAddress? = null
            val cachedAddress = MapAddress.addressMap[location]

            // On a cache miss the resolver may deliver a fallback address through the callback;
            // displayAddress records it only if applyAddress accepted it.
            val provisionalAddress = cachedAddress ?: run {
                val appContext = ApplicationHolder.application ?: throw IllegalArgumentException(
                    "Required value was null."
                )
                val fix = MapFix.fromBdLocation(location)
                MapAddressResolver.resolve(
                    context = appContext,
                    fix = fix
                ) { fallbackAddress ->
                    if (
                        applyAddress(
                            address = fallbackAddress,
                            token = token,
                            sourceRevision = revision,
                            movedRetryCount = movedRetryCount,
                            liveData = liveData,
                            requestLocation = location
                        )
                    ) {
                        displayAddress = fallbackAddress
                    }
                }
            }
            // Identity check: if the resolver returns the very fallback object already applied, it
            // is not applied twice; any other address is.
            if (provisionalAddress !== displayAddress) {
                applyAddress(
                    address = provisionalAddress,
                    token = token,
                    sourceRevision = revision,
                    movedRetryCount = movedRetryCount,
                    liveData = liveData,
                    requestLocation = location
                )
            }
        }
        job = liveDataJob
        liveDataJob.start()
    }

    private fun applyAddress(
        address: MapAddress,
        token: Long,
        sourceRevision: Long,
        movedRetryCount: Int,
        liveData: LocationViewModel?,
        requestLocation: BDLocation
    ): Boolean {
        if (!revisionCounter.matchesCount(token)) return false
        val app = ApplicationHolder.application as? MainApp
        // Nothing is published unless an activity is visible and the stored privacy flag is true.
        val privacyAccepted = app?.hasVisibleActivity == true &&
            MmkvStore.mmkv.decodeBool("privacyPolicy", false)
        if (!privacyAccepted) return false
        // While loading, the result is applied once setLoading(false) is called
        if (loading) {
            pendingAction = {
                applyAddress(
                    address, token, sourceRevision, movedRetryCount, liveData, requestLocation
                )
            }
            // A deferred result counts as accepted, so the caller treats it as displayed.
            return true
        }
        if (address.source == "unavailable") {
            poiListLiveData.value = emptyList()
            return true
        }

        val resolvedLatLng = address.toBDLocation()
        // A recent fix more than 1.0 away from the resolved point means the location moved after
        // the request.
        val current = BdLocationUtil.getRecentFix(resolvedLatLng, sourceRevision)
        if (
            current != null && GeoDistance.distanceBetween(
                LatLng(resolvedLatLng.latitude, resolvedLatLng.longitude),
                LatLng(current.latitude, current.longitude)
            ) > 1.0
        ) {
            // Example: counts 0 and 1 refetch from the newer fix; at 2 it gives up, publishing the
            // fix, a message and an empty list, so at most two refetches happen.
            if (movedRetryCount < 2) {
                fetchPoiList(current, liveData, movedRetryCount + 1)
            } else {
                liveData?.bdLocationObserver?.value = current
                messageLiveData.value = "定位持续变化，请重新刷新或搜索地点"
                poiListLiveData.value = emptyList()
            }
            return false
        }

        val displayLocation = current ?: resolvedLatLng
        // NaN, infinite or non-positive radii count as unknown accuracy; for example 1500 gives
        // the low-accuracy message and 30 clears it to null.
        val accuracy = displayLocation.radius
            .takeUnless { it.isNaN() || it.isInfinite() || it <= 0f }
        messageLiveData.value = when {
            accuracy == null -> "定位精度未知，请核对或选择地点"
            accuracy > 1_000f -> "定位精度较低，请搜索或选择地点"
            else -> null
        }

        // && binds tighter than ||, so the last clause needs both province and city blank on the
        // request.
        val displayLocationChanged =
            autoSelect ||
                address.source != "baidu" ||
                requestLocation.province.isNullOrBlank() &&
                requestLocation.city.isNullOrBlank()
        if (displayLocationChanged) {
            // Without a recent fix, the resolved point must pass acceptFix, or the whole result is
            // dropped.
            if (current != null || BdLocationUtil.acceptFix(resolvedLatLng)) {
                liveData?.bdLocationObserver?.value = current ?: resolvedLatLng
                if (autoSelect && !address.isCoordinates) {
                    liveData?.locationObserver?.value = resolvedLatLng
                }
                locationLiveData.value = resolvedLatLng
                // The loading flag is raised only for a named address, not bare coordinates.
                if (!address.isCoordinates) loadingLiveData.value = true
            } else {
                return false
            }
        }

        // A coordinates-only address never yields POIs.
        val poiList = if (address.isCoordinates) {
            emptyList()
        } else {
            PoiDistanceSorter.instance.sortByDistance(address.namedPois)
        }
        if (autoSelect && poiList.isNotEmpty() && !TextUtils.isEmpty(poiList[0].name)) {
            // The first POI's name goes to fallbackObserver only when locationObserver already
            // holds a value.
            if (liveData?.locationObserver?.value != null) {
                liveData.fallbackObserver.value = poiList[0].name
            }
            val firstPoi = poiList[0]
            updateLocationInfo(
                firstPoi.name,
                false,
                firstPoi.uid?.endsWith("-address") == true &&
                    firstPoi.name == firstPoi.address,
                null
            )
        }
        poiListLiveData.value = poiList
        return true
    }

    // The returned check stays true until the next cancelRequests()
    fun createCancelCheck(): () -> Boolean {
        // The closure compares against this snapshot, so only cancelRequests makes it return
        // false.
        val token = requestToken
        return { requestToken == token }
    }

}
