package com.braviro.photo.watermark_camera.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.utils.AdEligibility
import com.braviro.photo.watermark_camera.utils.AnalyticsReporter
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.SplashAdEntryType
import com.braviro.photo.watermark_camera.utils.SupportBenefitManager
import com.braviro.photo.watermark_camera.view.SplashAdView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar

class AdActivity : BaseActivity() {
    private var splashAdView: SplashAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rechecked on every launch so an ad-free or supporting user never sees the ad; the
        // activity closes before any view is built.
        if (SupportBenefitManager.isAdFreeAt() || SupportBenefitManager.isPaymentPendingBenefit()) {
            AnalyticsReporter.reportSplashGate(this, SplashAdEntryType.FOREGROUND, "ad_free_recheck")
            finish()
            return
        }
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()
        splashAdView = SplashAdView(
            context = this,
            entryType = SplashAdEntryType.FOREGROUND,
            onFinish = { finish() },
            onSupportClick = ::openSupportDeveloperFromSplashAd,
            onAdShown = {
                val adDetail = MmkvStore.mmkv.decodeString("adDetail", "")
                AdEligibility.saveAdDetail(adDetail, true)
            },
            onAdFailed = {
                val adDetail = MmkvStore.mmkv.decodeString("adDetail", "")
                AdEligibility.saveAdDetail(adDetail, false)
            },
        ).also {
            setContentView(it)
        }
    }

    /**
     * Finishing here means leaving the support screen does not return to the ad.
     */
    private fun openSupportDeveloperFromSplashAd() {
        SupportDeveloperActivity.start(this)
        finish()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only the down event is offered to the ad view; when it consumes it, the window never
        // receives that down.
        if (event.actionMasked == MotionEvent.ACTION_DOWN && splashAdView?.consumeTouch() == true) {
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onDestroy() {
        // Released before super so the view is torn down while the activity is still valid.
        splashAdView?.release()
        splashAdView = null
        super.onDestroy()
    }

    override fun onPause() {
        splashAdView?.pause()
        super.onPause()
    }

    /**
     * Runs on every resume, so the countdown is started again after each pause.
     */
    override fun onPostResume() {
        super.onPostResume()
        splashAdView?.resume()
        splashAdView?.startCountdown()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AdActivity::class.java)
            context.startActivity(intent)
        }
    }
}
