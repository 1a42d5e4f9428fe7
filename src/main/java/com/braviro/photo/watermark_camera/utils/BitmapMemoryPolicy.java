/*
 * Supplies two fixed policies: an encoder bitrate of 8,000,000 that is halved to 4,000,000 when
 * isHighResolution is set, and a check that width × (minHeight + maxHeight) × 4 bytes fits in the
 * available memory after a 32 MiB reserve is taken off.
 */
package com.braviro.photo.watermark_camera.utils;

public final class BitmapMemoryPolicy {

    public static final BitmapMemoryPolicy instance = new BitmapMemoryPolicy();

    public final int bitrateFor(boolean isHighResolution) {
        int baseBitrate = 8000000;
        if (isHighResolution) {
            return baseBitrate / 2;
        }
        return baseBitrate;
    }

    public final boolean isWithinMemoryBudget(int width, int minHeight, int maxHeight, long availableMemory) {
        long overhead = 32L * 1024 * 1024;
        long budget = availableMemory - overhead;
        // The product is built in long so large sizes cannot wrap; for example, width 1000 with
        // heights 500 and 1500 needs 8,000,000 bytes.
        long requiredBytes = (long) width * ((long) minHeight + (long) maxHeight) * 4L;
        return width > 0
                && minHeight > 0
                && maxHeight >= minHeight
                && width <= 65500
                && maxHeight <= 65500
                && availableMemory > overhead
                && requiredBytes <= budget;
    }
}
