package com.braviro.photo.watermark_camera.utils

import kotlin.math.max

/** Ranks reverse-geocoding candidates of the system Geocoder (SystemAddressFallback). */
object ReverseAddressCandidateSelectionPolicy {
    /** Address levels from coarse to fine; comparisons follow this order. */
    enum class Precision { UNKNOWN, COUNTRY, REGION, LOCALITY, STREET, PREMISE }

    /** One candidate address; distanceMeters is null when its level has no point to measure. */
    data class ReverseCandidate<T>(
        val address: T,
        val firstResultIndex: Int,
        val precision: Precision,
        val distanceMeters: Double?,
        val requestedLanguageTag: String,
        val regionCode: String?,
    )

    /**
     * A premise, a house number on a street, or a feature name that repeats no coarser part
     * makes PREMISE; then street, locality (district, city or sub-admin area), region, country.
     */
    fun precisionOf(
        featureName: String?,
        premise: String?,
        number: String?,
        street: String?,
        district: String?,
        city: String?,
        subAdminArea: String?,
        region: String?,
        country: String?,
    ): Precision {
        val namedFeature = !featureName.isNullOrBlank() &&
            featureName !in listOf(street, district, city, subAdminArea, region, country)
        return when {
            !premise.isNullOrBlank() || (!number.isNullOrBlank() && !street.isNullOrBlank()) || namedFeature -> Precision.PREMISE
            !street.isNullOrBlank() -> Precision.STREET
            !district.isNullOrBlank() || !city.isNullOrBlank() || !subAdminArea.isNullOrBlank() -> Precision.LOCALITY
            !region.isNullOrBlank() -> Precision.REGION
            !country.isNullOrBlank() -> Precision.COUNTRY
            else -> Precision.UNKNOWN
        }
    }

    /**
     * Drops candidates farther from the fix than max(200 m, twice its accuracy) (unknown
     * accuracy allows 200 m), then orders finest first, the preferred language before others,
     * then by the geocoder's own order and by distance.
     */
    fun <T> selectCandidates(
        candidates: List<ReverseCandidate<T>>,
        preferredLanguageTag: String,
        accuracyMeters: Float,
    ): List<ReverseCandidate<T>> {
        val tolerance = max(MIN_TOLERANCE_METERS, if (accuracyMeters.isFinite() && accuracyMeters > 0f) 2.0 * accuracyMeters else 0.0)
        return candidates
            .filter { it.distanceMeters == null || it.distanceMeters <= tolerance }
            .sortedWith(
                compareByDescending<ReverseCandidate<T>> { it.precision }
                    .thenBy { !it.requestedLanguageTag.equals(preferredLanguageTag, ignoreCase = true) }
                    .thenBy { it.firstResultIndex }
                    .thenBy { it.distanceMeters ?: Double.MAX_VALUE }
            )
    }

    /** The floor TimeValidator.isDistancePlausible also uses for two nearby fixes. */
    internal const val MIN_TOLERANCE_METERS = 200.0
}
