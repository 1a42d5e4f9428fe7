/*
 * Scales content, stroke and preset sizes against a 360 by 480 reference view. Each method clamps
 * its view input and its results to at least 1, so a zero or negative view never yields a zero
 * size. Size2 is an immutable width and height pair with value equality.
 * computeTextureSizeFromPresetId falls back to computeContentSizeFromTexture for preset -1 and
 * returns null for ids other than -1, 6 and 7.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class SizeCalculator {
    public static final SizeCalculator INSTANCE = new SizeCalculator();

    public final Size2 computeContentSizeFromTexture(int contentWidth, int contentHeight, int viewWidth, int viewHeight) {
        int safeViewWidth = RangesKt.coerceAtLeast(viewWidth, 1);
        int safeViewHeight = RangesKt.coerceAtLeast(viewHeight, 1);
        // The scale is the smaller of the short side over 360 and the long side over 480, floored
        // at 0.1. Example: a 1080x1920 view gives min(3.0, 4.0) = 3.0, so content 62x20 becomes
        // 186x60.
        float scale = RangesKt.coerceAtLeast(Math.min(Math.min(safeViewWidth, safeViewHeight) / 360.0F,
                Math.max(safeViewWidth, safeViewHeight) / 480.0F), 0.1F);
        return new Size2(RangesKt.coerceAtLeast(MathKt.roundToInt((float)RangesKt.coerceAtLeast(contentWidth, 1) * scale), 1),
                RangesKt.coerceAtLeast(MathKt.roundToInt((float)RangesKt.coerceAtLeast(contentHeight, 1) * scale), 1));
    }

    public final Size2 computeScaledContentSize(int contentWidth, int contentHeight, int viewWidth, int viewHeight) {
        int safeViewWidth = RangesKt.coerceAtLeast(viewWidth, 1);
        int safeViewHeight = RangesKt.coerceAtLeast(viewHeight, 1);
        float scale;
        // Landscape views also multiply by the aspect ratio, capped at 1.3. Example: 1920x1080
        // gives min(3.0, 4.0) = 3.0, aspect 1.78 is capped to 1.3, and the scale becomes 3.9.
        if (safeViewWidth > safeViewHeight) {
            scale = Math.min((float)safeViewHeight / 360.0F, (float)safeViewWidth / 480.0F);
            float aspect = (float)safeViewWidth / (float)safeViewHeight;
            scale *= RangesKt.coerceAtMost(aspect, 1.3F);
        } else {
            scale = Math.min((float)safeViewWidth / 360.0F, (float)safeViewHeight / 480.0F);
        }

        // The int cast truncates here, whereas computeContentSizeFromTexture rounds; content sizes
        // are not clamped before scaling, only the results are.
        return new Size2(RangesKt.coerceAtLeast((int)((float)contentWidth * scale), 1), RangesKt.coerceAtLeast((int)((float)contentHeight * scale), 1));
    }

    public final int computeStrokeWidth(int width, int height) {
        // Five units per 360 of the shorter side, rounded and at least 1; a 1080-wide portrait
        // view gives 15.
        return RangesKt.coerceAtLeast(MathKt.roundToInt((float)RangesKt.coerceAtLeast(Math.min(width, height), 1) * 5.0F / 360.0F), 1);
    }

    public final Size2 computeTextureSizeFromPresetId(int presetId, int width, int height) {
        if (presetId == -1) {
            return this.computeContentSizeFromTexture(62, 20, width, height);
        }
        Pair<Integer, Integer> preset;
        switch(presetId) {
            case 6:
                preset = TuplesKt.to(68, 30);
                break;
            case 7:
                preset = TuplesKt.to(48, 44);
                break;
            default:
                return null;
        }
        // Presets scale by the shorter side over 360, times 0.8; for 1080x1920 the factor is 2.4,
        // so preset 6 gives 163x72.
        float scale = (float)RangesKt.coerceAtLeast(Math.min(width, height), 1) / 360.0F * 0.8F;
        return new Size2(RangesKt.coerceAtLeast(MathKt.roundToInt(preset.getFirst().floatValue() * scale), 1),
                RangesKt.coerceAtLeast(MathKt.roundToInt(preset.getSecond().floatValue() * scale), 1));
    }

    public static final class Size2 {
        public final int width;
        public final int height;

        public final int getHeight() {
            return this.height;
        }

        public Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final int getWidth() {
            return this.width;
        }

        @Override
        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }
            if (!(that instanceof Size2)) {
                return false;
            }
            Size2 other = (Size2) that;
            if (this.width != other.width) {
                return false;
            }
            return this.height == other.height;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(this.width) * 31 + Integer.hashCode(this.height);
        }

        @Override
        public String toString() {
            return "Size(width=" + this.width + ", height=" + this.height + ")";
        }
    }
}
