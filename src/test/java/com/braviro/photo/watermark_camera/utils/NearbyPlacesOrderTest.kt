/*
 * Runs a reverse geocode through the map SDK on a fixed point and checks PoiDistanceSorter. The
 * nearby places must come back nearest first, each carrying a distance within one unit of
 * GeoDistance.distanceBetween. reverseGeocode sets up the SDK, registers a listener and sends the
 * request. It then drains the main looper, so the callback has stored its answer before the
 * function returns.
 */
package com.braviro.photo.watermark_camera.utils

import android.os.Looper
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NearbyPlacesOrderTest {
    /** Reverse geocoding as MapAddressResolver asks for it, answered on the main looper. */
    private fun reverseGeocode(point: LatLng): ReverseGeoCodeResult {
        val app = RuntimeEnvironment.getApplication()
        // Privacy agreement and the API key are set before initialize; the whole setup runs again
        // on each call.
        SDKInitializer.setAgreePrivacy(app, true)
        SDKInitializer.setApiKey("test-key")
        SDKInitializer.initialize(app)
        var answer: ReverseGeoCodeResult? = null
        val coder = GeoCoder.newInstance()
        coder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            // Forward geocoding results are not used; only the reverse callback stores an answer.
            override fun onGetGeoCodeResult(result: GeoCodeResult?) {}
            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                answer = result
            }
        })
        coder.reverseGeoCode(ReverseGeoCodeOption().location(point).newVersion(1).pageSize(20).radius(1000))
        shadowOf(Looper.getMainLooper()).idle()
        // The non-null assertion fails if the looper ran out of work without the callback firing.
        return answer!!
    }

    @Test
    fun nearbyPlacesOfAPointAreSortedNearestFirstWithTheirDistances() {
        // Between Tiananmen Square and the National Grand Theatre, nearer the square.
        val point = LatLng(39.9095, 116.4010)
        val result = reverseGeocode(point)

        // The list is reversed first, so the expected order can only come from the sorter, not
        // from the order the geocoder returned.
        val sorted = PoiDistanceSorter.instance.sortByDistance(result.poiList.reversed())

        assertEquals(SearchResult.ERRORNO.NO_ERROR, result.error)
        assertEquals("东城区", result.addressDetail.district)
        assertEquals(listOf("天安门广场", "国家大剧院"), sorted.map { it.name })
        // distance is widened to Double and compared with a tolerance of 1.0, allowing for
        // rounding of the stored value.
        sorted.forEach { assertEquals(GeoDistance.distanceBetween(point, it.location), it.distance.toDouble(), 1.0) }
    }
}
