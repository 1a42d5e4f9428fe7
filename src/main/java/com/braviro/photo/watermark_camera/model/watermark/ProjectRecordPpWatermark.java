/*
 * Builds a project-record watermark layout that includes a brand-image row. initData assigns
 * eighteen items from WatermarkConfig.INSTANCE to the base-class slots. It then fills the project
 * name from getLocalValue, falling back to a literal title, and hides most construction, unit and
 * sensor rows. Finally it hands the ordered array from setWatermarkItemInfoList to setList. Each
 * flag change is wrapped in a null check, so a slot that holds null is skipped rather than causing
 * a failure.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class ProjectRecordPpWatermark extends BaseWatermarkInfo {
    /**
     * Returns the key from WatermarkKeyConfig.getGcjlPp, which is the only link between this class
     * and its entry there.
     */
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getGcjlPp();
    }

    @Override
    public void initData() {
        // Every slot is assigned before any getter below is read, because the flag steps and the
        // final list both read these slots. A slot that is not set here keeps whatever the base
        // class held.
        setPinPaiTu(WatermarkConfig.INSTANCE.getPinPaiTu());
        setProjectName(WatermarkConfig.INSTANCE.getProjectName());
        setWorkContent(WatermarkConfig.INSTANCE.getWorkContent());
        setSgArea(WatermarkConfig.INSTANCE.getConstructionArea());
        setSgContent(WatermarkConfig.INSTANCE.getConstructionContent());
        setSgFzr(WatermarkConfig.INSTANCE.getConstructionLeader());
        setJlFzr(WatermarkConfig.INSTANCE.getSupervisionLeader());
        setPsr(WatermarkConfig.INSTANCE.getPsr());
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setLatitudeLongitude(WatermarkConfig.INSTANCE.getLatitudeLongitude());
        setAltitude(WatermarkConfig.INSTANCE.getAltitude());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());
        setJsDw(WatermarkConfig.INSTANCE.getConstructionUnit());
        setJlDw(WatermarkConfig.INSTANCE.getSupervisionUnit());
        setSgDw(WatermarkConfig.INSTANCE.getBuilderUnit());
        setPsdw(WatermarkConfig.INSTANCE.getPsdw());
        // The stored local value overwrites the config value first. The empty check that follows
        // then decides whether the fallback applies.
        WatermarkItemInfo projectName = getProjectName();
        if (projectName != null) {
            projectName.setValue(getLocalValue(getProjectName()));
        }
        WatermarkItemInfo projectName1 = getProjectName();
        // TextUtils.isEmpty is true for both null and a zero-length string. For example, a local
        // value "Bridge A" is kept, while "" or null is replaced by the literal title. If the slot
        // itself is null, the inner null check means nothing is written.
        if (TextUtils.isEmpty(projectName1 != null ? projectName1.getValue() : null)) {
            WatermarkItemInfo projectName2 = getProjectName();
            if (projectName2 != null) {
                projectName2.setValue("工程记录");
            }
        }
        // Eleven rows are hidden by default: construction area, content, the two leaders, the four
        // unit rows, coordinates, altitude, weather and remark. Brand image, project name, work
        // content, psr, date-time and location keep the show state the config gave them.
        WatermarkItemInfo sgArea = getSgArea();
        if (sgArea != null) {
            sgArea.setShow(false);
        }
        WatermarkItemInfo sgContent = getSgContent();
        if (sgContent != null) {
            sgContent.setShow(false);
        }
        WatermarkItemInfo sgFzr = getSgFzr();
        if (sgFzr != null) {
            sgFzr.setShow(false);
        }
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
        WatermarkItemInfo reviewUnit = getPsdw();
        if (reviewUnit != null) {
            reviewUnit.setShow(false);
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
        // The project name is the only row that this class marks with setCanOff.
        WatermarkItemInfo projectName2 = getProjectName();
        if (projectName2 != null) {
            projectName2.setCanOff(true);
        }
        // This must run last, because setWatermarkItemInfoList reads the slots at call time and so
        // picks up the values and flags set above.
        setList(setWatermarkItemInfoList());
    }

    /**
     * Defines the row order passed to setList, 18 entries in all. The brand image comes first and
     * the project name second, then work content, the construction rows, psr, date-time, location,
     * the sensor rows, remark, and the four unit rows. Entries are whatever the getters return, so
     * an unset slot appears in the array as is.
     */
    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getPinPaiTu(),
                getProjectName(),
                getWorkContent(),
                getSgArea(),
                getSgContent(),
                getSgFzr(),
                getJlFzr(),
                getPsr(),
                getDateTime(),
                getLocation(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather(),
                getRemark(),
                getJsDw(),
                getJlDw(),
                getSgDw(),
                getPsdw()
        };
    }

}
