/*
 * Gets a one-off location from the platform LocationManager, but only after checking permission, a
 * visible activity and a stored privacyPolicy flag. GPS and network updates go to one listener on
 * the main looper. That listener keeps the most accurate valid fix and resumes early on a fix with
 * accuracy of 100 or less. A shared set of stop actions lets stopAll end every pending request. On
 * timeout or stop, the best fix seen so far is returned.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.braviro.photo.watermark_camera.MainApp
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Native fallback: asks the system LocationManager for a fix from the GPS/network providers,
 * waiting up to 10 seconds and returning the best fix seen if none is accurate enough.
 */
internal object NativeLocationFallback {
    /**
     * Holds the stop actions of requests still running; each action is removed on success, on stop
     * or on cancellation.
     */
    private val stopActions = mutableSetOf<() -> Unit>()

    fun stopAll() {
        // Iterates over a copy because each action removes itself from the set while it runs.
        stopActions.toList().forEach { it() }
    }

    suspend fun locate(context: Context): MapFix? {
        val manager = context.getSystemService(LocationManager::class.java)
        // Any failed check returns null, including a null hasVisibleActivity or an unset
        // privacyPolicy flag, which decodes as false.
        if (!hasLocationPermission(context) || manager == null ||
            (context.applicationContext as? MainApp)?.hasVisibleActivity != true ||
            !MmkvStore.mmkv.decodeBool("privacyPolicy", false)
        ) {
            return null
        }

        var best: MapFix? = null
        // A timeout cancels the block and yields null; best is updated by the listener and
        // survives that cancellation.
        val cachedLocation = withTimeoutOrNull(10_000) {
            suspendCancellableCoroutine<MapFix?> { continuation ->
                val startedElapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                // GPS also needs fine permission; a provider whose isProviderEnabled throws counts
                // as disabled.
                val providers = arrayOf(
                    LocationManager.GPS_PROVIDER,
                    LocationManager.NETWORK_PROVIDER,
                ).filter { provider ->
                    when (provider) {
                        LocationManager.GPS_PROVIDER -> {
                            context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED && runCatching {
                                manager.isProviderEnabled(provider)
                            }.getOrDefault(false)
                        }

                        else -> runCatching { manager.isProviderEnabled(provider) }.getOrDefault(false)
                    }
                }

                if (providers.isEmpty()) {
                    // Resumes with null before anything is registered, so locate returns null.
                    continuation.resume(null)
                    return@suspendCancellableCoroutine
                }
                // Declared lateinit because the listener refers to stop; the listener only runs
                // after the assignment below.
                lateinit var stop: () -> Unit
                val listener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        // Gives the fix's age in milliseconds; for example, a fix stamped 1.5 s
                        // before now gives 1500.
                        val errorMs = (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos) / 1_000_000
                        // Reject fixes older than the request (with a 2 s allowance) and fixes that fail validation.
                        if (location.elapsedRealtimeNanos < startedElapsedRealtimeNanos - 2_000_000_000L ||
                            !LocationFixValidator.isValidFix(
                                location.latitude,
                                location.longitude,
                                location.accuracy,
                                errorMs,
                            )
                        ) return

                        val fix = MapFix(
                            latitude = location.latitude,
                            longitude = location.longitude,
                            coordType = "wgs84ll",
                            accuracy = location.accuracy,
                            timestamp = location.time,
                            altitude = location.altitude.takeIf {
                                location.hasAltitude() && !it.isInfinite() && !it.isNaN()
                            },
                        )
                        // Keeps the lowest accuracy value, so a timeout or stop can still return
                        // it.
                        if (best == null || fix.accuracy < best!!.accuracy) best = fix
                        // Unregisters early so stopAll skips this request; isActive prevents a
                        // second resume if queued updates still arrive.
                        if (fix.accuracy <= 100f) {
                            stopActions.remove(stop)
                            runCatching { manager.removeUpdates(this) }
                            if (continuation.isActive) continuation.resume(fix)
                        }
                    }

                    @Deprecated("Deprecated in Java")
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

                    override fun onProviderEnabled(provider: String) = Unit

                    override fun onProviderDisabled(provider: String) = Unit
                }

                // Used by stopAll and when no provider registers; it resumes with null, so locate
                // falls back to best.
                stop = {
                    stopActions.remove(stop)
                    runCatching { manager.removeUpdates(listener) }
                    if (continuation.isActive) continuation.resume(null)
                }
                stopActions += stop
                // Cancellation may run off the main thread, so cleanup is posted to the looper
                // that delivers updates.
                continuation.invokeOnCancellation {
                    Handler(Looper.getMainLooper()).post {
                        stopActions.remove(stop)
                        runCatching { manager.removeUpdates(listener) }
                    }
                }

                var started = 0
                // A provider whose request throws is skipped and not counted.
                providers.forEach { provider ->
                    runCatching {
                        manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
                        started++
                    }
                }
                // Finishes at once instead of waiting out the 10 s timeout.
                if (started == 0) stop()
            }
        }
        // A null from timeout or stop falls back to best, which may itself be null.
        return cachedLocation ?: best
    }

    fun hasLocationPermission(context: Context): Boolean {
        // Either fine or coarse permission passes here; GPS use is gated on fine permission
        // separately.
        return context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }
}
