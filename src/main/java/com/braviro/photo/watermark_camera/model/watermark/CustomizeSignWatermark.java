/*
 * Builds the CustomizeSign watermark. initData copies seven items from WatermarkConfig and gives
 * the title the text getLocalValue returns for it, or a fixed default when that is null or empty.
 * It then hides coordinates, altitude, weather and remark, lets date-time be switched off, and
 * stores the items as the list. The list runs title, date-time, location, coordinates, altitude,
 * weather, remark. The blue variant inherits all of this.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public class CustomizeSignWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getCustomizeSign();
    }

    @Override
    public void initData() {

        WatermarkConfig watermarkConfig = WatermarkConfig.INSTANCE;
        setTitle(watermarkConfig.getTitle());
        setDateTime(watermarkConfig.getDateTime());
        setLocation(watermarkConfig.getLocation());
        setLatitudeLongitude(watermarkConfig.getLatitudeLongitude());
        setAltitude(watermarkConfig.getAltitude());
        setWeather(watermarkConfig.getWeather());
        setRemark(watermarkConfig.getRemark());

        // The title's current value is replaced by the result of getLocalValue, which the check
        // below treats as possibly null or empty.
        WatermarkItemInfo title = getTitle();
        if (title != null)
            title.setValue(getLocalValue(getTitle()));

        String titleValue = null;
        WatermarkItemInfo title1 = getTitle();
        if (title1 != null) {
            titleValue = title1.getValue();
        }
        // TextUtils.isEmpty is true for both null and "". If getLocalValue returns "", the title
        // takes the fixed default; any non-empty text is kept.
        if (TextUtils.isEmpty(titleValue)) {
            WatermarkItemInfo title2 = getTitle();
            if (title2 != null)
                title2.setValue("打卡记录");
        }
        // These four start hidden. Title, date-time and location keep whatever show state the
        // config items carry.
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null)
            latitudeLongitude.setShow(false);
        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null)
            altitude.setShow(false);
        WatermarkItemInfo weather = getWeather();
        if (weather != null)
            weather.setShow(false);
        WatermarkItemInfo remark = getRemark();
        if (remark != null)
            remark.setShow(false);

        WatermarkItemInfo dateTime = getDateTime();
        if (dateTime != null)
            dateTime.setCanOff(true);


        // Must stay last: the array reads each getter when it is built, so calling it earlier
        // would capture items from before the setters above.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getTitle(),
                getDateTime(),
                getLocation(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather(),
                getRemark()
        };
    }
}
