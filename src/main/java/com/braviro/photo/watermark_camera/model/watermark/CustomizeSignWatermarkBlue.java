/*
 * Blue variant of the CustomizeSign watermark that inherits all of its setup and items and changes
 * only its key.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class CustomizeSignWatermarkBlue extends CustomizeSignWatermark {

    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getCustomizeSignBlue();
    }

}
