/*
 * Works out where a footer panel sits below a photo in a composed bitmap, and how tall the footer
 * becomes once it is scaled from its own panel width to the photo's width. createLayout scales the
 * footer height by photoWidth / panelWidth, rounding up, and stacks the footer under the photo.
 * computeFooterHeight maps a visible bottom edge from one canvas height to another, also rounding
 * up. Both methods compute in long and throw IllegalArgumentException on non-positive sizes,
 * negative heights, or results that no longer fit an int; FooterLayout is the immutable result.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 * 底部信息栏布局计算器
 *
 * 计算信息栏位于照片下方的布局参数，包括输出图片尺寸和信息栏区域。
 * 底部信息栏高度与照片宽度成比例缩放，支持负宽度高度检查与尺寸上限保护。
 */
public final class FooterLayoutCalculator {

    public static final FooterLayoutCalculator instance;

    static {
        FooterLayoutCalculator calculator = new FooterLayoutCalculator();
        instance = calculator;
    }

    /**
     * All three size arguments must be positive; footerHeight may be zero, which gives a layout
     * with an empty footer.
     */
    public final FooterLayout createLayout(int photoWidth, int photoHeight, int panelWidth, int footerHeight) {
        long scaledHeight;
        if (photoWidth <= 0) throw new IllegalArgumentException("Photo width must be positive");
        if (photoHeight <= 0) throw new IllegalArgumentException("Photo height must be positive");
        if (panelWidth <= 0) throw new IllegalArgumentException("Panel width must be positive");

        if (footerHeight >= 0) {
            if (footerHeight == 0) {
                scaledHeight = 0L;
            } else {
                // This is ceiling division, (panelWidth + photoWidth × footerHeight − 1) /
                // panelWidth. For photoWidth 4000, panelWidth 1080 and footerHeight 200 it gives
                // (1080 + 800000 − 1) / 1080 = 741, so the strip is never rounded shorter than its
                // exact scaled height.
                long temp1 = (long) photoWidth * footerHeight;
                long temp2 = panelWidth + temp1 - 1L;
                scaledHeight = temp2 / panelWidth;
            }
            // Overflow is checked in two steps, first the scaled footer alone and then photo
            // height plus footer, because the sum can exceed int even when the footer fits.
            if (scaledHeight <= Integer.MAX_VALUE) {
                int scaledFooter = (int) scaledHeight;
                long totalHeight = (long) photoHeight + scaledFooter;
                if (totalHeight <= Integer.MAX_VALUE) {
                    int outputHeight = (int) totalHeight;
                    // The output is photoWidth wide and photo plus footer tall, the photo keeps
                    // its size, and the footer spans the full width starting at y = photoHeight,
                    // directly below the photo.
                    return new FooterLayout(photoWidth, outputHeight, photoWidth, photoHeight, photoWidth, scaledFooter, photoHeight);
                } else {
                    throw new IllegalArgumentException("Composed bitmap height is outside the supported bitmap range");
                }
            } else {
                throw new IllegalArgumentException("Scaled footer height is outside the supported bitmap range");
            }
        } else {
            throw new IllegalArgumentException("Visible panel height must not be negative");
        }
    }

    /**
     * Maps the bottom of the visible footer content, footerTop + contentHeight, from a canvas
     * sourceHeight tall to one targetHeight tall.
     */
    public final int computeFooterHeight(int sourceHeight, int targetHeight, int footerTop, int contentHeight) {
        long result;
        if (sourceHeight <= 0) {
            throw new IllegalArgumentException("Source canvas height must be positive");
        }
        if (targetHeight <= 0) {
            throw new IllegalArgumentException("Target canvas height must be positive");
        }
        if (footerTop < 0) {
            throw new IllegalArgumentException("Footer top must not be negative");
        }
        if (contentHeight < 0) {
            throw new IllegalArgumentException("Visible content height must not be negative");
        }
        long visibleBottom = (long) footerTop + contentHeight;
        // The visible bottom must lie inside the source canvas. This also keeps the result at or
        // below targetHeight, so the int cast at the end cannot overflow.
        if (visibleBottom <= (long)sourceHeight) {
            if (visibleBottom != 0L) {
                // The result is rounded up as in createLayout; for example, source 1920, target
                // 960 and bottom 1001 give (1920 + 960960 − 1) / 1920 = 501.
                long temp_0 = targetHeight * visibleBottom;
                long temp_1 = sourceHeight + temp_0 - 1L;
                result = temp_1 / sourceHeight;
            } else {
                // A zero bottom returns 0 directly, the same value the formula would give.
                result = 0L;
            }
            return (int)(result);
        } else {
            throw new IllegalArgumentException("Visible footer content must remain inside the source canvas");
        }
    }

    /**
     * Immutable layout of the composed bitmap: photoWidth and photoHeight describe the photo area,
     * and footerTop, footerWidth and footerHeight describe the strip below it.
     */
    public static final class FooterLayout {
        public final int footerHeight;
        public final int footerTop;
        public final int outputHeight;
        public final int outputWidth;
        public final int photoHeight;
        public final int photoWidth;
        public final int footerWidth;

        public FooterLayout(int outputWidth, int outputHeight, int photoWidth, int photoHeight,
                            int footerWidth, int footerHeight, int footerTop) {
            this.outputWidth = outputWidth;
            this.outputHeight = outputHeight;
            this.photoWidth = photoWidth;
            this.photoHeight = photoHeight;
            this.footerWidth = footerWidth;
            this.footerHeight = footerHeight;
            this.footerTop = footerTop;
        }

        public final int getFooterHeight() { return this.footerHeight; }
        public final int getFooterTop() { return this.footerTop; }
        public final int getOutputHeight() { return this.outputHeight; }
        public final int getOutputWidth() { return this.outputWidth; }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof FooterLayout)) return false;
            FooterLayout other = (FooterLayout) obj;
            if (this.outputWidth != other.outputWidth) return false;
            if (this.outputHeight != other.outputHeight) return false;
            if (this.photoWidth != other.photoWidth) return false;
            if (this.photoHeight != other.photoHeight) return false;
            if (this.footerWidth != other.footerWidth) return false;
            if (this.footerHeight != other.footerHeight) return false;
            return this.footerTop == other.footerTop;
        }

        /**
         * Combines the same seven fields that equals compares, in the same order, so equal layouts
         * hash equally.
         */
        @Override
        public int hashCode() {
            int result = Integer.hashCode(outputWidth);
            result = result * 31 + Integer.hashCode(outputHeight);
            result = result * 31 + Integer.hashCode(photoWidth);
            result = result * 31 + Integer.hashCode(photoHeight);
            result = result * 31 + Integer.hashCode(footerWidth);
            result = result * 31 + Integer.hashCode(footerHeight);
            return result * 31 + Integer.hashCode(footerTop);
        }

        @Override
        public String toString() {
            return "Layout(outputWidth=" + outputWidth + ", outputHeight=" + outputHeight +
                ", photoWidth=" + photoWidth + ", photoHeight=" + photoHeight +
                ", footerWidth=" + footerWidth + ", footerHeight=" + footerHeight +
                ", footerTop=" + footerTop + ")";
        }
    }
}
