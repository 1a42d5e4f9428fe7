/*
 * Sets up the watermark keyed by getWuYeGuanli. initData assigns nine fresh items from
 * WatermarkConfig, restores the title, hides three items and marks two as can-off. It then calls
 * setList with the array from setWatermarkItemInfoList.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class WuYeGlWatermark extends BaseWatermarkInfo {

    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getWuYeGuanli();
    }

    @Override
    public void initData() {
        setTitle(WatermarkConfig.INSTANCE.getTitle());
        setWorkContent(WatermarkConfig.INSTANCE.getWorkContent());
        setWorkArea(WatermarkConfig.INSTANCE.getWorkArea());
        setWuYeCompany(WatermarkConfig.INSTANCE.getWuYeCompany());
        setFuZeRen(WatermarkConfig.INSTANCE.getFuZeRen());
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());

        WatermarkItemInfo title1 = getTitle();
        // The title's config value is replaced by getLocalValue's result, and a null or empty
        // result falls back to the fixed title text.
        if (title1 != null) title1.setValue(getLocalValue(getTitle()));

        if(TextUtils.isEmpty((getTitle() != null) ? getTitle().getValue() : null)) {
            WatermarkItemInfo title2 = getTitle();
            if (title2 != null) title2.setValue("物业管理");
        }

        // workArea, fuZeRen and weather are hidden. The title, work content, company, date-time,
        // location and remark keep their constructor state.
        WatermarkItemInfo workArea = getWorkArea();
        if (workArea != null) workArea.setShow(false);

        WatermarkItemInfo fuZeRen = getFuZeRen();
        if (fuZeRen != null) fuZeRen.setShow(false);

        WatermarkItemInfo weather = getWeather();
        if (weather != null) weather.setShow(false);


        // Only title and dateTime are set to can-off; the rest keep what their constructor gave
        // them.
        WatermarkItemInfo title = getTitle();
        if(title != null) title.setCanOff(true);

        WatermarkItemInfo dateTime = getDateTime();
        if(dateTime != null) dateTime.setCanOff(true);


        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        // Nine entries, with the title first and the remark last, covering every item assigned in
        // initData.
        return new WatermarkItemInfo[]{
                getTitle(),getWorkContent(),getWorkArea(),getWuYeCompany(),getFuZeRen(),getDateTime(),getLocation(),getWeather(),getRemark()
        };
    }

}
