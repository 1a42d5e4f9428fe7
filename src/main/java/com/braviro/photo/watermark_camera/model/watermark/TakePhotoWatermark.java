/*
 * On-site photo watermark: a takePhoto header row followed by the six standard rows. initData
 * assigns the items and resolves the header from the stored value or a literal fallback. It hides
 * altitude, weather and remark, marks the header with setCanOff, and passes the ordered array to
 * setList.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class TakePhotoWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        // Returns the key from WatermarkKeyConfig.getSceneTakePhoto.
        return WatermarkKeyConfig.INSTANCE.getSceneTakePhoto();
    }

    @Override
    public void initData() {
        // 水印配置
        setTakePhoto(WatermarkConfig.INSTANCE.getTakePhoto());
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setLatitudeLongitude(WatermarkConfig.INSTANCE.getLatitudeLongitude());
        setAltitude(WatermarkConfig.INSTANCE.getAltitude());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());

        // The stored header text replaces the config value before the empty check runs.
        WatermarkItemInfo takePhoto = getTakePhoto();
        if (takePhoto != null) {
            takePhoto.setValue(getLocalValue(getTakePhoto()));
        }
        WatermarkItemInfo takePhoto1 = getTakePhoto();
        // A null item, a null value or "" switch the header to the literal text, while a stored
        // value such as "Gate" stays.
        if (TextUtils.isEmpty(takePhoto1 != null ? takePhoto1.getValue() : null)) {
            WatermarkItemInfo takePhoto2 = getTakePhoto();
            if (takePhoto2 != null) {
                takePhoto2.setValue("现场拍照");
            }
        }
        // Coordinates are not hidden here, unlike in the time-location layouts, so they keep their
        // config show state along with date-time and location.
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
        // The header is the only row with setCanOff.
        WatermarkItemInfo takePhoto3 = getTakePhoto();
        if (takePhoto3 != null) {
            takePhoto3.setCanOff(true);
        }
        // This runs last so that the array sees every change made above.
        setList(setWatermarkItemInfoList());
    }

    /**
     * Seven entries, with the header first, followed by the same order used by the time-location
     * layouts.
     */
    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getTakePhoto(),
                getDateTime(),
                getLocation(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather(),
                getRemark()
        };
    }

}
