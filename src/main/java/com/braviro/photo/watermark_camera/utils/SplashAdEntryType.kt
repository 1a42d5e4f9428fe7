package com.braviro.photo.watermark_camera.utils

/** Whether a splash ad is considered at a cold start or when the app returns to the foreground. */
enum class SplashAdEntryType(val analyticsValue: String) {
    COLD_START("cold_start"),
    FOREGROUND("foreground"),
}

/** Splash funnel stages in order; each is reported once per attempt (SplashAdFunnelTracker). */
enum class SplashAdFunnelStage(val eventName: String) {
    SDK_READY("splash_sdk_ready"),
    LOADED("splash_loaded"),
    RENDERED("splash_rendered"),
    SHOWN("splash_shown"),
}

enum class SplashAdLaunchDecision {
    FORCE_DIAGNOSTIC,
    SKIP_PAYMENT_RETURN,
    SHOW_PRODUCTION_AD,
    SKIP_PRODUCTION_AD,
}

/** Result of SplashAdStateResolver: no network, network not yet validated, or validated. */
enum class SplashAdNetworkState {
    OFFLINE,
    VALIDATION_PENDING,
    VALIDATED,
}

/** Where the ad SDK's readiness came from; no source is produced by the code yet. */
enum class SplashAdSdkReadySource(val analyticsValue: String)
