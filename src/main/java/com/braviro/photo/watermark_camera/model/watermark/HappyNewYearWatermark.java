/*
 * New Year watermark that reuses the year-themed setup unchanged and supplies only its own key.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class HappyNewYearWatermark extends BaseYearWatermark {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getHappyNewYear();
    }
}
