/*
 * Tests whether a non-null string, once trimmed, fully matches primaryPattern, which is compiled
 * case-insensitively; null input gives false.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

/**
 * 正则校验器。
 */
public final class RegexValidator {

    public static final RegexValidator instance;

    static {
        instance = new RegexValidator();
    }

    public static final Regex primaryPattern = new Regex("", RegexOption.IGNORE_CASE);
    public static final Regex secondaryPattern = new Regex("", RegexOption.IGNORE_CASE);

    public final boolean matchesPattern(String input) {
        if (input != null) {
            // Regex.matches tests the whole string, so surrounding whitespace would cause a miss;
            // trimming first prevents that.
            String trimmed = StringsKt.trim((CharSequence) input).toString();
            if (trimmed != null) {
                if (primaryPattern.matches(trimmed)) return true;
            }
        }
        return false;
    }
}
