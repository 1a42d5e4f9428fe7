/*
 * Gates the app's third-party map, location, analytics and ad SDKs behind the "privacyPolicy" flag
 * stored in MmkvStore, and tracks activity and whole-process visibility to decide when a
 * foreground splash ad is shown. onCreate registers per-activity callbacks and a process lifecycle
 * observer. Once consent is stored, initializeAfterPrivacyConsent configures SDKs under a lock,
 * and volatile flags let a failed step retry on a later call. Each process ON_START marks a splash
 * as pending, and the next resumed activity consumes it, either launching AdActivity or refreshing
 * the camera location. startTtAdSdk is single-flight: callers queue callbacks, one attempt calls
 * TTAdSdk.start, and the SDK result or a main-thread timeout drains the queue.
 */
package com.braviro.photo.watermark_camera

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.baidu.lbsapi.auth.LBSAuthManager
import com.baidu.location.LocationClient
import com.baidu.mapapi.CommonInfo
import com.baidu.mapapi.SDKInitializer
import com.beizi.fusion.BeiZiCustomController
import com.beizi.fusion.BeiZis
import com.bytedance.msdk.adapter.beizi.BeiZiInitManager
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig
import com.braviro.photo.watermark_camera.activity.AdActivity
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.activity.SplashActivity
import com.braviro.photo.watermark_camera.utils.ActivityStack
import com.braviro.photo.watermark_camera.utils.AdEligibility
import com.braviro.photo.watermark_camera.utils.AlbumDiagnostic
import com.braviro.photo.watermark_camera.utils.AndroidUtils
import com.braviro.photo.watermark_camera.utils.AnalyticsReporter
import com.braviro.photo.watermark_camera.utils.AppForegroundBuckets
import com.braviro.photo.watermark_camera.utils.AppForegroundDiagnosticCoordinator
import com.braviro.photo.watermark_camera.utils.AppForegroundObservation
import com.braviro.photo.watermark_camera.utils.BdLocationUtil
import com.braviro.photo.watermark_camera.utils.DeviceIdProvider
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.PermissionUtils
import com.braviro.photo.watermark_camera.utils.SdkStartCoordinator
import com.braviro.photo.watermark_camera.utils.SplashAdEntryType
import com.braviro.photo.watermark_camera.utils.SplashAdNetworkState
import com.braviro.photo.watermark_camera.utils.SplashDiagnosticWriter
import com.braviro.photo.watermark_camera.utils.SplashPluginRecovery
import com.braviro.photo.watermark_camera.utils.StringTrimHelper
import com.braviro.photo.watermark_camera.utils.SupportBenefitManager
import com.braviro.photo.watermark_camera.utils.SupportPaymentCoordinator
import com.braviro.photo.watermark_camera.utils.UmengRuntimeContext
import com.braviro.photo.watermark_camera.utils.NetworkStateChecker
import app.resources.ApplicationHolder
import app.resources.StringRes
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.FileInputStream
import java.util.UUID

/**
 * Android creates one Application instance per process, so these fields are per-process state; a
 * secondary process runs the same onCreate but skips the main-process-only steps below.
 */
class MainApp : Application() {

    private companion object {
        const val TAG = "MainApp"

        /**
         * A START or WAIT attempt that has not completed 5 000 ms after
         * scheduleTtAdSdkStartTimeout is failed locally with the code below.
         */
        const val TT_AD_START_TIMEOUT_MILLIS = 5_000L

        /**
         * Code passed to fail() for every failure this class raises itself (no consent, wrong
         * process, init false, thrown start, timeout), as opposed to codes the SDK reports.
         */
        const val TT_AD_START_LOCAL_ERROR_CODE = 4000

        /**
         * Only one read of at most this many bytes is made from /proc/self/cmdline, so longer
         * process names are cut to this length.
         */
        const val LEGACY_PROCESS_NAME_BUFFER_SIZE = 256

        /**
         * The delayed report uses the umengReady and privacyAgreed values captured at ON_START,
         * not values current when the task runs.
         */
        const val FOREGROUND_DIAGNOSTIC_REPORT_DELAY_MILLIS = 1_000L
    }

    /**
     * Holds consent as read in onCreate; the stored flag can flip later in the same run, so this
     * separates consent already held at launch from consent granted during this process.
     */
    @Volatile
    private var privacyAgreedAtProcessStart: Boolean = false

    /**
     * Cleared on pause or destroy only when it is the same instance, so a late pause of an older
     * activity cannot clear a newer resumed one.
     */
    private var resumedActivity: Activity? = null

    /**
     * Generated once when the Application is constructed, so each process start gets a new value.
     */
    val stitchProcessToken: String = UUID.randomUUID().toString()

    private val ttAdSdkStartCoordinator = SdkStartCoordinator()
    /**
     * Callbacks waiting on the current start attempt; guarded by the MainApp monitor and drained
     * either on READY or by completeTtAdSdkStart.
     */
    private val ttAdSdkStartCallbacks = mutableListOf<TTAdSdk.Callback>()
    private val ttAdSdkStartTimeoutHandler = Handler(Looper.getMainLooper())
    /**
     * One pending timeout Runnable per attempt id; the task compares itself with this map by
     * identity, so a replaced or cancelled task does nothing.
     */
    private val ttAdSdkStartTimeouts = mutableMapOf<Long, Runnable>()

