/*
 * Builds the field set for one watermark template: initData takes eleven items from the shared
 * WatermarkConfig.INSTANCE, hides four of them, lets date-time and location be switched off, then
 * hands the ordered array from setWatermarkItemInfoList to setList. The array order fixes each
 * field's position in the stored list.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

/**
 * 巡检打卡水印数据
 */
public final class XjSignWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getXunJianDaKa();
    }

    @Override
    public void initData() {
        //获取内存中的
        WatermarkConfig config = WatermarkConfig.INSTANCE;

        // The getters used below read back what these setters stored, so every copy has to happen
        // before the show and canOff flags are changed.
        setDateTime(config.getDateTime());
        setLocation(config.getLocation());
        setLatitudeLongitude(config.getLatitudeLongitude());
        setAltitude(config.getAltitude());
        setXcContent(config.getXcContent());
        setWeather(config.getWeather());
        setWorkContent(config.getWorkContent());
        setXcArea(config.getXcArea());
        setXcResult(config.getXcResult());
        setXcPerson(config.getXcPerson());
        setRemark(config.getRemark());

        //当前水印模板默认隐藏指定字段
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        // A config item may be null; it is skipped here and becomes a null slot in the array.
        if (latitudeLongitude != null) latitudeLongitude.setShow(false);
        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null) altitude.setShow(false);
        WatermarkItemInfo weather = getWeather();
        if (weather != null) weather.setShow(false);
        WatermarkItemInfo remark = getRemark();
        if (remark != null) remark.setShow(false);

        //当前水印模板允许关闭字段
        WatermarkItemInfo dateTime = getDateTime();
        if (dateTime != null) dateTime.setCanOff(true);
        WatermarkItemInfo location = getLocation();
        if (location != null) location.setCanOff(true);

        // Called last, so the list is built only after every field has its flags.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        // Length 11 matches indices 0 to 10 below; adding a field means growing the length and the
        // indices together.
        WatermarkItemInfo[] list = new WatermarkItemInfo[11];

        list[0] = getDateTime();
        list[1] = getLocation();
        list[2] = getLatitudeLongitude();
        list[3] = getAltitude();
        list[4] = getWeather();
        list[5] = getXcContent();
        list[6] = getWorkContent();
        list[7] = getXcArea();
        list[8] = getXcResult();
        list[9] = getXcPerson();
        list[10] = getRemark();

        return list;
    }
}
