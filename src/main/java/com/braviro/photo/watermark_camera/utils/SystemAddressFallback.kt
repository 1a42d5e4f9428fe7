/*
 * Looks up addresses through the platform Geocoder, labelling them "system". reverse turns a
 * WGS-84 position into a MapAddress: reverseCandidates queries Chinese and English in parallel,
 * candidates expands each result into several precision levels, and the verification and selection
 * policies filter and rank them. Finer picks are then checked by a forward lookup of their
 * description. search forward-geocodes text into POI entries. Every Geocoder call goes through
 * lookup, which caps it at one second and reports any failure as an empty list.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import com.baidu.mapapi.search.core.PoiInfo
import com.braviro.photo.watermark_camera.utils.ReverseAddressCandidateSelectionPolicy.Precision
import com.braviro.photo.watermark_camera.utils.ReverseAddressCandidateSelectionPolicy.ReverseCandidate
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

object SystemAddressFallback {
    /**
     * Two fixed threads and 16 queue slots. When both threads are busy and the queue is full,
     * execute throws RejectedExecutionException, which lookup catches. A timeout does not stop a
     * blocking call already running, so slow calls keep holding these threads.
     */
    private val geocodeExecutor = ThreadPoolExecutor(
        2,
        2,
        30,
        TimeUnit.SECONDS,
        ArrayBlockingQueue(16),
    )

    // Resumes the waiting lookup only while it is still active.
    internal fun deliver(
        cont: CancellableContinuation<List<Address>>,
        addresses: List<Address>?,
    ) {
        resumeIfActive(cont, addresses)
    }

    /**
     * Both the listener and the worker task end here, and a null result becomes an empty list.
     */
    private fun resumeIfActive(
        cont: CancellableContinuation<List<Address>>,
        addresses: List<Address>?,
    ) {
        if (cont.isActive) cont.resume(addresses.orEmpty())
    }

    /**
     * Returns at most five Addresses for a position (when a MapFix is given) or a text query, in
     * the given locale. A missing Geocoder, a thrown or reported error, a rejected task and the
     * one-second timeout all yield an empty list. Callers therefore cannot tell a failure from no
     * match.
     */
    private suspend fun lookup(
        context: Context,
        locale: Locale,
        fix: MapFix? = null,
        query: String? = null,
    ): List<Address> {
        // API 33+ uses the asynchronous listener; older versions run the blocking
        // Geocoder call on the private executor.
        return withTimeoutOrNull(1_000) {
            suspendCancellableCoroutine<List<Address>> { cont ->
                val geocoder = runCatching {
                    // isPresent is false where no geocoding backend exists, and constructor errors
                    // are also swallowed into null.
                    if (Geocoder.isPresent()) {
                        Geocoder(context.applicationContext, locale)
                    } else {
                        null
                    }
                }.getOrNull()
                if (geocoder == null) {
                    deliver(cont, null)
                } else try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val listener = LookupGeocodeListener(cont)
                        if (fix != null) {
                            @Suppress("DEPRECATION")
                            geocoder.getFromLocation(fix.latitude, fix.longitude, 5, listener)
                        } else {
                            @Suppress("DEPRECATION")
                            geocoder.getFromLocationName(query.orEmpty(), 5, listener)
                        }
                    } else {
                        geocodeExecutor.execute(LookupGeocodeTask(cont, this, fix, geocoder, query))
                    }
                } catch (e: Throwable) {
                    // Catches synchronous failures, including executor rejection, so the caller
                    // gets an empty list at once instead of waiting for the timeout.
                    deliver(cont, null)
                }
            }
        }.orEmpty()
    }

    /**
     * Location.distanceBetween writes the distance in meters into the first array slot.
     */
    private fun distanceFromFix(fix: MapFix, input: Address): Double? {
        if (!input.hasLatitude() || !input.hasLongitude()) return null
        val values = FloatArray(1)
        Location.distanceBetween(
            fix.latitude,
            fix.longitude,
            input.latitude,
            input.longitude,
            values,
        )
        return values[0].toDouble()
    }

    /**
     * The whole lookup is capped at 2.5 s and yields null when that runs out, even if a locality
     * candidate was found. In the worst case the parallel reverse lookups take 1 s and each of up
     * to three forward checks takes another 1 s.
     */
    suspend fun reverse(context: Context, fix: MapFix): MapAddress? = withTimeoutOrNull(2_500) {
        // Any other coordinate type returns null without querying.
        if (fix.coordType != "wgs84ll") return@withTimeoutOrNull null
        val zh = Locale.SIMPLIFIED_CHINESE
        // Both filters are scaled by the reported accuracy. The part filter sees only the fields
        // from toAddressFields, and the name filter treats the house number as the name.
        val candidates = reverseCandidates(context, fix).let { regional ->
            AddressVerificationPolicy.filterByAddressParts(
                regional,
                fix.accuracy,
                ::toAddressFields,
            )
        }.let {
            AddressVerificationPolicy.filterByName(
                it,
                fix.accuracy,
                ::nameOf,
            )
        }
        val selected = ReverseAddressCandidateSelectionPolicy.selectCandidates(
            candidates,
            "zh-CN",
            fix.accuracy,
        )
        // At most three selected candidates are tried in order, and the first non-null result
        // wins.
        selected.take(3).firstNotNullOfOrNull { candidate ->
            if (candidate.precision <= Precision.LOCALITY) {
                candidate.address
            } else {
                // A finer candidate is forward-geocoded by its description. It is rejected only if
                // the matches' distances, regions and presence of a number or premise contradict
                // the position.
                val query = candidate.address.locationDescription
                val searched = lookup(context, zh, query = query)
                val verification = searched.map { input ->
                    AddressVerificationPolicy.VerificationInput(
                        distanceMeters = distanceFromFix(fix, input),
                        regionCode = input.countryCode,
                        hasFeatureName = input.subThoroughfare.isNullOrBlank().not() ||
                            input.premises.isNullOrBlank().not(),
                    )
                }
                candidate.address.takeUnless {
                    AddressVerificationPolicy.verify(
                        verification,
                        null,
                        fix.accuracy,
                    ) == AddressVerificationPolicy.Result.CONTRADICTED
                }
            }
        } ?: selected.firstOrNull { candidate ->
            // Fall back to a locality-level candidate when no finer one was accepted.
            candidate.precision <= Precision.LOCALITY
        }?.address
    }

    /**
     * Each Address keeps its index within its own locale's results as firstResultIndex. The
     * flattened list holds the Chinese candidates before the English ones.
     */
    private suspend fun reverseCandidates(context: Context, fix: MapFix): List<ReverseCandidate<MapAddress>> = coroutineScope {
        val requests = listOf(Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH).map { locale ->
            async {
                buildList {
                    lookup(context, locale, fix).forEachIndexed { index, address ->
                        addAll(candidates(address, fix, index, locale))
                    }
                }
            }
        }
        requests.awaitAll().flatten()
    }

    /**
     * Results without coordinates, or that fail LocationFixValidator with a nominal 1 m accuracy
     * and time 0, are dropped.
     */
    suspend fun search(context: Context, query: String): List<PoiInfo> {
        val zh = Locale.SIMPLIFIED_CHINESE
        return lookup(context, zh, query = query)
            .mapNotNull { input ->
                if (!input.hasLatitude() || !input.hasLongitude()) return@mapNotNull null
                if (!LocationFixValidator.isValidFix(
                        input.latitude,
                        input.longitude,
                        1f,
                        0L,
                    )
                ) return@mapNotNull null
                val fix = MapFix(input.latitude, input.longitude, "wgs84ll")
                // The first candidate is at the Address's own precision unless that level was
                // dropped as blank, because that level is listed first and always passes its
                // filter.
                candidates(input, fix, 0, zh).firstOrNull()?.address?.namedPois?.firstOrNull()
            }
    }

    private fun candidates(
        input: Address,
        fix: MapFix,
        firstResultIndex: Int,
        locale: Locale,
    ): List<ReverseCandidate<MapAddress>> {
        val line = input.getAddressLine(0)
        // city falls back to subAdminArea when locality is null.
        val parts = AddressNormalizer.formatAddress(
            AddressParts(
                line = line,
                premise = input.premises,
                number = input.subThoroughfare,
                street = input.thoroughfare,
                district = input.subLocality,
                city = input.locality ?: input.subAdminArea,
                region = input.adminArea,
                country = input.countryName,
                featureName = input.featureName,
                postalCode = input.postalCode,
                countryCode = input.countryCode,
            )
        )
        val precision = ReverseAddressCandidateSelectionPolicy.precisionOf(
            featureName = parts.featureName,
            premise = parts.premise,
            number = parts.number,
            street = parts.street,
            district = parts.district,
            city = parts.city,
            subAdminArea = input.subAdminArea,
            region = parts.region,
            country = parts.country,
        )
        // Emits one candidate for each of the own precision, STREET and LOCALITY that is not finer
        // than that precision. For example, PREMISE yields PREMISE, STREET and LOCALITY. STREET
        // gives STREET, STREET, LOCALITY, which deduplicates to STREET and LOCALITY, and a level
        // coarser than LOCALITY yields only itself.
        return listOf(precision, Precision.STREET, Precision.LOCALITY)
            .distinct()
            .filter { it <= precision }
            .mapNotNull { level ->
                val street = parts.street.orEmpty()
                    .takeIf { level >= Precision.STREET }
                    .orEmpty()
                // The number appears only at PREMISE level, and the address line only when PREMISE
                // is also the own precision.
                val number = parts.number.orEmpty().takeIf { level == Precision.PREMISE }.orEmpty()
                val locationDescription = parts.line
                    .orEmpty()
                    .takeIf { level == precision && level == Precision.PREMISE }
                    .orEmpty()
                val address = MapAddress(
                    fix = fix,
                    province = parts.region.orEmpty(),
                    city = parts.city.orEmpty(),
                    district = parts.district.orEmpty(),
                    street = street,
                    number = number,
                    formattedAddress = locationDescription,
                    source = "system",
                )
                // The number is not part of this check, so a candidate holding nothing but a
                // number is dropped.
                if (listOf(
                        address.province,
                        address.city,
                        address.district,
                        street,
                        locationDescription,
                    ).all(String::isBlank)
                ) return@mapNotNull null
                ReverseCandidate(
                    address = address,
                    firstResultIndex = firstResultIndex,
                    precision = level,
                    distanceMeters = if (level <= Precision.LOCALITY) {
                        null
                    } else {
                        distanceFromFix(fix, input)
                    },
                    requestedLanguageTag = locale.toLanguageTag(),
                    regionCode = input.countryCode,
                )
            }
    }

    private fun toAddressFields(address: MapAddress): AddressParts = AddressParts(
        number = address.number,
        street = address.street,
        district = address.district,
        city = address.city,
    )

    private fun nameOf(address: MapAddress): String? = address.number
}