    /**
     * Becomes true only when TTAdSdk.init returns true; a false or throwing init leaves it false
     * and the next start call retries init.
     */
    @Volatile
    private var ttAdSdkInitCalled = false

    /**
     * Set when a warm-up begins and reset only on failure, so after one success no further warm-up
     * runs in this process.
     */
    @Volatile
    private var ttAdSdkWarmupRequested = false

    /**
     * Activities between onStarted and onStopped; emptiness, not resumedActivity, defines whether
     * any UI is visible.
     */
    private val startedActivities = mutableSetOf<Activity>()

    /**
     * Set on each process ON_START, cleared on ON_STOP or by the first resumed activity that
     * consumes it.
     */
    private var foregroundSplashPending = false

    /**
     * Set when a foreground ad is launched over MainActivity, so the location refresh waits until
     * MainActivity resumes again with nothing pending.
     */
    private var cameraLocationRefreshDeferred = false

    private val foregroundDiagnosticHandler = Handler(Looper.getMainLooper())

    /**
     * Assigned right after super.onCreate and before the process observer is added, so the
     * ON_START and ON_STOP handlers never see it uninitialized.
     */
    private lateinit var foregroundDiagnosticCoordinator: AppForegroundDiagnosticCoordinator

    val hasVisibleActivity: Boolean
        get() = startedActivities.isNotEmpty()

    /**
     * Serializes initializeAfterPrivacyConsent so two callers cannot configure or initialize the
     * SDKs at the same time.
     */
    private val consentRuntimeInitializationLock = Any()

    /**
     * Once true it is never reset; preInit is attempted again only while it is false.
     */
    @Volatile
    private var umengPreInitialized = false

    /**
     * Reset to false whenever UMConfigure.getInitStatus() reports not ready, which makes the next
     * initialization call redo the full init.
     */
    @Volatile
    private var umengSdkInitialized = false

    /**
     * Ensures submitPolicyGrantResult succeeds at most once per process even when init itself is
     * retried.
     */
    @Volatile
    private var umengPolicyGrantSubmitted = false

    /**
     * Covers privacy agreement, API keys and device-id setup; may become true in any process.
     */
    @Volatile
    private var baiduSdkConfigured = false

    /**
     * Covers SDKInitializer.initialize, which only the main process runs, and only after
     * configuration succeeded.
     */
    @Volatile
    private var baiduSdkInitialized = false

    internal val splashPluginRecovery = SplashPluginRecovery()

    /**
     * All four must hold: consent stored, no SupportBenefitManager refresh pending or due, and
     * AndroidUtils.isRewardExpired() true; any one failing blocks splash cache preloading.
     */
    private fun canReplenishSplashCache(): Boolean {
        val kv = MmkvStore
        return kv.mmkv.decodeBool("privacyPolicy", false) &&
                !SupportBenefitManager.hasPendingRefresh() &&
                !SupportBenefitManager.isRefreshDue() &&
                AndroidUtils.isRewardExpired()
    }

    // ── 应用生命周期监听 ───────────────────────────────────────────────────────────

