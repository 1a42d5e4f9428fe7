/*
 * getRemaining subtracts the elapsed time from a fixed budget and floors the result at zero, and
 * clampToRemaining and isWithinLimit build on that same budget. capDuration works separately,
 * picking a ceiling from its two flags and returning the smaller of that ceiling and the given
 * maximum.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 * 视频时长限制器
 *
 * 录制最大时长为 10 秒（10000 毫秒），并按两个开关返回 800、1600 或 1800 毫秒的上限。
 */
public final class DurationLimiter {

    public static final DurationLimiter instance;

    static {
        DurationLimiter limiter = new DurationLimiter();
        instance = limiter;
    }

    public final long clampToRemaining(long requested, long elapsed) {
        long remaining = this.getRemaining(elapsed);
        // For example, with 9,500 ms elapsed, 500 ms remain, so a 2,000 ms request returns 500;
        // once elapsed passes the budget, the result is 0.
        return remaining > requested ? requested : remaining;
    }

    public final long capDuration(long maxMillis, boolean isSub12, boolean freeAdEnabled) {
        long cap;
        // freeAdEnabled only matters when isSub12 is true; otherwise the cap is 800 whatever that
        // flag holds.
        if (isSub12) {
            if (freeAdEnabled) cap = 1600;
            else cap = 1800;
        } else {
            cap = 800;
        }
        return Math.min(maxMillis, cap);
    }

    public final long getRemaining(long elapsedMillis) {
        long remaining = 10000 - elapsedMillis;
        return remaining > 0 ? remaining : 0;
    }

    public final boolean isInRange(long elapsedMillis, long remaining) {
        if (remaining > 0 && elapsedMillis <= remaining) return true;
        return false;
    }

    public final boolean isWithinLimit(long elapsedMillis) {
        return elapsedMillis <= 10000;
    }
}
