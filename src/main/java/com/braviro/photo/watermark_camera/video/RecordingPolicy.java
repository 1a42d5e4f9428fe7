/*
 * Decides whether recording may start, given permission, recording support, a hardware level and a
 * test-mode flag.
 */
package com.braviro.photo.watermark_camera.video;

public final class RecordingPolicy {
    public static final RecordingPolicy INSTANCE = new RecordingPolicy();

    public final boolean isRecordingAllowed(boolean hasPermission, boolean supportsRecording, Integer hardwareLevel, boolean testMode) {
        // Test mode always blocks recording, even when permission and support are present.
        if (!hasPermission || !supportsRecording || testMode) {
            return false;
        }
        if (hardwareLevel == null) {
            return false;
        }
        // Only the bits kept by the mask are compared against the fixed constant, so the other
        // bits of hardwareLevel do not affect the result.
        return (hardwareLevel.intValue() & 0x3fff0000) == 143261696;
    }

    /**
     * When bit 8 of mask is set, testMode is forced to false before delegating. The last parameter
     * is not read.
     */
    public static boolean isRecordingAllowed$default(RecordingPolicy recordingPolicy, boolean hasPermission, boolean supportsRecording, Integer hardwareLevel, boolean testMode, int mask, Object ignored) {
        if ((mask & 8) != 0) {
            testMode = false;
        }
        return recordingPolicy.isRecordingAllowed(hasPermission, supportsRecording, hardwareLevel, testMode);
    }
}
