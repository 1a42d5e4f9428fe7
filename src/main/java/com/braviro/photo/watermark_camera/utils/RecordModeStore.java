/*
 * Stores an int "recordMode" flag in MMKV, with 1 written to enable and 0 to disable. Reads
 * default to 0 when the key is absent, so a fresh install counts as the default mode.
 */
package com.braviro.photo.watermark_camera.utils;

public final class RecordModeStore {
    public static final RecordModeStore INSTANCE = new RecordModeStore();

    public static int getRecordMode() {
        return MmkvStore.INSTANCE.getMmkv().decodeInt("recordMode", 0);
    }

    /**
     * Null and 0 both count as default, so any other stored value counts as not default.
     */
    public static boolean isDefaultMode(Integer recordMode) {
        return recordMode == null || recordMode.intValue() == 0;
    }

    public static void enableRecordMode() {
        MmkvStore.INSTANCE.getMmkv().encode("recordMode", 1);
    }

    public static void disableRecordMode() {
        MmkvStore.INSTANCE.getMmkv().encode("recordMode", 0);
    }

    /**
     * Without an argument the stored value is used.
     */
    public static boolean isDefaultMode() {
        return isDefaultMode(getRecordMode());
    }
}
