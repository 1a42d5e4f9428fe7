/*
 * Sets up the work-time watermark. initData assigns seven fresh items from WatermarkConfig, hides
 * four of them, and passes the array from setWatermarkItemInfoList to setList as its last step.
 * getKey returns the work-time key from WatermarkKeyConfig.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

/**
 * 工作时间
 */
public final class WorkTimeWatermark extends BaseWatermarkInfo {

    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getWorkTime();
    }

    @Override
    public void initData() {
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setWorkTime(WatermarkConfig.INSTANCE.getWorkTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setLatitudeLongitude(WatermarkConfig.INSTANCE.getLatitudeLongitude());
        setAltitude(WatermarkConfig.INSTANCE.getAltitude());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());

        // Latitude-longitude, altitude, weather and remark are hidden. Date-time, work time and
        // location keep their constructor show state.
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null) latitudeLongitude.setShow(false);

        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null) altitude.setShow(false);

        WatermarkItemInfo weather = getWeather();
        if (weather != null) weather.setShow(false);

        WatermarkItemInfo remark = getRemark();
        if (remark != null) remark.setShow(false);

        // The title goes through getLocalValue and falls back to a fixed text when the result is
        // null or empty. Nothing happens if no title item is set.
        WatermarkItemInfo title1 = getTitle();
        if (title1 != null) title1.setValue(getLocalValue(getTitle()));

        if(TextUtils.isEmpty((getTitle() != null) ? getTitle().getValue() : null)) {
            WatermarkItemInfo title2 = getTitle();
            if (title2 != null) title2.setValue("现场巡视");
        }

        // The list is built last so it sees every item assigned above. Its seven entries follow
        // the order of setWatermarkItemInfoList.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getDateTime(),
                getWorkTime(),
                getLocation(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather(),
                getRemark()
        };
    }
}
