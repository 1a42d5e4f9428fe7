/*
 * Defines the calendar watermark: its key comes from WatermarkKeyConfig, and setup takes the
 * calendar item from WatermarkConfig and makes it the only entry in the item list.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class CalendarWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getCalendar();
    }

    @Override
    public void initData() {
        setCalendar(WatermarkConfig.INSTANCE.getCalendar());
        // Runs after setCalendar because the array reads getCalendar at call time and would
        // otherwise hold the earlier item.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{getCalendar()};
    }
}
