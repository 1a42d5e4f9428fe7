/*
 * Computes a downscaled size for stitch preview cells, but only when there are more than 12 cells.
 * The longer side is limited to 720 px while keeping the aspect ratio, and each side is kept at
 * least 1 px. TargetSize is an immutable width/height value with value-based equality.
 */
package com.braviro.photo.watermark_camera.utils.stitch;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class StitchTargetCalculator {
    public static final StitchTargetCalculator INSTANCE = new StitchTargetCalculator();

    public static final class TargetSize {
        public final int width;
        public final int height;

        public TargetSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final int getWidth() {
            return this.width;
        }

        public final int getHeight() {
            return this.height;
        }

        /**
         * Two sizes are equal when both width and height match, which keeps equals consistent with
         * hashCode.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TargetSize)) {
                return false;
            }
            TargetSize targetSize = (TargetSize) obj;
            if (this.width == targetSize.width && this.height == targetSize.height) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            return (Integer.hashCode(this.width) * 31) + Integer.hashCode(this.height);
        }

        public String toString() {
            return "Target(width=" + this.width + ", height=" + this.height + ")";
        }
    }

    /**
     * Returns null for 12 or fewer cells without looking at the dimensions, so bad dimensions
     * throw only above that count.
     */
    public final TargetSize calculateTarget(int cellCount, int cellWidth, int cellHeight) {
        float scale;
        if (cellCount <= 12) {
            return null;
        }
        if (cellWidth > 0 && cellHeight > 0) {
            // Scale so the longer side is at most 720 px, never upscaling
            scale = RangesKt.coerceAtMost(720.0f / Math.max(cellWidth, cellHeight), 1.0f);
            // Rounding can reach 0 for extreme aspect ratios, as with 10000x1 at scale 0.072, so
            // each side is raised to at least 1.
            return new TargetSize(
                    RangesKt.coerceAtLeast(
                        MathKt.roundToInt(cellWidth * scale),
                        1
                    ),
                    RangesKt.coerceAtLeast(MathKt.roundToInt(cellHeight * scale), 1)
            );
        }
        throw new IllegalArgumentException("Preview cell dimensions must be positive");
    }
}
