/*
 * Legacy storage is allowed on SDK 28 and below, on SDK 29 only when requestLegacy is set, and
 * never above SDK 29.
 */
package com.braviro.photo.watermark_camera.utils;

public final class LegacyStorageChecker {
    public static final LegacyStorageChecker INSTANCE = new LegacyStorageChecker();

    private LegacyStorageChecker() {
        super();
    }

    public final boolean isLegacyStorageAllowed(int sdkInt, boolean requestLegacy) {
        return sdkInt <= 28 || sdkInt == 29 && requestLegacy;
    }
}
