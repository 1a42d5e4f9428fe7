/*
 * Supplies fixed image-adjustment values for video and photo filters, plus hard-wired feature
 * flags. The premium and trial flags both return false, so isAllowed is false for any input. Each
 * getter builds a new immutable value object on every call. The two nested classes are plain
 * holders with field-by-field equality, hashing and text form.
 */
package com.braviro.photo.watermark_camera.utils;

public final class FilterParamsProvider {
    public static final FilterParamsProvider INSTANCE = new FilterParamsProvider();

    public static boolean isPremiumEnabled() {
        return false;
    }

    /**
     * Both the premium switch and the caller's flag must be true.
     */
    public static boolean isAllowed(boolean premium) {
        return isPremiumEnabled() && premium;
    }

    public static boolean isTrialEnabled() {
        return false;
    }

    private FilterParamsProvider() {}

    /**
     * Returns a new object on each call with blur size 0.55, brightness 0.03 and saturation 1.04,
     * so callers comparing results must use equals, not ==.
     */
    public static VideoParams getVideoParams() {
        return new VideoParams(0.55f, 0.03f, 1.04f);
    }

    /**
     * Returns a new object on each call with brightness offset 10.0, contrast 1.05 and saturation
     * 1.08.
     */
    public static PhotoParams getPhotoParams() {
        return new PhotoParams(10.0f, 1.05f, 1.08f);
    }

    /**
     * Immutable holder of three photo values; its fields are public and final, so getters and
     * direct field access read the same values.
     */
    public static final class PhotoParams {
        public final float brightnessOffset;
        public final float contrast;
        public final float saturation;

        public final float getBrightnessOffset() {
            return this.brightnessOffset;
        }

        public final float getContrast() {
            return this.contrast;
        }

        public final float getSaturation() {
            return this.saturation;
        }

        public PhotoParams(float brightnessOffset, float contrast, float saturation) {
            this.brightnessOffset = brightnessOffset;
            this.contrast = contrast;
            this.saturation = saturation;
        }

        @Override
        public String toString() {
            return "PhotoParams(brightnessOffset=" + this.brightnessOffset + ", contrast=" + this.contrast + ", saturation=" + this.saturation + ')';
        }

        @Override
        public int hashCode() {
            // Combines the three float hashes as (h1 * 31 + h2) * 31 + h3, so the same values in a
            // different field order hash differently. Example with hashes 1, 2 and 3: (31 + 2) *
            // 31 + 3 = 1026.
            int result = Float.hashCode(this.brightnessOffset);
            int next = Float.hashCode(this.contrast);
            result = (result * 31 + next) * 31;
            next = Float.hashCode(this.saturation);
            return result + next;
        }

        @Override
        public boolean equals(Object that) {
            if (this == that) {
                return true;
            } else if (!(that instanceof PhotoParams)) {
                return false;
            } else {
                PhotoParams other = (PhotoParams)that;
                // Float.compare rather than == makes NaN equal to NaN and 0.0 differ from -0.0,
                // which keeps equals consistent with Float.hashCode.
                if (Float.compare(this.brightnessOffset, other.brightnessOffset) != 0) {
                    return false;
                } else if (Float.compare(this.contrast, other.contrast) != 0) {
                    return false;
                } else {
                    return Float.compare(this.saturation, other.saturation) == 0;
                }
            }
        }
    }

    /**
     * Immutable holder of three video values, with the same equality and hashing scheme as
     * PhotoParams.
     */
    public static final class VideoParams {
        public final float bilateralBlurSize;
        public final float brightness;
        public final float saturation;

        public final float getBilateralBlurSize() {
            return this.bilateralBlurSize;
        }

        public final float getBrightness() {
            return this.brightness;
        }

        public final float getSaturation() {
            return this.saturation;
        }

        public VideoParams(float bilateralBlurSize, float brightness, float saturation) {
            this.bilateralBlurSize = bilateralBlurSize;
            this.brightness = brightness;
            this.saturation = saturation;
        }

        @Override
        public String toString() {
            return "VideoParams(bilateralBlurSize=" + this.bilateralBlurSize + ", brightness=" + this.brightness + ", saturation=" + this.saturation + ')';
        }

        @Override
        public int hashCode() {
            // Same combination as PhotoParams.hashCode, in the order blur size, brightness,
            // saturation.
            int result = Float.hashCode(this.bilateralBlurSize);
            int next = Float.hashCode(this.brightness);
            result = (result * 31 + next) * 31;
            next = Float.hashCode(this.saturation);
            return result + next;
        }

        @Override
        public boolean equals(Object that) {
            if (this == that) {
                return true;
            } else if (!(that instanceof VideoParams)) {
                return false;
            } else {
                VideoParams other = (VideoParams)that;
                if (Float.compare(this.bilateralBlurSize, other.bilateralBlurSize) != 0) {
                    return false;
                } else if (Float.compare(this.brightness, other.brightness) != 0) {
                    return false;
                } else {
                    return Float.compare(this.saturation, other.saturation) == 0;
                }
            }
        }
    }
}
