/*
 * Accepts a location fix only when latitude and longitude are finite and within ±90 and ±180
 * degrees, the accuracy is finite and between 0 and 5000, and the age is in range.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 *
 * 校验定位坐标与精度，并拒绝超过 120 秒的定位。
 */
public final class LocationFixValidator {

    public static final LocationFixValidator instance;

    static {
        LocationFixValidator validator = new LocationFixValidator();
        instance = validator;
    }

    public static boolean isValidFix(double latitude, double longitude, float accuracy, long ageMillis) {
        if (Double.isInfinite(latitude) || Double.isNaN(latitude)
            || Double.isInfinite(longitude) || Double.isNaN(longitude)
            || latitude < -90.0 || latitude > 90.0
            || longitude < -180.0 || longitude > 180.0) {
            return false;
        }
        if (Float.isInfinite(accuracy) || Float.isNaN(accuracy)
            || accuracy < 0f || accuracy > 5000f) {
            return false;
        }
        // The exclusive bound of 120001 keeps an age of exactly 120,000 ms valid, and a negative
        // age is rejected.
        return 0L <= ageMillis && ageMillis < 120001L;
    }
}
