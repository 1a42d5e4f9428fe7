/*
 * Returns its boolean argument unchanged; the stateless singleton's private constructor blocks
 * other instances.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 * 布尔值恒等变换工具，值原样返回不做修改。
 */
public final class BooleanIdentity {
    public static final BooleanIdentity INSTANCE = new BooleanIdentity();

    public static boolean passThrough(boolean isVisible) {
        return isVisible;
    }

    private BooleanIdentity() {
    }
}
