/*
 * Runs Attribution and inspects its SQLite database directly through openDatabase. state() reads
 * one key from the state table, and routes() lists queued uploads in seq order. The test shows
 * that start, privacy agreement, an impression and an event queue nothing before consent. After
 * consent it checks that the first-open activation is queued and stays first, and that failed OAID
 * reads are retried with rising delays.
 */
package com.braviro.photo.watermark_camera.attribution

import android.content.Context
import android.os.Looper
import attestation.RetryPolicy
import com.braviro.photo.watermark_camera.utils.MmkvStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Returns null when the key has no row; values are read as strings, so counters are compared
     * as text such as "2".
     */
    private fun state(key: String): String? = Attribution.openDatabase(app)
        .rawQuery("SELECT v FROM state WHERE k=?", arrayOf(key))
        .use { if (it.moveToFirst()) it.getString(0) else null }

    private fun routes(): List<String> = Attribution.openDatabase(app)
        .rawQuery("SELECT route FROM queue ORDER BY seq", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /**
     * Asserts the condition once the 8 s limit passes, so a timeout fails here rather than in a
     * later assertion.
     */
    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 8_000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** The worker runs tasks in order: once this one answers, the earlier ones are done. */
    private fun drainWorker() {
        var answered = false
        Attribution.fetchOaid(app) { answered = true }
        waitFor { answered }
    }

    @Test
    fun recordsNothingWithoutConsentThenQueuesActivationAndRetriesOaidByRisingDelays() {
        MmkvStore.initialize(app)
        MmkvStore.mmkv.encode("privacyPolicy", true)
        ShadowBuild.setManufacturer("xiaomi")

        Attribution.start(app)
        Attribution.setPrivacyAgreed(app, true)
        Attribution.recordImpression(app, "top_service")
        Attribution.logEvent(app, "foreground", null)
        drainWorker()
        // The drain has run every task queued before it, so an empty list proves that none of the
        // calls above queued an upload.
        assertEquals(emptyList<String>(), routes())

        Attribution.setConsent(app, true)
        waitFor { state("activation") == "queued" }
        // The upload fails (placeholder server): the activation stays queued.
        assertEquals(listOf("first-open"), routes())
        // No Xiaomi id provider here: the OAID read fails and is retried after delayMillis(2).
        assertEquals("1", state("oaid_pending"))
        waitFor { state("oaid_failures") == "2" }
        // oaid_due is an absolute epoch-millisecond time, so subtracting now gives the remaining
        // wait, which shrinks a little while the test runs.
        val wait = state("oaid_due")!!.toLong() - System.currentTimeMillis()
        // The wait must be longer than delayMillis(1) and at most delayMillis(2), so after two
        // failures the retry uses the second, longer delay.
        assertTrue(wait in RetryPolicy.delayMillis(1) + 1..RetryPolicy.delayMillis(2))
        // The OAID retries do not push the activation from the head of the queue.
        assertEquals("first-open", routes().first())
    }
}
