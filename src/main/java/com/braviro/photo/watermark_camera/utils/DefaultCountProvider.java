/*
 * Stateless singleton whose getCount always returns the constant 1.
 */
package com.braviro.photo.watermark_camera.utils;

public final class DefaultCountProvider {
    public static final DefaultCountProvider INSTANCE = new DefaultCountProvider();

    public final int getCount() {
        return 1;
    }

    private DefaultCountProvider() {
    }
}
