/*
 * Sets up a titled watermark template: initData copies eight items from the shared
 * WatermarkConfig.INSTANCE, replaces the big and small title text with getLocalValue or a fixed
 * fallback, hides altitude, weather and remark, and lets big title, date-time and location be
 * switched off. It then stores the ordered array through setList.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

/**
 * 执勤巡逻[拍照]水印
 */
public final class ZhiQxlPhotoWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getZhiQinXunluo();
    }

    @Override
    public void initData() {
        //获取内存中的
        WatermarkConfig config = WatermarkConfig.INSTANCE;

        setBigTitle(config.getBigTitle());
        setSmallTitle(config.getSmallTitle());
        setDateTime(config.getDateTime());
        setLocation(config.getLocation());
        setLatitudeLongitude(config.getLatitudeLongitude());
        setAltitude(config.getAltitude());
        setWeather(config.getWeather());
        setRemark(config.getRemark());

        //读取大、小标题内容，为空时使用默认标题
        WatermarkItemInfo bigTitle = getBigTitle();
        if (bigTitle != null) {
            // getLocalValue replaces whatever text the config item held; the fallback applies only
            // when that result is null or empty, so a non-empty value such as a single space is
            // kept.
            bigTitle.setValue(getLocalValue(bigTitle));
            if (TextUtils.isEmpty(bigTitle.getValue())) bigTitle.setValue("执勤巡逻");
        }
        WatermarkItemInfo smallTitle = getSmallTitle();
        if (smallTitle != null) {
            smallTitle.setValue(getLocalValue(smallTitle));
            if (TextUtils.isEmpty(smallTitle.getValue())) smallTitle.setValue("工作记录");
        }

        //当前水印模板默认隐藏指定字段
        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null) altitude.setShow(false);
        WatermarkItemInfo weather = getWeather();
        if (weather != null) weather.setShow(false);
        WatermarkItemInfo remark = getRemark();
        if (remark != null) remark.setShow(false);

        //当前水印模板允许关闭字段
        if (bigTitle != null) bigTitle.setCanOff(true);
        WatermarkItemInfo dateTime = getDateTime();
        if (dateTime != null) dateTime.setCanOff(true);
        WatermarkItemInfo location = getLocation();
        if (location != null) location.setCanOff(true);

        // Runs last, after the titles and flags are settled.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        // Eight slots, titles first at 0 and 1; the length and indices must change together.
        WatermarkItemInfo[] list = new WatermarkItemInfo[8];

        list[0] = getBigTitle();
        list[1] = getSmallTitle();
        list[2] = getDateTime();
        list[3] = getLocation();
        list[4] = getLatitudeLongitude();
        list[5] = getAltitude();
        list[6] = getWeather();
        list[7] = getRemark();

        return list;
    }
}
