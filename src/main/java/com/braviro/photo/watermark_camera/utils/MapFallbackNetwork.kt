/*
 * Fetches reverse geocoding, POI search, weather and a location policy from a remote service as a
 * fallback, posting JSON and checking each reply against the request that produced it. Every call
 * goes through postJson and execute. These make no network request until the privacyPolicy flag in
 * MmkvStore is true, and they turn transport failures, non-2xx responses, oversized or unparseable
 * bodies into null. Each request carries a fresh UUID requestId, and a reply is dropped unless it
 * echoes that id and, where checked, the queried coordinate or adcode. The singleton holds shared
 * mutable state: the cached key, two backoff trackers, the policy fetch time and baiduEnabled.
 */
package com.braviro.photo.watermark_camera.utils

import android.os.SystemClock
import com.baidu.mapapi.search.core.PoiInfo
import java.io.IOException
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

internal object MapFallbackNetwork {
    @JvmStatic
    val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.SECONDS).callTimeout(2500, TimeUnit.MILLISECONDS).readTimeout(2, TimeUnit.SECONDS).followRedirects(false).followSslRedirects(false).retryOnConnectionFailure(false).build()
    /**
     * Cleared together with searchBackoff whenever refreshBaiduKey sees a different stored key.
     */
    val reverseBackoff = RetryBackoff()
    val searchBackoff = RetryBackoff()
    private var cachedBaiduKey: String? = null
    /**
     * Starts five minutes in the past so the first refreshPolicy passes the throttle. For example,
     * at elapsedRealtime 1000, 1000 - (-300000) = 301000, which is not below 300000.
     */
    private var lastPolicyFetchTime = -300000L

    /**
     * Keeps its last value when a policy fetch fails, but returns to true if a successful reply
     * lacks the field.
     */
    var baiduEnabled: Boolean = true
        private set

    /**
     * Resets both backoffs only when the stored key (empty string when absent) differs from the
     * cached one, so repeated calls with an unchanged key keep their backoff state.
     */
    fun refreshBaiduKey() {
        val key = MmkvStore.mmkv.decodeString("baiduKey", "")
        if (cachedBaiduKey != key) {
            cachedBaiduKey = key
            reverseBackoff.reset()
            searchBackoff.reset()
        }
    }

    suspend fun refreshPolicy() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastPolicyFetchTime < 300000) return
        // The time is recorded before the request, so a failed fetch also waits the full five
        // minutes before the next try.
        lastPolicyFetchTime = now
        val request = Request.Builder().url("https://api.location-service.example/jisu-config/v1/android/LocationPolicy").get().build()
        val json = execute(request) ?: return
        baiduEnabled = json.optBoolean("baiduEnabled", true)
    }

    suspend fun reverse(origin: MapFix): MapAddress? {
        val requestId = UUID.randomUUID().toString()
        // A NaN, infinite, zero or negative accuracy is sent as accuracyKnown false, and
        // accuracyMeters is then left out.
        val accuracyKnown = origin.accuracy.isFinite() && origin.accuracy > 0f
        val body = JSONObject().put("requestId", requestId).put("latitude", origin.latitude).put("longitude", origin.longitude).put("coordType", origin.coordType).put("accuracyKnown", accuracyKnown).put("includePois", true)
        if (accuracyKnown) body.put("accuracyMeters", origin.accuracy)
        if (origin.timestamp > 0L) body.put("capturedAt", origin.timestamp)
        val json = postJson("reverse", body) ?: return null
        // Both "ok" and "partial" replies are accepted, as long as the echoed requestId matches
        // this call.
        if (json.optString("requestId") != requestId || json.optString("status") !in listOf("ok", "partial")) return null
        // The server echoes the queried coordinate; reject answers for a different point.
        val echo = json.optJSONObject("queryCoordinate") ?: return null
        val echoLat = echo.optDouble("latitude", Double.NaN)
        val echoLon = echo.optDouble("longitude", Double.NaN)
        // The tolerance is 1e-6 degrees per axis. An origin latitude of 39.9 accepts an echo of
        // 39.9000005 but rejects 39.900002, and a different coordType is rejected too.
        if (!echoLat.isFinite() || !echoLon.isFinite() || abs(echoLat - origin.latitude) > 1.0e-6 || abs(echoLon - origin.longitude) > 1.0e-6 || echo.optString("coordType") != origin.coordType) return null
        val address = json.optJSONObject("address") ?: return null
        val parsed = MapAddress(origin, address.optString("province"), address.optString("city"), address.optString("district"), address.optString("town"), address.optString("street"), address.optString("streetNumber"), address.optString("formattedAddress"), "server", parsePois(json, origin), address.optString("adcode"))
        // A reply whose formattedAddress, province and district are all blank gives null, even
        // when it has POIs.
        return parsed.takeIf { it.formattedAddress.isNotBlank() || it.province.isNotBlank() || it.district.isNotBlank() }
    }

    suspend fun search(query: String, city: String, origin: MapFix): List<PoiInfo> {
        val requestId = UUID.randomUUID().toString()
        // Unlike reverse, the status field is not checked here. A failed call or a mismatched id
        // gives an empty list, never null.
        return postJson("search", JSONObject().put("requestId", requestId).put("query", query).put("city", city).put("latitude", origin.latitude).put("longitude", origin.longitude).put("coordType", origin.coordType))?.takeIf { it.optString("requestId") == requestId }?.let { parsePois(it, origin) }.orEmpty()
    }

    suspend fun weather(query: WeatherQuery): WeatherReading? {
        if (!query.isValid) return null
        val requestId = UUID.randomUUID().toString()
        val body = JSONObject().put("requestId", requestId)
        // The adcode takes priority, and coordinates are sent only when it is null. The checks
        // below follow the same choice.
        query.adcode?.let { adcode -> body.put("adcode", adcode) } ?: query.fix?.let { fix ->
            body.put("latitude", fix.latitude).put("longitude", fix.longitude).put("coordType", fix.coordType)
        }
        val json = postJson("weather", body) ?: return null
        if (json.optString("requestId") != requestId || json.optString("status") != "ok" || json.optString("provider") != "amap") return null
        if (query.adcode != null) {
            if (json.optString("queryAdcode") != query.adcode) return null
        } else {
            val echo = json.optJSONObject("queryCoordinate") ?: return null
            val fix = query.fix ?: return null
            val lat = echo.optDouble("latitude", Double.NaN)
            val lon = echo.optDouble("longitude", Double.NaN)
            if (!lat.isFinite() || !lon.isFinite() || abs(lat - fix.latitude) > 1.0e-6 || abs(lon - fix.longitude) > 1.0e-6 || echo.optString("coordType") != fix.coordType) return null
        }
        val weather = json.optJSONObject("weather") ?: return null
        // The adcode must be six digits with no leading zero, and must equal the queried adcode
        // when one was sent. Because && binds tighter than ||, that second test applies only in
        // the adcode case.
        if (!weather.optString("adcode").matches(Regex("[1-9]\\d{5}")) || query.adcode != null && weather.optString("adcode") != query.adcode) return null
        // reportedAt must be an ISO-8601 timestamp with an offset. A missing or malformed value
        // makes the whole reading null.
        val reportedAt = runCatching { OffsetDateTime.parse(weather.optString("reportedAt")).toInstant().toEpochMilli() }.getOrNull() ?: return null
        val now = System.currentTimeMillis()
        // Accept reports at most three hours old and at most five minutes in the future.
        if (now - reportedAt > 10800000L || reportedAt - now > 300000L) return null
        return WeatherReading.parseReading(weather.optString("phenomenon"), weather.optString("temperatureCelsius"), "server")
    }

    private suspend fun postJson(path: String, body: JSONObject): JSONObject? = execute(Request.Builder().url("https://api.location-service.example/jisu-api/v1/location/$path").post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build())

    private suspend fun execute(request: Request): JSONObject? {
        return suspendCancellableCoroutine { continuation ->
            if (!MmkvStore.mmkv.decodeBool("privacyPolicy", false)) {
                continuation.resume(null)
            } else {
                val call = client.newCall(request)
                // Cancelling the coroutine cancels the HTTP call. Its callback then sees isActive
                // false and does not resume a second time.
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        if (continuation.isActive) continuation.resume(null)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Bodies larger than 256 KiB are ignored.
                        val value = runCatching { response.use { if (!it.isSuccessful) null else it.body?.takeIf { body -> body.contentLength() <= 256L * 1024L }?.source()?.let { source ->
                            source.request(256L * 1024L + 1)
                            // contentLength is -1 when unknown, which passes the first check, so
                            // up to 256 KiB + 1 bytes are buffered. An unknown-length 300 KiB body
                            // leaves 262145 bytes buffered, more than 262144, and is discarded.
                            // JSON parse errors are caught by runCatching and become null.
                            if (source.buffer.size > 256L * 1024L) null else JSONObject(source.buffer.readUtf8())
                        } } }.getOrNull()
                        if (continuation.isActive) continuation.resume(value)
                    }
                })
            }
        }
    }

    private fun parsePois(json: JSONObject, origin: MapFix): List<PoiInfo> {
        val array = json.optJSONArray("pois") ?: return emptyList()
        return buildList {
            // At most the first 50 entries are read. Entries that are not objects, or that fail
            // the checks below, are skipped without replacement.
            for (index in 0 until minOf(array.length(), 50)) {
                val item = array.optJSONObject(index) ?: continue
                val lat = item.optDouble("latitude", Double.NaN)
                val lon = item.optDouble("longitude", Double.NaN)
                val coordType = item.optString("coordType")
                // An entry is kept only when its coordinates pass LocationFixValidator, its
                // coordType is one of the three listed systems, and its name is non-blank.
                if (!LocationFixValidator.isValidFix(lat, lon, 1f, 0L) || coordType !in listOf("wgs84ll", "gcj02ll", "bd09ll") || item.optString("name").isBlank()) continue
                // A failure while building one PoiInfo drops only that entry, not the whole list.
                runCatching {
                    add(PoiInfo().apply {
                        name = item.optString("name")
                        address = item.optString("address")
                        // The prefix keeps server POI ids apart from others. A missing id gives
                        // just "server:".
                        uid = "server:${item.optString("id")}"
                        location = MapFix(lat, lon, coordType).toLatLng()
                        val distance = item.optDouble("distanceMeters", Double.NaN)
                        if (distance.isFinite() && distance >= 0) {
                            // Very large distances are clamped before conversion, so 3.5e9 m is
                            // stored as 2147483647.
                            this.distance = distance.coerceAtMost(Int.MAX_VALUE.toDouble()).toInt()
                        } else {
                            // No server distance: estimate it from the origin, -1 when unavailable.
                            val estimated = GeoDistance.distanceBetween(origin.toLatLng(), location)
                            this.distance = if (estimated.isFinite() && estimated >= 0) estimated.coerceAtMost(Int.MAX_VALUE.toDouble()).toInt() else -1
                            // Only a usable estimate is marked as estimated. An entry left at -1
                            // is not marked.
                            if (this.distance >= 0) PoiDistanceSorter.markEstimated(this)
                        }
                    })
                }
            }
        }
    }
}
