/*
 * Turns five connectivity checks into a splash-ad network state, testing them in a fixed priority
 * order. httpReachable matters only when hasNet is false. With a network, a missing app config
 * wins over reachability, and VALIDATED needs both a reachable IP and an alive response.
 */
package com.braviro.photo.watermark_camera.utils;

public final class SplashAdStateResolver {
    public static final SplashAdStateResolver INSTANCE = new SplashAdStateResolver();

    public static final SplashAdNetworkState resolveSplashState(boolean hasNet, boolean remoteConfigHasApp, boolean ipReachable, boolean aliveResponse, boolean httpReachable) {
        if (!hasNet) {
            if (httpReachable) {
                return SplashAdNetworkState.VALIDATION_PENDING;
            }
            return SplashAdNetworkState.OFFLINE;
        }
        if (!remoteConfigHasApp) {
            return SplashAdNetworkState.VALIDATION_PENDING;
        }
        if (!ipReachable) {
            return SplashAdNetworkState.OFFLINE;
        }
        if (aliveResponse) {
            return SplashAdNetworkState.VALIDATED;
        }
        return SplashAdNetworkState.VALIDATION_PENDING;
    }
}
