/*
 * Links Android permission checks to the version rules in MediaPermissionHelper. Each
 * read-permission query passes the running SDK_INT and the app's targetSdkVersion to the helper to
 * learn which permissions apply. ContextCompat.checkSelfPermission then checks each one.
 * Write-storage checks consult WRITE_EXTERNAL_STORAGE only when the helper reports a device below
 * Android Q; otherwise write access counts as granted and no request is needed.
 */
package com.braviro.photo.watermark_camera.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * 权限查询入口：Context + 版本号 → 所需权限 + 当前授权状态。
 * 版本分支决策由 [MediaPermissionHelper] 处理，
 * 本对象负责**查询授权状态**与**分支决策**的桥接。
 */
object PermissionUtils {

    /** 当前系统版本需要申请的权限列表 */
    fun getRequiredPermissions(context: Context): Array<String> {
        // The device SDK level and the app's target SDK are the helper's only inputs here.
        val permissions = MediaPermissionHelper.getReadPermissions(
            Build.VERSION.SDK_INT,
            context.applicationInfo.targetSdkVersion,
        )
        return permissions.toTypedArray()
    }

    /** 当前系统版本用于授权检查的**单条权限码** */
    fun getPermissionTier(context: Context): String =
        MediaPermissionHelper.getReadPermission(
            Build.VERSION.SDK_INT,
            context.applicationInfo.targetSdkVersion,
        )

    /** 判断麦克风是否授权 */
    fun hasRecordAudioPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED

    /** 判断相机是否已授权 */
    fun hasCameraPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED

    /** 判断精确定位是否已授予 */
    fun hasFineLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns true only if every required permission is granted. An empty list also gives true,
     * because all on an empty array is true.
     */
    fun hasAllRequiredPermissions(context: Context): Boolean =
        getRequiredPermissions(context).all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /** 仅判断"权限层级"这一条权限是否已授予 */
    fun hasPermissionTierGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            getPermissionTier(context),
        ) == PackageManager.PERMISSION_GRANTED

    /** 判断是否同意写存储相关权限，当前版本无需该权限时视为已授予 */
    fun hasStorageWritePermission(context: Context): Boolean =
        if (MediaPermissionHelper.isBelowAndroidQ(Build.VERSION.SDK_INT)) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // From Android Q onward no write permission is checked, so the result is always true.
            true
        }

    /**
     * 返回权限授予摘要。
     * Android 14 及以上额外检查 READ_MEDIA_VISUAL_USER_SELECTED，
     * 捕获「部分自选」授权场景。
     */
    fun getPermissionGrantSummary(context: Context): String {
        val required = getRequiredPermissions(context)
        val grantedCount = required.count {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        // The version check comes first because READ_MEDIA_VISUAL_USER_SELECTED exists only from
        // API 34. On older devices hasPartial stays false.
        val hasPartial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            ) == PackageManager.PERMISSION_GRANTED
        return MediaPermissionHelper.getPermissionState(
            grantedCount,
            required.size,
            hasPartial,
        )
    }

    /**
     * 判断是否需要申请写存储权限（当前版本需要且尚未授予）。
     * [MediaPermissionHelper.isBelowAndroidQ] 负责版本分支决策，
     * 本方法补上对**当前授权状态**的判定。
     */
    fun needsStoragePermissionRequest(context: Context): Boolean =
        MediaPermissionHelper.isBelowAndroidQ(Build.VERSION.SDK_INT) &&
            !hasStorageWritePermission(context)
}