    override fun onCreate() {
        // Taken before super.onCreate so the logged duration covers the whole method.
        val t0 = SystemClock.elapsedRealtime()
        super.onCreate()
        // Receives the onCreate time as its starting point for later foreground observations.
        foregroundDiagnosticCoordinator = AppForegroundDiagnosticCoordinator(
            SystemClock.elapsedRealtime()
        )
        // Registered before anything else so code running from the callbacks below can reach this
        // Application.
        ApplicationHolder.instance.setApplication(this)
        AlbumDiagnostic.startSession(this)
        // 监听 Activity 生命周期
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                recordActivityContext(activity, UmengRuntimeContext.Stage.CREATED)
                ActivityStack.addActivity(activity)
                AlbumDiagnostic.recordEvent(
                    activity,
                    "activity_created",
                    "activity=${activity.javaClass.name} restored=${savedInstanceState != null}"
                )
            }
            override fun onActivityDestroyed(activity: Activity) {
                // Identity check so destroying a background activity leaves the tracked resumed
                // one in place.
                if (resumedActivity === activity) {
                    resumedActivity = null
                }
                recordActivityContext(activity, UmengRuntimeContext.Stage.DESTROYED)
                ActivityStack.removeActivity(activity)
                AlbumDiagnostic.recordEvent(
                    activity,
                    "activity_destroyed",
                    "activity=${activity.javaClass.name}"
                )
            }
            override fun onActivityPaused(activity: Activity) {
                if (resumedActivity === activity) {
                    resumedActivity = null
                }
                recordActivityContext(activity, UmengRuntimeContext.Stage.PAUSED)
                AlbumDiagnostic.recordEvent(
                    activity,
                    "activity_paused",
                    "activity=${activity.javaClass.name}"
                )
                // A flush is scheduled on every pause, so diagnostics get written whenever an
                // activity leaves the foreground.
                AlbumDiagnostic.scheduleFlush(activity)
            }
            override fun onActivityResumed(activity: Activity) {
                resumedActivity = activity
                // Runs before the RESUMED record and may start AdActivity on top of this activity.
                consumeForegroundSplash(activity)
                recordActivityContext(activity, UmengRuntimeContext.Stage.RESUMED)
                // The condition is passed as a function reference, so canReplenishSplashCache is
                // evaluated inside preloadIfDue only when it decides to check.
                if (activity is MainActivity) {
                    splashPluginRecovery.preloadIfDue(
                        activity,
                        this@MainApp::canReplenishSplashCache
                    )
                }
                AlbumDiagnostic.recordEvent(
                    activity,
                    "activity_resumed",
                    "activity=${activity.javaClass.name}"
                )
            }
            override fun onActivityStarted(activity: Activity) {
                // Started and stopped calls pair per activity, so the set empties only when the
                // last visible activity stops.
                startedActivities.add(activity)
            }
            override fun onActivityStopped(activity: Activity) {
                startedActivities.remove(activity)
                // Location resources are released when the last visible activity stops, not on
                // individual pauses.
                if (!hasVisibleActivity) {
                    BdLocationUtil.cleanup()
                }
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        // ProcessLifecycleOwner dispatches ON_START only after an activity starts, which is after
        // onCreate returns, so MmkvStore is initialized by the time the observer reads it.
        registerAppForegroundListener()

        // 初始化 MMKV 存储
        MmkvStore.initialize(this)

        // 如果用户已同意隐私政策，初始化设备ID
        val mainProcess = isMainProcess()

        // 记录进程启动时隐私政策的状态（用于后续判断是否为升级）
        privacyAgreedAtProcessStart = MmkvStore.mmkv.decodeBool(
            "privacyPolicy",
            false
        )

        // In the main process only the device id is prepared here; full init waits for the first
        // ON_START whose top activity is not SplashActivity. Other processes initialize at once,
        // but there only the map/location configuration step applies.
        if (privacyAgreedAtProcessStart) {
            preparePrivacyIdentityAfterConsent()
            if (!mainProcess) initializeAfterPrivacyConsent()
        }

        // Logged in every process, whether or not consent is stored.
        SplashDiagnosticWriter.writeEvent(
            this,
            "app_on_create_end",
            "durationMs=${SystemClock.elapsedRealtime() - t0} privacyAgreed=$privacyAgreedAtProcessStart"
        )
    }

    /**
     * Resolves a pending foreground splash against the activity now resuming. Example: an eligible
     * foreground over MainActivity sets the deferral and starts AdActivity; when the ad closes and
     * MainActivity resumes, nothing is pending and the deferral is set, so the location refresh
     * runs then.
     */
    private fun consumeForegroundSplash(activity: Activity) {
        // A finishing or destroyed activity leaves the pending flag set, so the next live resumed
        // activity consumes it.
        if (activity.isFinishing || activity.isDestroyed) return
        if (!foregroundSplashPending) {
            if (activity is MainActivity && cameraLocationRefreshDeferred) {
                refreshCameraLocation(activity)
            }
            return
        }
        foregroundSplashPending = false
        // The flag is already cleared, so resuming an ad or splash screen discards the splash for
        // this foreground cycle instead of stacking another ad.
        if (activity is AdActivity || activity is SplashActivity) return
        val kv = MmkvStore
        // Without consent nothing further happens, including no location refresh.
        if (!kv.mmkv.decodeBool("privacyPolicy", false)) return

        // When consumeAdGuard() returns true the reason is "payment_return" and AdEligibility is
        // not queried.
        val eligibilityResult = if (
            SupportPaymentCoordinator.consumeAdGuard()
        ) {
            "payment_return"
        } else {
            AdEligibility.getLaunchAdReason()
        }
        // Reported for every outcome, eligible or not.
        AnalyticsReporter.reportSplashGate(
            this,
            SplashAdEntryType.FOREGROUND,
            eligibilityResult
        )
        // Only the exact string "eligible" launches an ad; any other reason falls through to the
        // MainActivity branch.
        if (eligibilityResult == "eligible") {
            if (activity is MainActivity) {
                cameraLocationRefreshDeferred = true
            }
            AdActivity.start(activity)
        } else if (activity is MainActivity) {
            // Preloading happens only for the "interval" reason with a replenishable cache; the
            // location refresh below runs for every non-eligible reason.
            if (
                eligibilityResult == "interval" &&
                canReplenishSplashCache()
            ) {
                splashPluginRecovery.preloadCurrent(activity)
            }
            refreshCameraLocation(activity)
        }
    }

    /**
     * The deferral is cleared first, so when the fragment is null or not added the refresh is
     * dropped rather than retried.
     */
    private fun refreshCameraLocation(activity: MainActivity) {
        cameraLocationRefreshDeferred = false
        activity.cameraFragment
            ?.takeIf { it.isAdded }
            ?.checkLocationPermission({ false }, false)
    }

    /**
     * identityHashCode separates two instances of the same activity class in the recorded context.
     */
    private fun recordActivityContext(activity: Activity, stage: UmengRuntimeContext.Stage) {
        UmengRuntimeContext.instance().record(
            UmengRuntimeContext.Area.PAGE,
            stage,
            SystemClock.uptimeMillis(),
            activity.javaClass.simpleName,
            System.identityHashCode(activity)
        )
    }

