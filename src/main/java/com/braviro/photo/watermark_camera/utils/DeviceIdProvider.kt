/*
 * Returns the Android ID through one lazily created CachedIdentifierResolver. The resolver is
 * built only once usage data is allowed, and later calls and getCachedDeviceId share it.
 */
package com.braviro.photo.watermark_camera.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * Resolves the Android ID through a cached resolver while usage data collection is allowed.
 */
object DeviceIdProvider {
    @Volatile
    private var deviceIdSource: CachedIdentifierResolver? = null

    @Synchronized
    fun getDeviceId(
        context: Context,
        usageDataAllowed: Boolean,
        forceRefresh: Boolean
    ): String? {
        if (!usageDataAllowed) {
            // When collection is refused, an existing resolver is still called with enabled =
            // false and a null supplier before null is returned.
            deviceIdSource?.resolve(enabled = false) { noDeviceId() }
            return null
        }
        val appContext = context.applicationContext
        // The application context is used so the long-lived store does not keep the caller's
        // context.
        val source = deviceIdSource ?: CachedIdentifierResolver(DeviceIdStore(appContext)).also {
            deviceIdSource = it
        }
        return source.resolve(enabled = true, persistLatestValueIfMissing = forceRefresh) {
            readAndroidId(appContext)
        }
    }

    fun getCachedDeviceId(): String? = deviceIdSource?.getCachedId()

    @SuppressLint("HardwareIds")
    private fun readAndroidId(context: Context): String? {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    private fun noDeviceId(): String? = null
}
