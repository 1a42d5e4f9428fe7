/*
 * Builds the digital clock watermark from WatermarkConfig. The date-time item is stamped with the
 * current compact date and the current time with seconds. The remark falls back to a fixed quote
 * when its local value is empty. The list holds date-time, remark, then location.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;
import com.braviro.photo.watermark_camera.utils.TimeFormatter;
import com.braviro.photo.watermark_camera.utils.TimeText;

public class DigitalClockWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getDigitalClock();
    }

    @Override
    public void initData() {
        WatermarkConfig watermarkConfig = WatermarkConfig.INSTANCE;

        WatermarkItemInfo dateTime = watermarkConfig.getDateTime();
        // value receives the date and value2 the time, both read at setup, so they show the moment
        // initData ran rather than when the photo is rendered.
        dateTime.setValue(TimeText.INSTANCE.formatDateCompact());
        dateTime.setValue2(TimeFormatter.INSTANCE.currentTimeWithSeconds());
        setDateTime(dateTime);

        setRemark(watermarkConfig.getRemark());
        WatermarkItemInfo remark = getRemark();
        if (remark != null)
            remark.setValue(getLocalValue(getRemark()));

        String remarkValue = null;
        WatermarkItemInfo remark1 = getRemark();
        if (remark1 != null) {
            remarkValue = remark1.getValue();
        }
        // The fixed quote is used when the remark item exists and getLocalValue gave it null or
        // ""; any non-empty remark text is kept.
        if (TextUtils.isEmpty(remarkValue)) {
            WatermarkItemInfo remark2 = getRemark();
            if (remark2 != null)
                remark2.setValue("\u201c记录这一刻--极速水印相机\u201e");
        }

        setLocation(watermarkConfig.getLocation());
        // Built last so the array holds the date-time, remark and location items assigned above.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getDateTime(),
                getRemark(),
                getLocation()
        };
    }

}
