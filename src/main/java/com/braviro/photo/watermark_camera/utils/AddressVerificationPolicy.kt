package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.utils.ReverseAddressCandidateSelectionPolicy.MIN_TOLERANCE_METERS
import com.braviro.photo.watermark_camera.utils.ReverseAddressCandidateSelectionPolicy.ReverseCandidate
import kotlin.math.max

/** Checks reverse-geocoded candidates against the accuracy of the fix and a forward lookup. */
object AddressVerificationPolicy {
    enum class Result { CONFIRMED, INCONCLUSIVE, CONTRADICTED }

    /** One forward-geocoding result of a candidate's description. */
    data class VerificationInput(
        val distanceMeters: Double?,
        val regionCode: String?,
        val hasFeatureName: Boolean,
    )

    /** Beyond this accuracy only region-level parts are kept, as in MapAddressResolver. */
    private const val FINE_ADDRESS_ACCURACY = 1_000f

    /** A coarse fix cannot place a street: candidates with a street or number are dropped. */
    fun <T> filterByAddressParts(
        candidates: List<ReverseCandidate<T>>,
        accuracyMeters: Float,
        parts: (T) -> AddressParts,
    ): List<ReverseCandidate<T>> {
        if (!(accuracyMeters > FINE_ADDRESS_ACCURACY)) return candidates
        return candidates.filter { candidate ->
            parts(candidate.address).let { it.street.isNullOrBlank() && it.number.isNullOrBlank() }
        }
    }

    /** A named building needs a fix within the 200 m tolerance; otherwise named candidates go. */
    fun <T> filterByName(
        candidates: List<ReverseCandidate<T>>,
        accuracyMeters: Float,
        nameOf: (T) -> String?,
    ): List<ReverseCandidate<T>> {
        if (!(accuracyMeters > MIN_TOLERANCE_METERS)) return candidates
        return candidates.filter { nameOf(it.address).isNullOrBlank() }
    }

    /**
     * CONFIRMED when a result lies within max(200 m, twice the accuracy) in the expected region,
     * CONTRADICTED when every measured result with a feature name lies beyond it, otherwise
     * INCONCLUSIVE (including no results).
     */
    fun verify(
        inputs: List<VerificationInput>,
        expectedRegionCode: String?,
        accuracyMeters: Float,
    ): Result {
        val tolerance = max(MIN_TOLERANCE_METERS, if (accuracyMeters.isFinite() && accuracyMeters > 0f) 2.0 * accuracyMeters else 0.0)
        val inRegion = inputs.filter { expectedRegionCode == null || it.regionCode.equals(expectedRegionCode, ignoreCase = true) }
        if (inRegion.any { it.distanceMeters != null && it.distanceMeters <= tolerance }) return Result.CONFIRMED
        val measured = inRegion.filter { it.hasFeatureName && it.distanceMeters != null }
        return if (measured.isNotEmpty() && measured.all { it.distanceMeters!! > tolerance }) Result.CONTRADICTED else Result.INCONCLUSIVE
    }
}
