package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.SplashAdLayout
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.utils.AnalyticsReporter
import com.braviro.photo.watermark_camera.utils.NetworkStateChecker
import com.braviro.photo.watermark_camera.utils.SplashAdEntryType
import com.braviro.photo.watermark_camera.utils.SplashAdFunnelStage
import com.braviro.photo.watermark_camera.utils.SplashAdFunnelTracker
import com.braviro.photo.watermark_camera.utils.SplashAdNetworkState
import com.braviro.photo.watermark_camera.utils.SplashDiagnosticWriter
import com.braviro.photo.watermark_camera.utils.SplashPlacement
import com.braviro.photo.watermark_camera.utils.SplashPluginRecovery
import com.braviro.photo.watermark_camera.utils.SupportBenefitRefresher
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdSdk
import java.util.UUID

/**
 * 开屏广告视图：启动穿山甲SDK、请求并展示开屏广告，没有广告时在截止时间内交回主页面。
 *
 * Two hosts use it: SplashActivity (cold start; openMainPage, startLoad, onHostPause/onHostResume)
 * and AdActivity (return to the foreground; onFinish, loads at once, pause/resume/startCountdown).
 * Every way out (no network, SDK failure, no fill, deadline, skip, countdown end) ends in one
 * finish, which reports a failed attempt when no ad showed and hands on exactly once.
 */
