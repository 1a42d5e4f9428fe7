/*
 * Fetches named config JSON and calls a fixed set of server functions over OkHttp. Config fetches
 * go through fetchConfig and executeRequest, which sends If-None-Match from JsonCache when it
 * holds an entry. ResponseCallback then reads the body under a size cap and hands it to the cache,
 * and both outcomes are posted to the main thread. The load methods finally turn the JSON into
 * typed results, or into an error message. Every request first needs the stored privacy consent
 * flag.
 */
package com.braviro.photo.watermark_camera.utils

import android.os.Handler
import android.os.Looper
import com.braviro.photo.watermark_camera.model.AdConfig
import com.braviro.photo.watermark_camera.model.BaiduKey
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

typealias DeliverCallback = (Any?) -> Unit

object RemoteConfigLoader {

    /**
     * The cap is 262,144 bytes. It is checked against the declared length and again while reading.
     */
    private const val MAX_RESPONSE_BYTES = 256 * 1024L

    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val cache = JsonCache()

    /**
     * With redirects and retries turned off, a 3xx response is not 2xx, so it ends as a failure.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .callTimeout(18, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    }

    /**
     * Names outside this set fail before any network call.
     */
    private val supportedFunctions = setOf(
        "supportPreparePayment",
        "supportCreateOrder",
        "supportQueryOrder",
        "supportGetBenefit",
        "supportPaymentRecords",
        "supportSkuPlans",
    )


    /**
     * The success value is the JSONObject produced by the cache path. The failure value is the
     * message string.
     */
    fun loadAdConfig(done: (AdConfig?, String?) -> Unit) {
        fetchConfig(
            "AdConfig",
            { parseConfig(it as JSONObject, done) { json -> ConfigJsonParser.parseAdConfig(json) } },
            { done(null, it as String) }
        )
    }

    fun loadBaiduKey(done: (BaiduKey?, String?) -> Unit) {
        fetchConfig(
            "BaiduKey",
            { parseConfig(it as JSONObject, done) { json -> ConfigJsonParser.parseBaiduKey(json) } },
            { done(null, it as String) }
        )
    }

    /**
     * The cached snapshot is used first. Empty or unparsable text makes JSONObject throw, so the
     * method falls back to the separate keys.
     */
    fun getTopBanner(): Pair<String?, String?> {
        val mmkv = MmkvStore.mmkv
        val parsed = runCatching {
            ConfigJsonParser.parseBaiduKey(JSONObject(mmkv.decodeString("publicConfig.BaiduKey.snapshot", "") ?: ""))
        }.getOrNull()
        if (parsed != null) return parsed.topPicture to parsed.topUrl
        return mmkv.decodeString("topPicture", "") to mmkv.decodeString("topUrl", "")
    }

    fun callFunction(
        function: String,
        payload: JSONObject,
        success: DeliverCallback,
        failure: DeliverCallback
    ) {
        // In this case and when consent is missing, failure runs at once on the caller's thread,
        // not through mainHandler.
        if (function !in supportedFunctions) {
            failure("请求无效")
            return
        }
        val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url("https://www.service.example/jisu-api/v1/functions/$function")
            .post(body)
            .build()
        executeRequest(request, success, failure)
    }

    private fun fetchConfig(name: String, success: DeliverCallback, failure: DeliverCallback) {
        val request = Request.Builder()
            .url("https://www.service.example/jisu-config/v1/android/$name")
            .get()
            .build()
        executeRequest(request, success, failure, cacheKey = name)
    }

    private fun executeRequest(
        request: Request,
        success: DeliverCallback,
        failure: DeliverCallback,
        cacheKey: String? = null
    ) {
        if (!MmkvStore.mmkv.decodeBool("privacyPolicy", false)) {
            failure("请先同意隐私政策")
            return
        }
        // Only config fetches carry a cache key. The ETag is sent only when the cache already
        // holds an entry.
        val cacheRequest = cacheKey?.let { cache.beginRequest(it) }
        val actualRequest = cacheRequest?.entry?.let {
            request.newBuilder().header("If-None-Match", it.etag).build()
        } ?: request
        // The call runs on OkHttp's threads, and ResponseCallback posts the results back to the
        // main thread.
        httpClient.newCall(actualRequest).enqueue(ResponseCallback(failure, cacheRequest, cacheKey, success))
    }

    private fun notifyNetworkError(failure: DeliverCallback) {
        failure("网络异常，请稍后重试")
    }

    private class ResponseCallback(
        private val failure: DeliverCallback,
        private val cacheRequest: JsonCache.Request?,
        private val cacheKey: String?,
        private val success: DeliverCallback,
    ): Callback {
        override fun onFailure(call: Call, e: IOException) {
            mainHandler.post {
                notifyNetworkError(failure)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val result = runCatching {
                response.use { resp ->
                    if (!resp.isSuccessful && !(cacheRequest != null && resp.code == HttpURLConnection.HTTP_NOT_MODIFIED)) {
                        error("http_failure")
                    }
                    val responseBody = checkNotNull(resp.body)
                    // contentLength is -1 when unknown and passes this check, so the read loop
                    // enforces the cap.
                    check(responseBody.contentLength() <= MAX_RESPONSE_BYTES)
                    val raw = ByteArrayOutputStream()
                    responseBody.byteStream().use { input ->
                        val buffer = ByteArray(4096)
                        var read: Int
                        // read returns -1 at end of stream, which ends the loop.
                        while (input.read(buffer).also { read = it } >= 0) {
                            check(raw.size() + read <= MAX_RESPONSE_BYTES)
                            raw.write(buffer, 0, read)
                        }
                    }
                    val rawJson = raw.toString("UTF-8")
                    // Uncached calls only need the body to be a JSON object. Cached calls pass the
                    // status, ETag and body to the cache with parseResponse as the block.
                    if (cacheRequest == null) {
                        JSONObject(rawJson)
                    } else cache.handleResponse(
                        cacheRequest,
                        resp.code,
                        resp.header("ETag"),
                        rawJson
                    ) {
                        parseResponse(cacheKey, it)
                    }
                }
            }
            mainHandler.post { deliverResult(result, success, failure) }
        }

        companion object {
            /**
             * Any key other than "AdConfig" is parsed as the key config. Its topPicture must be
             * empty or a valid Base64 image, or parsing throws.
             */
            private fun parseResponse(cacheKey: String?, json: JSONObject) {
                when (cacheKey) {
                    "AdConfig" -> ConfigJsonParser.parseAdConfig(json)
                    else -> ConfigJsonParser.parseBaiduKey(json).also { parsed ->
                        check(parsed.topPicture.isEmpty() || Base64ImageHelper.isValidBase64Image(parsed.topPicture))
                    }
                }
            }

            private fun deliverResult(
                result: Result<Any?>,
                success: DeliverCallback,
                failure: DeliverCallback,
            ) {
                // Every failure collapses into one generic message, and the exception is dropped.
                result.onSuccess { cached ->
                    success(cached)
                }.onFailure {
                    failure("服务暂不可用，请稍后重试")
                }
            }
        }
    }

    /**
     * A parser exception becomes the message "配置格式异常" with a null value.
     */
    private inline fun <T> parseConfig(json: JSONObject, done: (T?, String?) -> Unit, parser: (JSONObject) -> T) {
        runCatching { parser(json) }.onSuccess {
            done(it, null)
        }.onFailure {
            done(null, "配置格式异常")
        }
    }
}
