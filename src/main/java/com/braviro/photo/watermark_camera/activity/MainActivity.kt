/*
 * Hosts the camera screen: it creates or restores a CameraFragment in the content view, pads the
 * content below the status bar, and forwards focus, back and hardware shutter key events to that
 * fragment. While the activity is resumed, a coroutine loop calls getBaiduKey and getAdConfig and
 * then sleeps for nextPublicConfigurationDelay. Each of these calls asks a
 * PublicConfigurationRefresh for an attempt and loads the remote value; on completion it writes
 * MMKV keys or a failure timestamp. The last accepted values live in companion LiveData that
 * outlasts any one activity instance, and the observers set up in onCreate push them to the view
 * model and fragment. The crash and performance callbacks are registered at most once per process,
 * and only after the privacy checks pass.
 */
package com.braviro.photo.watermark_camera.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.R
import com.braviro.photo.watermark_camera.attribution.Attribution
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.ExitDialog
import com.braviro.photo.watermark_camera.fragment.CameraFragment
import com.braviro.photo.watermark_camera.model.AdConfig
import com.braviro.photo.watermark_camera.model.BaiduKey
import com.braviro.photo.watermark_camera.utils.AnalyticsReporter
import com.braviro.photo.watermark_camera.utils.AnalyticsTracker
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.HardwareShutterPolicy
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.PublicConfigurationRefresh
import com.braviro.photo.watermark_camera.utils.RemoteConfigLoader
import com.braviro.photo.watermark_camera.utils.SplashDiagnosticWriter
import com.braviro.photo.watermark_camera.utils.SupportBenefitManager
import com.braviro.photo.watermark_camera.utils.SupportStateManager
import com.braviro.photo.watermark_camera.utils.UmengRuntimeContext
import com.braviro.photo.watermark_camera.viewmodel.CameraViewModel
import com.efs.sdk.base.custommapping.IUMPerfCallback
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mmkv.MMKV
import com.umeng.umcrash.IUMCrashCallbackWithType
import com.umeng.umcrash.UMCrash
import com.umeng.umcrash.custommapping.UAPMCustomMapping
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : BaseActivity() {
    /**
     * Set in onCreate, either to a new fragment or to the one the fragment manager restored. It
     * stays null if the restored fragment is not a CameraFragment, which is why every use goes
     * through a safe call.
     */
    var cameraFragment: CameraFragment? = null
    /**
     * Holds the shutter key state for this instance. It is reset on focus loss and on pause, so a
     * press that began before either event is never completed after it.
     */
    private val hardwareShutter = HardwareShutterPolicy()
    /**
     * Limits the first-focus diagnostic event and flush to once per activity instance.
     */
    private var firstWindowFocusRecorded = false
    /**
     * Set on every onResume and cleared by the first onUserInteraction after it, so
     * Attribution.onForeground runs at most once per resume and only after the user actually
     * touches or presses something.
     */
    private var awaitingForegroundInteraction = false

    /**
     * Receives every BaiduKey accepted into the companion LiveData through the observer registered
     * in onCreate.
     */
    val topViewModel: CameraViewModel by viewModels()

    /**
     * Called from both onCreate and onStart. It returns early if the application is not a MainApp
     * or privacy is not ready yet, so a later call can still register the callbacks. compareAndSet
     * claims each flag before registering, so repeated or racing calls register once per process.
     * A thrown registration clears the flag again so the next call retries.
     */
    private fun ensureUmengRuntimeIntegrations() {
        val application = application as? MainApp ?: return
        application.isRemoteApiAllowed()
        application.initializeAfterPrivacyConsent()
        if (!application.isUmengPrivacyReady()) return
        if (umengCrashCallbackRegistered.compareAndSet(false, true)) {
            try {
                UMCrash.registerUMCrashCallback(CrashCallback())
            } catch (throwable: Throwable) {
                umengCrashCallbackRegistered.set(false)
                Log.e(TAG, "Unable to register the Umeng crash callback.", throwable)
            }
        }
        if (umengPerfCallbackRegistered.compareAndSet(false, true)) {
            try {
                UMCrash.registerPerfCallback(PerfCallback())
            } catch (throwable: Throwable) {
                umengPerfCallbackRegistered.set(false)
                Log.e(TAG, "Unable to register the Umeng performance callback.", throwable)
            }
        }
    }

    override fun onStart() {
        // The measured span covers super.onStart, the integration check and both refresh kicks,
        // and it is written with the main_start_end event.
        val startedAt = SystemClock.elapsedRealtime()
        val diagnostics = SplashDiagnosticWriter
        diagnostics.writeEvent(this, "main_start_begin")
        super.onStart()
        ensureUmengRuntimeIntegrations()
        // Starts a refresh on every start. When beginAttempt returns null, either call returns
        // without loading anything.
        getBaiduKey()
        getAdConfig()
        val durationMs = SystemClock.elapsedRealtime() - startedAt
        diagnostics.writeEvent(this, "main_start_end", "durationMs=$durationMs")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val createdAt = SystemClock.elapsedRealtime()
        val diagnostics = SplashDiagnosticWriter
        diagnostics.writeEvent(this, "main_create_begin")
        super.onCreate(savedInstanceState)
        //状态栏和导航栏沉浸
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.black)
            .init()
        // 获取状态栏高度
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        val content = requireViewById<View>(android.R.id.content)
        content.setPadding(0, statusBarHeight, 0, 0)
        content.setBackgroundColor(getColor(R.color.black))
        // Also runs in onStart; the companion AtomicBoolean flags keep the actual registration to
        // once per process.
        ensureUmengRuntimeIntegrations()

        // On first creation the fragment is added. After recreation the fragment manager has
        // already restored it, so adding another would stack a second fragment, and the existing
        // one is looked up instead.
        if (savedInstanceState == null) {
            cameraFragment = CameraFragment.create2()
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, cameraFragment!!)
                .commit()
        } else {
            cameraFragment =
                supportFragmentManager.findFragmentById(android.R.id.content) as? CameraFragment
        }

        // Because baiduKey lives in the companion, a newly created activity receives the last
        // accepted value as soon as it starts observing. The observer is bound to this activity's
        // lifecycle.
        baiduKey.observe(this) { key ->
            topViewModel.applyBaiduKey(key)
        }

        // Null configs are skipped. Here isFirst is true, while onResume passes false.
        adConfig.observe(this) { config ->
            if (config != null) {
                cameraFragment?.updateVideoAdsLayout(config.showRewardAd, true)
            }
        }

        // Keep refreshing the public configuration while the activity is resumed.
        lifecycleScope.launch {
            // repeatOnLifecycle cancels the loop when the activity drops below RESUMED and starts
            // it again on the next resume, so polling only happens in the foreground.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    getBaiduKey()
                    getAdConfig()
                    // The delay is at least 1 ms. Without the privacyPolicy flag it is a fixed
                    // 60000 ms, and the two getters return immediately in that case.
                    delay(nextPublicConfigurationDelay())
                }
            }
        }

        Config.getAllPinPaiPhoto(this, lifecycleScope)
        Config.loadMaxPhotoNumber()
        Config.getAllWatermarkPhoto(this, lifecycleScope)
        val durationMs = SystemClock.elapsedRealtime() - createdAt
        diagnostics.writeEvent(this, "main_create_end", "durationMs=$durationMs")
    }

    // Always locked to portrait.
    override fun setRequestedOrientation(requestedOrientation: Int) {
        // The requested value is ignored; portrait is always passed on.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
        } catch (e : Exception) {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The shutter state is reset before the fragment hears about the focus loss. The first focus
     * gain writes an event and flushes diagnostics with a timeout.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            hardwareShutter.reset()
        }
        super.onWindowFocusChanged(hasFocus)
        cameraFragment?.onHostWindowFocusChanged(hasFocus)
        if (hasFocus && !firstWindowFocusRecorded) {
            firstWindowFocusRecorded = true
            val diagnostics = SplashDiagnosticWriter
            diagnostics.writeEvent(this, "main_first_window_focus")
            diagnostics.flushWithTimeout(this)
        }
    }

    override fun onResume() {
        super.onResume()
        SplashDiagnosticWriter.writeEvent(this, "main_resume")
        // Consumed by onUserInteraction.
        awaitingForegroundInteraction = true
        Attribution.markUsedBeforeConsent(applicationContext)
        // Uses the showRewardAdConfig flag stored by finishAdConfig, so the layout reflects the
        // last accepted config before any refresh. The layout is applied again after
        // refreshBenefitState calls back.
        cameraFragment?.updateVideoAdsLayout(
            MmkvStore.mmkv.decodeBool("showRewardAdConfig", false),
            isFirst = false
        )
        SupportBenefitManager.refreshBenefitState(this) {
            // runOnUiThread makes the fragment update run on the main thread, whatever thread the
            // callback arrives on.
            runOnUiThread {
                cameraFragment?.updateVideoAdsLayout(
                    MmkvStore.mmkv.decodeBool("showRewardAdConfig", false),
                    isFirst = false
                )
            }
        }
        SupportStateManager.runWhenSupportReady(this)
        val application = application as? MainApp
        // Passes false when the application is not a MainApp or privacy is not ready.
        AnalyticsReporter.onProcessStart(
            this,
            application?.isUmengPrivacyReady() == true
        )
        AnalyticsTracker.trackCameraPageShow(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        if (awaitingForegroundInteraction) {
            awaitingForegroundInteraction = false
            Attribution.onForeground(applicationContext)
        }
    }

    override fun onPause() {
        hardwareShutter.reset()
        super.onPause()
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // The fragment gets the first chance to handle back. Otherwise the exit dialog is shown,
        // and finish runs only from its callback. super is never called, so back never finishes
        // the activity directly.
        if (cameraFragment != null && cameraFragment!!.handleBackPressed()) return
        ExitDialog(this) { finish() }.show()
    }

    /**
     * Returns false when there is no fragment.
     */
    fun isVideoMode(): Boolean = cameraFragment?.isVideoMode() ?: false

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only volume up, volume down and camera keys with DOWN or UP actions reach the policy;
        // everything else goes to the default dispatch. canCapture is false when no fragment is
        // attached.
        if (event.keyCode in SHUTTER_KEYS && event.action in SUPPORTED_KEY_ACTIONS) {
            val outcome = hardwareShutter.handleKey(
                keyCode = event.keyCode,
                isDown = event.action == KeyEvent.ACTION_DOWN,
                repeatCount = event.repeatCount,
                isCanceled = event.isCanceled,
                canCapture = cameraFragment?.canUseHardwareShutter() == true
            )
            if (outcome == HardwareShutterPolicy.Result.TRIGGER) {
                cameraFragment?.performHardwareShutter()
            }
            // Any result other than UNHANDLED consumes the event. For example, a handled volume
            // press changes no volume, whether it triggers a capture or not.
            if (outcome != HardwareShutterPolicy.Result.UNHANDLED) {
                // Consume every key event the shutter policy handled.
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Does nothing without the privacyPolicy flag. beginAttempt receives the monotonic clock, the
     * wall clock and the last stored failure time, which is 0 when none was recorded; a null
     * result means no load happens. The lambda passed to complete applies the value and returns
     * whether it was accepted.
     */
    fun getBaiduKey() {
        val mmkv = MmkvStore.mmkv
        if (!mmkv.decodeBool("privacyPolicy", false)) return
        val attempt = baiduRefresh.beginAttempt(
            elapsedRealtimeMs = SystemClock.elapsedRealtime(),
            wallClockMs = System.currentTimeMillis(),
            failureWallClockMs = mmkv.decodeLong(BAIDU_FAILURE, 0L)
        ) ?: return
        try {
            RemoteConfigLoader.loadBaiduKey { value, failureReason ->
                var acceptedChanged = false
                val completion = baiduRefresh.complete(
                    attempt,
                    SystemClock.elapsedRealtime()
                ) {
                    if (failureReason == null && value != null) {
                        // Computed before any key is rewritten, by comparing the new value against
                        // the stored keys. It is always true for the first value in a process
                        // because the LiveData is still empty. The baiduKey field itself is not
                        // part of the comparison.
                        acceptedChanged = baiduKey.value == null ||
                            mmkv.decodeString("topPicture", "") != value.topPicture ||
                            mmkv.decodeString("topUrl", "") != value.topUrl ||
                            mmkv.decodeBool("showSDevelopers", false) != value.showSDevelopers
                        // The snapshot is written and synced, then read back. check throws
                        // IllegalStateException if encode returns false or the read-back differs,
                        // and it does so before any of the individual keys are written.
                        val snapshot = JSONObject()
                            .put("baiduKey", value.baiduKey)
                            .put("topPicture", value.topPicture)
                            .put("topUrl", value.topUrl)
                            .put("showSDevelopers", value.showSDevelopers)
                            .toString()
                        check(mmkv.encode(BAIDU_KEY_SNAPSHOT, snapshot))
                        mmkv.sync()
                        check(mmkv.decodeString(BAIDU_KEY_SNAPSHOT, "") == snapshot)
                        mmkv.encode("baiduKey", value.baiduKey)
                        mmkv.encode("topPicture", value.topPicture)
                        mmkv.encode("topUrl", value.topUrl)
                        mmkv.encode("showSDevelopers", value.showSDevelopers)
                        mmkv.encode("baiduKeyConfigLastSuccessAt", System.currentTimeMillis())
                        // Success stores 0, the same value decodeLong returns when the key is
                        // absent.
                        mmkv.encode(BAIDU_FAILURE, 0L)
                        mmkv.sync()
                        true
                    } else {
                        false
                    }
                }
                // ACCEPTED publishes the value and notifies listeners only if something changed.
                // FAILED records the wall-clock failure time, which later feeds beginAttempt and
                // delayUntilNextMs. IGNORED changes nothing.
                when (completion) {
                    PublicConfigurationRefresh.Completion.ACCEPTED -> {
                        if (acceptedChanged && value != null) {
                            baiduKey.value = value
                            SupportStateManager.notifyListeners()
                        }
                    }
                    PublicConfigurationRefresh.Completion.FAILED -> {
                        mmkv.encode(BAIDU_FAILURE, System.currentTimeMillis())
                        mmkv.sync()
                    }
                    PublicConfigurationRefresh.Completion.IGNORED -> Unit
                }
            }
        } catch (e: Throwable) {
            // If loadBaiduKey throws synchronously, the attempt from beginAttempt is still passed
            // to complete, as a failure with a null value.
            finishBaiduKey(attempt, mmkv, null, "request_failed")
        }
    }

    /**
     * Follows the same gating and attempt pattern as getBaiduKey. Both the callback and a
     * synchronous throw end in finishAdConfig.
     */
    fun getAdConfig() {
        val mmkv = MmkvStore.mmkv
        if (!mmkv.decodeBool("privacyPolicy", false)) return
        val attempt = adsRefresh.beginAttempt(
            elapsedRealtimeMs = SystemClock.elapsedRealtime(),
            wallClockMs = System.currentTimeMillis(),
            failureWallClockMs = mmkv.decodeLong(ADS_FAILURE, 0L)
        ) ?: return
        try {
            RemoteConfigLoader.loadAdConfig { value, failureReason ->
                finishAdConfig(attempt, mmkv, value, failureReason)
            }
        } catch (e: Throwable) {
            finishAdConfig(attempt, mmkv, null, "request_failed")
        }
    }

    fun nextPublicConfigurationDelay(): Long {
        val mmkv = MmkvStore.mmkv
        if (!mmkv.decodeBool("privacyPolicy", false)) return 60_000L
        val elapsed = SystemClock.elapsedRealtime()
        val wallClock = System.currentTimeMillis()
        // Both delays are computed from the same elapsed and wall-clock readings, so they are
        // measured against one instant.
        val baiduDelay = baiduRefresh.delayUntilNextMs(
            elapsed,
            wallClock,
            mmkv.decodeLong(BAIDU_FAILURE, 0L)
        )
        val adsDelay = adsRefresh.delayUntilNextMs(
            elapsed,
            wallClock,
            mmkv.decodeLong(ADS_FAILURE, 0L)
        )
        // Takes the sooner of the two delays. coerceAtLeast(1) keeps the polling loop from
        // spinning on zero or negative values; for example, delays of 30000 and -5 give 1 ms.
        return minOf(baiduDelay, adsDelay).coerceAtLeast(1L)
    }

    /**
     * Returns a label for the crash type followed by UmengRuntimeContext's tag. Any other type,
     * including null, yields null.
     */
    class CrashCallback : IUMCrashCallbackWithType {
        override fun onCallback(type: IUMCrashCallbackWithType.CrashType?): String? {
            return when (type) {
                IUMCrashCallbackWithType.CrashType.CRASH_TYPE_NATIVE -> {
                    "Native;" + UmengRuntimeContext.getInstance().tag()
                }
                IUMCrashCallbackWithType.CrashType.CRASH_TYPE_JAVA     -> {
                    "JAVA;" + UmengRuntimeContext.getInstance().tag()
                }
                IUMCrashCallbackWithType.CrashType.CRASH_TYPE_ANR      -> {
                    "ANR;" + UmengRuntimeContext.getInstance().tag()
                }
                IUMCrashCallbackWithType.CrashType.CRASH_TYPE_CUSTOM_LOG -> {
                    "自定义错误;" + UmengRuntimeContext.getInstance().tag()
                }
                IUMCrashCallbackWithType.CrashType.CRASH_TYPE_BLOCK    -> {
                    "卡顿;" + UmengRuntimeContext.getInstance().tag()
                }
                else                                                   -> null
            }
        }
    }

    /**
     * Stores the performance type's string form under the parameter s4 on every callback.
     */
    class PerfCallback : IUMPerfCallback {
        override fun onCallback(type: IUMPerfCallback.PerfType) {
            //用于性能监控回调
            UAPMCustomMapping.putStringParam("s4", type.toString())
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Key repeats and multiple-action events fall outside these two actions; repeats of DOWN
         * are passed to the policy through repeatCount.
         */
        private val SUPPORTED_KEY_ACTIONS = setOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
        private val SHUTTER_KEYS = setOf(
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_CAMERA
        )
        private const val BAIDU_KEY_SNAPSHOT = "publicConfig.BaiduKey.snapshot"
        private const val ADS_FAILURE = "publicConfig.AdConfig.lastFailure"
        private const val BAIDU_FAILURE = "publicConfig.BaiduKey.lastFailure"
        /**
         * These objects live in the companion, so their state survives activity recreation and is
         * shared by every instance in the process.
         */
        private val baiduRefresh = PublicConfigurationRefresh()
        private val adsRefresh = PublicConfigurationRefresh()

        /**
         * Process-wide flags read and set by ensureUmengRuntimeIntegrations.
         */
        private val umengCrashCallbackRegistered = AtomicBoolean(false)
        private val umengPerfCallbackRegistered = AtomicBoolean(false)

        /**
         * Both LiveData objects are updated with setValue, which LiveData only allows on the main
         * thread, so the loader callbacks that reach the ACCEPTED branch must run there.
         */
        private val baiduKey = MutableLiveData<BaiduKey>()
        /**
         * Nullable, but the shown code only ever assigns non-null values to it.
         */
        private val adConfig = MutableLiveData<AdConfig?>()

        /**
         * Applies the same completion logic as the callback in getBaiduKey. It is reached when
         * starting the load throws, with a null value and a failure reason, so complete sees a
         * rejected result.
         */
        private fun finishBaiduKey(
            attempt: PublicConfigurationRefresh.Attempt,
            mmkv: MMKV,
            value: BaiduKey?,
            failureReason: String?
        ) {
            var acceptedChanged = false
            val completion = baiduRefresh.complete(
                attempt,
                SystemClock.elapsedRealtime()
            ) {
                if (failureReason == null && value != null) {
                    acceptedChanged = baiduKey.value == null ||
                        mmkv.decodeString("topPicture", "") != value.topPicture ||
                        mmkv.decodeString("topUrl", "") != value.topUrl ||
                        mmkv.decodeBool("showSDevelopers", false) != value.showSDevelopers
                    val snapshot = JSONObject()
                        .put("baiduKey", value.baiduKey)
                        .put("topPicture", value.topPicture)
                        .put("topUrl", value.topUrl)
                        .put("showSDevelopers", value.showSDevelopers)
                        .toString()
                    check(mmkv.encode(BAIDU_KEY_SNAPSHOT, snapshot))
                    mmkv.sync()
                    check(mmkv.decodeString(BAIDU_KEY_SNAPSHOT, "") == snapshot)
                    mmkv.encode("baiduKey", value.baiduKey)
                    mmkv.encode("topPicture", value.topPicture)
                    mmkv.encode("topUrl", value.topUrl)
                    mmkv.encode("showSDevelopers", value.showSDevelopers)
                    mmkv.encode("baiduKeyConfigLastSuccessAt", System.currentTimeMillis())
                    mmkv.encode(BAIDU_FAILURE, 0L)
                    mmkv.sync()
                    true
                } else {
                    false
                }
            }
            when (completion) {
                PublicConfigurationRefresh.Completion.ACCEPTED -> {
                    if (acceptedChanged && value != null) {
                        baiduKey.value = value
                        SupportStateManager.notifyListeners()
                    }
                }
                PublicConfigurationRefresh.Completion.FAILED -> {
                    mmkv.encode(BAIDU_FAILURE, System.currentTimeMillis())
                    mmkv.sync()
                }
                PublicConfigurationRefresh.Completion.IGNORED -> Unit
            }
        }

        /**
         * Applies a loaded AdConfig inside adsRefresh.complete and then publishes it or records a
         * failure. Like the BaiduKey path, it compares against the stored keys before writing and
         * only publishes when something changed.
         */
        private fun finishAdConfig(
            attempt: PublicConfigurationRefresh.Attempt,
            mmkv: MMKV,
            value: AdConfig?,
            failureReason: String?
        ) {
            var acceptedChanged = false
            val completion = adsRefresh.complete(
                attempt,
                SystemClock.elapsedRealtime()
            ) {
                if (failureReason == null && value != null) {
                    // Missing integer keys read as -1. For example, if a is -1 and NoAdTimeA is
                    // absent, the two match and a counts as unchanged. If NoAdTimeA holds 5 and a
                    // is -1, acceptedChanged becomes true.
                    acceptedChanged = adConfig.value == null ||
                        mmkv.decodeInt("NoAdTimeA", -1) != value.a ||
                        mmkv.decodeInt("adLaunchThresholdB", -1) != value.b ||
                        mmkv.decodeInt("ShowAdGapC", -1) != value.c ||
                        mmkv.decodeInt("ShowAdCountD", -1) != value.d ||
                        mmkv.decodeBool("showServiceAdConfig", false) != value.showServiceAd ||
                        mmkv.decodeBool("showRewardAdConfig", false) != value.showRewardAd

                    // Negative counts are not written, so the stored value stays. In the example
                    // above, NoAdTimeA stays 5 even though the change flag is set.
                    if (value.a >= 0) mmkv.encode("NoAdTimeA", value.a)
                    if (value.b >= 0) mmkv.encode("adLaunchThresholdB", value.b)
                    if (value.c >= 0) mmkv.encode("ShowAdGapC", value.c)
                    if (value.d >= 0) mmkv.encode("ShowAdCountD", value.d)
                    mmkv.encode("showServiceAdConfig", value.showServiceAd)
                    // onResume reads this flag to lay out the reward ad views.
                    mmkv.encode("showRewardAdConfig", value.showRewardAd)

                    mmkv.encode("adConfigLastSuccessAt", System.currentTimeMillis())
                    // Success clears the failure time that getAdConfig and
                    // nextPublicConfigurationDelay read for the ads refresh.
                    mmkv.encode(ADS_FAILURE, 0L)
                    mmkv.sync()
                    true
                } else {
                    false
                }
            }
            when (completion) {
                PublicConfigurationRefresh.Completion.ACCEPTED -> {
                    if (acceptedChanged && value != null) {
                        adConfig.value = value
                        SupportStateManager.notifyListeners()
                    }
                }
                PublicConfigurationRefresh.Completion.FAILED -> {
                    mmkv.encode(ADS_FAILURE, System.currentTimeMillis())
                    mmkv.sync()
                }
                PublicConfigurationRefresh.Completion.IGNORED -> Unit
            }
        }

        /**
         * Opens this activity with a plain explicit intent that carries no extras or flags.
         */
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }
}
