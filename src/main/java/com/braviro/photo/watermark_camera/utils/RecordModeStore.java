package com.braviro.photo.watermark_camera.utils;

public final class RecordModeStore {
    public static final RecordModeStore INSTANCE = new RecordModeStore();

    /**
     * Stored under the key "recordMode" as 0 or 1. A missing key reads as 0, which is the default
     * mode.
     */
    public final int getRecordMode() {
        return MmkvStore.INSTANCE.getMmkv().decodeInt("recordMode", 0);
    }

    public final boolean isDefaultMode(Integer recordMode) {
        return recordMode == null || recordMode.intValue() == 0;
    }

    public final void enableRecordMode() {
        MmkvStore.INSTANCE.getMmkv().encode("recordMode", 1);
    }

    public final void disableRecordMode() {
        MmkvStore.INSTANCE.getMmkv().encode("recordMode", 0);
    }

    /**
     * Bit 0 of mask means recordMode was omitted, so the stored value is used instead.
     */
    public static boolean isDefaultMode$default(RecordModeStore recordModeStore, Integer recordMode, int mask, Object ignored) {
        if ((mask & 1) != 0) {
            recordMode = Integer.valueOf(recordModeStore.getRecordMode());
        }
        return recordModeStore.isDefaultMode(recordMode);
    }
}
