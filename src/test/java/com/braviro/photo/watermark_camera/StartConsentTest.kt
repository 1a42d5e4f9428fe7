/*
 * Drives the consent gate of the start through Robolectric. A first start of the splash screen
 * shows the privacy dialog and leaves consent, the gated SDK flags and the ad SDK off. Agreeing
 * stores the privacyPolicy flag and starts MainActivity, whose setup brings the SDKs up. A stored
 * flag skips the dialog, and declining both dialogs finishes the splash screen. Further tests
 * cover the main screen's back and volume keys and the startup provider's process lifecycle. The
 * main looper is idled after steps so that posted work has run before the checks.
 */
package com.braviro.photo.watermark_camera

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.activity.SplashActivity
import com.braviro.photo.watermark_camera.dialog.ExitDialog
import com.braviro.photo.watermark_camera.dialog.PrivacyPolicyDialog
import com.braviro.photo.watermark_camera.dialog.SecondPrivacyPolicyDialog
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.bytedance.sdk.openadsdk.TTAdSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The consent gate of the start, the second start, the main screen's back and shutter keys. */
@RunWith(RobolectricTestRunner::class)
class StartConsentTest {
    private val app = RuntimeEnvironment.getApplication() as MainApp
    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Before
    fun mainProcess() {
        // As on a phone, the main process is named after the package.
        ShadowApplication.setProcessName(app.packageName)
    }

    /**
     * Ten seconds of virtual time on the main looper, so delayed posts also run before the next
     * check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    /**
     * Reads the stored consent flag; a missing key counts as not consented.
     */
    private fun consented() = MmkvStore.mmkv.decodeBool("privacyPolicy", false)

    /** Asks the app to start the ad SDK and returns what its callback reported. */
    private fun adSdkStart(): String? {
        var outcome: String? = null
        app.startTtAdSdk(object : TTAdSdk.Callback {
            override fun success() { outcome = "success" }
            override fun fail(code: Int, msg: String?) { outcome = "fail $code" }
        })
        // Idling first lets a callback posted to the main looper land before the outcome is read;
        // it stays null if none runs.
        idle()
        return outcome
    }

    @Test
    fun firstStartAsksConsentAndStartsNothingGated() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        idle()
        assertTrue((ShadowDialog.getLatestDialog() as PrivacyPolicyDialog).isShowing)
        // No next activity is started while the dialog waits.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(consented())
        assertFalse(app.isBaiduSdkReady)
        assertFalse(app.isUmengPrivacyReady())
        assertNull(app.preparePrivacyIdentityAfterConsent())
        // Without consent the start ends in the callback's fail path, with the code 4000.
        assertEquals("fail 4000", adSdkStart())
    }

    @Test
    fun acceptingStartsTheGatedSdksOnTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btn_agree)!!.performClick()
        idle()
        assertTrue(consented())
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        idle()
        assertTrue(app.isBaiduSdkReady)
        assertTrue(app.isUmengPrivacyReady())
        // One start serves every caller: the first starts it, the next finds it ready.
        assertEquals("success", adSdkStart())
        assertEquals("success", adSdkStart())
    }

    @Test
    fun aSecondStartSkipsTheDialog() {
        // Stores the flag under the same key that consented() reads, as a past agreement leaves
        // it.
        MmkvStore.mmkv.encode("privacyPolicy", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        idle()
        // A null latest dialog also passes, since null is no PrivacyPolicyDialog.
        assertFalse(ShadowDialog.getLatestDialog() is PrivacyPolicyDialog)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun decliningTwiceFinishesTheTask() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btn_disagree)!!.performClick()
        // Declining the first dialog opens a second one; the splash screen stays until that one is
        // declined too.
        val second = ShadowDialog.getLatestDialog() as SecondPrivacyPolicyDialog
        assertFalse(splash.isFinishing)
        // The second dialog's button has the id btnDisagree, not the first dialog's btn_disagree.
        second.findViewById<View>(ViewIds.btnDisagree)!!.performClick()
        assertTrue(splash.isFinishing)
        assertFalse(consented())
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun backOnTheMainScreenAsksToExit() {
        MmkvStore.mmkv.encode("privacyPolicy", true)
        // Started without an intent and with consent already stored, so the test reaches the main
        // screen directly.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        @Suppress("DEPRECATION") main.onBackPressed()
        assertTrue((ShadowDialog.getLatestDialog() as ExitDialog).isShowing)
        // Back only asks: the activity is not finishing while the exit dialog shows.
        assertFalse(main.isFinishing)
    }

    @Test
    fun volumeKeysKeepTheirJobWhileTheCameraCannotCapture() {
        MmkvStore.mmkv.encode("privacyPolicy", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // No camera is bound under the test, so capture is not allowed and no key is taken.
        assertFalse(main.cameraFragment!!.canUseHardwareShutter())
        // A plain Activity gives the default answer for each key event; the main screen must
        // return the same for both the down and the up of volume-down.
        val plain = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val key = KeyEvent(action, KeyEvent.KEYCODE_VOLUME_DOWN)
            assertEquals(plain.dispatchKeyEvent(key), main.dispatchKeyEvent(key))
        }
    }

    @Test
    fun theStartupProviderFeedsTheProcessLifecycle() {
        // Robolectric starts no manifest provider: started here as Android does, from the manifest's entry.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // Setting up the provider must have run ProcessLifecycleInitializer eagerly.
        assertTrue(AppInitializer.getInstance(app).isEagerlyInitialized(ProcessLifecycleInitializer::class.java))
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        // One started activity brings the process lifecycle to at least STARTED.
        assertTrue(ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        // The last screen stopped: background (the owner is process-wide, so it also ends the test in background).
        splash.pause().stop().destroy()
        // ProcessLifecycleOwner reports the stop after a short delay, which the ten seconds of
        // idling cover.
        idle()
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().lifecycle.currentState)
    }
}
