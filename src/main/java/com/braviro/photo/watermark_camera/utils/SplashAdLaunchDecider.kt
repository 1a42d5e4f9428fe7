/*
 * Picks the splash ad outcome by checking, in fixed order, both force flags, then the
 * payment-return guard, then production eligibility.
 */
package com.braviro.photo.watermark_camera.utils

object SplashAdLaunchDecider {

    fun decide(
        forceFlag: Boolean,
        diagnosticFlag: Boolean,
        consumePaymentReturnGuard: () -> Boolean,
        checkProductionEligibility: () -> Boolean,
    ): SplashAdLaunchDecision {
        if (shouldForceDiagnostic(forceFlag, diagnosticFlag)) {
            return SplashAdLaunchDecision.FORCE_DIAGNOSTIC
        }

        // The guard is called only when the diagnostic is not forced, and eligibility only when
        // the guard returns false, so each lambda runs at most once.
        if (consumePaymentReturnGuard()) {
            return SplashAdLaunchDecision.SKIP_PAYMENT_RETURN
        }

        return if (checkProductionEligibility()) {
            SplashAdLaunchDecision.SHOW_PRODUCTION_AD
        } else {
            SplashAdLaunchDecision.SKIP_PRODUCTION_AD
        }
    }

    fun shouldForceDiagnostic(forceFlag: Boolean, diagnosticFlag: Boolean): Boolean =
        forceFlag && diagnosticFlag
}
