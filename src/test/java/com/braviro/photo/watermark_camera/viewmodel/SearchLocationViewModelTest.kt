/*
 * Checks the view model's place search once privacy consent is stored and the app's consent-gated
 * setup has run. A keyword searched near Beijing West station yields the matching places, nearest
 * first. An empty keyword yields an empty list without the looper being idled.
 */
package com.braviro.photo.watermark_camera.viewmodel

import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.braviro.photo.watermark_camera.MainApp
import com.braviro.photo.watermark_camera.utils.MmkvStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchLocationViewModelTest {
    @Test
    fun aKeywordFindsThePlacesOfTheTableNearestFirstAndAnEmptyOneFindsNothing() {
        val app = RuntimeEnvironment.getApplication() as MainApp
        // Consent is written to the store before the consent-gated setup is called.
        MmkvStore.mmkv.encode("privacyPolicy", true)
        app.initializeAfterPrivacyConsent()
        val model = SearchLocationViewModel()
        val nearWestStation = LatLng(39.9017, 116.3285)

        model.searchPoi(nearWestStation, "北京", "北京市")
        // Idling the main looper delivers the posted results before the first check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("北京西站", "北京站"), model.searchResults.value!!.map { it.poiInfo.name })

        model.searchPoi(nearWestStation, "", "北京市")
        assertTrue(model.searchResults.value!!.isEmpty())
    }
}
