package com.braviro.photo.watermark_camera.video;

public final class DurationChecker {
    public static final DurationChecker INSTANCE = new DurationChecker();

    public final boolean isMinimumDuration(long startMillis, long endMillis) {
        // Times are in milliseconds (uptime). Start must be non-negative, and the span must be at
        // least 120000 ms, two minutes.
        return startMillis >= 0 && endMillis >= startMillis && endMillis - startMillis >= 120000;
    }
}
