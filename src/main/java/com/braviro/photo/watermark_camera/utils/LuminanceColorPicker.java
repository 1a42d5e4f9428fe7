/*
 * Picks a text color for a background by weighting its red, green and blue channels into a
 * luminance from 0 to 1, with green counting most and alpha ignored.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 * 亮度颜色选择器
 *
 * 根据背景 ARGB 亮度解析为深色文本色或浅色文本色。
 */
public final class LuminanceColorPicker {

    public static final LuminanceColorPicker instance = new LuminanceColorPicker();

    public final int pickContrastColor(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        double luminance = (0.2126 * (double) r + 0.7152 * (double) g + 0.0722 * (double) b) / 255.0;
        // Backgrounds at or above 0.56 get a translucent black and darker ones a translucent
        // white; for example, pure white scores 1.0 and gets 0xAA000000.
        return luminance >= 0.56 ? 0xAA000000 : 0x82FFFFFF;
    }
}
