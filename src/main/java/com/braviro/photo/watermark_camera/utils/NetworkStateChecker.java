/*
 * Reads the active network from ConnectivityManager and passes connection facts to
 * SplashAdStateResolver, which picks the SplashAdNetworkState used for the splash ad.
 * isNetworkConnected gives a plain connected flag from the legacy NetworkInfo.
 */
package com.braviro.photo.watermark_camera.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * 网络连接状态检测工具类。
 * 根据当前活动网络及其能力，通过 {@link SplashAdStateResolver} 得出开屏广告所用的网络状态。
 */
abstract public class NetworkStateChecker {
    public static SplashAdNetworkState getNetworkState(Context context) {
        if (context == null) return SplashAdNetworkState.OFFLINE;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return SplashAdNetworkState.OFFLINE;
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // The legacy connected-or-connecting flag is computed first and passed in both
            // branches, so it still counts when getActiveNetwork returns null.
            boolean connected = info != null && info.isConnectedOrConnecting();
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return SplashAdStateResolver.resolveSplashState(false, false, false, false, connected);
            }
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);
            // The arguments in order say that an active network exists, that capabilities were
            // returned, that the network has internet capability, and that it is validated;
            // missing capabilities make the last two false.
            return SplashAdStateResolver.resolveSplashState(
                    true,
                    caps != null,
                    caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                    caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                    connected
            );
        } catch (Throwable unused) {
            // Any Throwable during the lookups maps to VALIDATION_PENDING rather than OFFLINE.
            return SplashAdNetworkState.VALIDATION_PENDING;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
