/*
 * Drives the settings page's good-review row through to the intent the app starts, on a device
 * whose brand and installed market package are faked with Robolectric shadows. reviewOnXiaomi does
 * the shared setup, taps both buttons and returns the next started intent, and each test checks
 * that intent's package or data URI. The second test turns on activity checking before the helper
 * runs and registers, through the helper's lambda, a market activity that resolves only https
 * links.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.dialog.MarketReviewDialog
import com.braviro.photo.watermark_camera.utils.MmkvStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog

/** On a Xiaomi phone with its market installed, the review dialog opens that market's detail page. */
@RunWith(RobolectricTestRunner::class)
class MarketReviewTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Installs the Xiaomi market, taps the good-review button and returns what was opened. */
    private fun reviewOnXiaomi(marketActivities: () -> Unit = {}): Intent {
        MmkvStore.initialize(app)
        ShadowBuild.setBrand("Xiaomi")
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.xiaomi.market"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.xiaomi.market"; enabled = true }
        })
        // The hook runs after the package is installed and before the page is built, so any
        // activity or filter it registers is already in place when the dialog decides what to
        // open.
        marketActivities()
        val page = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The visibility assertion fails the test here if the row is hidden for this brand, before
        // the click and the dialog cast can fail less clearly.
        page.requireViewById<View>(ViewIds.goodFeedbackLayout).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        (ShadowDialog.getLatestDialog() as MarketReviewDialog).findViewById<View>(ViewIds.btnGood)!!.performClick()
        // nextStartedActivity pops the most recent intent from the shadow application's queue and
        // returns null if nothing was started.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun goodReviewOpensTheFirstMarketOfTheDevice() {
        val opened = reviewOnXiaomi()
        assertEquals("com.xiaomi.market", opened.`package`)
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), opened.data)
    }

    /** A market that cannot open market:// links gets the web detail page the code names next. */
    @Test
    fun marketWithoutDetailLinksGetsTheWebFallback() {
        shadowOf(app).checkActivities(true)
        val opened = reviewOnXiaomi {
            val web = android.content.ComponentName("com.xiaomi.market", "Web")
            shadowOf(app.packageManager).addActivityIfNotPresent(web)
            shadowOf(app.packageManager).addIntentFilterForActivity(web, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
            })
        }

        assertEquals(Uri.parse("https://app.xiaomi.com/details?id=${app.packageName}"), opened.data)
    }
}
