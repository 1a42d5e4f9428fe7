/*
 * Keeps a registry of fallback location sessions, each tied to a lifecycle owner and a channel,
 * and routes location client callbacks to the session that holds that client. A session gives the
 * client a short head start, then launches a coroutine that takes the client's last valid
 * coordinate or a native fix, resolves it to an address and publishes it. Handler timers,
 * lifecycle events and the coroutine share the session's flags. Callers create a session, call
 * start, and pass client results through dispatchLocation. Release takes a session out of the
 * registry.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.braviro.photo.watermark_camera.MainApp
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal object MapLocationFallbackSessions {
    /**
     * Live sessions; a released session removes itself, and start adds it back. Lookups match the
     * client by identity.
     */
    private val sessions = mutableSetOf<Session>()

    fun dispatchLocation(client: LocationClient, location: BDLocation) {
        sessions.firstOrNull { it.client === client }?.onLocation(location)
    }

    fun detachSession(client: LocationClient) {
        sessions.firstOrNull { it.client === client }?.release()
    }

    fun createSession(
        context: Context,
        owner: LifecycleOwner,
        channel: String,
        publish: (BDLocation) -> Unit,
        abandon: (LocationClient) -> Unit,
    ): Session {
        // Releases earlier sessions on the same channel: for "automatic" any owner's, for other
        // channels only this owner's, so two owners can each keep their own session on a
        // non-automatic channel.
        sessions.filter {
            it.channel == channel && (channel == "automatic" || it.owner === owner)
        }.forEach { it.release() }
        return Session(context, owner, channel, publish, abandon).also { sessions += it }
    }

    internal class Session(
        private val context: Context,
        val owner: LifecycleOwner,
        val channel: String,
        private val publish: (BDLocation) -> Unit,
        private val abandon: (LocationClient) -> Unit,
    ) : DefaultLifecycleObserver {
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Set by start and cleared by finish, after which dispatchLocation no longer reaches this
         * session.
         */
        var client: LocationClient? = null
            private set
        private var job: Job? = null
        private var triggered = false
        private var finished = false
        private var released = false
        /**
         * Last client fix with valid coordinates but no province or city, reused by the coroutine
         * before it asks the native provider.
         */
        private var location: BDLocation? = null

        private val trigger = Runnable { trigger() }
        private val finish = Runnable { finish() }

        override fun onDestroy(owner: LifecycleOwner) = release()

        /**
         * Re-arms the timers unless the fallback is already launched: a client that is still
         * running gets a new 10 s deadline, and the fallback runs at once if the client has
         * finished, otherwise after 3 s.
         */
        override fun onStart(owner: LifecycleOwner) {
            if (released || triggered) return
            if (client != null && !finished) handler.postDelayed(finish, 10_000)
            handler.postDelayed(trigger, if (finished) 0 else 3_000)
        }

        /**
         * Clearing triggered lets onStart launch the fallback again.
         */
        override fun onStop(owner: LifecycleOwner) {
            handler.removeCallbacks(trigger)
            handler.removeCallbacks(finish)
            job?.cancel()
            job = null
            location = null
            triggered = false
        }

        /**
         * Reopens a released session, resets its state and schedules the fallback: at once with a
         * null client, otherwise after 3 s, and the client is abandoned after 10 s.
         */
        fun start(client: LocationClient?) {
            if (released) {
                released = false
                sessions += this
            }
            location = null
            finished = false
            triggered = false
            this.client = client
            owner.lifecycle.addObserver(this)
            handler.postDelayed(trigger, if (client == null) 0 else 3_000)
            if (client != null) handler.postDelayed(finish, 10_000)
        }

        fun onLocation(location: BDLocation) {
            // Error codes 505/506 fall back to the native provider.
            if (location.locType == 505 ||
                location.locType == 506
            ) {
                MapFallbackNetwork.reverseBackoff.recordFailure(
                    SystemClock.elapsedRealtime(),
                    /* networkChanged = */ true,
                )
                // finish abandons the client, then trigger launches the fallback without waiting.
                finish()
                trigger()
                return
            }
            if (!GeoDistance.isValidCoordinate(location.latitude, location.longitude)) return
            this.location = location
            // A fix with coordinates but neither province nor city is kept for the fallback. A fix
            // with either one ends the session.
            if (location.province.isNullOrBlank() && location.city.isNullOrBlank()) return
            MapFallbackNetwork.reverseBackoff.reset()
            release()
        }

        fun finish() {
            if (released || finished) return
            finished = true
            handler.removeCallbacks(finish)
            val activeClient = client
            // Nulling client first means abandon gets each client once.
            client = null
            activeClient?.let(abandon)
            // If the fallback already ran and its coroutine is inactive, nothing else would end
            // the session. A running coroutine releases it itself on seeing client null.
            if (triggered && job?.isActive != true) release()
        }

        fun trigger() {
            handler.removeCallbacks(trigger)
            if (!canTrigger() || triggered) return
            triggered = true
            job = owner.lifecycleScope.launch {
                val fix = location?.let(MapFix::fromBdLocation)
                    ?: NativeLocationFallback.locate(context)
                if (fix != null) {
                    val displayLocation = MapAddressResolver.resolve(
                        context = context,
                        fix = fix,
                        tryBaidu = false,
                        currentDevice = true,
                    )
                    // Throws if the job was cancelled during resolution, so a stopped or released
                    // session publishes nothing. canTrigger is checked again because visibility or
                    // permission may have changed.
                    ensureActive()
                    if (canTrigger()) {
                        Log.i("MapFallback", "source=${displayLocation.source} channel=$channel")
                        publish(displayLocation.toBDLocation())
                    }
                }
                job = null
                // Without a client the session ends after one fallback. Otherwise the client's own
                // fix or finish ends it.
                if (client == null) release()
            }
        }

        fun canTrigger(): Boolean {
            if (released || !owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return false
            }
            val app = context.applicationContext as? MainApp
            return app?.hasVisibleActivity == true &&
                NativeLocationFallback.hasLocationPermission(context) &&
                MmkvStore.mmkv.decodeBool("privacyPolicy", false)
        }

        /**
         * Does not call abandon or clear client.
         */
        fun release() {
            if (released) return
            released = true
            handler.removeCallbacks(trigger)
            handler.removeCallbacks(finish)
            job?.cancel()
            owner.lifecycle.removeObserver(this)
            sessions -= this
        }
    }
}
