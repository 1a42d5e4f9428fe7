/*
 * Stateless singleton whose one method returns the logical negation of its argument.
 */
package com.braviro.photo.watermark_camera.utils;

public final class BooleanInverter {
    public static final BooleanInverter INSTANCE = new BooleanInverter();

    private BooleanInverter() {
        super();
    }

    public final boolean invert(boolean value) {
        return !value;
    }
}
