/*
 * Computes the width, the photo height and the total output height of a photo that may have a
 * panel appended below it. When appendPanel is set,
 * PanelSizeCalculator.INSTANCE.computePanelHeight supplies the panel height from the photo size,
 * with its last two arguments passed as null; otherwise the panel height is zero. The result is an
 * immutable OutputSize with value equality.
 */
package com.braviro.photo.watermark_camera.utils;

/**
 * 输出尺寸计算器
 *
 * 根据原始图片尺寸及是否追加面板计算输出尺寸布局（宽度、原图高度、输出高度）。
 */
public final class OutputSizeCalculator {

    public static final OutputSizeCalculator instance;

    static {
        OutputSizeCalculator calculator = new OutputSizeCalculator();
        instance = calculator;
    }

    public final OutputSize computeLayout(int width, int photoHeight, boolean appendPanel) {
        int panelHeight;
        // Both dimensions must be positive; otherwise an IllegalArgumentException with a generic
        // message is thrown before any panel height is requested.
        if (width <= 0 || photoHeight <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (appendPanel) {
            PanelSizeCalculator panelCalculator = PanelSizeCalculator.INSTANCE;
            panelHeight = panelCalculator.computePanelHeight(width, photoHeight, null, null);
        } else {
            panelHeight = 0;
        }
        // Math.addExact throws ArithmeticException instead of wrapping when photoHeight plus the
        // panel height overflows int; for example, 3000 plus a 600 panel gives an outputHeight of
        // 3600.
        return new OutputSize(width, photoHeight, Math.addExact(photoHeight, panelHeight));
    }

    /**
     * outputHeight minus photoHeight is the appended panel height, which is zero when no panel was
     * requested.
     */
    public static final class OutputSize {
        public final int width;
        public final int photoHeight;
        public final int outputHeight;

        public OutputSize(int width, int photoHeight, int outputHeight) {
            this.width = width;
            this.photoHeight = photoHeight;
            this.outputHeight = outputHeight;
        }

        public final int getWidth() { return this.width; }
        public final int getPhotoHeight() { return this.photoHeight; }
        public final int getOutputHeight() { return this.outputHeight; }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof OutputSize)) return false;
            OutputSize other = (OutputSize) obj;
            if (this.width != other.width) return false;
            if (this.photoHeight != other.photoHeight) return false;
            return this.outputHeight == other.outputHeight;
        }

        @Override
        public int hashCode() {
            int result = Integer.hashCode(width);
            result = result * 31 + Integer.hashCode(photoHeight);
            return result * 31 + Integer.hashCode(outputHeight);
        }

        @Override
        public String toString() {
            return "Size(width=" + width + ", photoHeight=" + photoHeight + ", outputHeight=" + outputHeight + ")";
        }
    }
}
