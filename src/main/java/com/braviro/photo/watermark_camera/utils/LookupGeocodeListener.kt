/*
 * Adapts the asynchronous Geocoder callback to a waiting lookup, passing results, or null on
 * error, to SystemAddressFallback.deliver, which turns null into an empty list.
 */
package com.braviro.photo.watermark_camera.utils

import android.location.Address
import android.location.Geocoder
import kotlinx.coroutines.CancellableContinuation

internal class LookupGeocodeListener(
    private val cont: CancellableContinuation<List<Address>>,
) : Geocoder.GeocodeListener {
    override fun onGeocode(addresses: MutableList<Address>) {
        SystemAddressFallback.deliver(cont, addresses)
    }

    override fun onError(errorMessage: String?) {
        SystemAddressFallback.deliver(cont, null)
    }
}
