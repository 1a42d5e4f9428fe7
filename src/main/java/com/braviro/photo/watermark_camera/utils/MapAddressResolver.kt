/*
 * Turns a map fix into a MapAddress, trying a Baidu reverse-geocode search first and a fallback
 * chain after it. resolve switches to the main dispatcher and checks privacy consent. For the
 * current device it also checks for a visible activity and location permission. It asks Baidu only
 * when searchBackoff allows it and the SDK is ready. With a provisional callback, a long Baidu
 * query and the chain go to ProgressiveLocationResolver; otherwise one short Baidu query falls
 * back to resolveChain. Answered Baidu searches update searchBackoff.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.os.SystemClock
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.braviro.photo.watermark_camera.MainApp
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal object MapAddressResolver {

    /**
     * Returns an address whose source is "unavailable" when location use is not allowed, so
     * callers always get a MapAddress rather than null.
     */
    suspend fun resolve(
        context: Context,
        fix: MapFix,
        tryBaidu: Boolean = true,
        currentDevice: Boolean = false,
        onProvisional: ((MapAddress) -> Unit)? = null
    ): MapAddress = withContext(Dispatchers.Main.immediate) {
        if (!canUseLocation(currentDevice, context)) return@withContext MapAddress(
            fix = fix,
            source = "unavailable"
        )
        // The key is refreshed before baiduEnabled is read, so the check sees the state after the
        // refresh.
        MapFallbackNetwork.refreshBaiduKey()
        if (tryBaidu &&
            MapFallbackNetwork.baiduEnabled &&
            MapFallbackNetwork.searchBackoff.isAvailableAt(SystemClock.elapsedRealtime())
        ) {
            // If the application object is not a MainApp, the safe cast gives null and Baidu is
            // skipped for the chain.
            val app = context.applicationContext as? MainApp
            if (app?.isBaiduSdkReady == true) {
                // A current-device lookup asks Baidu for up to 50 POIs, any other fix for 20.
                val pageSize = if (currentDevice) 50 else 20
                if (currentDevice && onProvisional != null) {
                    // The fallback chain always yields an address, so the result is never null.
                    return@withContext ProgressiveLocationResolver.resolve(
                        primary = { queryBaidu(fix, pageSize, BAIDU_FOLLOW_UP_TIMEOUT_MS) },
                        fallback = { resolveChain(fix, currentDevice, context) },
                        softTimeoutMillis = BAIDU_FIRST_ATTEMPT_TIMEOUT_MS,
                        prefer = ::preferNamed,
                        onProvisional = { notifyResult(onProvisional, it) }
                    )!!
                }
                // A single attempt is limited to 2.5 s; a null result, whether failure or timeout,
                // continues to resolveChain.
                val baidu = queryBaidu(fix, pageSize, BAIDU_FIRST_ATTEMPT_TIMEOUT_MS)
                if (baidu != null) return@withContext baidu
            }
        }
        resolveChain(fix, currentDevice, context)
    }

    /**
     * Tries the cached network reverse lookup, then a system geocoder, and finally returns bare
     * coordinates with source "coordinates".
     */
    private suspend fun resolveChain(
        fix: MapFix,
        currentDevice: Boolean,
        context: Context
    ): MapAddress {
        if (!canUseLocation(currentDevice, context)) return MapAddress(
            fix = fix,
            source = "unavailable"
        )
        // For example, a fix with accuracy 1500 and a known city keeps only province, city,
        // district and town, while accuracy 800 keeps the cached address whole.
        MapFallbackNetwork.reverse(fix)?.let { addCached ->
            // A coarse fix only keeps the region-level part of the address.
            if (fix.accuracy > FINE_ADDRESS_ACCURACY && (addCached.province.isNotBlank() || addCached.city.isNotBlank())) {
                return addCached.copy(
                    street = "",
                    number = "",
                    formattedAddress = "",
                    pois = emptyList()
                )
            }
            return addCached
        }
        // Consent, visibility and permission are checked again because the network lookup suspends
        // and that state can change meanwhile.
        if (!canUseLocation(currentDevice, context)) return MapAddress(
            fix = fix,
            source = "unavailable"
        )

        // A WGS-84 fix is used as is; a fix in another coordinate type is dropped unless it is the
        // current device, which is then located natively.
        val nativeFix = when {
            fix.coordType == "wgs84ll" -> fix
            !currentDevice -> null
            else -> NativeLocationFallback.locate(context)
        }
        val systemAddress = nativeFix?.let { SystemAddressFallback.reverse(context, it) }
        if (systemAddress != null) return systemAddress

        return MapAddress(fix = nativeFix ?: fix, source = "coordinates")
    }

    private suspend fun queryBaidu(
        fix: MapFix,
        pageSize: Int,
        timeoutMs: Long
    ): MapAddress? {
        // A timeout yields null like a failed search, but it is not recorded in searchBackoff, so
        // only answered failures count toward backing off.
        return withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine<MapAddress?> { cont ->
                val coder = runCatching { GeoCoder.newInstance() }.getOrNull()
                if (coder == null) {
                    cont.resume(null)
                    return@suspendCancellableCoroutine
                }

                // On timeout or cancellation the coder is destroyed, since the listener will then
                // return without resuming.
                cont.invokeOnCancellation { coder.destroy() }
                coder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                    override fun onGetGeoCodeResult(result: GeoCodeResult?) {}

                    override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                        // The coder is released before the active check, so it is freed whether or
                        // not the result is still wanted.
                        coder.destroy()
                        // The request may already have timed out or been cancelled.
                        if (!cont.isActive) return
                        val address = toAddress(fix, result)
                        if (address == null) {
                            // Key errors are reported separately so searchBackoff can handle them
                            // apart from other failures.
                            val isKeyError = result?.error?.name?.contains("KEY") == true
                            MapFallbackNetwork.searchBackoff.recordFailure(
                                SystemClock.elapsedRealtime(),
                                isKeyError
                            )
                            cont.resume(null)
                        } else {
                            MapFallbackNetwork.searchBackoff.reset()
                            cont.resume(address)
                        }
                    }
                })
                // A throwing or false-returning request means no callback will arrive, so the
                // coroutine is resumed with null here.
                val requested = runCatching {
                    coder.reverseGeoCode(
                        ReverseGeoCodeOption()
                            .location(fix.toLatLng())
                            .newVersion(1)
                            .pageSize(pageSize)
                            .radius(1000)
                    )
                }.getOrDefault(false)
                if (!requested) {
                    coder.destroy()
                    if (cont.isActive) cont.resume(null)
                    return@suspendCancellableCoroutine
                }
            }
        }
    }

    /**
     * Returns null on any Baidu error, or when the address, the semantic description and every POI
     * name are blank. POIs come back sorted nearest first, and adcode becomes a string.
     */
    fun toAddress(fix: MapFix, result: ReverseGeoCodeResult?): MapAddress? {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) return null
        if (result.address.isNullOrBlank() && result.sematicDescription.isNullOrBlank() &&
            (result.poiList ?: emptyList()).all { it.name.isNullOrBlank() }
        ) {
            return null
        }
        val detail = result.addressDetail
        return MapAddress(
            fix = fix,
            province = detail?.province.orEmpty(),
            city = detail?.city.orEmpty(),
            district = detail?.district.orEmpty(),
            town = detail?.town.orEmpty(),
            street = detail?.street.orEmpty(),
            number = detail?.streetNumber.orEmpty(),
            formattedAddress = result.address.orEmpty(),
            source = "baidu",
            pois = result.poiList.orEmpty().sortedBy { it.distance },
            adcode = result.adcode.toString(),
            semanticDescription = result.sematicDescription.orEmpty()
        )
    }

    /**
     * Keeps first if it has a named POI or second has no POIs. It picks second only when second
     * has a named POI and first has none. If neither has a named POI, first is kept.
     */
    private fun preferNamed(first: MapAddress, second: MapAddress): MapAddress =
        when {
            first.pois.any { !it.name.isNullOrBlank() } -> first
            second.pois.isEmpty() -> first
            second.pois.any { !it.name.isNullOrBlank() } -> second
            else -> first
        }

    /**
     * Provisional results that only report "unavailable" are not passed on to the caller.
     */
    private fun notifyResult(onResult: (MapAddress) -> Unit, address: MapAddress) {
        if (address.source != "unavailable") onResult(address)
    }

    /**
     * Consent is required for every lookup; the current device also needs a visible activity and
     * location permission.
     */
    private fun canUseLocation(currentDevice: Boolean, context: Context): Boolean {
        if (!AppStorage.mmkv.decodeBool("privacyPolicy", false)) return false
        if (currentDevice) {
            val app = context.applicationContext as? MainApp
            if (app?.hasVisibleActivity != true ||
                !NativeLocationFallback.hasLocationPermission(context)
            ) {
                return false
            }
        }
        return true
    }

    private const val BAIDU_FIRST_ATTEMPT_TIMEOUT_MS = 2_500L
    private const val BAIDU_FOLLOW_UP_TIMEOUT_MS = 10_000L
    /**
     * Fixes with accuracy above this value are treated as coarse when trimming cached addresses.
     */
    private const val FINE_ADDRESS_ACCURACY = 1_000f
}
