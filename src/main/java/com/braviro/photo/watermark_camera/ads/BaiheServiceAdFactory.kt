/*
 * Builds sessions that show a small service ad in a container and pass its lifecycle to an
 * AdEvents sink. Starting a session requests shared SDK initialization, checks the show policy and
 * activity state again, then creates, configures and loads one BHServiceAd. Releasing it cancels
 * the pending init, detaches the listener and clears closeHost. Exposure, click and close go
 * through a per-session ServiceAdEventTracker into reportEvent, which saves the close day, sends
 * analytics and records exposure attribution.
 */
package com.braviro.photo.watermark_camera.ads

import android.app.Activity
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.resources.DrawableRes
import app.resources.StringRes
import ad.internal.ViewIds
import com.bravalia.ad.ad.bean.AdSize
import com.bravalia.ad.ad.bean.BHAdInfo
import com.bravalia.ad.ad.impl.BHServiceAd
import com.bravalia.ad.ad.listener.BHBannerAdListener
import com.bravalia.ad.exception.BHAdError
import com.braviro.photo.watermark_camera.attribution.Attribution
import com.braviro.photo.watermark_camera.utils.AnalyticsReporter

internal class BaiheServiceAdFactory(
    private val activity: Activity,
    private val closeHost: ViewGroup,
    private val position: String = "首页顶部"
) : AdFactory {
    override fun createSession(container: ViewGroup, events: AdEvents): AdSession {
        // Each session has its own tracker, so exposure is reported at most once per session.
        val tracker = ServiceAdEventTracker { reportEvent(it) }
        return ServiceAdSession(
            container = container,
            events = events,
            tracker = tracker
        )
    }

    private inner class ServiceAdSession(
        val container: ViewGroup,
        val events: AdEvents,
        val tracker: ServiceAdEventTracker
    ) : AdSession {
        private var started = false
        /**
         * Not private because the listener in createAd reads it to skip restyling after release.
         */
        var released = false
        /**
         * The canceller returned by requestInit is kept until release, so an abandoned session
         * stops waiting for init.
         */
        private var cancelInit: (() -> Unit)? = null
        private var ad: BHServiceAd? = null

        override fun start() {
            // Start runs at most once; a repeat call or a call after release does nothing.
            if (released || started) return
            started = true
            cancelInit = AdSdkInitializer.requestInit(activity.applicationContext) { initialized ->
                if (released) {
                    return@requestInit
                }
                // Policy is checked again when init completes because the session may have waited.
                // Any failed check ends the session as failed.
                if (!initialized ||
                    !ServiceAdClosedDayStore.shouldShowServiceAd(System.currentTimeMillis()) ||
                    activity.isFinishing ||
                    activity.isDestroyed
                ) {
                    events.onFailed()
                    return@requestInit
                }
                try {
                    ad = createAd(this)
                    events.onLoading()
                    ad?.loadBHAd()
                } catch (error: Exception) {
                    Log.w(TAG, "Unable to create initialized ad", error)
                    events.onFailed()
                }
            }
        }

        override fun show() {
            // Does nothing until the init callback has created the ad.
            ad?.showAd()
        }

        override fun release() {
            // The tracker is closed first, so callbacks arriving during teardown report nothing.
            tracker.markClosed()
            released = true
            cancelInit?.invoke()
            cancelInit = null
            closeHost.visibility = View.GONE
            closeHost.removeAllViews()
            ad?.setBHAdListener(null)
            ad?.release()
            ad = null
        }
    }

    private fun createAd(session: ServiceAdSession): BHServiceAd {
        val adView = session.container
        val ad = BHServiceAd(activity, adView)
        ad.setBHAdId("YOUR_AD_SLOT_ID")
        ad.setBHChannel(Build.BRAND)
        ad.setCloseIconSize(16)
        ad.showCloseView()
        ad.setAutoRefreshInterval(0)
        // Converts 22 dp to pixels with rounding: at density 3.0, 66.5 truncates to 66.
        val bannerSize = (22f * adView.resources.displayMetrics.density + 0.5f).toInt()
        ad.setAdSize(AdSize(bannerSize, bannerSize))
        ad.setTimeout(15000L)
        ad.doNoShow()
        ad.setBHAdListener(object : BHBannerAdListener() {
            override fun onAdReceive(info: BHAdInfo?) {
                session.events.onReceive()
            }

            override fun onAdReady(info: BHAdInfo?) {
                session.events.onReady()
            }

            override fun onAdExpose(info: BHAdInfo?) {
                session.tracker.trackExposure()
                // Restyling is posted to the view's queue and skipped if the session was released
                // in the meantime.
                adView.post {
                    if (!session.released) {
                        applyCloseIconStyle(adView, closeHost)
                        session.events.onExposed()
                    }
                }
            }

            override fun onAdClose(info: BHAdInfo?) {
                session.tracker.trackClose()
                session.events.onClosed()
            }

            override fun onAdClick(info: BHAdInfo?) {
                session.tracker.trackClick()
                session.events.onClicked()
            }

            override fun onAdFailed(error: BHAdError?) {
                Log.w(TAG, "SDK failed: ${error?.errorCode()} ${error?.errorMsg()}")
                session.events.onFailed()
            }
        })
        return ad
    }

    private fun reportEvent(event: TopServiceAdEvent) {
        if (event == TopServiceAdEvent.CLOSE) {
            // Saves today's local date first, so shouldShowServiceAd hides the ad for the rest of
            // that day.
            ServiceAdClosedDayStore.saveClosedDay(AdDayPolicy.formatDay(System.currentTimeMillis()))
        }
        // An analytics failure is only logged and does not stop the attribution step below.
        runCatching {
            AnalyticsReporter.reportAdEvent(activity.applicationContext, event, position)
        }.onFailure { error ->
            Log.w(TAG, "Unable to report ${event.eventId}", error)
        }
        if (event == TopServiceAdEvent.EXPOSURE) {
            Attribution.recordImpression(activity.applicationContext, "top_service")
        }
    }

    companion object {
        private const val TAG = "TopServiceAd"

        /** Moves the SDK's close icon out of the ad view into [closeHost] and restyles it. */
        fun applyCloseIconStyle(adView: ViewGroup, closeHost: ViewGroup) {
            // If the SDK's close icon is not found, nothing moves and closeHost stays as it was.
            val closeIcon = adView.findViewById<ImageView>(ViewIds.channel_banner_close_iv) ?: return
            val density = adView.resources.displayMetrics.density

            val hitPadding = (2f * density + 0.5f).toInt()
            val iconSize = (16f * density + 0.5f).toInt()

            (closeIcon.parent as? ViewGroup)?.removeView(closeIcon)
            // The icon is detached from its SDK parent before it is added, and earlier host
            // children are cleared.
            closeHost.removeAllViews()

            // The host is the icon plus padding on both sides: at density 2.0, 32 + 2 × 4 = 40 px
            // square.
            closeHost.addView(
                closeIcon,
                FrameLayout.LayoutParams(
                    iconSize + hitPadding * 2,
                    iconSize + hitPadding * 2
                )
            )
            closeIcon.setPadding(hitPadding, hitPadding, hitPadding, hitPadding)
            closeIcon.background = null
            closeIcon.imageTintList = null
            closeIcon.setImageResource(DrawableRes.service_ad_close_16)
            closeIcon.alpha = 1f
            closeIcon.scaleType = ImageView.ScaleType.FIT_CENTER
            closeIcon.contentDescription = adView.context.getString(StringRes.close_service_ad_today)
            closeHost.visibility = View.VISIBLE
        }
    }
}
