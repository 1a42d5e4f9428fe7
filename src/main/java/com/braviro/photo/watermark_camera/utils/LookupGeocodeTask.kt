/*
 * Runs the blocking Geocoder query on a worker thread. It reverse geocodes the MapFix coordinates
 * when present, otherwise searches the query text, and hands the outcome to
 * SystemAddressFallback.deliver.
 */
package com.braviro.photo.watermark_camera.utils

import android.location.Address
import android.location.Geocoder
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

internal class LookupGeocodeTask(
    private val cont: CancellableContinuation<List<Address>>,
    private val scope: CoroutineScope,
    private val fix: MapFix?,
    private val geocoder: Geocoder,
    private val query: String?,
) : Runnable {
    override fun run() {
        // A lookup that already timed out or was cancelled skips the blocking call entirely.
        if (!cont.isActive) return
        @Suppress("DEPRECATION")
        val result = runCatching {
            if (fix != null) {
                geocoder.getFromLocation(fix.latitude, fix.longitude, 5)
            } else {
                geocoder.getFromLocationName(query.orEmpty(), 5)
            }
        }.getOrNull()
        SystemAddressFallback.deliver(cont, result)
    }
}
