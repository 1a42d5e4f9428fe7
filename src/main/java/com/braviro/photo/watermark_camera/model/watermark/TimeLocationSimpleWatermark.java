/*
 * Simple time-location layout. initData matches TimeLocationWatermark step for step, and only the
 * key, from getJy_time_address, differs. Because it extends BaseWatermarkInfo directly rather than
 * TimeLocationWatermark, a change to either class does not reach the other.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public class TimeLocationSimpleWatermark extends BaseWatermarkInfo {


    @Override
    public String getKey() {
        // Returns the key from WatermarkKeyConfig.getJy_time_address.
        return WatermarkKeyConfig.INSTANCE.getJy_time_address();
    }

    @Override
    public void initData() {
        // 水印配置
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setLatitudeLongitude(WatermarkConfig.INSTANCE.getLatitudeLongitude());
        setAltitude(WatermarkConfig.INSTANCE.getAltitude());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());

        // 设置可选状态
        WatermarkItemInfo dateTime = getDateTime();
        // Date-time and location are the only rows with setCanOff, and they are the only rows left
        // at their config show state.
        if (dateTime != null) {
            dateTime.setCanOff(true);
        }
        WatermarkItemInfo location = getLocation();
        if (location != null) {
            location.setCanOff(true);
        }
        // Coordinates, altitude, weather and remark are all hidden.
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null) {
            latitudeLongitude.setShow(false);
        }
        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null) {
            altitude.setShow(false);
        }
        WatermarkItemInfo weather = getWeather();
        if (weather != null) {
            weather.setShow(false);
        }
        WatermarkItemInfo remark = getRemark();
        if (remark != null) {
            remark.setShow(false);
        }
        // This runs last, after every flag is set, because the array is built from the current
        // slots.
        setList(setWatermarkItemInfoList());
    }

    /**
     * Six entries, with date-time first and remark last.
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
