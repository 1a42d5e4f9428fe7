/*
 * Checks LinkClient's URL routing. An https URL returns false, so the WebView loads it itself and
 * no activity starts. A tel: URL returns true and goes to the system as an ACTION_VIEW intent.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val webView = WebView(app)

    @Test
    fun webLinksStayInThePageAndOtherSchemesGoToTheSystem() {
        val client = LinkClient()
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://docs.example/docx/guide"))
        assertNull(shadowOf(app).nextStartedActivity)

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("tel:10086"), started.data)
        // The start is recorded on the application, and starting an activity from a non-activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
