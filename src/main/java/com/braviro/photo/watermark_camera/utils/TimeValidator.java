/*
 * Range and ordering checks for timestamps and distances. A timestamp counts as valid only between
 * a fixed lower bound and five minutes past the supplied now. The OrNow variants substitute the
 * system clock when their mask bit is set.
 */
package com.braviro.photo.watermark_camera.utils;

public final class TimeValidator {
    public static final TimeValidator INSTANCE = new TimeValidator();

    private static final long MIN_VALID_TIMESTAMP_MS = 946_684_800_000L;
    private static final long MAX_TIMESTAMP_SKEW_MS = 300_000L;

    // 有限且大于 0 的值原样返回，否则返回 0
    public static final double sanitizeFloat(Float value) {
        if (value != null) {
            float floatValue = value.floatValue();
            if (Float.isInfinite(floatValue) || Float.isNaN(floatValue) || !(floatValue > 0.0F)) {
                value = null;
            }
            if (value != null) {
                return value.floatValue();
            }
        }
        return 0.0;
    }

    /**
     * Returns true only when d is a finite, non-negative number that exceeds the larger of 200 and
     * the sum of the two sanitized values; null or invalid values count as 0. Example: a 150 and b
     * 100 give a limit of 250, so d 300 returns true.
     */
    public static boolean isDistancePlausible(double d, Float a, Float b) {
        if (Double.isInfinite(d) || Double.isNaN(d) || d < 0.0) return false;
        double limit = Math.max(200.0, sanitizeFloat(a) + sanitizeFloat(b));
        return d > limit;
    }

    /**
     * Both timestamps must be valid and a must be strictly earlier than b; equal values or any
     * invalid input return false.
     */
    public static boolean isTimestampOrdered(long a, long b, long now) {
        Long da = toValidTimestamp(a, now);
        if (da != null) {
            long v1 = da;
            Long db = toValidTimestamp(b, now);
            if (db != null) {
                long v2 = db;
                if (v1 < v2) return true;
            }
        }
        return false;
    }

    public static Long toValidTimestamp(long millis, long now) {
        if (millis < MIN_VALID_TIMESTAMP_MS || millis > now + MAX_TIMESTAMP_SKEW_MS) return null;
        return millis;
    }

    public static boolean isTimestampOrderedOrNow(TimeValidator validator, long first, long second, long stateNow, int mask, Object unused) {
        if ((mask & 4) != 0) {
            stateNow = System.currentTimeMillis();
        }
        return validator.isTimestampOrdered(first, second, stateNow);
    }

    public static Long toValidTimestampOrNow(TimeValidator validator, long millis, long stateNow, int mask, Object unused) {
        if ((mask & 2) != 0) {
            stateNow = System.currentTimeMillis();
        }
        return validator.toValidTimestamp(millis, stateNow);
    }
}
