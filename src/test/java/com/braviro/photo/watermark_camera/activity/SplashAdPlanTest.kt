/*
 * Follows SplashActivity from launch. The consent dialog is accepted if it shows, the main looper
 * runs to just short of SplashAdView.LOAD_BUDGET_MS, and the test checks whether a SplashAdView
 * was added to the window and which funnel stage it reached, then that MainActivity was started.
 * The ad gates are set directly in MmkvStore: first start time, today's ad detail record and
 * launch threshold, plus a saved ad-free benefit. A validated internet connection is faked before
 * each test so network state is not what decides the outcome.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.dialog.PrivacyPolicyDialog
import com.braviro.photo.watermark_camera.utils.AdEligibility
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.SplashAdFunnelStage
import com.braviro.photo.watermark_camera.utils.SupportAdFreeBenefit
import com.braviro.photo.watermark_camera.utils.SupportBenefitManager
import com.braviro.photo.watermark_camera.view.SplashAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** The splash-ad plan at cold start: the user's consent first, then the ad gates, then the main screen. */
@RunWith(RobolectricTestRunner::class)
class SplashAdPlanTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds.
     */
    private val day = 86_400_000L
    /**
     * A getter, so each use reads MmkvStore.mmkv at call time rather than when the test class is
     * constructed.
     */
    private val store get() = MmkvStore.mmkv

    @Before
    fun validatedNetwork() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Gives the active network both the internet and validated capabilities.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Opens the launcher activity, accepts the consent dialog if it shows, and lets the load budget all but run out. */
    private fun startSplash(): SplashActivity {
        // The same launch intent the launcher would send, so the launcher activity's intent
        // handling is exercised.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        (ShadowDialog.getLatestDialog() as? PrivacyPolicyDialog)?.takeIf { it.isShowing }
            ?.findViewById<View>(ViewIds.btn_agree)?.performClick()
        // Stops one millisecond before the load budget. The tests still expect MainActivity to
        // have been started by then, so the hand-off does not wait for the full budget.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAdView.LOAD_BUDGET_MS - 1))
        return splash
    }

    /**
     * Depth-first search of the view tree; returns the first SplashAdView found, or null if none
     * was added.
     */
    private fun adView(view: View): SplashAdView? = when (view) {
        is SplashAdView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { adView(view.getChildAt(it)) }
        else -> null
    }

    private fun assertOpensMain(splash: SplashActivity) {
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun withConsentAndNoBenefitTheAdIsAskedOfPangleAndItsNoFillOpensTheMainScreen() {
        // Past the new user's week, opened before today, no ad played yet.
        store.encode("firstStartTime", System.currentTimeMillis() - 8 * day)
        // The record uses AdEligibility's key for today, so the gate treats it as today's record.
        store.encode("adDetail", "${AdEligibility.getTodayKey()}_5_0_0")
        store.encode("adLaunchThresholdB", 0)

        val splash = startSplash()
        // The request stage is reached only when the ad slot has gone to TTAdNative.loadSplashAd.
        assertEquals(SplashAdFunnelStage.SDK_READY, adView(splash.window.decorView)!!.funnelStage)
        assertOpensMain(splash)
    }

    @Test
    fun insideTheNewUserGraceOrWithAnAdFreeBenefitNoAdIsAskedFor() {
        // A first start one day ago falls inside the new-user grace period.
        store.encode("firstStartTime", System.currentTimeMillis() - day)
        store.encode("adDetail", "${AdEligibility.getTodayKey()}_5_0_0")
        store.encode("adLaunchThresholdB", 0)
        val inGrace = startSplash()
        // No SplashAdView in the window means no ad was requested.
        assertNull(adView(inGrace.window.decorView))
        assertOpensMain(inGrace)

        store.encode("firstStartTime", System.currentTimeMillis() - 8 * day)
        // The first start moves back past the grace period, so only the benefit, which expires a
        // day from now, keeps the ad away.
        SupportBenefitManager.saveBenefit(SupportAdFreeBenefit(expireAtMillis = System.currentTimeMillis() + day))
        // A second launch in the same test; accepting the consent dialog is skipped if it is not
        // showing.
        val adFree = startSplash()
        assertNull(adView(adFree.window.decorView))
        assertOpensMain(adFree)
    }
}
