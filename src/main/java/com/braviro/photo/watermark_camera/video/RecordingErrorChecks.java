/*
 * Small predicates for recording error handling: an API-level threshold and retryable error codes.
 */
package com.braviro.photo.watermark_camera.video;

public final class RecordingErrorChecks {
    public static final RecordingErrorChecks INSTANCE = new RecordingErrorChecks();

    public final boolean isApiLevelAtLeast31(int apiLevel) {
        return apiLevel >= 31;
    }

    /**
     * An error is retryable only when corePathRestrained is true and the code is 3001 or 3003.
     */
    public final boolean isRetryableError(boolean corePathRestrained, int errorCode) {
        return corePathRestrained && (errorCode == 3001 || errorCode == 3003);
    }
}
