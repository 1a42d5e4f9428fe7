/*
 * Extends the time-address-weather watermark: the parent's setup runs first, then the date-time,
 * location and weather items are marked as able to be switched off wherever they exist.
 */
package com.braviro.photo.watermark_camera.model.watermark;

public class BaseYearWatermark extends TimeAddressWeatherWatermark {

    @Override
    public void initData() {
        // The parent's setup runs before the flags below are set, so these canOff values are the
        // last ones written.
        super.initData();
        WatermarkItemInfo dateTime = getDateTime();
        if (dateTime != null) {
            dateTime.setCanOff(true);
        }
        WatermarkItemInfo location = getLocation();
        if (location != null) {
            location.setCanOff(true);
        }

        WatermarkItemInfo weather = getWeather();
        if (weather != null) {
            weather.setCanOff(true);
        }
    }

}
