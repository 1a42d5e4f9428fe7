/*
 * Returns each funnel stage at most once per tracker; RENDERED also yields LOADED first if LOADED
 * was not seen.
 */
package com.braviro.photo.watermark_camera.utils

internal class SplashAdFunnelTracker {
    private val seenStages = linkedSetOf<SplashAdFunnelStage>()

    @Synchronized
    fun takeNewStages(stage: SplashAdFunnelStage): List<SplashAdFunnelStage> {
        val stagesToRecord = if (stage == SplashAdFunnelStage.RENDERED) {
            listOf(SplashAdFunnelStage.LOADED, SplashAdFunnelStage.RENDERED)
        } else {
            listOf(stage)
        }
        // seenStages.add returns false for repeats, which filters out stages already returned.
        return stagesToRecord.mapNotNull { candidate ->
            candidate.takeIf(seenStages::add)
        }
    }
}
