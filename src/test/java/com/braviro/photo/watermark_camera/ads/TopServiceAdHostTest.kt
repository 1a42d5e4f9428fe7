package com.braviro.photo.watermark_camera.ads

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.resources.ViewIds
import com.bravalia.ad.ad.impl.BHServiceAd
import com.bravalia.ad.ad.listener.BHBannerAdListener
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.fragment.CameraFragment
import com.braviro.photo.watermark_camera.utils.MmkvStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopServiceAdHostTest {
    /** The camera screen once the factory's banner has loaded (to the stand-in's no-fill). */
    private fun cameraWithServiceAd(): Pair<MainActivity, CameraFragment> {
        MmkvStore.mmkv.encode("privacyPolicy", true)
        MmkvStore.mmkv.encode("showServiceAdConfig", true)
        // Past the new user's week without ads, which the factory's gate also keeps.
        MmkvStore.mmkv.encode("firstStartTime", System.currentTimeMillis() - 8 * 86_400_000L)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val camera = main.supportFragmentManager.fragments.first { it is CameraFragment } as CameraFragment
        // What MainActivity's ad-config observer does once the server's ad configuration arrives.
        camera.updateVideoAdsLayout(false, true)

        val container = main.findViewById<ViewGroup>(ViewIds.topServiceAdContainer)!!
        // The SDK start waits for the WebView warm-up on its own thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (container.findViewById<View>(ad.internal.ViewIds.channel_banner_close_iv) == null &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull(container.findViewById<View>(ad.internal.ViewIds.channel_banner_close_iv))
        shadowOf(Looper.getMainLooper()).idle()
        return main to camera
    }

    @Test
    fun theCameraScreensTopHostGetsTheServiceBannerFromTheFactoryAndHidesItOnNoFill() {
        val main = cameraWithServiceAd().first
        assertEquals(View.GONE, main.findViewById<View>(ViewIds.topServiceAdContainer)!!.visibility)
    }

    @Test
    fun closingAnExposedBannerHidesItAndItsMovedCloseIcon() {
        val (main, camera) = cameraWithServiceAd()
        // The SDK's callbacks of a banner that fills: the session's ad is the one the factory made.
        val session = CameraFragment::class.java.getDeclaredField("serviceAdSession").apply { isAccessible = true }.get(camera)!!
        val banner = session.javaClass.getDeclaredField("ad").apply { isAccessible = true }.get(session) as BHServiceAd
        val listener = banner.adListener as BHBannerAdListener
        val container = main.findViewById<View>(ViewIds.topServiceAdContainer)!!
        val closeHost = main.findViewById<ViewGroup>(ViewIds.topServiceAdCloseHost)!!
        listener.onAdExpose(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE to View.VISIBLE, container.visibility to closeHost.visibility)
        assertNotNull(closeHost.findViewById<View>(ad.internal.ViewIds.channel_banner_close_iv))

        listener.onAdClose(null)
        assertEquals(View.GONE to View.GONE, container.visibility to closeHost.visibility)
    }
}
