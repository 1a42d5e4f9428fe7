/*
 * Turns a possibly null location string into display text: it trims whitespace, keeps at most the
 * first 30 characters, and uses a fixed default message when nothing is left.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.text.StringsKt;

/**
 * 生成位置文本，结果为空时使用默认文案。
 */
public final class LocationTextFormatter {

    public static final LocationTextFormatter instance;

    static {
        instance = new LocationTextFormatter();
    }

    public final String formatLocation(String rawLocation) {
        String source;
        if (rawLocation != null) {
            source = rawLocation;
        } else {
            source = "";
        }
        source = StringsKt.trim((CharSequence) source).toString();
        // Trimming runs before truncation, so leading spaces do not use up the 30-character limit.
        String limited = StringsKt.take(source, 30);

        String result;
        if (limited.length() == 0) {
            result = "极速水印相机确保时间地点不可修改";
        } else {
            result = limited;
        }
        return result;
    }
}
