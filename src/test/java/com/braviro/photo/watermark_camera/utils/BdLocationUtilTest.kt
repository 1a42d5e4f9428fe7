/*
 * Runs one location refresh end to end under Robolectric. A properties file named by a system
 * property supplies latitude, longitude and altitude. Location permissions and privacy consent are
 * granted, and the app's post-consent start-up runs. BdLocationUtil.refresh must then post a
 * location to the view model's LiveData, carrying that latitude and the city and district found
 * for the point.
 */
package com.braviro.photo.watermark_camera.utils

import android.Manifest
import android.os.Looper
import androidx.activity.ComponentActivity
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.viewmodel.RefreshLocationViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BdLocationUtilTest {
    @After
    fun clearFix() {
        // The file path travels in a JVM-wide system property, so it is cleared after each test to
        // keep it from reaching later ones.
        System.clearProperty("baidu.location.fix")
    }

    @Test
    fun aRefreshDeliversTheSettingsFixWithTheAddressComputedForIt() {
        val fix = File.createTempFile("fix", ".properties").apply {
            writeText("latitude=39.9092\nlongitude=116.4040\naltitude=44\n")
        }
        System.setProperty("baidu.location.fix", fix.path)
        val app = RuntimeEnvironment.getApplication() as MainApp
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Consent is stored and permissions granted before the post-consent start-up and the
        // refresh run.
        MmkvStore.mmkv.encode("privacyPolicy", true)
        app.initializeAfterPrivacyConsent()
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val model = RefreshLocationViewModel()

        BdLocationUtil.refresh(page, model, lifecycleOwner = page)
        // Callbacks are posted to the main looper; idling it across five seconds of Robolectric
        // time lets them run before the LiveData is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))

        // The non-null assertion fails the test if no location was posted.
        val location = model.locationLiveData.value!!
        assertEquals(39.9092, location.latitude, 1e-6)
        assertEquals("北京市", location.city)
        assertEquals("东城区", location.district)
    }
}
