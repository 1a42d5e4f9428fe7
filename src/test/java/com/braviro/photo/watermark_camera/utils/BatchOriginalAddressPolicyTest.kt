/*
 * Drives the batch address state machine through pure calls that each return a new state.
 * beginRequest tags the state with a request version, and applyResult only takes an answer
 * carrying the current version. A typed address settles the state as RESOLVED and outlasts late
 * lookups. A blank answer fails the lookup. Manual entry is open only after a failure or when the
 * photo has no GPS.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.utils.BatchOriginalAddressPolicy.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BatchOriginalAddressPolicyTest {
    private val policy = BatchOriginalAddressPolicy

    @Test
    fun anAnswerForAnOlderRequestOrAfterATypedAddressIsDropped() {
        val first = policy.beginRequest(policy.initialState(hasGps = true))
        // A null result ends the first request, and beginRequest then starts a retry with its own
        // version.
        val retried = policy.beginRequest(policy.applyResult(first, first.requestVersion, null))
        // The answer for the first request arrives after the retry began, so the state comes back
        // unchanged.
        assertEquals(retried, policy.applyResult(retried, first.requestVersion, "旧地址"))

        val typed = policy.applyManualAddress(retried, "手填地址")
        // Even an answer tagged with the current request is dropped once an address was typed.
        val late = policy.applyResult(typed, retried.requestVersion, "晚到地址")
        assertEquals(Status.RESOLVED, late.status)
        assertEquals("手填地址", policy.displayText(late))
    }

    @Test
    fun aBlankAnswerFailsTheLookupAndOnlyFailedOrGpsLessPhotosTakeATypedAddress() {
        val loading = policy.beginRequest(policy.initialState(hasGps = true))
        assertFalse(policy.allowsManualEntry(loading))
        val failed = policy.applyResult(loading, loading.requestVersion, " ")
        assertEquals(Status.FAILED, failed.status)
        assertTrue(policy.needsResolution(failed) && policy.allowsManualEntry(failed))

        val noGps = policy.initialState(hasGps = false)
        assertEquals(Status.NO_GPS, noGps.status)
        assertTrue(policy.allowsManualEntry(noGps) && !policy.needsResolution(noGps))
    }
}
