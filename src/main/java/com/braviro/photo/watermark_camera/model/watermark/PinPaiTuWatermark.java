/*
 * Sets up the PinPaiTu watermark. initData copies nine items from WatermarkConfig, lets the
 * pinPaiTu item be switched off, and hides weather, ywjs and remark. It then stores all nine as
 * the list. pinPaiTu leads the list, followed by date-time, location, weather, xcy, ywjs, lxRen,
 * lxFs and remark.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class PinPaiTuWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getPinPaiTu();
    }

    @Override
    public void initData() {
        WatermarkConfig watermarkConfig = WatermarkConfig.INSTANCE;
        setPinPaiTu(watermarkConfig.getPinPaiTu());
        setDateTime(watermarkConfig.getDateTime());
        setLocation(watermarkConfig.getLocation());
        setWeather(watermarkConfig.getWeather());
        setXcy(watermarkConfig.getXcy());
        // The setter is setYwjs while the config getter is getYwJs; both refer to the item read
        // back with getYwjs below.
        setYwjs(watermarkConfig.getYwJs());
        setLxRen(watermarkConfig.getLxRen());
        setLxFs(watermarkConfig.getLxFs());
        setRemark(watermarkConfig.getRemark());

        // pinPaiTu is the only item given canOff here; none of its text is restored through
        // getLocalValue.
        WatermarkItemInfo pinPaiTu = getPinPaiTu();
        if (pinPaiTu != null)
            pinPaiTu.setCanOff(true);
        // Weather, ywjs and remark start hidden; the other six keep the show state the config gave
        // them.
        WatermarkItemInfo weather = getWeather();
        if (weather != null)
            weather.setShow(false);
        WatermarkItemInfo ywjs = getYwjs();
        if (ywjs != null)
            ywjs.setShow(false);
        WatermarkItemInfo remark = getRemark();
        if (remark != null)
            remark.setShow(false);

        // Runs after all setters so the array captures the nine items as configured above.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getPinPaiTu(),
                getDateTime(),
                getLocation(),
                getWeather(),
                getXcy(),
                getYwjs(),
                getLxRen(),
                getLxFs(),
                getRemark()
        };
    }
}
