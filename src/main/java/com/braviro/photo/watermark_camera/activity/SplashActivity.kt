/*
 * Gates app startup on a stored privacy-consent flag, then decides whether to show a cold-start
 * splash ad, and finally opens the main activity. onCreate restores any saved plan, then checks
 * consent, either directly or through two dialogs. Consent leads to initBaidu, which builds or
 * reuses a SplashAdLaunchPlan and passes it to showAdPage. Ad attachment and navigation happen
 * only while the activity is resumed (isInSplashPage). Otherwise they are parked in
 * pendingSplashAdLaunchPlan or needNavigateToMain and replayed in onResume. The plan and the
 * ad-attempt flag go into saved instance state, so a recreated activity keeps the earlier
 * decision.
 */
package com.braviro.photo.watermark_camera.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.attribution.Attribution
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.PrivacyPolicyDialog
import com.braviro.photo.watermark_camera.dialog.SecondPrivacyPolicyDialog
import com.braviro.photo.watermark_camera.utils.AdEligibility
import com.braviro.photo.watermark_camera.utils.AnalyticsReporter
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.SplashAdEntryType
import com.braviro.photo.watermark_camera.utils.SplashAdLaunchDecider
import com.braviro.photo.watermark_camera.utils.SplashAdLaunchDecision
import com.braviro.photo.watermark_camera.utils.SplashDiagnosticWriter
import com.braviro.photo.watermark_camera.utils.SupportBenefitManager
import com.braviro.photo.watermark_camera.utils.SupportPaymentCoordinator
import com.braviro.photo.watermark_camera.view.SplashAdView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import app.binding.ActivitySplashBinding
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.Dispatchers

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity() {

    private lateinit var binding: ActivitySplashBinding
    /**
     * Created only when showAdPage actually starts an ad attempt; released and cleared in
     * onDestroy.
     */
    private var splashAdView: SplashAdView? = null
    /**
     * Posted once the root view is about to draw after an ad loads. It is removed before
     * rescheduling and in onDestroy, so at most one posted copy is pending.
     */
    private val deferredRuntimeInitializationRunnable = Runnable {
        (application as? MainApp)?.initializeAfterPrivacyConsent()
    }

    /**
     * True from onResume until onPause; every path that attaches the ad view or starts
     * MainActivity checks it first.
     */
    private var isInSplashPage = false
    /**
     * Set when navigation is requested while paused; onResume consumes it and navigates before
     * looking at any pending plan.
     */
    private var needNavigateToMain = false
    /**
     * Restored from saved state. Once true, a later showAdPage with an ad plan navigates to main
     * instead of loading a second ad.
     */
    private var splashAdAttemptStarted = false
    /**
     * Not saved in instance state, so it only prevents a second initBaidu within the same activity
     * instance, such as agreeing in both dialogs.
     */
    private var splashLaunchStarted = false
    private var pendingSplashAdLaunchPlan: SplashAdLaunchPlan? = null
    /**
     * Cached decision, also restored in onCreate, so prepareSplashAdLaunchPlan returns it instead
     * of deciding again.
     */
    private var preparedSplashAdLaunchPlan: SplashAdLaunchPlan? = null
    /**
     * Both dialogs are created lazily and reused, so switching between them shows the same
     * instances with their listeners set once.
     */
    private var privacyDialog: PrivacyPolicyDialog? = null
    private var secondPrivacyDialog: SecondPrivacyPolicyDialog? = null

    private fun checkPrivacyAgreement() {
        // Defaults to false, so a first launch with no stored value always goes to the dialog.
        val hasAgreed = MmkvStore.mmkv.decodeBool("privacyPolicy", false)
        SplashDiagnosticWriter.writeEvent(
            this,
            "privacy_state",
            "agreed=$hasAgreed"
        )
        println("hasAgreed   $hasAgreed")
        if (hasAgreed) {
            initBaidu()
        } else {
            showPrivacyDialog()
        }
    }

    private fun showPrivacyDialog() {
        // The listener is attached only when the dialog is first built; later calls just show it
        // again.
        if (privacyDialog == null) {
            privacyDialog = PrivacyPolicyDialog(this)
            privacyDialog?.setOnDialogActionListener(object : PrivacyPolicyDialog.PrivacyPolicyListener {
                override fun onAgree() {
                    acceptPrivacyPolicy()
                }

                override fun onDisagree() {
                    showSecondPrivacyDialog()
                }

                override fun onPrivacyPolicyClick() {
                    WebViewActivity.start(this@SplashActivity, "隐私政策", Config.manualUrl)
                }

                override fun onServiceProtocolClick() {
                    WebViewActivity.start(this@SplashActivity, "服务协议", Config.guideUrl)
                }

                override fun onThirdPartyListClick() {
                    WebViewActivity.start(this@SplashActivity, "第三方信息共享清单", Config.privacyUrl)
                }
            })
        }
        privacyDialog?.show()
    }

    private fun showSecondPrivacyDialog() {
        // Disagreeing here calls finishAffinity and closes the task's activities; "view guide"
        // goes back to the first dialog.
        if (secondPrivacyDialog == null) {
            secondPrivacyDialog = SecondPrivacyPolicyDialog(this).apply {
                setOnAgreeClickListener {
                    acceptPrivacyPolicy()
                }
                setOnDisagreeClickListener {
                    finishAffinity()
                }
                setOnViewGuideClickListener {
                    showPrivacyDialog()
                }
            }
        }
        secondPrivacyDialog?.show()
    }

    private fun acceptPrivacyPolicy() {
        // Persisting the flag first means the next launch skips both dialogs even if this one is
        // interrupted after this line.
        MmkvStore.mmkv.encode("privacyPolicy", true)
        Attribution.setPrivacyAgreed(applicationContext, true)
        initBaidu()
    }

    /**
     * Runs at most once per instance. It prepares the plan and warms the ad SDK only when an ad
     * will be attempted and none has started yet. It then continues the launch and kicks off a
     * background camera warm-up.
     */
    fun initBaidu() {
        if (splashLaunchStarted) return
        splashLaunchStarted = true
        (application as? MainApp)?.preparePrivacyIdentityAfterConsent()
        val plan = prepareSplashAdLaunchPlan()
        SplashDiagnosticWriter.writeEvent(
            this,
            "splash_plan",
            "show=${plan.shouldShowSplashAd} forced=${plan.diagnosticForce} paymentReturn=${plan.skipForPaymentReturn}"
        )
        if (plan.shouldShowSplashAd && !splashAdAttemptStarted) {
            SplashDiagnosticWriter.writeEvent(this, "tt_warmup_call_begin")
            (application as? MainApp)?.warmUpTtAdSdkForSplash()
            SplashDiagnosticWriter.writeEvent(this, "tt_warmup_call_return")
        }
        continueSplashLaunch(plan)
        val appContext = applicationContext
        // Warms up the camera provider in the background when the permission is already granted
        Dispatchers.IO.asExecutor().execute {
            if (
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                try {
                    ProcessCameraProvider.getInstance(appContext)
                } catch (exception: IllegalStateException) {
                    Log.w(TAG, "Camera provider unavailable during warm-up", exception)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SplashDiagnosticWriter.writeEvent(this, "splash_create_begin")
        super.onCreate(savedInstanceState)
        Attribution.start(applicationContext)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
        SplashDiagnosticWriter.writeEvent(this, "splash_content_ready")

        // Restore must happen before checkPrivacyAgreement, because that path may call initBaidu,
        // which relies on the cached plan. With a null bundle the attempt flag evaluates null ==
        // true, which is false.
        preparedSplashAdLaunchPlan = restoreSplashAdLaunchPlan(savedInstanceState)
        splashAdAttemptStarted = savedInstanceState
            ?.getBoolean(STATE_SPLASH_AD_ATTEMPT_STARTED, false) == true
        checkPrivacyAgreement()
    }

    private fun prepareSplashAdLaunchPlan(): SplashAdLaunchPlan {
        // Returning the cached plan means the decider and its gate callbacks run at most once
        // while a plan is kept.
        preparedSplashAdLaunchPlan?.let { return it }
        val forceDiagnostic = intent.getBooleanExtra(EXTRA_FORCE_SPLASH_AD_DIAGNOSTIC, false)
        val decision = SplashAdLaunchDecider.decide(
            false,
            forceDiagnostic,
            SupportPaymentCoordinator::consumePaymentReturnAdGuard
        ) {
            // The gate reason is reported every time this lambda runs; only the exact string
            // "eligible" allows a production ad.
            val reason = AdEligibility.getLaunchAdReason()
            AnalyticsReporter.reportSplashGate(
                this,
                SplashAdEntryType.COLD_START,
                reason
            )
            reason == "eligible"
        }
        // Payment-return skips are reported as their own gate reason, separate from the
        // eligibility lambda.
        if (decision == SplashAdLaunchDecision.SKIP_PAYMENT_RETURN) {
            AnalyticsReporter.reportSplashGate(
                this,
                SplashAdEntryType.COLD_START,
                "payment_return"
            )
        }
        // Constructor order is (skipForPaymentReturn, shouldShowSplashAd,
        // persistProductionAdState, diagnosticForce). FORCE_DIAGNOSTIC yields (false, true, false,
        // true): it shows an ad but skips the ad-free recheck and never saves ad detail.
        val plan = when (decision) {
            SplashAdLaunchDecision.FORCE_DIAGNOSTIC -> {
                Log.i(TAG, "Debug splash-ad diagnostic override enabled")
                SplashDiagnosticWriter.writeEvent(
                    this,
                    "diagnostic_force_accepted",
                    "intentExtra=$forceDiagnostic"
                )
                SplashAdLaunchPlan(false, true, false, true)
            }
            SplashAdLaunchDecision.SKIP_PAYMENT_RETURN -> SplashAdLaunchPlan(true, false, true, false)
            SplashAdLaunchDecision.SHOW_PRODUCTION_AD -> SplashAdLaunchPlan(false, true, true, false)
            SplashAdLaunchDecision.SKIP_PRODUCTION_AD -> SplashAdLaunchPlan(false, false, true, false)
        }
        preparedSplashAdLaunchPlan = plan
        return plan
    }

    // The diagnostic override is never restored from saved state
    private fun restoreSplashAdLaunchPlan(bundle: Bundle?): SplashAdLaunchPlan? {
        // Fields are read only when the marker key is set; a missing field reads back as false.
        if (bundle != null && bundle.getBoolean(STATE_HAS_SPLASH_AD_LAUNCH_PLAN)) {
            return SplashAdLaunchPlan(
                bundle.getBoolean(STATE_SKIP_FOR_PAYMENT_RETURN),
                bundle.getBoolean(STATE_SHOULD_SHOW_SPLASH_AD),
                bundle.getBoolean(STATE_PERSIST_PRODUCTION_AD_STATE),
                false
            )
        }
        return null
    }

    private fun saveSplashAdLaunchPlan(bundle: Bundle, plan: SplashAdLaunchPlan) {
        // The marker lets restore tell "no plan saved" apart from a plan whose flags are all
        // false.
        bundle.putBoolean(STATE_HAS_SPLASH_AD_LAUNCH_PLAN, true)
        bundle.putBoolean(STATE_SKIP_FOR_PAYMENT_RETURN, plan.skipForPaymentReturn)
        bundle.putBoolean(STATE_SHOULD_SHOW_SPLASH_AD, plan.shouldShowSplashAd)
        bundle.putBoolean(STATE_PERSIST_PRODUCTION_AD_STATE, plan.persistProductionAdState)
    }

    /**
     * While paused, the plan is parked and replayed by onResume.
     */
    private fun continueSplashLaunch(plan: SplashAdLaunchPlan) {
        if (!isInSplashPage) {
            pendingSplashAdLaunchPlan = plan
            return
        }

        showAdPage(plan)
    }

    /**
     * Returns true only when an ad view was attached and told to load. The check order matters:
     * payment-return skip first, then the ad-free recheck, then the attempt flag.
     */
    private fun showAdPage(plan: SplashAdLaunchPlan): Boolean {
        if (!isInSplashPage) {
            pendingSplashAdLaunchPlan = plan
            return false
        }

        if (plan.skipForPaymentReturn) {
            SplashDiagnosticWriter.writeEvent(this, "splash_skip_payment_return")
            requestNavigateToMain()
            return false
        }

        if (plan.shouldShowSplashAd) {
            // Ad-free and pending-payment benefits are checked again at display time, but only for
            // production plans, since the plan may have been made or restored earlier.
            if (plan.persistProductionAdState &&
                (SupportBenefitManager.isAdFreeAt() ||
                    SupportBenefitManager.isPaymentPendingBenefit())
            ) {
                AnalyticsReporter.reportSplashGate(
                    this,
                    SplashAdEntryType.COLD_START,
                    "ad_free_recheck"
                )
                SplashDiagnosticWriter.writeEvent(this, "splash_skip_ad_free_recheck")
                requestNavigateToMain()
                return false
            }
            // Covers a restored activity whose earlier instance already attempted an ad; it goes
            // straight to main.
            if (splashAdAttemptStarted) {
                requestNavigateToMain()
                return false
            }
            // The flag is set before the view is built, so a re-entrant call cannot attach a
            // second ad view.
            splashAdAttemptStarted = true
            createSplashAdView(plan)
            // Added on top of the splash layout in the root view.
            binding.root.addView(splashAdView)
            SplashDiagnosticWriter.writeEvent(
                this,
                "splash_ad_view_attached",
                "forced=${plan.diagnosticForce}"
            )
            splashAdView?.startLoad()
            return true
        }

        SplashDiagnosticWriter.writeEvent(this, "splash_no_ad_navigate")
        requestNavigateToMain()
        return false
    }

    /**
     * Ad detail is saved only for production plans: the stored "adDetail" string (empty by
     * default) is written back with true on load or false on failure. For other plans, onAdFailure
     * is null.
     */
    private fun createSplashAdView(plan: SplashAdLaunchPlan) {
        splashAdView = SplashAdView(
            context = this,
            entryType = SplashAdEntryType.COLD_START,
            openMainPage = { _ -> requestNavigateToMain() },
            supportDeveloper = { openSupportDeveloperFromSplashAd() },
            onAdLoaded = {
                scheduleRuntimeInitializationAfterAdPresentation()
                if (plan.persistProductionAdState) {
                    AdEligibility.saveAdDetail(
                        MmkvStore.mmkv.decodeString("adDetail", ""),
                        true
                    )
                }
            },
            onAdFailure = if (plan.persistProductionAdState) {
                {
                    AdEligibility.saveAdDetail(
                        MmkvStore.mmkv.decodeString("adDetail", ""),
                        false
                    )
                }
            } else {
                null
            },
            persistProductionAdState = plan.persistProductionAdState
        )
    }

    // Runs the deferred app initialization once the root view has been drawn
    private fun scheduleRuntimeInitializationAfterAdPresentation() {
        // Skipped once the activity is finishing. Removing callbacks first drops an already-posted
        // run, so repeated loads don't queue duplicates. The pre-draw listener fires once, then
        // posts the runnable after the current frame.
        if (isFinishing || isDestroyed) return
        binding.root.removeCallbacks(deferredRuntimeInitializationRunnable)
        val bindingRoot = binding.root
        OneShotPreDrawListener.add(
            bindingRoot,
            Runnable {
                binding.root.post(deferredRuntimeInitializationRunnable)
            }
        )
    }

    /**
     * MainActivity is started before SupportDeveloperActivity so it sits beneath it. Unlike other
     * navigation, this path is not gated on isInSplashPage.
     */
    fun openSupportDeveloperFromSplashAd() {
        MainActivity.start(this)
        SupportDeveloperActivity.start(this)
        finish()
    }

    /**
     * While paused, only the flag is set; onResume performs the navigation.
     */
    private fun requestNavigateToMain() {
        if (!isInSplashPage) {
            needNavigateToMain = true
            return
        }

        navigateToMainActivity()
    }

    private fun navigateToMainActivity() {
        SplashDiagnosticWriter.writeEvent(this, "navigate_main")
        MainActivity.start(this)
        // Finishing removes the splash from the back stack.
        finish()
    }

    override fun onPause() {
        SplashDiagnosticWriter.writeEvent(
            this,
            "splash_pause",
            "hasAdView=${splashAdView != null}"
        )
        // Cleared before the ad view is paused, so callbacks fired during pause get deferred.
        isInSplashPage = false
        splashAdView?.onHostPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        splashAdView?.onHostResume()
        SplashDiagnosticWriter.writeEvent(this, "splash_resume")

        isInSplashPage = true

        // Pending navigation wins over a pending plan; the return keeps the plan from being
        // replayed after navigating.
        if (needNavigateToMain) {
            needNavigateToMain = false
            navigateToMainActivity()
            return
        }

        val plan = pendingSplashAdLaunchPlan ?: return
        pendingSplashAdLaunchPlan = null
        continueSplashLaunch(plan)
    }

    override fun onStop() {
        SplashDiagnosticWriter.writeEvent(this, "splash_stop")
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The plan is saved only if one was prepared; the attempt flag is always written.
        preparedSplashAdLaunchPlan?.let {
            saveSplashAdLaunchPlan(outState, it)
        }
        outState.putBoolean(STATE_SPLASH_AD_ATTEMPT_STARTED, splashAdAttemptStarted)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        SplashDiagnosticWriter.writeEvent(this, "splash_destroy")
        // Drops a pending deferred-initialization post, so it cannot run after the activity is
        // destroyed.
        binding.root.removeCallbacks(deferredRuntimeInitializationRunnable)
        pendingSplashAdLaunchPlan = null
        splashAdView?.release()
        splashAdView = null
        super.onDestroy()
    }

    /**
     * skipForPaymentReturn goes straight to main. shouldShowSplashAd attempts an ad.
     * persistProductionAdState enables the benefit recheck and ad-detail saving. diagnosticForce
     * is logged only and never saved.
     */
    data class SplashAdLaunchPlan(
        val skipForPaymentReturn: Boolean,
        val shouldShowSplashAd: Boolean,
        val persistProductionAdState: Boolean,
        val diagnosticForce: Boolean
    )

    companion object {
        /**
         * Read from the launching intent in prepareSplashAdLaunchPlan; a missing extra means
         * false.
         */
        const val EXTRA_FORCE_SPLASH_AD_DIAGNOSTIC = "force_splash_ad_diagnostic"
        private const val STATE_HAS_SPLASH_AD_LAUNCH_PLAN = "state_has_splash_ad_launch_plan"
        private const val STATE_PERSIST_PRODUCTION_AD_STATE = "state_persist_production_ad_state"
        private const val STATE_SHOULD_SHOW_SPLASH_AD = "state_should_show_splash_ad"
        private const val STATE_SKIP_FOR_PAYMENT_RETURN = "state_skip_for_payment_return"
        private const val STATE_SPLASH_AD_ATTEMPT_STARTED = "state_splash_ad_attempt_started"
        private const val TAG = "SplashActivity"
    }
}
