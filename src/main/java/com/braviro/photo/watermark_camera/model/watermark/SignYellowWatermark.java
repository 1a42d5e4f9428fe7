/*
 * Yellow sign variant: it applies the SignWatermark setup and then makes five rows editable under
 * its own key.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class SignYellowWatermark extends SignWatermark {
    @Override
    public String getKey() {
        // Returns the key from WatermarkKeyConfig.getSignYellow.
        return WatermarkKeyConfig.INSTANCE.getSignYellow();
    }

    @Override
    public void initData() {
        // The parent's canEdit false on four rows has to happen first, because the true values set
        // below are meant to replace it.
        super.initData();
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null) {
            latitudeLongitude.setCanEdit(true);
        }

        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null) {
            altitude.setCanEdit(true);
        }

        WatermarkItemInfo weather = getWeather();
        if (weather != null) {
            weather.setCanEdit(true);
        }

        WatermarkItemInfo dateTime = getDateTime();
        if (dateTime != null) {
            dateTime.setCanEdit(true);
        }

        // Location is not touched by the parent's canEdit steps, so this is a plain assignment.
        WatermarkItemInfo location = getLocation();
        if (location != null) {
            location.setCanEdit(true);
        }
    }

}
