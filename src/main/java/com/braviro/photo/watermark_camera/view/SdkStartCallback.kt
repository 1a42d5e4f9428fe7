/*
 * Handles the SDK start result by writing a diagnostic event and then deferring all SplashAdView
 * state changes to runOnMain. On success the arrival time is checked against the deadline through
 * DurationLimiter. Only an in-time success sets sdkReadyInTime and goes on to request the splash
 * ad. On failure ttSdkStarting is cleared and the failure is reported only if funnelPolicy accepts
 * an SDK callback at that point.
 */
package com.braviro.photo.watermark_camera.view

import android.os.SystemClock
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.braviro.photo.watermark_camera.utils.DurationLimiter
import com.braviro.photo.watermark_camera.utils.SplashDiagnosticWriter

/**
 * 穿山甲SDK启动完成
 */
class SdkStartCallback(
    private val deadline: Long,
    private val splashView: SplashAdView
) : TTAdSdk.Callback {

    companion object {
        /**
         * 穿山甲SDK启动成功
         */
        private fun handleStartSuccess(splashView: SplashAdView, success: Boolean) {
            // Cleared before branching, so ttSdkStarting is reset on the in-time, late and ignored
            // paths alike.
            splashView.ttSdkStarting = null
            if (success) {
                // An in-time start hands the ad request whatever load budget funnelPolicy says is
                // still left, not the full budget.
                splashView.requestSplashAd(splashView.funnelPolicy.remainingLoadBudget())
            } else if (splashView.funnelPolicy.shouldSkipAfterDeadline()) {
                // A late start otherwise does nothing; the splash is skipped only when the policy
                // asks for it.
                splashView.skipSplash("sdk_callback_after_deadline")
            }
        }

        /**
         * 穿山甲SDK启动失败
         */
        private fun handleStartFail(splashView: SplashAdView, code: Int) {
            splashView.ttSdkStarting = null
            if (splashView.funnelPolicy.acceptsSdkCallback()) {
                splashView.handleSdkFailure("sdk_start_fail", code)
            }
        }
    }

    override fun fail(code: Int, message: String?) {
        SplashDiagnosticWriter.writeEvent(
            splashView.context, "tt_sdk_callback_fail",
            "code=$code elapsedMs=${splashView.stageElapsedMs()}"
        )
        Log.w(
            "SplashAdView",
            "TTAdSdk start failed after ${splashView.stageElapsedMs()}ms: code=$code, message=${message ?: ""}"
        )
        splashView.runOnMain { handleStartFail(splashView, code) }
    }

    override fun success() {
        val elapsedMs = SystemClock.elapsedRealtime()
        // The timestamp is taken when the callback arrives, so a delay before the main-thread
        // handler runs cannot turn an in-time start into a late one.
        val withinDeadline = DurationLimiter.instance.isInRange(elapsedMs, deadline)
        // 截止时间前的成功回调，标记穿山甲SDK已就绪
        if (withinDeadline) {
            // This only ever sets the flag to true; a late callback leaves any earlier value
            // untouched.
            splashView.sdkReadyInTime = true
        }
        SplashDiagnosticWriter.writeEvent(
            splashView.context,
            "tt_sdk_ready_callback",
            "withinDeadline=$withinDeadline elapsedMs=${splashView.stageElapsedMs()} probes=${splashView.sdkProbeCount}"
        )
        // The handler gets the withinDeadline result computed above, not a fresh time check.
        splashView.runOnMain { handleStartSuccess(splashView, withinDeadline) }
    }
}
