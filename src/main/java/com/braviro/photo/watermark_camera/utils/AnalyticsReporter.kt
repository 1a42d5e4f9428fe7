/*
 * Sends diagnostic and ad events to the Umeng SDK through a shared EventBuffer that decides when
 * they may go out. Report methods build a property map, mostly commonAttributes merged with event
 * fields, wrap it in a PendingUmengDiagnosticEvent and hand it to queueEvent, which sends whatever
 * addEvent returns; flushPendingEvents later sends what drain returns. reportAnalyticsInit sends
 * the init event once, through trySchedule, and then flushes, while onProcessStart marks the
 * buffer ready. The first core screen event has its own tryFlush gate. Send failures are caught
 * and logged and never thrown to callers.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.util.Log
import com.braviro.photo.watermark_camera.ads.TopServiceAdEvent
import com.umeng.analytics.MobclickAgent

object AnalyticsReporter {

    /**
     * Single buffer shared by every report path; queueEvent and flushPendingEvents use it under
     * the object's lock, while trySchedule, cancelSchedule, tryFlush and endFlush are called
     * without that lock.
     */
    private val eventQueue = EventBuffer()

    /**
     * Marks the buffer ready first, then tries the first core screen event, which is sent only if
     * tryFlush accepts the caller's initialization flag.
     */
    fun onProcessStart(context: Context, isAnalyticsInitialized: Boolean) {
        eventQueue.markReady()
        reportFirstCoreScreen(context, isAnalyticsInitialized)
    }

    /**
     * Builds a new map on each call; callers merge it with `+`, where keys on the right replace
     * equal keys on the left.
     */
    fun commonAttributes(): Map<String, Any?> = mapOf(
        "app_version" to "1.4.6",
        "version_code" to 47,
        "build_type" to "release",
    )

    /**
     * Queues one app_foreground_observed event whose properties are exactly what
     * buildForegroundAttributes returns for the same arguments.
     */
    fun reportForegroundObserved(
        context: Context,
        observation: AppForegroundObservation,
        analyticsReady: Boolean,
        privacyAgreed: Boolean,
        firstLaunchAfterUpgrade: Boolean,
        installAgeBucket: InstallAgeBucket,
    ) {
        queueEvent(
            context,
            PendingUmengDiagnosticEvent(
                eventName = "app_foreground_observed",
                properties = buildForegroundAttributes(
                    observation = observation,
                    analyticsReady = analyticsReady,
                    privacyAgreed = privacyAgreed,
                    firstLaunchAfterUpgrade = firstLaunchAfterUpgrade,
                    installAgeBucket = installAgeBucket,
                ),
            ),
        )
    }

    /**
     * The built map sits right of commonAttributes, so its keys win on collision; flags are sent
     * as text labels, e.g. privacyAgreed=false gives "not_agreed".
     */
    fun buildForegroundAttributes(
        observation: AppForegroundObservation,
        analyticsReady: Boolean,
        privacyAgreed: Boolean,
        firstLaunchAfterUpgrade: Boolean,
        installAgeBucket: InstallAgeBucket,
    ): Map<String, Any?> = commonAttributes() + buildMap<String, Any?> {
        put("entry_type", observation.entryType.analyticsValue)
        put("foreground_index", observation.foregroundIndex)
        put("process_to_foreground_ms", observation.processToForegroundMillis)
        // Left out when the background duration is unknown.
        observation.backgroundDurationMillis?.let { put("background_duration_ms", it.toLong()) }
        put("background_duration_bucket", observation.backgroundDurationBucket.analyticsValue)
        put("analytics_ready_at_foreground", if (analyticsReady) "ready" else "not_ready")
        put("privacy_agreed_at_foreground", if (privacyAgreed) "agreed" else "not_agreed")
        put("first_launch_after_upgrade", if (firstLaunchAfterUpgrade) "yes" else "no")
        put("package_install_age_bucket", installAgeBucket.analyticsValue)
    }

    /**
     * Shares the object lock with queueEvent, so a drain and an add never run together, and
     * drained events are sent in drain order while the lock is held.
     */
    @Synchronized
    fun flushPendingEvents(context: Context) {
        eventQueue.drain().forEach { sendEvent(context, it) }
    }

    /**
     * An empty property map goes through onEvent with only the name; any other map goes through
     * onEventObject, both with the application context.
     */
    private fun sendEvent(context: Context, event: PendingUmengDiagnosticEvent) {
        val result = runCatching {
            if (event.properties.isEmpty()) {
                MobclickAgent.onEvent(context.applicationContext, event.eventName)
            } else {
                MobclickAgent.onEventObject(
                    context.applicationContext,
                    event.eventName,
                    event.properties,
                )
            }
        }
        result.exceptionOrNull()?.let { throwable ->
            // Failures are only logged and never reach the caller.
            Log.e("UmengDiagnostics", "Unable to report Umeng event ${event.eventName}.", throwable)
        }
    }

    /**
     * Events returned by addEvent are sent at once, still under the lock, so sends from here and
     * from flushPendingEvents never interleave.
     */
    @Synchronized
    private fun queueEvent(context: Context, event: PendingUmengDiagnosticEvent) {
        eventQueue.addEvent(event).forEach { sendEvent(context, it) }
    }

    fun reportAnalyticsInit(
        context: Context,
        consentGrantedBeforeProcessStart: Boolean,
    ) {
        // Only a call that wins trySchedule sends the init event. If that send fails,
        // cancelSchedule is called and nothing is flushed on this pass.
        if (eventQueue.trySchedule()) {
            // consent_timing is "before_process_start" when consent came before this process
            // started and "during_process" otherwise.
            runCatching {
                MobclickAgent.onEventObject(
                    context.applicationContext,
                    "analytics_init_success",
                    commonAttributes() + mapOf(
                        "consent_timing" to if (consentGrantedBeforeProcessStart) {
                            "before_process_start"
                        } else {
                            "during_process"
                        },
                    ),
                )
            }.onSuccess {
                // Pending events are flushed only after the init call returned without throwing.
                flushPendingEvents(context)
            }.onFailure { throwable ->
                eventQueue.cancelSchedule()
                Log.e("UmengDiagnostics", "Unable to report Umeng initialization success.", throwable)
            }
        } else {
            // A call that loses trySchedule still drains the buffer.
            flushPendingEvents(context)
        }
        // Runs after either branch with true, so the first core screen event is tried once init
        // has been reported, whatever the outcome above.
        reportFirstCoreScreen(context, true)
    }

    fun reportFirstCoreScreen(context: Context, isAnalyticsInitialized: Boolean) {
        // When tryFlush returns false for the given flag, nothing is sent.
        if (!eventQueue.tryFlush(isAnalyticsInitialized)) return
        val result = runCatching {
            MobclickAgent.onEventObject(
                context.applicationContext,
                "first_core_screen_ready",
                commonAttributes() + mapOf("screen_name" to "camera"),
            )
        }
        // Only the failure path calls endFlush; on success the buffer is left as tryFlush set it.
        result.onFailure { throwable ->
            eventQueue.endFlush()
            Log.e("UmengDiagnostics", "Unable to report the first core screen arrival.", throwable)
        }
    }

    fun trackEvent(
        context: Context,
        event: String,
        attributes: Map<String, Any?> = emptyMap(),
    ) {
        // A missing privacyPolicy key reads as false, so the event is dropped, not queued, until
        // the user has agreed.
        val agree = MmkvStore.mmkv.decodeBool("privacyPolicy", false)
        if (!agree) return
        // Caller attributes sit right of commonAttributes, so a caller key such as app_version
        // replaces the common value.
        queueEvent(
            context,
            PendingUmengDiagnosticEvent(
                eventName = event,
                properties = commonAttributes() + attributes,
            ),
        )
    }

    fun reportSplashGate(
        context: Context,
        entry: SplashAdEntryType,
        decision: String,
    ) {
        // Goes through trackEvent, so it shares that privacy check and the common attributes.
        trackEvent(
            context = context,
            event = "splash_gate",
            attributes = mapOf(
                "entry_type" to entry.analyticsValue,
                "decision" to decision,
            ),
        )
    }

    fun reportSplashFunnel(
        context: Context,
        stage: SplashAdFunnelStage,
        entryType: SplashAdEntryType,
        adCodeId: String,
        attemptId: String,
        attributes: Map<String, Any>,
        elapsedMs: Long,
        sdkReadySource: SplashAdSdkReadySource?,
    ) {
        // Caller attributes are on the left, so commonAttributes and the fixed ad fields replace
        // equal caller keys; elapsedMs is clamped, e.g. -40 becomes 0 while 1200 stays 1200.
        val properties = attributes
            .plus(
                commonAttributes()
                    .plus(
                        mapOf(
                            "ad_type" to "splash",
                            "entry_type" to entryType.analyticsValue,
                            "ad_code_id" to adCodeId,
                            "attempt_id" to attemptId,
                            "elapsed_ms" to elapsedMs.coerceAtLeast(0),
                        ),
                    )
                    .let { base ->
                        if (stage == SplashAdFunnelStage.SDK_READY && sdkReadySource != null) {
                            // Added only for the SDK_READY stage with a non-null source; every
                            // other case ignores sdkReadySource.
                            base + ("sdk_ready_source" to sdkReadySource.analyticsValue)
                        } else {
                            base
                        }
                    },
            )
            .let { properties ->
                if (stage == SplashAdFunnelStage.SHOWN) {
                    // Only the SHOWN stage gets user_active_time, merged last so it replaces any
                    // equal caller key.
                    properties + ("user_active_time" to AnalyticsTracker.getUserActiveDays())
                } else {
                    properties
                }
            }
        // The event name is taken from the stage itself.
        queueEvent(
            context,
            PendingUmengDiagnosticEvent(
                eventName = stage.eventName,
                properties = properties,
            ),
        )
    }

    fun reportAdRequest(context: Context, adType: String) {
        queueEvent(
            context,
            PendingUmengDiagnosticEvent(
                eventName = "ad_request",
                properties = commonAttributes() + mapOf("ad_type" to adType),
            ),
        )
    }

    /**
     * Lets Java callers call reportEvent on the class itself, without INSTANCE.
     */
    @JvmStatic
    fun reportEvent(
        context: Context,
        event: String,
        attributes: Map<String, Any>,
    ) {
        val agree = MmkvStore.mmkv.decodeBool("privacyPolicy", false)
        if (!agree) return
        // Unlike trackEvent, no commonAttributes are added; toMap stores a copy, so later changes
        // to a mutable map passed in do not alter the queued event.
        queueEvent(
            context,
            PendingUmengDiagnosticEvent(
                eventName = event,
                properties = attributes.toMap(),
            ),
        )
    }

    fun reportAdEvent(
        context: Context,
        event: TopServiceAdEvent,
        position: String,
    ) {
        // Same privacy gate as trackEvent: without agreement nothing is queued.
        val agree = MmkvStore.mmkv.decodeBool("privacyPolicy", false)
        if (!agree) return
        queueEvent(
            context,
            PendingUmengDiagnosticEvent(
                eventName = event.eventId,
                properties = commonAttributes() + mapOf(
                    "ad_code_id" to "YOUR_AD_CODE_ID",
                    "position" to position,
                    "user_active_time" to AnalyticsTracker.getUserActiveDays(),
                ),
            ),
        )
    }
}
