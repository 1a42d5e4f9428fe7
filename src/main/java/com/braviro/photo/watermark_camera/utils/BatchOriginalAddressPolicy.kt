package com.braviro.photo.watermark_camera.utils

import java.io.Serializable

/**
 * State of the address a batch item takes from its photo's own GPS: looked up once per request
 * version, replaced by a manual or edited address, and shown or hidden with the location row.
 */
object BatchOriginalAddressPolicy {
    enum class Status { NOT_APPLICABLE, NO_GPS, PENDING, LOADING, RESOLVED, FAILED }

    data class OriginalAddressState(
        val status: Status = Status.NOT_APPLICABLE,
        val requestVersion: Int = 0,
        val address: String? = null,
        val showLocation: Boolean = true,
    ) : Serializable

    /** A resolved address text and whether the location row is shown. */
    data class ResolvedAddress(val fullAddress: String?, val showLocation: Boolean)

    /** An address typed or kept by an edit, and the row's visibility. */
    data class AddressInput(val text: String?, val isShow: Boolean)

    fun defaultState(): OriginalAddressState = OriginalAddressState()

    /** Photos with GPS wait for a lookup; photos without it can't have one. */
    fun initialState(hasGps: Boolean): OriginalAddressState =
        OriginalAddressState(status = if (hasGps) Status.PENDING else Status.NO_GPS)

    /** Only an address still to be fetched (pending or failed) needs a lookup. */
    fun needsResolution(state: OriginalAddressState): Boolean =
        state.status == Status.PENDING || state.status == Status.FAILED

    /** A new lookup takes the next request version, so older answers no longer apply. */
    fun beginRequest(state: OriginalAddressState): OriginalAddressState =
        state.copy(status = Status.LOADING, requestVersion = state.requestVersion + 1)

    /** An answer for the current request resolves or fails the state; a stale one changes nothing. */
    fun applyResult(state: OriginalAddressState, requestVersion: Int, address: String?): OriginalAddressState {
        if (requestVersion != state.requestVersion || state.status != Status.LOADING) return state
        return if (address.isNullOrBlank()) state.copy(status = Status.FAILED) else state.copy(status = Status.RESOLVED, address = address)
    }

    /** A typed address ends any lookup; the version moves on so a late answer is dropped. */
    fun applyManualAddress(state: OriginalAddressState, address: String): OriginalAddressState =
        state.copy(status = Status.RESOLVED, address = address, requestVersion = state.requestVersion + 1)

    fun resolve(state: OriginalAddressState, resolved: ResolvedAddress): OriginalAddressState =
        state.copy(
            status = if (resolved.fullAddress.isNullOrBlank()) state.status else Status.RESOLVED,
            address = resolved.fullAddress ?: state.address,
            showLocation = resolved.showLocation,
        )

    /** An edit that sets the address keeps it instead of the pending lookup. */
    fun preserveOriginalAddress(state: OriginalAddressState, input: AddressInput): OriginalAddressState =
        if (input.text.isNullOrBlank()) {
            state.copy(showLocation = input.isShow)
        } else {
            applyManualAddress(state, input.text).copy(showLocation = input.isShow)
        }

    /** A change of the location row's text or visibility carries over; other fields stay. */
    fun mergeLocation(state: OriginalAddressState, old: ResolvedAddress, new: ResolvedAddress): OriginalAddressState {
        val textChanged = old.fullAddress != new.fullAddress && !new.fullAddress.isNullOrBlank()
        val merged = if (textChanged) applyManualAddress(state, new.fullAddress!!) else state
        return merged.copy(showLocation = new.showLocation)
    }

    /** The text shown in the location row: the address, or nothing while it is unknown. */
    fun displayText(state: OriginalAddressState): String = state.address.orEmpty()

    fun isVisible(state: OriginalAddressState): Boolean = state.showLocation

    /** A manual address can be entered when the lookup failed or can't run. */
    fun allowsManualEntry(state: OriginalAddressState): Boolean =
        state.status == Status.FAILED || state.status == Status.NO_GPS
}
