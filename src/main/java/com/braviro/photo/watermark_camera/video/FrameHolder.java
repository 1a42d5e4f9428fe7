/*
 * Remembers the first frame's timing and data-space details until it is cleared. recordFrame
 * ignores every call after the first until clearFrame resets the holder. FrameInfo is the
 * immutable value that is captured.
 */
package com.braviro.photo.watermark_camera.video;

public final class FrameHolder {
    /**
     * Null means no frame has been recorded since creation or the last clearFrame.
     */
    public FrameInfo frame;

    public final void recordFrame(long presentationTimeUs, long surfaceTimestampNs, int dataSpace) {
        // The first-write-wins guard keeps later frames from replacing the first one.
        if (this.frame == null) {
            this.frame = new FrameInfo(presentationTimeUs, surfaceTimestampNs, dataSpace);
        }
    }

    public final void clearFrame() {
        this.frame = null;
    }

    public final FrameInfo getFrame() {
        return this.frame;
    }

    /**
     * Captured frame details: presentation time in µs, surface timestamp in ns, and the data-space
     * code.
     */
    public static final class FrameInfo {
        public final long presentationTimeUs;
        public final long surfaceTimestampNs;
        public final int dataSpace;

        public FrameInfo(long presentationTimeUs, long surfaceTimestampNs, int dataSpace) {
            this.presentationTimeUs = presentationTimeUs;
            this.surfaceTimestampNs = surfaceTimestampNs;
            this.dataSpace = dataSpace;
        }

        public final long getPresentationTimeUs() {
            return this.presentationTimeUs;
        }

        public final long getSurfaceTimestampNs() {
            return this.surfaceTimestampNs;
        }

        public final int getDataSpace() {
            return this.dataSpace;
        }

        /**
         * Equal only when all three fields match.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FrameInfo)) {
                return false;
            }
            FrameInfo frameInfo = (FrameInfo) obj;
            if (this.presentationTimeUs == frameInfo.presentationTimeUs && this.surfaceTimestampNs == frameInfo.surfaceTimestampNs && this.dataSpace == frameInfo.dataSpace) {
                return true;
            }
            return false;
        }

        /**
         * Combines the three field hashes with multiplier 31, matching the fields that equals
         * compares.
         */
        public int hashCode() {
            return (((Long.hashCode(this.presentationTimeUs) * 31) + Long.hashCode(this.surfaceTimestampNs)) * 31) + Integer.hashCode(this.dataSpace);
        }

        public String toString() {
            return "Frame(presentationTimeUs=" + this.presentationTimeUs + ", surfaceTimestampNs=" + this.surfaceTimestampNs + ", dataSpace=" + this.dataSpace + ")";
        }
    }
}
