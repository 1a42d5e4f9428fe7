/*
 * Sets up the MenDian watermark. initData copies ten items from WatermarkConfig, relabels the
 * title item, hides coordinates, altitude and weather, and lets the title be switched off. Unlike
 * the other templates, it does not pass the title through getLocalValue and sets no default text.
 * The list order is title, date-time, location, yeWuYuan, shopName, visit and remark, followed by
 * the three hidden items.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class MenDianWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getMenDianBaiFang();
    }

    @Override
    public void initData() {

        WatermarkConfig watermarkConfig = WatermarkConfig.INSTANCE;
        setTitle(watermarkConfig.getTitle());
        setDateTime(watermarkConfig.getDateTime());
        setLocation(watermarkConfig.getLocation());
        setYeWuYuan(watermarkConfig.getYeWuYuan());
        setShopName(watermarkConfig.getShopName());
        setVisit(watermarkConfig.getVisit());
        setRemark(watermarkConfig.getRemark());
        setLatitudeLongitude(watermarkConfig.getLatitudeLongitude());
        setAltitude(watermarkConfig.getAltitude());
        setWeather(watermarkConfig.getWeather());
        WatermarkItemInfo title = getTitle();
        // Only the title's name label is changed here; its value stays as the config item holds
        // it.
        if (title != null)
            title.setName("门店名称");
        // Coordinates, altitude and weather start hidden; the other seven items keep their
        // configured show state.
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null)
            latitudeLongitude.setShow(false);
        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null)
            altitude.setShow(false);
        WatermarkItemInfo weather = getWeather();
        if (weather != null)
            weather.setShow(false);
        // Only the title is made switchable; the other items keep the canOff they arrive with.
        WatermarkItemInfo title1 = getTitle();
        if (title1 != null)
            title1.setCanOff(true);

        // Built last so the ten-item array holds the items as changed above.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getTitle(),
                getDateTime(),
                getLocation(),
                getYeWuYuan(),
                getShopName(),
                getVisit(),
                getRemark(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather()
        };
    }
}
