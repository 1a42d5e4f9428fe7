package com.braviro.photo.watermark_camera.video;

public final class DurationChecker {
    public static final DurationChecker INSTANCE = new DurationChecker();

    public final boolean isMinimumDuration(long startTimeUs, long endTimeUs) {
        // Times are in milliseconds (uptime). Start must be non-negative, and the span must be at
        // least 120000 ms, two minutes.
        return startTimeUs >= 0 && endTimeUs >= startTimeUs && endTimeUs - startTimeUs >= 120000;
    }
}
