/*
 * Assembles the plain project-record watermark. initData assigns sixteen config items to the
 * base-class slots and gives the project name a stored value or a literal fallback. It hides the
 * supervision leader, all four unit rows, coordinates, altitude, weather, remark and the brand
 * image. The brand image and project name are marked with setCanOff, and the array from
 * setWatermarkItemInfoList then goes to setList. Unlike ProjectRecordPpWatermark, the construction
 * area, content and sgFzr rows keep their config show state.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class ProjectRecordWatermark extends BaseWatermarkInfo {

    @Override
    public String getKey() {
        // Returns the key from WatermarkKeyConfig.getProjectRecord.
        return WatermarkKeyConfig.INSTANCE.getProjectRecord();
    }

    @Override
    public void initData() {
        // 水印配置
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setLatitudeLongitude(WatermarkConfig.INSTANCE.getLatitudeLongitude());
        setAltitude(WatermarkConfig.INSTANCE.getAltitude());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());
        setProjectName(WatermarkConfig.INSTANCE.getProjectName());
        setSgArea(WatermarkConfig.INSTANCE.getConstructionArea());
        setSgContent(WatermarkConfig.INSTANCE.getConstructionContent());
        setSgFzr(WatermarkConfig.INSTANCE.getConstructionLeader());
        setJlFzr(WatermarkConfig.INSTANCE.getSupervisionLeader());
        setJsDw(WatermarkConfig.INSTANCE.getConstructionUnit());
        setJlDw(WatermarkConfig.INSTANCE.getSupervisionUnit());
        setSgDw(WatermarkConfig.INSTANCE.getBuilderUnit());
        // The KcDw slot is filled from getShootingUnit here, whereas ShiGongWatermark fills it
        // from getKcDw.
        setKcDw(WatermarkConfig.INSTANCE.getShootingUnit());
        setPinPaiTu(WatermarkConfig.INSTANCE.getPinPaiTu());

        // The project name takes the locally stored value before the empty check. Reversing these
        // two steps would overwrite the fallback with a possibly empty stored value.
        WatermarkItemInfo projectName = getProjectName();
        if (projectName != null) {
            projectName.setValue(getLocalValue(getProjectName()));
        }
        WatermarkItemInfo projectName1 = getProjectName();
        // A null item, a null value or "" all lead to the literal title, while any non-empty
        // stored text such as "Site 3" is kept.
        if (TextUtils.isEmpty(projectName1 != null ? projectName1.getValue() : null)) {
            WatermarkItemInfo projectName2 = getProjectName();
            if (projectName2 != null) {
                projectName2.setValue("工程记录");
            }
        }
        // Nine rows are hidden here. Project name, construction area, content, sgFzr, date-time
        // and location are left untouched.
        WatermarkItemInfo jlFzr = getJlFzr();
        if (jlFzr != null) {
            jlFzr.setShow(false);
        }
        WatermarkItemInfo jsDw = getJsDw();
        if (jsDw != null) {
            jsDw.setShow(false);
        }
        WatermarkItemInfo jlDw = getJlDw();
        if (jlDw != null) {
            jlDw.setShow(false);
        }
        WatermarkItemInfo sgDw = getSgDw();
        if (sgDw != null) {
            sgDw.setShow(false);
        }
        WatermarkItemInfo kcDw = getKcDw();
        if (kcDw != null) {
            kcDw.setShow(false);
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
        // The brand image is hidden here and is then given setCanOff in the next step, so the two
        // flags are set independently on the same slot.
        WatermarkItemInfo pinPaiTu = getPinPaiTu();
        if (pinPaiTu != null) {
            pinPaiTu.setShow(false);
        }
        WatermarkItemInfo pinPaiTu1 = getPinPaiTu();
        if (pinPaiTu1 != null) {
            pinPaiTu1.setCanOff(true);
        }
        // The brand image and the project name are the only rows with setCanOff in this class.
        WatermarkItemInfo projectName3 = getProjectName();
        if (projectName3 != null) {
            projectName3.setCanOff(true);
        }
        // This runs after every flag change, because the array is built from the current slot
        // contents.
        setList(setWatermarkItemInfoList());
    }

    /**
     * Sixteen entries, with the project name ahead of the brand image, which is the reverse of
     * ProjectRecordPpWatermark. Remark comes last, after the unit rows.
     */
    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getProjectName(),
                getPinPaiTu(),
                getSgArea(),
                getSgContent(),
                getSgFzr(),
                getJlFzr(),
                getDateTime(),
                getLocation(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather(),
                getJsDw(),
                getJlDw(),
                getSgDw(),
                getKcDw(),
                getRemark()
        };
    }

}