    /**
     * Process-level ON_START and ON_STOP fire once for the whole app when moving between no
     * visible activity and at least one, not for each activity switch.
     */
    private fun registerAppForegroundListener() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onAppForeground() {
                val kv = MmkvStore
                val privacyAgreed = kv.mmkv.decodeBool(
                    "privacyPolicy",
                    false
                )
                // Foreground observations and their delayed report happen only when consent is
                // stored.
                val observation = if (privacyAgreed) {
                    val topActivity = ActivityStack.getTopActivity()
                    SplashDiagnosticWriter.writeEvent(
                        this@MainApp,
                        "process_foreground",
                        "top=${topActivity?.javaClass?.simpleName.orEmpty()}"
                    )
                    foregroundDiagnosticCoordinator.observeForeground(SystemClock.elapsedRealtime())
                } else {
                    null
                }
                val topActivity = ActivityStack.getTopActivity()
                // Captured before initializeAfterPrivacyConsent below, so on a foreground where
                // init first succeeds the report still shows false.
                val umengReady = privacyAgreed && isUmengPrivacyReady()

                // Skipped while SplashActivity is on top; in that case init waits for a later
                // ON_START or another caller.
                if (privacyAgreed && topActivity !is SplashActivity) {
                    initializeAfterPrivacyConsent()
                }

                // 无论隐私政策是否同意都尝试展示闪屏广告
                showSplashAd()

                // Posted on the main handler and not cancelled on ON_STOP, so it reports even if
                // the app leaves the foreground within the delay.
                observation?.let { pendingObservation ->
                    foregroundDiagnosticHandler.postDelayed(
                        {
                            reportAppForegroundDiagnostic(
                                observation = pendingObservation,
                                umengReady = umengReady,
                                privacyAgreed = privacyAgreed
                            )
                        },
                        FOREGROUND_DIAGNOSTIC_REPORT_DELAY_MILLIS
                    )
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onAppBackground() {
                // A foreground cycle that ends without a consumed splash leaves nothing pending
                // for a resume outside a foreground cycle.
                foregroundSplashPending = false
                foregroundDiagnosticCoordinator.markBackground(SystemClock.elapsedRealtime())
                SplashDiagnosticWriter.writeEvent(this@MainApp, "process_background")
                // A zero timeout is passed so the flush does not hold up the background
                // transition.
                SplashDiagnosticWriter.flushWithTimeout(this@MainApp, 0L)
            }
        })
    }

    /**
     * Returns null without consent. forceRefresh is true only when consent existed at process
     * start and the package has been updated since install; consent granted during this run never
     * forces a refresh.
     */
    fun preparePrivacyIdentityAfterConsent(): String? {
        val kv = MmkvStore
        if (!kv.mmkv.decodeBool("privacyPolicy", false)) return null
        return DeviceIdProvider.getDeviceId(
            context = this,
            usageDataAllowed = true,
            forceRefresh = privacyAgreedAtProcessStart && isAppUpgrade()
        )
    }

    /**
     * Consent is checked before taking the lock and again inside it, so a caller that waited on
     * the lock still sees the current flag.
     */
    fun initializeAfterPrivacyConsent() {
        val kv = MmkvStore
        if (!kv.mmkv.decodeBool("privacyPolicy", false)) return
        synchronized(consentRuntimeInitializationLock) {
        if (!kv.mmkv.decodeBool("privacyPolicy", false)) return
        val startedAtMs = SystemClock.elapsedRealtime()
        val mainProcess = isMainProcess()
        if (mainProcess) {
            SplashDiagnosticWriter.initialize(this)
            SplashDiagnosticWriter.writeEvent(this, "consent_runtime_init_enter")
        }
        // Called under the lock so the device id used for SDK setup below comes from this same
        // call.
        val deviceId = preparePrivacyIdentityAfterConsent()
        if (mainProcess) {
            isRemoteApiAllowed()
        }

        // runCatching turns any exception into false, so the whole block, privacy agreement
        // included, runs again on the next call. When deviceId is null, key and privacy are still
        // set and the flag becomes true, so the id is not applied on later calls.
        if (!baiduSdkConfigured) {
            baiduSdkConfigured = runCatching {
                SDKInitializer.setAgreePrivacy(applicationContext, true)
                LocationClient.setAgreePrivacy(true)
                setBaiduKey()
                if (deviceId != null) {
                    LBSAuthManager.getInstance(applicationContext).run {
                        setPrivacyMode(true)
                        setAndroidId(deviceId)
                    }
                    SDKInitializer.setCommonInfo(
                        CommonInfo.Builder().androidId(deviceId).build()
                    )
                }
            }.isSuccess
        }

        // Initialization is attempted only after configuration succeeded; a throw leaves it false
        // for a retry.
        if (mainProcess && baiduSdkConfigured && !baiduSdkInitialized) {
            baiduSdkInitialized = runCatching {
                SDKInitializer.initialize(applicationContext)
            }.isSuccess
        }

        // Analytics init and the closing diagnostic run only in the main process.
        if (mainProcess) {
            initializeUmengAfterPrivacyConsent()
            SplashDiagnosticWriter.writeEvent(
                this,
                "consent_runtime_init_return",
                "durationMs=${SystemClock.elapsedRealtime() - startedAtMs} baidu=$baiduSdkInitialized umeng=$umengSdkInitialized"
            )
        }
        }
    }

    /**
     * Reflects only SDKInitializer.initialize success, so it stays false in every non-main
     * process.
     */
    val isBaiduSdkReady: Boolean
        get() = baiduSdkInitialized

    /**
     * Returns true without touching storage once preInit has succeeded; without consent it returns
     * false and changes nothing.
     */
    private fun preInitializeUmeng(): Boolean {
        if (umengPreInitialized) return true
        val kv = MmkvStore
        if (!kv.mmkv.decodeBool("privacyPolicy", false)) return false
        umengPreInitialized = runCatching {
            UMConfigure.setLogEnabled(false)
            UMConfigure.preInit(applicationContext, getString(StringRes.umeng_ak), "official")
        }.onFailure { e ->
            Log.e(TAG, "Umeng preInit failed; a later lifecycle call will retry.", e)
        }.isSuccess
        return umengPreInitialized
    }

    /**
     * When the flag is set and getInitStatus() confirms it, only the ready hook runs again;
     * otherwise the flag is reset and a full preInit and init is attempted. Each successful call
     * runs onUmengInitializationReady, so the init report is sent on every such call.
     */
    private fun initializeUmengAfterPrivacyConsent(): Boolean {
        if (umengSdkInitialized) {
            val initialized = runCatching {
                UMConfigure.getInitStatus()
            }.getOrDefault(false)
            if (initialized) {
                onUmengInitializationReady()
                return true
            }
        }
        umengSdkInitialized = false
        if (!preInitializeUmeng()) return false
        umengSdkInitialized = runCatching {
            // The grant flag is set only after submitPolicyGrantResult returns, so a throw there
            // retries the submission next time.
            if (!umengPolicyGrantSubmitted) {
                UMConfigure.submitPolicyGrantResult(applicationContext, true)
                umengPolicyGrantSubmitted = true
            }
            UMConfigure.init(
                this,
                UMConfigure.DEVICE_TYPE_PHONE,
                null
            )
            // Success is decided by getInitStatus() after init, not just by init returning without
            // an exception.
            UMConfigure.getInitStatus()
        }.onFailure { e ->
            Log.e(TAG, "Umeng init failed; a later lifecycle call will retry.", e)
        }.getOrDefault(false)
        if (!umengSdkInitialized) {
            Log.w(TAG, "Umeng init completed without a ready SDK state; retry remains enabled.")
        }
        if (umengSdkInitialized) {
            onUmengInitializationReady()
        }
        return umengSdkInitialized
    }

    private fun onUmengInitializationReady() {
        clearLegacyUmengDeviceProfileIfNeeded()
        AnalyticsReporter.reportAnalyticsInit(
            applicationContext,
            privacyAgreedAtProcessStart
        )
    }

    /**
     * Runs once per install: on a fresh install the marker is written without signing off; after
     * an update onProfileSignOff runs first, and a failure leaves the marker unset so the next
     * ready call retries.
     */
    private fun clearLegacyUmengDeviceProfileIfNeeded() {
        val mmkv = MmkvStore.mmkv
        if (mmkv.decodeBool("umengLegacyDeviceProfileCleared", false)) return
        if (!isAppUpgrade()) {
            mmkv.encode("umengLegacyDeviceProfileCleared", true)
            mmkv.sync()
            return
        }
        runCatching {
            MobclickAgent.onProfileSignOff()
            mmkv.encode("umengLegacyDeviceProfileCleared", true)
            mmkv.sync()
        }.onFailure { e ->
            Log.e(TAG, "Unable to clear the legacy Umeng device profile; a later call will retry.", e)
        }
    }

    private fun setBaiduKey() {
        val mmkv = MmkvStore.mmkv
        var key = mmkv.decodeString("baiduKey")
        // A stored "baiduKey" overrides the resource key; null or an empty string falls back to
        // the resource.
        if (TextUtils.isEmpty(key)) key = getString(StringRes.baidu_ak)
        SDKInitializer.setApiKey(key)
        LocationClient.setKey(key)   // 同步设置 LocationClient Key
    }

    // 标记前台开屏待处理，若已有恢复中的页面则立即处理
    private fun showSplashAd() {
        foregroundSplashPending = true
        // When an activity is already resumed at ON_START the splash is resolved now; otherwise
        // the next onActivityResumed resolves it.
        resumedActivity?.let(::consumeForegroundSplash)
    }

    /**
     * Uses the MainApp monitor, the same one startTtAdSdk holds when calling this, so the
     * reentrant lock lets that call proceed.
     */
    @Synchronized
    private fun ensureTtAdSdkInitialized(): Boolean {
        if (ttAdSdkInitCalled) return true
        val t0 = SystemClock.elapsedRealtime()
        SplashDiagnosticWriter.writeEvent(this, "tt_sdk_init_begin")
        ttAdSdkInitCalled = runCatching {
            // The adapter controller is installed before TTAdSdk.init on every attempt, including
            // retries after a failed init.
            configureBeiZiAdapterPrivacyController()
            TTAdSdk.init(
                this,
                TTAdConfig.Builder()
                    .appId(getString(StringRes.csj_ak))
                    .appName(getString(StringRes.app_name))
                    .useMediation(true)
                    .debug(false)
                    .themeStatus(0)
                    .supportMultiProcess(false)
                    .setMediationConfig(
                        MediationConfig.Builder().setOpenAdnTest(false).build()
                    )
                    .customController(getTTCustomController())
                    .build()
            )
        }.onFailure { e ->
            Log.e(TAG, "TTAdSdk init failed; a later lifecycle call will retry.", e)
        }.getOrDefault(false)
        SplashDiagnosticWriter.writeEvent(
            this,
            "tt_sdk_init_return",
            "success=$ttAdSdkInitCalled durationMs=${SystemClock.elapsedRealtime() - t0}"
        )
        return ttAdSdkInitCalled
    }

    /**
     * Removal is by identity and only affects callbacks still queued; the attempt and its timeout
     * keep running.
     */
    fun cancelTtAdSdkStart(callback: TTAdSdk.Callback) {
        synchronized(this) {
            ttAdSdkStartCallbacks.removeAll { it === callback }
        }
    }

    /**
     * Decides under the monitor which callbacks to notify or queue, then calls the SDK and the
     * callbacks outside the lock. Failures are checked in order: consent, main process, then init.
     */
    fun startTtAdSdk(callback: TTAdSdk.Callback) {
        var callbackToNotify: List<TTAdSdk.Callback> = emptyList()
        var immediateFailureReason: String? = null
        var attempt: SdkStartCoordinator.Attempt? = null
        synchronized(this) {
            val privacyAgreed = MmkvStore.mmkv
                .decodeBool("privacyPolicy", false)
            if (!privacyAgreed) {
                immediateFailureReason = "privacy consent is required before starting TTAdSdk"
            } else if (!isMainProcess()) {
                immediateFailureReason = "TTAdSdk is available only in the main process"
            } else {
                if (ensureTtAdSdkInitialized()) {
                    val sdkReady = runCatching {
                        TTAdSdk.isSdkReady()
                    }.onFailure { error ->
                        Log.e(TAG, "Unable to read TTAdSdk readiness.", error)
                    }.getOrDefault(false)
                    // When begin returns null the callback is neither queued nor notified, and the
                    // method returns at the attempt check below.
                    val startAttempt = ttAdSdkStartCoordinator.begin(sdkReady)
                    attempt = startAttempt
                    when (startAttempt?.decision) {
                        SdkStartCoordinator.Decision.READY -> {
                            // READY notifies every earlier queued callback together with this one,
                            // and empties the queue.
                            callbackToNotify = ttAdSdkStartCallbacks + callback
                            ttAdSdkStartCallbacks.clear()
                        }

                        SdkStartCoordinator.Decision.START,
                        SdkStartCoordinator.Decision.WAIT -> {
                            // START and WAIT both queue the callback; only START calls
                            // TTAdSdk.start, while WAIT relies on the attempt already running.
                            ttAdSdkStartCallbacks += callback
                        }

                        null -> Unit
                    }
                } else {
                    immediateFailureReason = "TTAdSdk.init returned false"
                }
            }
        }
        // A local failure is delivered outside the lock, and an exception thrown by the callback
        // is logged instead of propagating.
        immediateFailureReason?.let { reason ->
            runCatching {
                callback.fail(TT_AD_START_LOCAL_ERROR_CODE, reason)
            }.onFailure { error ->
                Log.e(TAG, "TTAdSdk local failure callback failed.", error)
            }
            return
        }
        val selected = attempt ?: return
        SplashDiagnosticWriter.writeEvent(
            this,
            "tt_sdk_single_flight",
            "decision=${selected.decision} attempt=${selected.attemptId}"
        )

        when (selected.decision) {
            SdkStartCoordinator.Decision.READY -> {
                notifyTtAdSdkCallbacks(callbackToNotify, success = true)
            }

            SdkStartCoordinator.Decision.START -> {
                // The timeout is scheduled before TTAdSdk.start, so a start that never calls back
                // is still completed after 5 000 ms.
                scheduleTtAdSdkStartTimeout(selected.attemptId)
                SplashDiagnosticWriter.writeEvent(
                    this,
                    "tt_sdk_start_call",
                    "attempt=${selected.attemptId}"
                )
                // A synchronous throw from TTAdSdk.start becomes a local failure carrying the
                // exception message for the same attempt.
                runCatching {
                    TTAdSdk.start(object : TTAdSdk.Callback {
                        override fun success() {
                            completeTtAdSdkStart(selected.attemptId, success = true)
                        }

                        override fun fail(code: Int, msg: String?) {
                            completeTtAdSdkStart(selected.attemptId, success = false, code, msg.orEmpty())
                        }
                    })
                }.onFailure { e ->
                    completeTtAdSdkStart(
                        selected.attemptId,
                        success = false,
                        TT_AD_START_LOCAL_ERROR_CODE,
                        e.message.orEmpty()
                    )
                }
            }

            SdkStartCoordinator.Decision.WAIT -> {
                // A waiting caller schedules a timeout for the running attempt id; it replaces the
                // earlier task for that id, which restarts the 5 000 ms window.
                scheduleTtAdSdkStartTimeout(selected.attemptId)
            }
        }
    }

    /**
     * Scheduling twice for one attempt id keeps only the newest task: the replaced one is removed
     * from the handler and would fail the identity check anyway.
     */
    private fun scheduleTtAdSdkStartTimeout(attemptId: Long) {
        val timeoutTask = object : Runnable {
            override fun run() {
                synchronized(this@MainApp) {
                    // Inside the object expression this is the Runnable, hence the explicit
                    // MainApp monitor; after cancel or replacement the map no longer holds this
                    // task and the timeout does nothing.
                    if (ttAdSdkStartTimeouts[attemptId] !== this) return
                }
                completeTtAdSdkStart(
                    attemptId = attemptId,
                    success = false,
                    code = TT_AD_START_LOCAL_ERROR_CODE,
                    msg = "TTAdSdk start timed out"
                )
            }
        }
        synchronized(this) {
            ttAdSdkStartTimeouts.put(attemptId, timeoutTask)?.let {
                ttAdSdkStartTimeoutHandler.removeCallbacks(it)
            }
        }
        // Posted outside the lock; the identity check in run covers a cancel that lands between
        // the map update and this post.
        ttAdSdkStartTimeoutHandler.postDelayed(timeoutTask, TT_AD_START_TIMEOUT_MILLIS)
    }

    private fun cancelTtAdSdkStartTimeout(attemptId: Long) {
        // Removing from the map first makes an already-running timeout task fail its identity
        // check even if removeCallbacks comes too late.
        val task = synchronized(this) { ttAdSdkStartTimeouts.remove(attemptId) } ?: return
        ttAdSdkStartTimeoutHandler.removeCallbacks(task)
    }

    /**
     * Cancels the timeout, asks the coordinator whether this attempt id may still complete, and if
     * so drains the queued callbacks and notifies them outside the lock.
     */
    private fun completeTtAdSdkStart(attemptId: Long, success: Boolean, code: Int = 0, msg: String = "") {
        cancelTtAdSdkStartTimeout(attemptId)
        val callbacks = synchronized(this) {
            // Because synchronized is inline, this return leaves completeTtAdSdkStart, so a
            // rejected attempt notifies no one and keeps the queue as it is.
            if (!ttAdSdkStartCoordinator.shouldCompleteAttempt(attemptId)) {
                return
            }
            val snapshot = ttAdSdkStartCallbacks.toList()
            ttAdSdkStartCallbacks.clear()
            snapshot
        }
        if (!success) {
            Log.w(TAG, "TTAdSdk start failed: code=$code, message=$msg")
        }
        SplashDiagnosticWriter.writeEvent(
            this,
            "tt_sdk_start_result",
            "attempt=$attemptId success=$success code=$code"
        )
        notifyTtAdSdkCallbacks(callbacks, success, code, msg)
    }

    /**
     * Each callback runs in its own runCatching, so one throwing callback does not stop the rest
     * from being notified.
     */
    private fun notifyTtAdSdkCallbacks(
        callbacks: List<TTAdSdk.Callback>,
        success: Boolean,
        code: Int = 0,
        msg: String = "",
    ) {
        callbacks.forEach { callback ->
            runCatching {
                if (success) callback.success() else callback.fail(code, msg)
            }.onFailure { error ->
                Log.e(TAG, "TTAdSdk completion callback failed.", error)
            }
        }
    }

    /**
     * An offline skip does not set the request flag, so a later call can warm up once the network
     * is back.
     */
    fun warmUpTtAdSdkForSplash() {
        val networkState = NetworkStateChecker.getNetworkState(this)
        val diagnostic = SplashDiagnosticWriter
        if (networkState == SplashAdNetworkState.OFFLINE) {
            diagnostic.writeEvent(this, "tt_warmup_skip", "reason=offline")
            return
        }
        val shouldWarm = synchronized(this) {
            if (ttAdSdkWarmupRequested) {
                false
            } else {
                ttAdSdkWarmupRequested = true
                true
            }
        }
        if (!shouldWarm) {
            diagnostic.writeEvent(this, "tt_warmup_skip", "reason=single_flight")
            return
        }
        diagnostic.writeEvent(this, "tt_warmup_start", "network=$networkState")
        startTtAdSdk(object : TTAdSdk.Callback {
            override fun success() {
                diagnostic.writeEvent(this@MainApp, "tt_warmup_success")
            }

            override fun fail(code: Int, msg: String?) {
                diagnostic.writeEvent(this@MainApp, "tt_warmup_fail", "code=$code")
                synchronized(this@MainApp) {
                    // Resetting under the monitor on failure lets a later call start a new
                    // warm-up.
                    ttAdSdkWarmupRequested = false
                }
            }
        })
    }

    /**
     * Reads the stored consent on each call instead of using the value cached at process start.
     */
    fun isRemoteApiAllowed(): Boolean {
        val kv = MmkvStore
        return kv.mmkv.decodeBool("privacyPolicy", false)
    }

    /**
     * A false status clears the flag, so the next initializeUmengAfterPrivacyConsent call does a
     * full init again.
     */
    fun isUmengPrivacyReady(): Boolean {
        if (!umengSdkInitialized) return false
        val initialized = runCatching {
            UMConfigure.getInitStatus()
        }.getOrDefault(false)
        if (!initialized) {
            umengSdkInitialized = false
        }
        return initialized
    }

    private fun configureBeiZiAdapterPrivacyController() {
        BeiZis.setTransferProtocol(true)
        BeiZiInitManager.getInstance().setCustomController(object : BeiZiCustomController() {
            // Checked on each query, so a location permission granted later is picked up.
            override fun isCanUseLocation() =
                PermissionUtils.hasFineLocationPermission(this@MainApp)

            override fun isCanUsePhoneState() = true

            override fun isCanUseWifiState() = true

            // The adapter gets neither permission nor a value for the Android ID.
            override fun isCanUseAndroidId() = false

            override fun getAndroidId(): String? = null

            override fun isCanUseAppList() = false
        })
    }

    private fun getTTCustomController(): TTCustomController {
        return object : TTCustomController() {
            /**
             * Location and external-write access follow the runtime permissions checked at each
             * query.
             */
            override fun isCanUseLocation(): Boolean =
                PermissionUtils.hasFineLocationPermission(this@MainApp)

            override fun isCanUsePhoneState(): Boolean = true

            override fun isCanUseWifiState(): Boolean = super.isCanUseWifiState()

            /**
             * Returns the id DeviceIdProvider has cached, which may be null before
             * preparePrivacyIdentityAfterConsent has run.
             */
            override fun getAndroidId(): String? {
                return DeviceIdProvider.getCachedDeviceId()
            }

            override fun isCanUseAndroidId(): Boolean = false

            override fun getDevOaid(): String? = super.getDevOaid()

            override fun getMacAddress(): String? = super.getMacAddress()

            override fun isCanUseWriteExternal(): Boolean =
                PermissionUtils.hasStorageWritePermission(this@MainApp)

            override fun getMediationPrivacyConfig(): MediationPrivacyConfig {
                return object : MediationPrivacyConfig() {}
            }
        }
    }

    /**
     * On API 28+ Application.getProcessName() is used; earlier versions match this pid among
     * running processes and fall back to reading /proc. Only a process whose name equals
     * packageName counts as main, so processes with a suffixed name return false.
     */
    private fun isMainProcess(): Boolean {
        val currentProcessName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getProcessName()
        } else {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            activityManager.runningAppProcesses
                ?.firstOrNull { it.pid == Process.myPid() }
                ?.processName
                .let { name -> StringTrimHelper.valueOrFallback(name) { readLegacyProcessNameFromProc() } }
        }
        return currentProcessName == packageName
    }

    private fun readLegacyProcessNameFromProc(): String? {
        return runCatching {
            FileInputStream("/proc/self/cmdline").use { input ->
                val buffer = ByteArray(LEGACY_PROCESS_NAME_BUFFER_SIZE)
                // The count from read, which is -1 at end of stream, is passed along with the
                // buffer.
                StringTrimHelper.readCString(buffer, input.read(buffer))
            }
        }.onFailure { error ->
            Log.w(TAG, "Unable to resolve the legacy process name from procfs.", error)
        }.getOrNull()
    }

    /**
     * All work, getPackageInfo included, runs inside runCatching, so any failure logs and skips
     * this report without affecting the app.
     */
    private fun reportAppForegroundDiagnostic(
        observation: AppForegroundObservation,
        umengReady: Boolean,
        privacyAgreed: Boolean
    ) {
        runCatching {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val installAgeBucket = AppForegroundBuckets.bucketInstallAge(
                installedAtMillis = packageInfo.firstInstallTime,
                nowMillis = System.currentTimeMillis()
            )
            val kv = MmkvStore.mmkv
            // Defaults to 0 when nothing has been stored yet.
            val lastObservedVersionCode = kv.decodeInt(
                "lastForegroundObservedVersionCode",
                0
            )
            // Same test as isAppUpgrade: any update since first install counts, regardless of
            // which versions were involved.
            val appUpgrade = packageInfo.lastUpdateTime > packageInfo.firstInstallTime
            val firstLaunchAfterUpgrade = AppForegroundBuckets.shouldPromptUpgrade(
                previousVersionCode = lastObservedVersionCode,
                currentVersionCode = 47,
                allowFirstInstallPrompt = appUpgrade
            )
            // The stored code is overwritten only when it differs, so later reports in this
            // version compare equal values.
            if (lastObservedVersionCode != 47) {
                kv.encode(
                    "lastForegroundObservedVersionCode",
                    47
                )
            }

            AnalyticsReporter.reportForegroundObserved(
                context = applicationContext,
                observation = observation,
                analyticsReady = umengReady,
                privacyAgreed = privacyAgreed,
                firstLaunchAfterUpgrade = firstLaunchAfterUpgrade,
                installAgeBucket = installAgeBucket
            )
        }.onFailure { e ->
            Log.e(TAG, "Unable to capture app foreground diagnostics.", e)
        }
    }

    /**
     * Compares the install and update timestamps: firstInstallTime 1000 with lastUpdateTime 5000
     * gives true, while a fresh install with equal times gives false. A lookup failure yields
     * false.
     */
    private fun isAppUpgrade(): Boolean {
        return runCatching {
            val info = packageManager.getPackageInfo(packageName, 0)
            info.lastUpdateTime > info.firstInstallTime
        }.getOrDefault(false)
    }
}
