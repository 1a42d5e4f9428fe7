package com.braviro.photo.watermark_camera.utils

import android.os.Build

/** ACCESS_MEDIA_LOCATION (Android 10 on) is asked for only when missing; photos' GPS needs it. */
object MediaLocationPermissionPolicy {
    fun shouldRequest(sdkInt: Int, hasPermission: Boolean): Boolean = sdkInt >= Build.VERSION_CODES.Q && !hasPermission
}
