package com.braviro.photo.watermark_camera.utils

import android.content.Context

/** 基于包名与设备 ID 计算的标识 */
internal object PackageIdentifier {

    /** 返回包名与设备 ID 经 [SignatureDigest] 计算出的值 */
    fun getPackageHash(context: Context): String? {
        // Depends only on the package name and the cached device ID.
        return computeSignatureDigest(context.packageName, DeviceIdProvider.getCachedDeviceId())
    }
}