class SplashAdView private constructor(
    context: Context,
    private val entryType: SplashAdEntryType,
    private val onExit: (String) -> Unit,
    private val onSupport: () -> Unit,
    private val onShown: () -> Unit,
    private val onFailure: (() -> Unit)?,
    private val persistProductionAdState: Boolean,
    // Only keeps this constructor's signature apart from the Splash shape's.
    @Suppress("UNUSED_PARAMETER") marker: Unit,
) : FrameLayout(context) {

    /** SplashActivity's shape. */
    constructor(
        context: Context,
        entryType: SplashAdEntryType,
        openMainPage: (String) -> Unit,
        supportDeveloper: () -> Unit,
        onAdLoaded: () -> Unit,
        onAdFailure: (() -> Unit)?,
        persistProductionAdState: Boolean,
    ) : this(context, entryType, openMainPage, supportDeveloper, onAdLoaded, onAdFailure, persistProductionAdState, Unit)

    /** AdActivity's shape: loading starts at once. */
    constructor(
        context: Context,
        entryType: SplashAdEntryType,
        onFinish: () -> Unit,
        onSupportClick: () -> Unit,
        onAdShown: () -> Unit,
        onAdFailed: () -> Unit,
    ) : this(context, entryType, { _: String -> onFinish() }, onSupportClick, onAdShown, onAdFailed, true, Unit) {
        startLoad()
    }

    private val binding = SplashAdLayout.inflate(LayoutInflater.from(context), this, true)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val funnelTracker = SplashAdFunnelTracker()
    private val attemptId = UUID.randomUUID().toString()

    /** The pending SDK start, cancelled on release; cleared by SdkStartCallback. */
    var ttSdkStarting: SdkStartCallback? = null

    @Volatile
    var sdkReadyInTime = false

    @Volatile
    var adRenderedInTime = false
    var sdkProbeCount = 0
        private set
    var latestAd: CSJSplashAd? = null
        private set
    var funnelStage: SplashAdFunnelStage? = null
        private set
    val funnelPolicy = FunnelPolicy()

    private var loadStartedAt = 0L
    private var stageStartedAt = 0L
    private var deadline = 0L
    private var adRequested = false
    private var adShown = false
    private var finished = false
    private var hostPaused = false
    private var leftWhileShown = false
    private var countdownLeft = COUNTDOWN_SECONDS
    private var networkChecks = 0

    private val deadlineRunnable = Runnable {
        if (!adShown) skipSplash("load_deadline")
    }
    private val countdownRunnable = object : Runnable {
        override fun run() {
            if (finished || hostPaused) return
            countdownLeft--
            if (countdownLeft <= 0) {
                finishSplash("countdown_end")
            } else {
                showCountdown()
                mainHandler.postDelayed(this, 1_000L)
            }
        }
    }

    init {
        binding.splashActions.visibility = View.GONE
        binding.tvCountDown.setOnClickListener { finishSplash("skip_click") }
        binding.removeSplashAdShell.setOnClickListener {
            if (finished) return@setOnClickListener
            // Ends the ad without handing on to the main page; the host opens the support page.
            stopAll()
            finished = true
            SplashDiagnosticWriter.writeEvent(context, "splash_remove_ad_click")
            onSupport()
        }
    }

    /**
     * Says which callbacks may still move the funnel. All answers are false once the view has
     * finished or been released.
     */
    inner class FunnelPolicy {
        fun acceptsLoadCallback(stage: SplashAdFunnelStage?): Boolean =
            !finished && adRequested && (stage == null || stage == SplashAdFunnelStage.SDK_READY)

        fun canMarkLoaded(): Boolean =
            !finished && adRequested && funnelStage.let { it == null || it == SplashAdFunnelStage.SDK_READY }

        fun acceptsRenderCallback(): Boolean = !finished && !adShown

        fun acceptsSdkCallback(): Boolean = !finished && !adRequested

        fun shouldSkipAfterDeadline(): Boolean = !finished && !adRequested

        /** What is left of the load budget; 0 once the deadline has passed. */
        fun remainingLoadBudget(): Long = (deadline - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
    }

    /** Starts the funnel once: network check, SDK start, ad request, each within the budget. */
    fun startLoad() {
        if (loadStartedAt != 0L || finished) return
        loadStartedAt = SystemClock.elapsedRealtime()
        stageStartedAt = loadStartedAt
        deadline = loadStartedAt + LOAD_BUDGET_MS
        mainHandler.postDelayed(deadlineRunnable, LOAD_BUDGET_MS)
        SplashDiagnosticWriter.writeEvent(context, "splash_ad_load_start", "entry=${entryType.analyticsValue}")
        checkNetworkAndStart()
    }

    private fun checkNetworkAndStart() {
        if (finished) return
        when (NetworkStateChecker.getNetworkState(context)) {
            SplashAdNetworkState.OFFLINE -> skipSplash("offline")
            // An unvalidated network is checked again a few times while the budget lasts.
            SplashAdNetworkState.VALIDATION_PENDING ->
                if (++networkChecks < MAX_NETWORK_CHECKS && funnelPolicy.remainingLoadBudget() > NETWORK_RECHECK_MS) {
                    mainHandler.postDelayed(::checkNetworkAndStart, NETWORK_RECHECK_MS)
                } else {
                    skipSplash("network_not_validated")
                }
            SplashAdNetworkState.VALIDATED -> startSdk()
        }
    }

    private fun startSdk() {
        sdkProbeCount++
        if (runCatching { TTAdSdk.isSdkReady() }.getOrDefault(false)) {
            sdkReadyInTime = true
            requestSplashAd(funnelPolicy.remainingLoadBudget())
            return
        }
        val app = context.applicationContext as? MainApp
        if (app == null) {
            handleSdkFailure("sdk_unavailable", null)
            return
        }
        val callback = SdkStartCallback(deadline, this)
        ttSdkStarting = callback
        // MainApp refuses without consent or outside the main process, through callback.fail.
        app.startTtAdSdk(callback)
    }

    /** Requests the splash ad with what is left of the budget; nothing is left means no ad. */
    fun requestSplashAd(timeoutMs: Long) {
        if (finished || adRequested) return
        if (timeoutMs <= 0L) {
            skipSplash("no_load_budget")
            return
        }
        adRequested = true
        markFunnelStage(SplashAdFunnelStage.SDK_READY)
        val metrics = resources.displayMetrics
        val placement = SplashPlacement(SPLASH_CODE_ID, metrics.widthPixels, metrics.heightPixels, metrics.density)
        (context.applicationContext as? MainApp)?.splashPluginRecovery
            ?.setPluginPlacement(SplashPluginRecovery.activeVersion(), placement)
        AnalyticsReporter.reportAdRequest(context, "splash")
        runCatching {
            TTAdSdk.getAdManager().createAdNative(context)
                .loadSplashAd(placement.buildAdSlot(TTAdLoadType.LOAD), SplashAdListener(deadline, this), timeoutMs.toInt())
        }.onFailure { handleSdkFailure("sdk_load_throw", null) }
    }

    fun showSplashAd(ad: CSJSplashAd, elapsedMs: Long) {
        if (finished || adShown) {
            discardAd(ad, "show_after_finish")
            return
        }
        latestAd = ad
        adShown = true
        mainHandler.removeCallbacks(deadlineRunnable)
        binding.adContainer.removeAllViews()
        ad.showSplashView(binding.adContainer)
        markFunnelStage(SplashAdFunnelStage.RENDERED)
        markFunnelStage(SplashAdFunnelStage.SHOWN)
        SplashDiagnosticWriter.writeEvent(context, "splash_ad_shown", "elapsedMs=${elapsedMs - loadStartedAt}")
        onShown()
        binding.splashActions.visibility = View.VISIBLE
        // The support entry is offered only where the support prompt is allowed.
        binding.removeSplashAdShell.visibility =
            if (SupportBenefitRefresher.shouldShowSupportPrompt()) View.VISIBLE else View.GONE
        countdownLeft = COUNTDOWN_SECONDS
        showCountdown()
        startCountdown()
    }

    fun discardAd(ad: CSJSplashAd, reason: String) {
        if (latestAd === ad && !adShown) latestAd = null
        SplashDiagnosticWriter.writeEvent(context, "splash_ad_discarded", "reason=$reason")
    }

    fun handleSdkFailure(reason: String, code: Int?) {
        if (finished) return
        SplashDiagnosticWriter.writeEvent(context, "splash_ad_failure", "reason=$reason code=$code")
        skipSplash(reason)
    }

    fun skipSplash(reason: String) {
        SplashDiagnosticWriter.writeEvent(context, "splash_skip", "reason=$reason overallElapsedMs=${overallElapsedMs()}")
        finishSplash(reason)
    }

    fun markFunnelStage(stage: SplashAdFunnelStage) {
        funnelStage = stage
        val now = SystemClock.elapsedRealtime()
        stageStartedAt = now
        funnelTracker.takeNewStages(stage).forEach {
            AnalyticsReporter.reportSplashFunnel(
                context, it, entryType, SPLASH_CODE_ID, attemptId,
                mapOf("production" to persistProductionAdState), now - loadStartedAt, null,
            )
        }
    }

    fun recordIgnoredCallback(callback: String, code: Int? = null, callbackAt: Long = SystemClock.elapsedRealtime()) {
        SplashDiagnosticWriter.writeEvent(
            context, "splash_callback_ignored",
            "callback=$callback code=$code elapsedMs=${callbackAt - loadStartedAt} stage=$funnelStage"
        )
    }

    fun stageElapsedMs(): Long = SystemClock.elapsedRealtime() - stageStartedAt

    fun overallElapsedMs(): Long = SystemClock.elapsedRealtime() - loadStartedAt

    fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /** AdActivity: a down event is swallowed once the view has finished, so no tap reaches the ad. */
    fun consumeTouch(): Boolean = finished

    fun pause() {
        hostPaused = true
        // Leaving while the ad shows (e.g. its landing page) ends the ad on return.
        if (adShown) leftWhileShown = true
        mainHandler.removeCallbacks(countdownRunnable)
    }

    fun resume() {
        hostPaused = false
        if (adShown && leftWhileShown) finishSplash("returned_from_ad")
    }

    /** Starts or restarts the display countdown of a shown ad; runs again after every pause. */
    fun startCountdown() {
        if (!adShown || finished || hostPaused) return
        mainHandler.removeCallbacks(countdownRunnable)
        mainHandler.postDelayed(countdownRunnable, 1_000L)
    }

    fun onHostPause() = pause()

    fun onHostResume() {
        resume()
        startCountdown()
    }

    fun release() {
        stopAll()
        finished = true
        binding.adContainer.removeAllViews()
        latestAd = null
    }

    private fun showCountdown() {
        binding.tvCountDown.text = "跳过 $countdownLeft"
    }

    private fun stopAll() {
        mainHandler.removeCallbacksAndMessages(null)
        ttSdkStarting?.let { (context.applicationContext as? MainApp)?.cancelTtAdSdkStart(it) }
        ttSdkStarting = null
    }

    private fun finishSplash(reason: String) {
        if (finished) return
        stopAll()
        finished = true
        // Every attempt that ends without showing an ad counts once as a failed one.
        if (!adShown) onFailure?.invoke()
        onExit(reason)
    }

    companion object {
        /** Network check, SDK start, load and render must all end within this budget. */
        const val LOAD_BUDGET_MS = 3_500L
        private const val COUNTDOWN_SECONDS = 5
        private const val NETWORK_RECHECK_MS = 300L
        private const val MAX_NETWORK_CHECKS = 3
        private const val SPLASH_CODE_ID = "YOUR_AD_CODE_ID"
    }
}
