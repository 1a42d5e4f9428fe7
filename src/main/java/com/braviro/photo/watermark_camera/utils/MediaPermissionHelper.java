/*
 * Static helpers that map an SDK level and flags to a storage mode, to read-permission names and
 * to a permission state string. Nothing is stored between calls.
 */
package com.braviro.photo.watermark_camera.utils;

import java.util.List;

public final class MediaPermissionHelper {
    public static final MediaPermissionHelper INSTANCE = new MediaPermissionHelper();

    private MediaPermissionHelper() {
        super();
    }

    public static boolean isScopedStorage(int sdkInt, boolean requestLegacy) {
        return sdkInt >= 29 && !requestLegacy;
    }

    public static String getPermissionState(int grantedCount, int totalCount, boolean limitedAccess) {
        // A totalCount of 0 never reaches authorized: with 0 granted the result is not_granted, or
        // limited when limitedAccess is set. For example, 1 of 2 granted gives limited.
        if (totalCount > 0 && grantedCount == totalCount) {
            return "authorized";
        }
        if (grantedCount <= 0 && !limitedAccess) {
            return "not_granted";
        }
        return "limited";
    }

    public static List<String> getReadPermissions(int sdkInt, int targetSdkInt) {
        // Both the device SDK and the target SDK must be at least 33 to get the per-media
        // permissions. Otherwise the single storage read permission is returned.
        if (sdkInt >= 33 && targetSdkInt >= 33) {
            return kotlin.collections.CollectionsKt.listOf(new String[]{"android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO"});
        }
        return kotlin.collections.CollectionsKt.listOf("android.permission.READ_EXTERNAL_STORAGE");
    }

    public static String getReadPermission(int sdkInt, int targetSdkInt) {
        if (sdkInt >= 33 && targetSdkInt >= 33) {
            return "android.permission.READ_MEDIA_IMAGES";
        }
        return "android.permission.READ_EXTERNAL_STORAGE";
    }

    public static boolean isBelowAndroidQ(int sdkInt) {
        return sdkInt < 29;
    }
}
