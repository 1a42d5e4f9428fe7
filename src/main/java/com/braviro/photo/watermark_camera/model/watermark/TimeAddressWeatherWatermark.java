/*
 * Time, address and weather layout. It uses the same six rows as TimeLocationWatermark, but
 * weather is left visible and is marked with setCanOff along with date-time and location.
 * Coordinates, altitude and remark are hidden. The ordered array then goes to setList.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public class TimeAddressWeatherWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        // Returns the key from WatermarkKeyConfig.getTimeAddressWeather.
        return WatermarkKeyConfig.INSTANCE.getTimeAddressWeather();
    }


    @Override
    public void initData() {
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setLatitudeLongitude(WatermarkConfig.INSTANCE.getLatitudeLongitude());
        setAltitude(WatermarkConfig.INSTANCE.getAltitude());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());

        // 设置可选状态
        WatermarkItemInfo dateTime = getDateTime();
        if (dateTime != null) {
            dateTime.setCanOff(true);
        }
        WatermarkItemInfo location = getLocation();
        if (location != null) {
            location.setCanOff(true);
        }
        // Three rows are hidden. Weather is not among them, so it keeps its config show state.
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null) {
            latitudeLongitude.setShow(false);
        }
        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null) {
            altitude.setShow(false);
        }
        WatermarkItemInfo remark = getRemark();
        if (remark != null) {
            remark.setShow(false);
        }
        // Weather becomes the third row with setCanOff, after date-time and location.
        WatermarkItemInfo weather = getWeather();
        if (weather != null) {
            weather.setCanOff(true);
        }
        // This comes last so that the list reflects the flags set above.
        setList(setWatermarkItemInfoList());
    }

    /**
     * Six entries, in the same order as the time-location layouts.
     */
    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getDateTime(),
                getLocation(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather(),
                getRemark()
        };
    }
}
