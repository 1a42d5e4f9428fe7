/*
 * Supplies only the template key for this year watermark; everything else comes from
 * BaseYearWatermark.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class YearDaJiWatermark extends BaseYearWatermark {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getYearDaJi();
    }
}
