/*
 * Runs Baidu location requests for three callers (refresh, refreshAll, automatic), passes accepted
 * fixes to view models, and keeps a last location, altitude and manual address in MMKV. Every
 * request goes through startRequest. It checks visibility, the privacy flag and permission, ends
 * earlier requests on the same channel, and opens a fallback session. When the Baidu SDK path is
 * available, it builds a ConditionalRetryTask tied to the owner's lifecycle, with SDK start and
 * stop routed through clientManager. pendingRequests maps each task to its owner and channel, and
 * clientRequests maps each client to its task. isClientActive uses both maps to drop callbacks
 * from clients that are no longer tracked. lastFix and fixCount change only in acceptFix, which
 * also rejects fixes by timestamp against lastFix.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.viewmodel.LocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.RefreshLocationViewModel
import app.resources.ApplicationHolder
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

object BdLocationUtil {

    // 本地缓存的最后位置
    private var lastLocation: BDLocation? = null

    // 自动定位当前使用的客户端
    private var client: LocationClient? = null

    /**
     * Main-looper handler: results from clientManager, lifecycle-triggered restarts and delayed
     * retries from postDelayed are all posted here.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One entry per request built in startRequest, removed only in onRequestDisposed; startRequest
     * scans the values by channel and owner to end older requests, and isClientActive requires the
     * entry to exist.
     */
    private val pendingRequests = mutableMapOf<ConditionalRetryTask<LocationClient>, RequestOwner>()
    /** 记录所有由本工具创建的 client，用于精确停止每一个 */
    private val clientRequests = mutableMapOf<LocationClient, ConditionalRetryTask<LocationClient>>()

    // 最近一次被接受的定位结果
    private var lastFix: BDLocation? = null
    /**
     * Incremented once per fix accepted by acceptFix and never reset; getRecentFix compares it
     * with its maxCount argument.
     */
    var fixCount = 0L
        private set
    /**
     * Built with a single-threaded daemon executor named "BaiduLocation-Startup" as worker; start
     * and stop map directly to the client's start and stop, results are posted to mainHandler, and
     * stop failures are only logged.
     */
    private val clientManager = SdkCallDispatcher<LocationClient>(
        worker = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "BaiduLocation-Startup").apply { isDaemon = true }
        },
        postResult = { action -> mainHandler.post { action() } },
        startSdk = { it.start() },
        stopSdk = {
            it.stop()
        },
        stopFailure = { error ->
            Log.w("BdLocationUtil", "SDK stop failed", error)
        }
    )

    /**
     * Double.MIN_VALUE counts as "no altitude" because it is the default used when
     * lastLocationAltitude is read from MMKV; 0.0 and negative heights such as -12.5 are valid.
     */
    private fun isValidAltitude(altitude: Double): Boolean {
        return !altitude.isInfinite() && !altitude.isNaN() && altitude != Double.MIN_VALUE
    }

    /** 刷新位置(包含地址,并且没有获取海拔)。 */
    fun refresh(
        context: Context,
        refreshLocationViewModel: RefreshLocationViewModel? = null,
        continuous: Boolean = false,
        lifecycleOwner: androidx.lifecycle.LifecycleOwner? = findLifecycleOwner(context)
    ): LocationClient? {
        // Created once per call, so every later delivery for this request asks the same cancel
        // check; without a view model every delivery is allowed.
        val canDeliver = refreshLocationViewModel?.createCancelCheck() ?: { true }
        // onFix is handed to the fallback session created in startRequest; createClient builds the
        // Baidu client whose listener delivers SDK fixes; the result is null whenever startRequest
        // skips the Baidu path.
        return startRequest(
            context = context,
            owner = lifecycleOwner,
            channel = "refresh",
            onFix = { location ->
                if (!canDeliver()) return@startRequest
                if (!acceptFix(location)) return@startRequest
                refreshLocationViewModel?.refreshLocation(location)
                refreshLocationViewModel?.locationLiveData?.postValue(location)
            },
            createClient = {
                LocationClient.setAgreePrivacy(true)
                LocationClient(context.applicationContext).also { newClient ->
                    val option = createLocationOption(context, continuous)
                    // Options are built per client, so continuous requests get a 1000 ms scan span
                    // and one-shot requests do not.
                    newClient.locOption = option
                    newClient.registerLocationListener(object : BDAbstractLocationListener() {
                        override fun onReceiveLocation(location: BDLocation) {
                            // isClientActive returns false for a client whose task is gone, and
                            // also cancels the pending task when the owner is below STARTED or
                            // location use is no longer allowed.
                            if (!isClientActive(context, newClient)) return
                            // A cancelled delivery check ends this client's request instead of
                            // leaving it running.
                            if (!canDeliver()) {
                                stopClient(newClient)
                                return
                            }
                            // Fixes whose timestamp TimeValidator orders against lastFix are
                            // dropped before the fallback session sees them.
                            if (isDuplicate(location)) return
                            // Every non-duplicate callback goes to the fallback session before
                            // validation; the session holds stopClient as a callback, so activity
                            // is checked again right after.
                            MapLocationFallbackSessions.dispatchLocation(newClient, location)
                            if (!isClientActive(context, newClient)) return
                            Log.d(
                                "refreshLocation-BdLocationUtil", "-----------------------------------"
                                        + location.altitude + "   --" + (location.altitude == Double.MIN_VALUE)
                            )
                            // Invalid coordinates are dropped before acceptFix, so lastFix and
                            // fixCount only change for usable coordinates.
                            if (!GeoDistance.isValidCoordinate(location.latitude, location.longitude)) return
                            // acceptFix records this fix as lastFix, so a later callback with the
                            // same timestamp is treated as a duplicate.
                            if (!acceptFix(location)) return
                            refreshLocationViewModel?.refreshLocation(location)
                            // stopClient only finishes the task, so the code below still runs for
                            // this fix in one-shot mode.
                            if (!continuous) {
                                stopClient(newClient)
                            }
                            // A fix with no MapAddress entry and no province or city still goes to
                            // refreshLocation above, but is not posted as the displayed value.
                            if (!isUnresolved(location)) {
                                refreshLocationViewModel?.locationLiveData?.postValue(location)
                            }
                        }
                    })
                }
            }
        )
    }

    /** 获取定位，包含地址信息，海拔信息。 */
    fun refreshAll(
        context: Context,
        locationViewModel: LocationViewModel? = null,
        refreshLocationViewModel: RefreshLocationViewModel? = null,
        continuous: Boolean = false,
        lifecycleOwner: androidx.lifecycle.LifecycleOwner? = findLifecycleOwner(context)
    ): LocationClient? {
        // Same per-call cancel check as in refresh, shared by the fallback onFix and the SDK
        // listener.
        val canDeliver = refreshLocationViewModel?.createCancelCheck() ?: { true }
        return startRequest(
            context = context,
            owner = lifecycleOwner,
            channel = "refreshAll",
            onFix = { location ->
                if (!canDeliver()) return@startRequest
                if (!acceptFix(location)) return@startRequest
                val existing = MapAddress.addressMap[location]
                // 仅坐标占位或地址不可用时不作为正式位置展示
                val usable = !(existing != null && existing.isCoordinates || existing?.source == "unavailable")
                if (usable) {
                    // usable is false when the MapAddress entry is coordinates-only or has source
                    // "unavailable"; a fix with no entry counts as usable, while
                    // bdLocationObserver and locationLiveData receive the fix either way.
                    locationViewModel?.locationObserver?.postValue(location)
                }
                locationViewModel?.bdLocationObserver?.postValue(location)
                refreshLocationViewModel?.locationLiveData?.postValue(location)
                if (usable) {
                    refreshLocationViewModel?.loadingLiveData?.postValue(true)
                }
                if (location.hasAltitude()) {
                    // Altitude text has two decimals followed by 米, for example 45.678 becomes
                    // "45.68米"; String.format uses the default locale.
                    locationViewModel?.weatherObserver?.postValue(
                        String.format("%.2f", location.altitude) + "米"
                    )
                }
                refreshLocationViewModel?.refreshLocation(location, locationViewModel)
            },
            createClient = {
                LocationClient.setAgreePrivacy(true)
                LocationClient(context.applicationContext).also { newClient ->
                    val option = createLocationOption(context, continuous)
                    newClient.locOption = option
                    newClient.registerLocationListener(object : BDAbstractLocationListener() {
                        // True until a fix without a valid altitude has been posted; after that, a
                        // later fix with altitude stops the client without posting the location
                        // again.
                        private var isFirstUpdate = true

                        override fun onReceiveLocation(location: BDLocation) {
                            if (!isClientActive(context, newClient)) return
                            if (!canDeliver()) {
                                stopClient(newClient)
                                return
                            }
                            if (isDuplicate(location)) return
                            MapLocationFallbackSessions.dispatchLocation(newClient, location)
                            if (!isClientActive(context, newClient)) return
                            Log.d(
                                "refreshLocation-BdLocationUtil", "-----------------------------------"
                                        + location.altitude + "   --" + (location.altitude == Double.MIN_VALUE)
                            )
                            if (!GeoDistance.isValidCoordinate(location.latitude, location.longitude)) return
                            if (!acceptFix(location)) return
                            if (!continuous) {
                                stopClient(newClient)
                            }
                            // bdLocationObserver receives every accepted fix, including unresolved
                            // ones that return at the check below.
                            locationViewModel?.bdLocationObserver?.postValue(location)
                            if (isValidAltitude(location.altitude)) {
                                saveAltitude(location.altitude)
                                locationViewModel?.weatherObserver?.postValue(
                                    String.format("%.2f", location.altitude) + "米"
                                )
                            }
                            // Unresolved fixes only reach refreshLocation and return early, so a
                            // continuous client keeps running while it waits for an address.
                            if (isUnresolved(location)) {
                                refreshLocationViewModel?.refreshLocation(location, locationViewModel)
                                return
                            }
                            // Example: the first fix has no altitude, so it is posted and
                            // isFirstUpdate becomes false; a second fix at 30.0 m stops the client
                            // and only updates weatherObserver and refreshLocation.
                            if (isValidAltitude(location.altitude)) {
                                stopClient(newClient)
                                if (isFirstUpdate) {
                                    locationViewModel?.locationObserver?.postValue(location)
                                    refreshLocationViewModel?.locationLiveData?.postValue(location)
                                    refreshLocationViewModel?.loadingLiveData?.postValue(true)
                                }
                            } else {
                                isFirstUpdate = false
                                locationViewModel?.locationObserver?.postValue(location)
                                refreshLocationViewModel?.locationLiveData?.postValue(location)
                                refreshLocationViewModel?.loadingLiveData?.postValue(true)
                            }
                            refreshLocationViewModel?.refreshLocation(location, locationViewModel)
                        }
                    })
                }
            }
        )
    }

    /**
     * 自动定位
     */
    fun automatic(
        context: Context,
        locationViewModel: LocationViewModel? = null,
        continuous: Boolean = true,
        lifecycleOwner: androidx.lifecycle.LifecycleOwner? = findLifecycleOwner(context)
    ) {
        // The returned token is ignored; the "automatic" channel makes startRequest end every
        // earlier automatic request, whatever its owner.
        startRequest(
            context = context,
            owner = lifecycleOwner,
            channel = "automatic",
            onFix = { location ->
                if (!acceptFix(location)) return@startRequest
                locationViewModel?.bdLocationObserver?.postValue(location)
                if (location.hasAltitude()) {
                    // Only the fallback path uses hasAltitude here; the SDK listener below checks
                    // isValidAltitude instead.
                    locationViewModel?.weatherObserver?.postValue(
                        String.format("%.2f", location.altitude) + "米"
                    )
                }
                if (shouldReplace(getLastLocation(), location)) {
                    // setLastLocation persists latitude and longitude and, if valid, the altitude.
                    setLastLocation(location)
                    locationViewModel?.locationObserver?.postValue(location)
                }
            },
            createClient = {
                val startElapsed = SystemClock.elapsedRealtime()
                // 立即从本地存储读取上次定位数据
                val savedLocation = getLastLocation()
                if (savedLocation != null) {
                    println("直接取定位数据")
                    // A location rebuilt from MMKV carries only coordinates and altitude, so it is
                    // withheld from locationObserver unless MapAddress has an entry for it.
                    if (!isUnresolved(savedLocation)) {
                        locationViewModel?.locationObserver?.postValue(savedLocation)
                    }
                    // The cached value is posted before the new client exists, so observers get a
                    // value without waiting for the SDK.
                    locationViewModel?.bdLocationObserver?.postValue(savedLocation)
                    if (isValidAltitude(savedLocation.altitude)) {
                        locationViewModel?.weatherObserver?.postValue(
                            String.format("%.2f", savedLocation.altitude) + "米"
                        )
                    }
                }
                // 隐私同意
                LocationClient.setAgreePrivacy(true)
                // 先关闭上次定位客户端
                client?.let { stopClient(it) }
                // 创建LocationClient
                val newClient = LocationClient(context.applicationContext).also { client = it }
                // 设置定位参数
                val lo = createLocationOption(context, continuous)
                newClient.locOption = lo
                newClient.registerLocationListener(object : BDAbstractLocationListener() {
                    // 剩余可处理的回调次数
                    var remainingCallbacks = 5
                    // These flags make each diagnostic event fire at most once per client;
                    // gotValidFix becomes true only after a resolved fix.
                    var firstFixLogged = false
                    var validFixLogged = false
                    var gotValidFix = false
                    override fun onReceiveLocation(location: BDLocation) {
                        // Only the most recent automatic client may deliver; the stop lambda in
                        // startRequest clears client when that client is stopped.
                        if (newClient !== client) return
                        if (!isClientActive(context, newClient)) return
                        if (isDuplicate(location)) return
                        MapLocationFallbackSessions.dispatchLocation(newClient, location)
                        if (!isClientActive(context, newClient)) return
                        // Elapsed time is measured from createClient, so it includes the SDK
                        // start-up delay.
                        if (!firstFixLogged) {
                            firstFixLogged = true
                            SplashDiagnosticWriter.writeEvent(
                                context, "location_first_callback",
                                "elapsedMs=${SystemClock.elapsedRealtime() - startElapsed}"
                            )
                        }
                        // Only the first five non-duplicate callbacks are processed, even those
                        // later rejected for bad coordinates or a missing address; from the sixth
                        // on, the client stops if a resolved fix was seen, or else the task
                        // retries.
                        if (remainingCallbacks <= 0) {
                            if (gotValidFix) stopClient(newClient)
                            else clientRequests[newClient]?.retryAfterFailure(newClient)
                            return
                        } else {
                            remainingCallbacks--
                        }
                        if (!GeoDistance.isValidCoordinate(location.latitude, location.longitude)) return
                        // The countdown above has already been spent on this callback, even if
                        // acceptFix rejects it.
                        if (!acceptFix(location)) return
                        if (!validFixLogged) {
                            validFixLogged = true
                            SplashDiagnosticWriter.writeEvent(
                                context, "location_first_valid",
                                "elapsedMs=${SystemClock.elapsedRealtime() - startElapsed}"
                            )
                        }
                        println("%%%%%%%%%%%%%%拿到定位数据%%%%%%%%%%%%%%")
                        locationViewModel?.bdLocationObserver?.postValue(location)
                        if (isValidAltitude(location.altitude)) {
                            saveAltitude(location.altitude)
                            locationViewModel?.weatherObserver?.postValue(
                                String.format("%.2f", location.altitude) + "米"
                            )
                        }
                        // Unresolved fixes still update bdLocationObserver and the altitude, but
                        // never replace the last location or set gotValidFix.
                        if (isUnresolved(location)) return
                        gotValidFix = true
                        // automatic defaults to continuous, so usually only the altitude check
                        // below or the countdown stops the client.
                        if (!continuous) {
                            stopClient(newClient)
                        }
                        // 判断位置是不是距离较远
                        if (shouldReplace(getLastLocation(), location)) {
                            // Replaces the stored location only when shouldReplace allows it, so a
                            // resolved fix does not always overwrite the persisted one.
                            setLastLocation(location)
                            locationViewModel?.locationObserver?.postValue(location)
                        }
                        if (isValidAltitude(location.altitude)) {
                            // A resolved fix with a valid altitude ends even a continuous client,
                            // because nothing else is still awaited.
                            stopClient(newClient)
                        }
                    }
                })
                newClient
            }
        )
    }


    // 保存手动设置的地址到缓存
    fun saveAddress(text: String, location: BDLocation?) {
        // Accuracy is stored only when the radius is finite and positive, and the timestamp only
        // when TimeValidator accepts it; otherwise the old key is removed so getAddress never
        // pairs new text with old metadata.
        with(MmkvStore.mmkv) {
            encode("manualLocationText", text)
            if (location != null) {
                encode("manualLocationLat", location.latitude)
                encode("manualLocationLng", location.longitude)
                getValidRadius(location)?.let { encode("manualLocationAccuracy", it.toDouble()) }
                    ?: removeValueForKey("manualLocationAccuracy")
                TimeValidator.toValidTimestamp(location.timeStamp, System.currentTimeMillis())?.let { encode("manualLocationTimestamp", it) }
                    ?: removeValueForKey("manualLocationTimestamp")
            } else {
                removeValueForKey("manualLocationLat")
                removeValueForKey("manualLocationLng")
                removeValueForKey("manualLocationAccuracy")
                removeValueForKey("manualLocationTimestamp")
            }
            // sync forces the write before the method returns.
            sync()
        }
    }

    // 获取缓存的手动地址，当前位置与保存时明显不同时清除缓存
    fun getAddress(location: BDLocation?): String? {
        val mmkv = MmkvStore.mmkv
        // Without saved text there is nothing to return, whatever the coordinates say.
        val region = mmkv.decodeString("manualLocationText", "") ?: ""
        if (TextUtils.isEmpty(region)) return null
        val lat = mmkv.decodeDouble("manualLocationLat", Double.NaN)
        val lng = mmkv.decodeDouble("manualLocationLng", Double.NaN)
        // Without saved coordinates or a current location, the saved text is returned unchanged.
        if (!lat.isNaN() && !lng.isNaN() && location != null) {
            val distance =
                GeoDistance.distanceBetween(
                    LatLng(lat, lng),
                    LatLng(location.latitude, location.longitude)
                )
            val savedAccuracy = mmkv.decodeDouble("manualLocationAccuracy", Double.NaN)
                .takeIf { it.isFinite() && it > 0 }?.toFloat()
            val savedTimestamp = mmkv.decodeLong("manualLocationTimestamp", 0L)
            // With no saved timestamp, 0 is passed to TimeValidator.
            val stale = TimeValidator.isTimestampOrdered(location.timeStamp, savedTimestamp, System.currentTimeMillis())
            if (
                !stale &&
                TimeValidator.isDistancePlausible(
                    distance,
                    savedAccuracy,
                    getValidRadius(location)
                )
            ) {
                // When the check is not stale and TimeValidator finds the distance plausible for
                // both radii, the saved address and all its keys are deleted and null is returned.
                clearAddress()
                return null
            }
        }
        return region
    }

    // 清除手动设置的地址缓存
    private fun clearAddress() {
        // Removes the same five keys that saveAddress writes.
        with(MmkvStore.mmkv) {
            removeValueForKey("manualLocationText")
            removeValueForKey("manualLocationLat")
            removeValueForKey("manualLocationLng")
            removeValueForKey("manualLocationAccuracy")
            removeValueForKey("manualLocationTimestamp")
            sync()
        }
    }


    /**
     * 手动设置的地址拆分返回集合
     */
    fun getAddressList(str: String?): List<String?>? {
        // Null or empty input gives null rather than an empty list.
        if (TextUtils.isEmpty(str)) return null
        val customFormat = LocationFormatHistory.getCustomFormatIfSelected()
        // The custom format is matched first so that a "·" inside the rest stays intact: format
        // "A" and input "A·B·C" give ["A", "B·C"].
        if (!customFormat.isNullOrEmpty() && str!!.startsWith(customFormat + "·")) {
            return listOf(customFormat, str.removePrefix(customFormat + "·"))
        }
        // When the input is exactly the custom format, the second element is empty.
        if (str == customFormat) {
            return listOf(customFormat, "")
        }
        if (str!!.contains("·")) {
            // Splits on every separator: "X·Y" gives ["X", "Y"], and "X··Y" gives ["X", "", "Y"].
            return str.split("·")
        }
        // Text without a separator becomes a one-element list.
        val list: MutableList<String> = ArrayList()
        list.add(str)
        return list
    }

    /**
     * 获取本地存储的最后一个位置信息
     */
    fun getLastLocation(): BDLocation? {
        // Loads from MMKV only while nothing is cached in memory, and only when both latitude and
        // longitude were stored.
        if (lastLocation == null) {
            val mmkv = MmkvStore.mmkv
            val lat = mmkv.decodeDouble("lastLocationLat", Double.NaN)
            val lng = mmkv.decodeDouble("lastLocationLng", Double.NaN)
            if (!lat.isNaN() && !lng.isNaN()) {
                // 构建BDLocation对象
                val location = BDLocation()
                location.latitude = lat
                location.longitude = lng
                // 补充海拔
                location.altitude = mmkv.decodeDouble("lastLocationAltitude", Double.MIN_VALUE)
                lastLocation = location
            }
        }
        return lastLocation
    }

    /**
     * 获取海拔高度：若定位数据无效，从本地缓存获取上一次有效数据
     */
    fun getAltitude(): Double? {
        // The cached location is checked first, then the stored key, since setLastLocation leaves
        // the key alone for an invalid altitude: a location with no altitude plus a stored 12.0
        // returns 12.0.
        val altitude = getLastLocation()?.altitude
        if (altitude != null && isValidAltitude(altitude)) return altitude
        val savedAltitude = MmkvStore.mmkv.decodeDouble("lastLocationAltitude", Double.MIN_VALUE)
        if (isValidAltitude(savedAltitude)) return savedAltitude
        return null
    }

    /**
     * 获取当前位置或最后位置
     */
    fun getCurrentOrLast(): BDLocation? = lastFix ?: getLastLocation()

    /**
     * 停止原生兜底定位并取消所有排队中的定位请求。
     */
    fun cleanup() {
        NativeLocationFallback.stopAll()
        // Works on a snapshot of the keys because onRequestDisposed removes entries from the same
        // map.
        pendingRequests.keys.toList().forEach { it.cancelPending() }
    }

    /**
     * 格式化位置信息显示
     */
    fun formatLocationDisplay(location: BDLocation): String {
        // A coordinates-only entry shows a placeholder; an entry for a fix with no province or
        // city shows that entry's description.
        val mapAddress = MapAddress.addressMap[location]
        if (mapAddress != null) {
            if (mapAddress.isCoordinates) return "地点暂不可用"
            if (location.province.isNullOrBlank() && location.city.isNullOrBlank()) {
                return mapAddress.locationDescription
            }
        }
        val province = location.province
        val city = location.city
        // The network message is used only when city and province are both empty, the device is
        // offline and no custom format is selected.
        if (TextUtils.isEmpty(city) && TextUtils.isEmpty(province)) {
            if (!NetworkStateChecker.isNetworkConnected(ApplicationHolder.application) &&
                LocationFormatHistory.getCustomFormatIfSelected() == null
            ) return "网络异常,无法获取位置"
        }
        val district = location.address?.district
        val name = getPoi(location)
        val f = LocationTextFormatter2.formatLocation(location)
        // For cities that ListMembershipChecker accepts, the province is left out; for example,
        // city "X", district "Y", POI "Z" and an empty format give joinWithDot(concatNonBlank("X",
        // "Y"), "Z").
        if (ListMembershipChecker.isInList(city)) {
            return if (TextUtils.isEmpty(f)) {
                LocationFormatter.joinWithDot(LocationFormatter.concatNonBlank(city, district), name)
            } else if (Config.noneValue == f) {
                // noneValue means the format adds nothing, so only the POI name is shown, or an
                // empty string.
                name ?: ""
            } else {
                LocationFormatter.joinWithDot(f, name)
            }
        }
        // Other cities also include the province when no custom format text is present.
        return if (TextUtils.isEmpty(f)) {
            LocationFormatter.joinWithDot(
                LocationFormatter.concatNonBlank(province, city, district),
                name
            )
        } else if (Config.noneValue == f) {
            name ?: ""
        } else {
            LocationFormatter.joinWithDot(f, name)
        }
    }

    /**
     * Priority: the poiRegion name, then the first non-empty entry of poiList, then town joined
     * with street number.
     */
    private fun getPoi(location: BDLocation): String? {
        var name = location.poiRegion?.name
        if (TextUtils.isEmpty(name)) {
            val poiList = location.poiList
            if (poiList != null && poiList.isNotEmpty()) {
                if (!TextUtils.isEmpty(poiList[0]?.name)) {
                    name = poiList[0]?.name
                }
            }
            if (TextUtils.isEmpty(name)) {
                name = LocationFormatter.concatNonBlank(location.town, location.streetNumber)
            }
        }
        return name
    }

    /**
     * Without a lastFix nothing counts as a duplicate.
     */
    private fun isDuplicate(location: BDLocation): Boolean {
        return lastFix?.let { TimeValidator.isTimestampOrdered(location.timeStamp, it.timeStamp, System.currentTimeMillis()) } == true
    }

    /**
     * The only place lastFix and fixCount change; a duplicate returns false and leaves both
     * untouched.
     */
    fun acceptFix(fix: BDLocation): Boolean {
        if (isDuplicate(fix)) return false
        lastFix = fix
        fixCount++
        if (fix.hasAltitude()) saveAltitude(fix.altitude)
        return true
    }

    /**
     * A client counts as active only if it is still registered and its task is pending; otherwise
     * the check also cancels the pending task as a side effect.
     */
    private fun isClientActive(context: Context, client: LocationClient): Boolean {
        val task = clientRequests[client] ?: return false
        val entry = pendingRequests[task] ?: return false
        val owner = entry.owner
        if (canUseLocation(context) && owner.lifecycle.currentState.isAtLeast(
                Lifecycle.State.STARTED
            )
        ) {
            return true
        }
        task.cancelPending()
        return false
    }

    /**
     * A null owner or one below STARTED blocks the start; this is the canRun check of every task.
     */
    private fun canStartRequest(owner: androidx.lifecycle.LifecycleOwner?, context: Context): Boolean {
        return owner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true &&
            canUseLocation(context)
    }

    /**
     * Uses bd09ll coordinates and high accuracy with address, altitude and POI list; the 1000 ms
     * scan span is set only for continuous requests.
     */
    fun createLocationOption(context: Context, continuous: Boolean): LocationClientOption {
        return LocationClientOption().apply {
            setOpenGps(true)
            setCoorType("bd09ll")
            if (continuous) {
                setScanSpan(1000)
            }
            setIsNeedAltitude(true)
            setIsNeedAddress(true)
            setIgnoreKillProcess(false)
            setNeedNewVersionRgc(true)
            setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
            setFirstLocType(LocationClientOption.FirstLocType.ACCURACY_IN_FIRST_LOC)
            setWifiCacheTimeOut(10)
            setIsNeedLocationPoiList(true)
        }
    }

    /**
     * Returns the task's current client, or null when location cannot be used, the owner is
     * missing or destroyed, or the Baidu path is skipped.
     */
    private fun startRequest(
        context: Context,
        owner: androidx.lifecycle.LifecycleOwner?,
        channel: String,
        onFix: (BDLocation) -> Unit,
        createClient: () -> LocationClient
    ): LocationClient? {
        // Only DESTROYED is rejected here; an owner that is created but not yet started still gets
        // a task that waits for onStart.
        if (!canUseLocation(context) || owner == null || owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return null
        }
        // 结束同一通道中已有的请求（自动定位不区分页面）
        pendingRequests.entries.filter {
            // Example: refresh calls from two activities coexist, while a second automatic call
            // always ends the first one.
            it.value.channel == channel && (channel == "automatic" || it.value.owner === owner)
        }.forEach { it.key.finish() }
        // The policy refresh is launched and not awaited, so the checks below may still see the
        // previous policy.
        owner.lifecycleScope.launch { MapFallbackNetwork.refreshPolicy() }
        // The session is created before the SDK checks so the fallback can deliver even when the
        // Baidu path is skipped.
        val session = MapLocationFallbackSessions.createSession(context, owner, channel, onFix, ::stopClient)
        MapFallbackNetwork.refreshBaiduKey()
        val app = context.applicationContext as? MainApp
        if (
            app?.isBaiduSdkReady != true ||
            !MapFallbackNetwork.baiduEnabled ||
            !MapFallbackNetwork.reverseBackoff.isAvailableAt(SystemClock.elapsedRealtime())
        ) {
            // Starting the session with null runs it without a Baidu client.
            session.start(null)
            return null
        }

        // lateinit because the observer and the task's lambdas refer to request before it is
        // assigned.
        lateinit var request: ConditionalRetryTask<LocationClient>
        val observer = object : androidx.lifecycle.DefaultLifecycleObserver {
            override fun onStart(lifecycleOwner: androidx.lifecycle.LifecycleOwner) {
                // Posted rather than called directly, so the start runs after the lifecycle
                // dispatch returns.
                mainHandler.post { request.tryStart() }
            }

            override fun onStop(lifecycleOwner: androidx.lifecycle.LifecycleOwner) {
                request.cancelPending()
            }

            override fun onDestroy(lifecycleOwner: androidx.lifecycle.LifecycleOwner) {
                request.finish()
            }
        }
        // start registers the client in clientRequests before anything starts, so callbacks can
        // find their task; a failed SDK start falls back to the session alone and finishes the
        // task for that client.
        request = ConditionalRetryTask(
            canRun = { canStartRequest(owner, context) },
            create = createClient,
            start = { client ->
                clientRequests[client] = request
                session.start(client)
                clientManager.startClient(client) {
                    session.start(null)
                    request.finishIfCurrent(client)
                }
            },
            stop = { client ->
                clientRequests.remove(client)
                MapLocationFallbackSessions.detachSession(client)
                if (client === BdLocationUtil.client) BdLocationUtil.client = null
                clientManager.stopClient(client)
            },
            schedule = { delay, action -> postDelayed(delay, action) },
            onFinished = { onRequestDisposed(owner, observer, request) }
        )
        // Registered before tryStart because isClientActive needs this entry; addObserver on an
        // already started owner also dispatches onStart at once, which posts another tryStart.
        pendingRequests[request] = RequestOwner(owner, channel)
        owner.lifecycle.addObserver(observer)
        // If tryStart throws, the fallback session still runs without a client.
        try {
            request.tryStart()
        } catch (exception: Exception) {
            session.start(null)
        }
        return request.currentToken
    }

    private fun onRequestDisposed(
        owner: androidx.lifecycle.LifecycleOwner,
        observer: androidx.lifecycle.DefaultLifecycleObserver,
        request: ConditionalRetryTask<LocationClient>
    ) {
        // Removing the observer here stops later lifecycle events from restarting a finished task.
        owner.lifecycle.removeObserver(observer)
        pendingRequests.remove(request)
    }

    /**
     * Returns a canceller that removes exactly this runnable from mainHandler.
     */
    private fun postDelayed(delay: Long, action: () -> Unit): () -> Unit {
        val runnable = Runnable { action() }
        mainHandler.postDelayed(runnable, delay)
        return { mainHandler.removeCallbacks(runnable) }
    }

    private fun stopClient(client: LocationClient) {
        // Unregistered clients are ignored; finishIfCurrent receives the client so that only that
        // client's task is finished.
        clientRequests[client]?.finishIfCurrent(client)
    }

    fun getRecentFix(query: BDLocation, maxCount: Long): BDLocation? {
        // Null when no fix has been accepted yet.
        val recent = lastFix ?: return null
        // Returns lastFix only if it is not the query object, the TimeValidator check of lastFix
        // against the query is false, and either fixCount exceeds maxCount or the query is ordered
        // against lastFix.
        return recent.takeIf {
            it !== query &&
                !TimeValidator.isTimestampOrdered(it.timeStamp, query.timeStamp, System.currentTimeMillis()) &&
                (fixCount > maxCount ||
                    TimeValidator.isTimestampOrdered(query.timeStamp, it.timeStamp, System.currentTimeMillis()))
        }
    }

    private fun saveAltitude(altitude: Double) {
        // Invalid altitudes never overwrite a stored one.
        if (!isValidAltitude(altitude)) return
        // getLastLocation may load the location from MMKV first, so the in-memory copy gets the
        // altitude too.
        getLastLocation()?.altitude = altitude
        with(MmkvStore.mmkv) {
            encode("lastLocationAltitude", altitude)
        }
    }

    private fun setLastLocation(i: BDLocation?) {
        // Passing null clears only memory; MMKV keeps its values, so the next getLastLocation
        // reloads them.
        lastLocation = i
        if (i != null) {
            var mmkv = MmkvStore.mmkv
            mmkv.encode("lastLocationLat", i.latitude)
            mmkv.encode("lastLocationLng", i.longitude)
            // An invalid altitude keeps the previously stored value.
            if (isValidAltitude(i.altitude)) {
                mmkv.encode("lastLocationAltitude", i.altitude)
            }
        }
    }

    fun shouldReplace(existing: BDLocation?, candidate: BDLocation?): Boolean {
        // With nothing to compare, the candidate is accepted.
        if (existing == null || candidate == null) return true
        if (isUnresolved(existing)) return true
        // 旧位置仅有坐标占位 → 替换
        if (MapAddress.addressMap[existing]?.isCoordinates == true) return true
        // 旧位置由服务端或系统定位提供，且新位置带有百度地址 → 替换
        val existingSource = MapAddress.addressMap[existing]?.source
        // Example: an existing location from "server" is replaced by a candidate with no
        // MapAddress entry but with a province or city.
        if (existingSource in listOf("server", "system") &&
            MapAddress.addressMap[candidate] == null && !isUnresolved(candidate)
        ) {
            return true
        }
        val distance =
            GeoDistance.distanceBetween(
                LatLng(existing.latitude, existing.longitude),
                LatLng(candidate.latitude, candidate.longitude)
            )
        // Otherwise the result depends on TimeValidator's check of the distance against both
        // accuracy radii, which may be null.
        return TimeValidator.isDistancePlausible(
            distance,
            getValidRadius(existing),
            getValidRadius(candidate)
        )
    }

    /**
     * NaN, infinite, zero or negative radii give null.
     */
    private fun getValidRadius(location: BDLocation): Float? {
        val radius = location.radius
        return radius.takeIf { it.isFinite() && it > 0f }
    }

    /**
     * A MapAddress entry of any kind, or a province or city, makes a location resolved.
     */
    fun isUnresolved(location: BDLocation): Boolean {
        return MapAddress.addressMap[location] == null &&
            TextUtils.isEmpty(location.province) &&
            TextUtils.isEmpty(location.city)
    }

    /**
     * Stored per task so startRequest can match requests by channel and, except for automatic
     * requests, by owner.
     */
    private data class RequestOwner(
        val owner: androidx.lifecycle.LifecycleOwner,
        val channel: String
    )

    /**
     * Follows the ContextWrapper chain down to a LifecycleOwner; a context with none in its chain
     * gives null, which makes startRequest return null.
     */
    private fun findLifecycleOwner(context: Context): androidx.lifecycle.LifecycleOwner? {
        return when (context) {
            is androidx.lifecycle.LifecycleOwner -> context
            is ContextWrapper -> findLifecycleOwner(context.baseContext)
            else -> null
        }
    }

    /**
     * All three conditions are required: a visible activity, the stored privacy flag and the
     * location permission.
     */
    private fun canUseLocation(context: Context): Boolean {
        val app = context.applicationContext as? MainApp
        return app?.hasVisibleActivity == true &&
            MmkvStore.mmkv.decodeBool("privacyPolicy", false) &&
            NativeLocationFallback.hasLocationPermission(context)
    }
}
