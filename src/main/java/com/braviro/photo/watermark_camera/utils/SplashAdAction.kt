/*
 * Closed set of splash-ad steps: do nothing, finish without an ad, recheck network after a delay,
 * request an ad, or start the pipeline.
 */
package com.braviro.photo.watermark_camera.utils

internal sealed interface SplashAdAction {
    data object None : SplashAdAction
    data object FinishWithoutAd : SplashAdAction
    data class RecheckNetwork(val delayMillis: Long) : SplashAdAction
    data class RequestAd(
        val timeoutMillis: Long,
        val readySource: SplashAdSdkReadySource,
    ) : SplashAdAction
    data class StartPipeline(val timeoutMillis: Long) : SplashAdAction
}
