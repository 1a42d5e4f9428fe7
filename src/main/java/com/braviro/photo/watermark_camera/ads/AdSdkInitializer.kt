package com.braviro.photo.watermark_camera.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebSettings
import com.bravalia.ad.BHAdSdk
import com.bravalia.ad.ad.listener.DeviceParamsController
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.DeviceIdProvider
import java.util.concurrent.Executors

/**
 * Process-wide Baihe Ad SDK initializer.
 *
 * Each initialization attempt is bound to a generation number so that results of attempts that
 * were cancelled by all their callers are ignored.
 */
internal object AdSdkInitializer {
    private const val TAG = "TopServiceAd"

    /**
     * Results are posted here, so every field below is read and written only on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Insertion-ordered, so callbacks run in registration order. Registering the same lambda twice
     * keeps only one entry.
     */
    private val pendingCallbacks = linkedSetOf<(Boolean) -> Unit>()
    /**
     * Incrementing this makes every in-flight result stale.
     */
    private var generation = 0
    private var initInProgress = false

    /**
     * Requests SDK initialization and invokes [onInit] with the result.
     *
     * Must be called on the main thread. If the SDK is already initialized, [onInit] is invoked
     * immediately; otherwise it is queued until the current initialization generation completes.
     * The returned function unregisters [onInit]; when no callbacks remain, the pending attempt
     * is abandoned.
     */
    fun requestInit(context: Context, onInit: (Boolean) -> Unit): () -> Unit {
        // State is unsynchronized and relies on main-thread confinement.
        check(Looper.myLooper() == Looper.getMainLooper())
        if (BHAdSdk.isInitSuccess()) {
            // Invoked before returning, so the caller's cancel function is still unassigned when
            // onInit runs.
            onInit(true)
            return {}
        }

        pendingCallbacks += onInit
        if (!initInProgress) {
            initInProgress = true
            val currentGeneration = ++generation
            val appContext = context.applicationContext
            // Loading the WebView provider can be slow, so it runs off the main thread.
            warmupExecutor.execute {
                warmUpWebView(appContext, currentGeneration)
            }
        }
        return {
            pendingCallbacks.remove(onInit)
            // Once the last waiter has left, the in-flight result is ignored and the next request
            // starts a fresh attempt.
            if (pendingCallbacks.isEmpty() && initInProgress) {
                generation++
                initInProgress = false
            }
        }
    }

    /**
     * Warms up the WebView off the main thread, then continues the initialization of generation
     * [gen] on the main thread.
     */
    private fun warmUpWebView(appContext: Context, gen: Int) {
        val webViewReady = try {
            WebSettings.getDefaultUserAgent(appContext)
            true
        } catch (e: Exception) {
            Log.w(TAG, "WebView unavailable", e)
            false
        } catch (e: LinkageError) {
            Log.w(TAG, "WebView unavailable", e)
            false
        }
        mainHandler.post { initSdk(gen, webViewReady, appContext) }
    }

    /**
     * Must be called on the main thread. The function verifies [gen] before delegating to Baihe SDK
     * and always reports outcomes through [dispatchInitResult], which validates the generation again.
     */
    private fun initSdk(gen: Int, webViewReady: Boolean, appContext: Context) {
        // The attempt was abandoned or superseded while the warmup ran.
        if (gen != generation || !initInProgress) return
        if (BHAdSdk.isInitSuccess()) {
            dispatchInitResult(gen, true)
            return
        }
        if (!webViewReady) {
            dispatchInitResult(gen, false)
            return
        }

        try {
            val instance = BHAdSdk.getInstance()
            instance.setBHDebug(false)
            instance.setBHWxAppId(Config.wxAppId)
            instance.setBHBaseHttp("https://ad.bravalia.com")
            // Location is neither loaded on init nor reported to the SDK.
            instance.setIsInitLoadLocation(false)
            instance.noNeedLatLng()
            instance.setDeviceParamsController(object : DeviceParamsController() {
                override fun isCanUsePhoneState(): Boolean = false

                override fun getImei(): String = ""

                override fun getAndroidId(): String = DeviceIdProvider.getCachedDeviceId().orEmpty()

                override fun getImsi(): String = ""

                override fun isCanUseWifiState(): Boolean = false

                override fun getMacAddress(): String = ""
            })
            instance.initBH(
                appContext,
                "YOUR_APP_ID",
                object : BHAdSdk.BHInitCallback() {
                    override fun onInitResult(success: Boolean) {
                        // The SDK's callback thread is not known here. dispatchInitResult always
                        // re-posts to the main thread.
                        dispatchInitResult(gen, success)
                    }
                }
            )
        } catch (e: Exception) {
            Log.w(TAG, "SDK initialization failed", e)
            dispatchInitResult(gen, false)
        }
    }

    /**
     * Delivers the result on the main thread to all callbacks still waiting for generation [gen].
     */
    private fun dispatchInitResult(gen: Int, success: Boolean) {
        mainHandler.post {
            // Drops results that were cancelled or superseded after this attempt started.
            if (gen != generation) return@post
            initInProgress = false
            // Copied and cleared first, so a callback that calls requestInit again registers into
            // a fresh set.
            val callbacks = pendingCallbacks.toList()
            pendingCallbacks.clear()
            callbacks.forEach { it(success) }
        }
    }

    /** Single daemon thread used for the WebView warmup. */
    private val warmupExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "TopServiceAd-WebViewWarmup").apply { isDaemon = true }
    }
}
