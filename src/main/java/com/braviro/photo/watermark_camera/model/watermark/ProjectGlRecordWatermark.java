/*
 * Sets up the ProjectGl record watermark. initData copies fifteen items from WatermarkConfig and
 * gives the project name its getLocalValue text, or a fixed default when that is empty. It hides
 * ten items and lets the project name be switched off. Only project name, sgArea, sgContent,
 * date-time and location keep their configured show state. The list runs from the project name to
 * psdw.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class ProjectGlRecordWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getProjectGl();
    }

    @Override
    public void initData() {
        WatermarkConfig watermarkConfig = WatermarkConfig.INSTANCE;

        setProjectName(watermarkConfig.getProjectName());
        // The local names differ from the config getters: sgArea and sgContent take the
        // construction area and content, and sgFzr and jlFzr take the construction and supervision
        // leaders.
        setSgArea(watermarkConfig.getConstructionArea());
        setSgContent(watermarkConfig.getConstructionContent());
        setSgFzr(watermarkConfig.getConstructionLeader());
        setJlFzr(watermarkConfig.getSupervisionLeader());
        setDateTime(watermarkConfig.getDateTime());
        setLocation(watermarkConfig.getLocation());
        setLatitudeLongitude(watermarkConfig.getLatitudeLongitude());
        setAltitude(watermarkConfig.getAltitude());
        setWeather(watermarkConfig.getWeather());
        setRemark(watermarkConfig.getRemark());
        // sgDw is filled from getBuilderUnit, while jsDw takes getConstructionUnit and jlDw takes
        // getSupervisionUnit. Keep these pairings in mind when renaming either side.
        setSgDw(watermarkConfig.getBuilderUnit());
        setJsDw(watermarkConfig.getConstructionUnit());
        setJlDw(watermarkConfig.getSupervisionUnit());
        setPsdw(watermarkConfig.getPsdw());

        WatermarkItemInfo projectName = getProjectName();
        // The project name takes getLocalValue's result first, so the emptiness test below sees
        // that value and not the config's original one.
        if (projectName != null)
            projectName.setValue(getLocalValue(getProjectName()));
        String value = null;
        WatermarkItemInfo projectName1 = getProjectName();
        if (projectName1 != null) {
            value = projectName1.getValue();
        }
        // If getLocalValue gives null or "", the fixed default title is written; any non-empty
        // project name is kept.
        if (TextUtils.isEmpty(value)) {
            WatermarkItemInfo projectName2 = getProjectName();
            if (projectName2 != null)
                projectName2.setValue("工程记录");
        }

        // Ten items start hidden: the two leaders, coordinates, altitude, weather, remark and the
        // four unit items sgDw, jsDw, jlDw and psdw.
        WatermarkItemInfo sgFzr = getSgFzr();
        if (sgFzr != null)
            sgFzr.setShow(false);

        WatermarkItemInfo jlFzr = getJlFzr();
        if (jlFzr != null)
            jlFzr.setShow(false);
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
        WatermarkItemInfo sgDw = getSgDw();
        if (sgDw != null)
            sgDw.setShow(false);
        WatermarkItemInfo jsDw = getJsDw();
        if (jsDw != null)
            jsDw.setShow(false);
        WatermarkItemInfo jlDw = getJlDw();
        if (jlDw != null)
            jlDw.setShow(false);
        WatermarkItemInfo psdw = getPsdw();
        if (psdw != null)
            psdw.setShow(false);
        // Only the project name is made switchable; every other item keeps its existing canOff
        // flag.
        WatermarkItemInfo projectName3 = getProjectName();
        if (projectName3 != null)
            projectName3.setCanOff(true);

        // Must stay after all setters, since the fifteen-entry array reads each getter at the
        // moment it is built.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        // In this order sgFzr and jlFzr sit between sgContent and date-time, and the four unit
        // items come last after remark.
        return new WatermarkItemInfo[]{
                getProjectName(),
                getSgArea(),
                getSgContent(),
                getSgFzr(),
                getJlFzr(),
                getDateTime(),
                getLocation(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather(),
                getRemark(),
                getSgDw(),
                getJsDw(),
                getJlDw(),
                getPsdw()
        };
    }
}
