/*
 * Keeps all of TimeLocationWatermark's rows, flags and order; only the key, from
 * getTimeLocationCenter, differs.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class TimeLocationCenterWatermark extends TimeLocationWatermark {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getTimeLocationCenter();
    }
}
