/*
 * Tracks the splash placement's plugin version and starts one ad preload when the SDK reports a
 * different one. setPluginPlacement must run first: it sets the baseline version and placement and
 * clears pending state. updatePlugin marks a version pending, recordPluginChange stamps when it
 * was seen, and preloadIfDue preloads within five seconds if the SDK still reports that version.
 * preloadedVersion stops one version being preloaded twice.
 */
package com.braviro.photo.watermark_camera.utils

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo

internal class SplashPluginRecovery(
  private val preload: (Activity, SplashPlacement) -> Unit = { activity, placement ->
    preloadPlacement(activity, placement)
  },
  private val now: () -> Long = { SystemClock.elapsedRealtime() },
  private val versionNow: () -> String? = { activeVersion() },
) {
  private var plugin: String? = null
  private var placement: SplashPlacement? = null
  private var pendingVersion: String? = null
  private var preloadedVersion: String? = null
  private var changeTimestamp: Long? = null

  fun isChangedPlugin(candidate: String?): Boolean {
    val currentPlugin = plugin
    // Example: with baseline "a", candidate "b" is true; null, blank, "a", or any candidate before
    // a baseline exists is false.
    return candidate?.isNotBlank() == true && !currentPlugin.isNullOrBlank() && candidate != currentPlugin
  }

  fun updatePlugin(candidate: String?): Boolean {
    // Returning false for an already pending version reports each change once.
    if (!isChangedPlugin(candidate) || pendingVersion == candidate) return false
    pendingVersion = candidate
    changeTimestamp = null
    return true
  }

  fun recordPluginChange(candidate: String?) {
    if (isChangedPlugin(candidate) && candidate == pendingVersion && candidate != preloadedVersion) {
      changeTimestamp = now.invoke()
    }
  }

  fun preloadIfDue(activity: Activity, eligible: () -> Boolean) {
    val changedAt = changeTimestamp ?: return
    // The stamp is cleared before any check, so each recorded change gets at most one attempt.
    changeTimestamp = null
    val elapsed = now.invoke() - changedAt
    // A negative gap or one above 5000 ms skips the preload, e.g. stamped at 1000 and checked at
    // 7000.
    if (elapsed !in 0..5_000) return
    if (!eligible.invoke()) return
    val currentVersion = versionNow.invoke()
    if (currentVersion == pendingVersion) preloadPlugin(activity, currentVersion)
  }

  fun preloadCurrent(activity: Activity) {
    if (placement != null) preloadPlugin(activity, versionNow.invoke())
  }

  fun preloadPlugin(activity: Activity, candidate: String?) {
    val currentPlacement = placement ?: return
    if (!isChangedPlugin(candidate) || candidate == preloadedVersion) return
    if (activity.isFinishing || activity.isDestroyed) return
    // On failure preloadedVersion stays unchanged, so the same version can be retried.
    runCatching { preload.invoke(activity, currentPlacement) }
      .onSuccess {
        preloadedVersion = candidate
        SplashDiagnosticWriter.writeEvent(
          activity,
          "splash_plugin_preload",
          "from=$plugin to=$candidate slot=${currentPlacement.id}",
        )
      }
      .onFailure { Log.w("SplashAdView", "Splash preload after plugin change failed", it) }
  }

  fun setPluginPlacement(version: String?, placement: SplashPlacement) {
    plugin = version
    this.placement = placement
    pendingVersion = null
    preloadedVersion = null
    changeTimestamp = null
  }

  companion object {
    /**
     * Any SDK exception gives null, as does a missing or whitespace-only version.
     */
    fun activeVersion(): String? = runCatching {
      TTAdSdk.getAdManager().pluginVersion?.trim()?.takeIf(String::isNotEmpty)
    }.getOrNull()

    fun preloadPlacement(activity: Activity, placement: SplashPlacement) {
      val info = MediationPreloadRequestInfo(
        3,
        placement.buildAdSlot(TTAdLoadType.PRELOAD),
        listOf(placement.id),
      )
      TTAdSdk.getMediationManager().preload(activity, listOf(info), 1, 0)
    }
  }
}
