/*
 * Time-location layout with six rows, where date-time and location keep their config show state
 * and are marked with setCanOff. Coordinates, altitude, weather and remark are hidden. The ordered
 * array then goes to setList. TimeLocationCenterWatermark inherits this setup unchanged, so edits
 * here also change that layout.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public class TimeLocationWatermark extends BaseWatermarkInfo {

    @Override
    public String getKey() {
        // Returns the key from WatermarkKeyConfig.getTimeLocation; subclasses override only this
        // method.
        return WatermarkKeyConfig.INSTANCE.getTimeLocation();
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
        // Date-time and location are the only rows with setCanOff.
        if (dateTime != null) {
            dateTime.setCanOff(true);
        }
        WatermarkItemInfo location = getLocation();
        if (location != null) {
            location.setCanOff(true);
        }
        // Four rows are hidden, which leaves date-time and location as the only ones with their
        // config show state.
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
        // This has to follow the flag changes, because the array is built from the current slots.
        setList(setWatermarkItemInfoList());
    }

    /**
     * Six entries, with date-time first and remark last, shared by TimeLocationCenterWatermark.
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
