/*
 * Sets up the KeHuBf watermark. initData copies eleven items from WatermarkConfig and gives the
 * title its getLocalValue text, or a fixed default when that is empty. It hides takePhotoPerson,
 * remark, coordinates, altitude and weather, and lets both title and date-time be switched off.
 * The list places the three visit items right after title, date-time and location, and puts the
 * five hidden items at the end.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class KeHuBfWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getKeHuBaiFang();
    }

    @Override
    public void initData() {
        WatermarkConfig watermarkConfig = WatermarkConfig.INSTANCE;
        setTitle(watermarkConfig.getTitle());
        setDateTime(watermarkConfig.getDateTime());
        setLocation(watermarkConfig.getLocation());
        setVisitPerson(watermarkConfig.getVisitPerson());
        setVisitObject(watermarkConfig.getVisitObject());
        setVisitContent(watermarkConfig.getVisitContent());
        setTakePhotoPerson(watermarkConfig.getTakePhotoPerson());
        setRemark(watermarkConfig.getRemark());
        setLatitudeLongitude(watermarkConfig.getLatitudeLongitude());
        setAltitude(watermarkConfig.getAltitude());
        setWeather(watermarkConfig.getWeather());

        WatermarkItemInfo title = getTitle();
        // getLocalValue's result replaces the title's stored value; the check below then tests
        // that new value.
        if (title != null)
            title.setValue(getLocalValue(getTitle()));

        String titleValue = null;
        WatermarkItemInfo title1 = getTitle();
        if (title1 != null) {
            titleValue = title1.getValue();
        }
        // Example: if getLocalValue gives "", isEmpty is true and the title becomes the fixed
        // default; a value like a company name is left unchanged.
        if (TextUtils.isEmpty(titleValue)) {
            WatermarkItemInfo title2 = getTitle();
            if (title2 != null)
                title2.setValue("客户拜访");
        }

        // Five items start hidden. Title, date-time, location, visitPerson, visitObject and
        // visitContent keep the show state the config gave them.
        WatermarkItemInfo takePhotoPerson = getTakePhotoPerson();
        if (takePhotoPerson != null)
            takePhotoPerson.setShow(false);
        WatermarkItemInfo remark = getRemark();
        if (remark != null)
            remark.setShow(false);
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null)
            latitudeLongitude.setShow(false);
        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null)
            altitude.setShow(false);
        WatermarkItemInfo weather = getWeather();
        if (weather != null)
            weather.setShow(false);

        // Title and date-time are the two items made switchable here; all others keep their
        // existing canOff flag.
        WatermarkItemInfo title2 = getTitle();
        if (title2 != null)
            title2.setCanOff(true);
        WatermarkItemInfo dateTime = getDateTime();
        if (dateTime != null)
            dateTime.setCanOff(true);

        // Called after every setter and flag change so the eleven-item array reflects the final
        // items.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getTitle(),
                getDateTime(),
                getLocation(),
                getVisitPerson(),
                getVisitObject(),
                getVisitContent(),
                getTakePhotoPerson(),
                getRemark(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather()
        };
    }
}
