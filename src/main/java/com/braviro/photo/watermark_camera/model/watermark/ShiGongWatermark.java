/*
 * Sets up a construction-progress watermark headed by a title row. initData assigns fifteen config
 * items and resolves the title from the stored value or a literal fallback. It hides the leaders,
 * coordinates, altitude, remark and three of the unit rows, and explicitly shows the sgDw row. The
 * title is marked with setCanOff, and the ordered array then goes to setList.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class ShiGongWatermark extends BaseWatermarkInfo{

    @Override
    public String getKey() {
        // Returns the key from WatermarkKeyConfig.getShiGongJinDu.
        return WatermarkKeyConfig.INSTANCE.getShiGongJinDu();
    }

    @Override
    public void initData() {
        // 水印配置
        setTitle(WatermarkConfig.INSTANCE.getTitle());
        setSgArea(WatermarkConfig.INSTANCE.getConstructionArea());
        setSgContent(WatermarkConfig.INSTANCE.getConstructionContent());
        setSgFzr(WatermarkConfig.INSTANCE.getConstructionLeader());
        setJlFzr(WatermarkConfig.INSTANCE.getSupervisionLeader());
        setSgDw(WatermarkConfig.INSTANCE.getBuilderUnit());
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setLatitudeLongitude(WatermarkConfig.INSTANCE.getLatitudeLongitude());
        setAltitude(WatermarkConfig.INSTANCE.getAltitude());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());
        setJsDw(WatermarkConfig.INSTANCE.getConstructionUnit());
        setJlDw(WatermarkConfig.INSTANCE.getSupervisionUnit());
        // The KcDw slot comes from getKcDw here, not from getShootingUnit as in
        // ProjectRecordWatermark.
        setKcDw(WatermarkConfig.INSTANCE.getKcDw());

        // The stored title replaces the config value before the empty check runs.
        WatermarkItemInfo title = getTitle();
        if (title != null) {
            title.setValue(getLocalValue(getTitle()));
        }
        WatermarkItemInfo title1 = getTitle();
        // When the resolved title is null or "", the literal is stored exactly as written,
        // including its trailing space. A non-empty stored title is left as it is.
        if (TextUtils.isEmpty(title1 != null ? title1.getValue() : null)) {
            WatermarkItemInfo title2 = getTitle();
            if (title2 != null) {
                title2.setValue("施工进度 ");
            }
        }
        // Weather, construction area, construction content, date-time and location are not
        // touched, so they keep whatever show state their config items carry.
        WatermarkItemInfo sgFzr = getSgFzr();
        if (sgFzr != null) {
            sgFzr.setShow(false);
        }
        WatermarkItemInfo jlFzr = getJlFzr();
        if (jlFzr != null) {
            jlFzr.setShow(false);
        }
        // sgDw is forced visible, so it shows even if its config item arrived with show set to
        // false.
        WatermarkItemInfo sgDw = getSgDw();
        if (sgDw != null) {
            sgDw.setShow(true);
        }
        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null) {
            latitudeLongitude.setShow(false);
        }
        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null) {
            altitude.setShow(false);
        }

        WatermarkItemInfo remark = getRemark();
        if (remark != null) {
            remark.setShow(false);
        }
        WatermarkItemInfo jsDw = getJsDw();
        if (jsDw != null) {
            jsDw.setShow(false);
        }
        WatermarkItemInfo jlDw = getJlDw();
        if (jlDw != null) {
            jlDw.setShow(false);
        }
        WatermarkItemInfo kcDw = getKcDw();
        if (kcDw != null) {
            kcDw.setShow(false);
        }
        // The title is the only row with setCanOff in this layout.
        WatermarkItemInfo title3 = getTitle();
        if (title3 != null) {
            title3.setCanOff(true);
        }
        // This comes last so that the list reflects the values and flags set above.
        setList(setWatermarkItemInfoList());
    }

    /**
     * Fifteen entries. The title comes first, sgDw follows the two leader rows, and the three
     * remaining unit rows come at the end, after remark.
     */
    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getTitle(),
                getSgArea(),
                getSgContent(),
                getSgFzr(),
                getJlFzr(),
                getSgDw(),
                getDateTime(),
                getLocation(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather(),
                getRemark(),
                getJsDw(),
                getJlDw(),
                getKcDw()
        };
    }

}
