/*
 * Checks that the camera screen's buttons report Umeng events once the user agrees on the splash
 * screen. A Robolectric shadow replaces MobclickAgent.onEventObject and collects the event ids in
 * a static list. The test taps agree, runs the splash's looper for ten seconds, and opens
 * MainActivity with the intent the splash started. It then taps five camera controls and compares
 * the recorded ids in order.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import android.os.Looper
import android.view.View
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.activity.SplashActivity
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The camera screen's buttons report their events through the served Umeng agent once consent is given. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraAnalyticsTest.RecordingMobclickAgent::class])
class CameraAnalyticsTest {

    /** Records the event ids handed to Umeng's agent. */
    @Implements(MobclickAgent::class)
    class RecordingMobclickAgent {
        /**
         * The list sits in a companion object because Robolectric calls the static shadow method;
         * it lives for the whole JVM, so the test filters it rather than relying on it being
         * empty.
         */
        companion object {
            val events = mutableListOf<String>()

            @JvmStatic
            @Implementation
            fun onEventObject(context: Context, eventId: String, properties: Map<String, Any>) {
                events += eventId
            }
        }
    }

    @Test
    fun cameraButtonsReachUmeng() {
        val app = RuntimeEnvironment.getApplication()
        // Makes the current process name match the package, as in the app's own process.
        ShadowApplication.setProcessName(app.packageName)
        // The reward-ad entry shows when the ad configuration allows it and no benefit is active.
        MmkvStore.mmkv.encode("showRewardAdConfig", true)
        // The launcher's intent for the package starts the splash on its normal path.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btn_agree)!!.performClick()
        // Ten seconds of looper time lets the splash's delayed work after consent run and start
        // the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // nextStartedActivity is the intent the splash started, so MainActivity opens exactly as
        // the splash launched it.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val camera = main.supportFragmentManager.fragments.first { it is CameraFragment }.requireView()
        // An idle after each click runs its posted work, including the report, before the next
        // tap.
        for (id in listOf(ViewIds.ivCapture, ViewIds.llWatermark, ViewIds.llAlbum, ViewIds.bottomAlbumLayout, ViewIds.bottomCameraLayout)) {
            camera.findViewById<View>(id)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // rewardAd_btn_show comes first because it is reported when the reward entry appears,
        // before any tap; other recorded events are filtered out.
        assertEquals(
            listOf("rewardAd_btn_show", "camera_btn_click", "watermark_btn_click", "album_btn_click", "albumTab_btn_click", "photoTab_btn_click"),
            RecordingMobclickAgent.events.filter { it.endsWith("_click") || it == "rewardAd_btn_show" },
        )
    }
}
