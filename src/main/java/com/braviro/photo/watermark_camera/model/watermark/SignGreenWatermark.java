/*
 * Green sign variant: it runs the SignWatermark setup under its own key and then turns editing
 * back on for five rows.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class SignGreenWatermark extends SignWatermark {
    @Override
    public String getKey() {
        // Returns the key from WatermarkKeyConfig.getSignGreen.
        return WatermarkKeyConfig.INSTANCE.getSignGreen();
    }

    @Override
    public void initData() {
        // This call must come first. The parent sets canEdit to false on coordinates, altitude,
        // weather and date-time, and the calls below then set those same slots back to true.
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

        // The parent never sets canEdit on location, so this sets it directly rather than undoing
        // an earlier change.
        WatermarkItemInfo location = getLocation();
        if (location != null) {
            location.setCanEdit(true);
        }
    }

}
