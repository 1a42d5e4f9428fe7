/*
 * Receives the splash ad load and render callbacks and decides whether each one still counts.
 * Every callback stamps SystemClock.elapsedRealtime on arrival, writes a diagnostic event, and
 * passes that timestamp to a companion handler run through runOnMain. The handlers check
 * splashView.funnelPolicy and the deadline. An accepted outcome goes to handleSdkFailure,
 * markFunnelStage or showSplashAd, and a rejected one goes to recordIgnoredCallback. A failed
 * render, and a render that succeeds too late, hand the ad to discardAd.
 */
package com.braviro.photo.watermark_camera.view

import android.os.SystemClock
import android.util.Log
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.braviro.photo.watermark_camera.utils.DurationLimiter
import com.braviro.photo.watermark_camera.utils.SplashAdFunnelStage
import com.braviro.photo.watermark_camera.utils.SplashDiagnosticWriter

/**
 * 开屏广告的加载与渲染回调
 */
class SplashAdListener(
    private val deadline: Long,
    private val splashView: SplashAdView
) : TTAdNative.CSJSplashAdListener {

    companion object {
        /**
         * 加载失败
         */
        private fun handleLoadFail(splashView: SplashAdView, error: CSJAdError?, elapsedMs: Long) {
            // Whether a load failure still matters depends on the current funnelStage; otherwise
            // it is only logged as ignored, keeping the error code.
            if (splashView.funnelPolicy.acceptsLoadCallback(splashView.funnelStage)) {
                splashView.handleSdkFailure("sdk_load_fail", error?.code)
            } else {
                splashView.recordIgnoredCallback("load_fail", error?.code, elapsedMs)
            }
        }

        /**
         * 加载成功
         */
        private fun handleLoadSuccess(splashView: SplashAdView, elapsedMs: Long, deadlineMs: Long) {
            // Both checks must pass: the policy must allow the LOADED stage, and the arrival time
            // must be no later than the deadline. For example, deadline 5000 and arrival 5000
            // marks LOADED, while 5001 is ignored. This uses a plain comparison, not
            // DurationLimiter.
            if (splashView.funnelPolicy.canMarkLoaded() && elapsedMs <= deadlineMs) {
                splashView.markFunnelStage(SplashAdFunnelStage.LOADED)
            } else {
                splashView.recordIgnoredCallback("load_success", callbackAt = elapsedMs)
            }
        }

        /**
         * 渲染失败
         */
        private fun handleRenderFail(
            ad: CSJSplashAd?,
            splashView: SplashAdView,
            error: CSJAdError?,
            elapsedMs: Long
        ) {
            // The failed ad is discarded first, whether or not the failure is then reported.
            ad?.let { splashView.discardAd(it, "render_failure") }
            // A failure is treated as stale when it comes from an ad that is not the same instance
            // as latestAd. If either ad or latestAd is null, this stale check does not apply and
            // only the policy decides.
            if ((ad != null && splashView.latestAd != null && ad !== splashView.latestAd)
                || !splashView.funnelPolicy.acceptsRenderCallback()) {
                splashView.recordIgnoredCallback("render_fail", error?.code, elapsedMs)
            } else {
                splashView.handleSdkFailure("sdk_render_fail", error?.code)
            }
        }

        /**
         * 渲染成功
         */
        private fun handleRenderSuccess(withinDeadline: Boolean, splashView: SplashAdView, ad: CSJSplashAd, elapsedMs: Long) {
            // withinDeadline was fixed at arrival in onSplashRenderSuccess, so queueing on the
            // main thread cannot change it.
            if (withinDeadline) {
                splashView.showSplashAd(ad, elapsedMs)
            } else {
                splashView.recordIgnoredCallback("render_after_deadline", callbackAt = elapsedMs)
                // A late render is never shown; it is recorded and its ad discarded so it does not
                // linger.
                splashView.discardAd(ad, "late_render_success")
            }
        }
    }

    override fun onSplashLoadFail(error: CSJAdError?) {
        val elapsedMs = SystemClock.elapsedRealtime()
        SplashDiagnosticWriter.writeEvent(
            splashView.context,
            "ad_load_fail_callback",
            "code=${error?.code} stageElapsedMs=${splashView.stageElapsedMs()}"
        )
        Log.w(
            "SplashAdView",
            "Splash load failed after ${splashView.stageElapsedMs()}ms: code=${error?.code}, message=${error?.msg ?: ""}"
        )
        splashView.runOnMain { handleLoadFail(splashView, error, elapsedMs) }
    }

    override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
        val elapsedMs = SystemClock.elapsedRealtime()
        SplashDiagnosticWriter.writeEvent(
            splashView.context, "ad_load_success_callback",
            "stageElapsedMs=${splashView.stageElapsedMs()} overallElapsedMs=${splashView.overallElapsedMs()}"
        )
        splashView.runOnMain { handleLoadSuccess(splashView, elapsedMs, deadline) }
    }

    override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
        val elapsedMs = SystemClock.elapsedRealtime()
        SplashDiagnosticWriter.writeEvent(
            splashView.context,
            "ad_render_fail_callback",
            "code=${error?.code} stageElapsedMs=${splashView.stageElapsedMs()}"
        )
        Log.w(
            "SplashAdView",
            "Splash render failed after ${splashView.stageElapsedMs()}ms: code=${error?.code}, message=${error?.msg ?: ""}"
        )
        splashView.runOnMain { handleRenderFail(ad, splashView, error, elapsedMs) }
    }

    override fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd) {
        val elapsedMs = SystemClock.elapsedRealtime()
        // Render success is judged with DurationLimiter, while load success uses a direct
        // comparison with the deadline.
        val withinDeadline = DurationLimiter.instance.isInRange(elapsedMs, deadline)
        SplashDiagnosticWriter.writeEvent(
            splashView.context,
            "ad_render_success_callback",
            "withinDeadline=$withinDeadline stageElapsedMs=${splashView.stageElapsedMs()} overallElapsedMs=${splashView.overallElapsedMs()}"
        )
        // 截止时间内渲染成功时先做标记
        if (withinDeadline) {
            // The flag is set right away, before the main-thread handler runs, and is never
            // cleared here.
            splashView.adRenderedInTime = true
        }
        // 交由开屏视图处理渲染结果
        splashView.runOnMain { handleRenderSuccess(withinDeadline, splashView, csjSplashAd, elapsedMs) }
    }
}
