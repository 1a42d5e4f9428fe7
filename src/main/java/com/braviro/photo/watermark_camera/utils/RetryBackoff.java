/*
 * Tracks failures and a blocked-until timestamp: isAvailableAt is true once the given time reaches
 * blockedUntil, and reset clears both fields.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 *
 * 记录失败后的退避时间，不保存任何业务结果。
 */
public final class RetryBackoff {

    public long blockedUntil;
    public int failureCount;

    public final boolean isAvailableAt(long timestamp) {
        return timestamp >= this.blockedUntil;
    }

    public final void recordFailure(long timestamp, boolean networkChanged) {
        this.failureCount++;
        // A network change blocks for 30 minutes at once; without one, the third and later
        // failures each block for one minute. Taking the max means a shorter delay never cuts
        // short an existing longer block.
        if (networkChanged || this.failureCount >= 3) {
            long delay;
            if (networkChanged) delay = 60000L * 30L;
            else delay = 60000;
            long candidate = timestamp + delay;
            long current = this.blockedUntil;
            this.blockedUntil = Math.max(current, candidate);
        }
    }

    public final void reset() {
        this.blockedUntil = 0;
        this.failureCount = 0;
    }
}
