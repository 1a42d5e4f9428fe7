/*
 * Accepts a capture timestamp only when it lies between a fixed lower bound and one day after the
 * current time. Otherwise it returns null.
 */
package com.braviro.photo.watermark_camera.video;

public final class TimestampValidator {
    public static final TimestampValidator INSTANCE = new TimestampValidator();

    public final Long validateTimestamp(Long capturedAtMillis, long nowMillis) {
        long maxFutureAllowed;
        if (capturedAtMillis == null) {
            return null;
        }
        // The threshold equals Long.MAX_VALUE minus 86400000, so adding one day cannot overflow.
        // Above it, the ceiling saturates at Long.MAX_VALUE.
        if (nowMillis > 9223372036768375807L) {
            maxFutureAllowed = Long.MAX_VALUE;
        } else {
            maxFutureAllowed = nowMillis + 86400000;
        }
        long longValue = capturedAtMillis.longValue();
        // Both bounds are inclusive. A value exactly 86400000 ms after nowMillis is still
        // accepted.
        if (longValue < 946684800000L || longValue > maxFutureAllowed) {
            return null;
        }
        return capturedAtMillis;
    }
}
