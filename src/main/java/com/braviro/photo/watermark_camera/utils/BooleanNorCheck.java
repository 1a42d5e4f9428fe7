/*
 * Computes a logical NOR of two flags, returning true only when both are false.
 */
package com.braviro.photo.watermark_camera.utils;

public final class BooleanNorCheck {
    public static final BooleanNorCheck INSTANCE = new BooleanNorCheck();

    public final boolean neitherTrue(boolean first, boolean second) {
        return (first || second) ? false : true;
    }
}
