/*
 * Sets up the FangDao watermark. initData pulls eight items from WatermarkConfig and gives the
 * title its getLocalValue text, or a fixed warning line when that is empty. It hides five
 * secondary items, makes the title switchable, and stores all eight as the list. Title, date-time
 * and location keep the show state the config gave them.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class FangDaoWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getFangDao();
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
        setLxFs(watermarkConfig.getLxFs());
        setRemark(watermarkConfig.getRemark());

        WatermarkItemInfo title = getTitle();
        // The title's stored value is overwritten with getLocalValue's result before the emptiness
        // test below runs.
        if (title != null)
            title.setValue(getLocalValue(getTitle()));

        String titleValue = null;
        WatermarkItemInfo title1 = getTitle();
        if (title1 != null) {
            titleValue = title1.getValue();
        }
        // If getLocalValue yields null or "", the title becomes the fixed warning text; a
        // non-empty value such as a user's own title is left as is.
        if (TextUtils.isEmpty(titleValue)) {
            WatermarkItemInfo title2 = getTitle();
            if (title2 != null)
                title2.setValue("现场拍照，盗图必究");
        }
        // Coordinates, altitude, weather, lxFs and remark are all hidden at setup.
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null)
            latitudeLongitude.setShow(false);
        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null)
            altitude.setShow(false);
        WatermarkItemInfo weather = getWeather();
        if (weather != null)
            weather.setShow(false);
        WatermarkItemInfo lxFs = getLxFs();
        if (lxFs != null)
            lxFs.setShow(false);
        WatermarkItemInfo remark = getRemark();
        if (remark != null)
            remark.setShow(false);

        // Only the title gets canOff here; every other item keeps the flag it already had.
        WatermarkItemInfo title2 = getTitle();
        if (title2 != null)
            title2.setCanOff(true);

        // Built last so the array captures the items after every change above; the order is title
        // first and remark last, eight entries in all.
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
                getLxFs(),
                getRemark(),
        };
    }
}
