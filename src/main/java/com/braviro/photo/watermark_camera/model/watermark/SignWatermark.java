/*
 * Six-row sign layout made up of date-time, location, coordinates, altitude, weather and remark.
 * initData assigns the items, marks date-time and location with setCanOff, and hides the other
 * four rows. It sets canEdit to false on coordinates, altitude, weather and date-time, then calls
 * setList. SignGreenWatermark and SignYellowWatermark extend this class and change the canEdit
 * flags after calling this method.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public class SignWatermark extends BaseWatermarkInfo {

    @Override
    public String getKey() {
        // Returns the key from WatermarkKeyConfig.getSign.
        return WatermarkKeyConfig.INSTANCE.getSign();
    }

    @Override
    public void initData() {
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setLatitudeLongitude(WatermarkConfig.INSTANCE.getLatitudeLongitude());
        setAltitude(WatermarkConfig.INSTANCE.getAltitude());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());


        // Date-time and location are the only rows with setCanOff, and both keep their config show
        // state.
        WatermarkItemInfo dateTime = getDateTime();
        if (dateTime != null) {
            dateTime.setCanOff(true);
        }
        WatermarkItemInfo location = getLocation();
        if (location != null) {
            location.setCanOff(true);
        }
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null) {
            latitudeLongitude.setShow(false);
        }
        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null) {
            altitude.setShow(false);
        }
        WatermarkItemInfo weather = getWeather();
        if (weather != null) {
            weather.setShow(false);
        }
        WatermarkItemInfo remark = getRemark();
        if (remark != null) {
            remark.setShow(false);
        }
        // These steps read the same slots a second time. Location is not included, so its edit
        // flag stays as the config item set it.
        WatermarkItemInfo latitudeLongitude2 = getLatitudeLongitude();
        if (latitudeLongitude2 != null) {
            latitudeLongitude2.setCanEdit(false);
        }
        WatermarkItemInfo altitude2 = getAltitude();
        if (altitude2 != null) {
            altitude2.setCanEdit(false);
        }
        WatermarkItemInfo weather2 = getWeather();
        if (weather2 != null) {
            weather2.setCanEdit(false);
        }
        WatermarkItemInfo dateTime2 = getDateTime();
        if (dateTime2 != null) {
            dateTime2.setCanEdit(false);
        }
        // setList runs here, so any changes that subclasses make after super.initData() come after
        // the list has been set.
        setList(setWatermarkItemInfoList());
    }

    /**
     * Six entries, with date-time and location at the top.
     */
    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getDateTime(),
                getLocation(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather(),
                getRemark()
        };
    }


}
