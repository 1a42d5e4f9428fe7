/*
 * Arithmetic for fitting images and content: a clamped ratio, a scale that shrinks landscape
 * images further, and a width capped by the space beside an icon.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.ranges.RangesKt;

public final class ImageScaleCalculator {
    public static final ImageScaleCalculator INSTANCE = new ImageScaleCalculator();

    /**
     * Height over width, divided by 0.75 and clamped to 0.62 through 1.0; 1920x1080 gives 0.5625 /
     * 0.75 = 0.75. Non-positive sizes give 1.0.
     */
    public final float fitRatio(int width, int height) {
        if (width > 0 && height > 0) {
            float ratio = (float)height / (float)width;
            float alignedRatio = ratio / 0.75F;
            return RangesKt.coerceIn(alignedRatio, 0.62F, 1.0F);
        } else {
            return 1.0F;
        }
    }

    /**
     * Landscape multiplies height over width by fitRatio, so 1920x1080 gives 0.5625 * 0.75 = 0.42.
     */
    public final float fitScale(int width, int height) {
        if (width > 0 && height > 0) {
            float landscapeScale;
            if (width > height) {
                landscapeScale = (float)height / (float)width;
            } else {
                landscapeScale = 1.0F;
            }

            return landscapeScale * fitRatio(width, height);
        } else {
            return 1.0F;
        }
    }

    public final int computeContentWidth(int baseWidth, int decorationWidth, int availableWidth, int paddingStart, int iconWidth, int paddingEnd) {
        int extraWidth = RangesKt.coerceAtLeast(decorationWidth, 0);
        int safeBaseWidth = RangesKt.coerceAtLeast(baseWidth, 0);
        int desiredWidth = safeBaseWidth + extraWidth;
        if (availableWidth > 0 && iconWidth > 0) {
            int safePaddingStart = RangesKt.coerceAtLeast(paddingStart, 0);
            int safePaddingEnd = RangesKt.coerceAtLeast(paddingEnd, 0);
            int iconSpace = RangesKt.coerceAtLeast(iconWidth, 0);
            // The limit never falls below the base, so only the decoration is trimmed. Example:
            // base 100, decoration 50, available 200, icon 40 and paddings of 10 each give 140.
            int contentLimit = RangesKt.coerceAtLeast(availableWidth - iconSpace - (safePaddingStart + safePaddingEnd), safeBaseWidth);
            return RangesKt.coerceAtMost(desiredWidth, contentLimit);
        } else {
            return desiredWidth;
        }
    }

    private ImageScaleCalculator() {
    }
}
