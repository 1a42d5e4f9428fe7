/*
 * Sets up the work-record watermark. initData fills eighteen item slots with fresh items from
 * WatermarkConfig, restores the project name through getLocalValue with a fallback, hides most
 * items and marks two as can-off. It ends by handing setList the array built by
 * setWatermarkItemInfoList. getKey returns the work-record key from WatermarkKeyConfig.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

/**
 * 工作记录
 */
public final class WorkRecordWatermark extends BaseWatermarkInfo {

    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getWorkRecord();
    }

    @Override
    public void initData() {
        // Each WatermarkConfig getter returns a new object, so the value and flag changes below
        // stay local to this watermark.
        setProjectName(WatermarkConfig.INSTANCE.getProjectName());
        setWorkContent(WatermarkConfig.INSTANCE.getWorkContent());
        setSgArea(WatermarkConfig.INSTANCE.getConstructionArea());
        setSgContent(WatermarkConfig.INSTANCE.getConstructionContent());
        setSgFzr(WatermarkConfig.INSTANCE.getConstructionLeader());
        setJlFzr(WatermarkConfig.INSTANCE.getSupervisionLeader());
        setTakePhotoPerson(WatermarkConfig.INSTANCE.getTakePhotoPerson());
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setLatitudeLongitude(WatermarkConfig.INSTANCE.getLatitudeLongitude());
        setAltitude(WatermarkConfig.INSTANCE.getAltitude());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());
        setJsDw(WatermarkConfig.INSTANCE.getConstructionUnit());
        setJlDw( WatermarkConfig.INSTANCE.getSupervisionUnit());
        setSgDw(WatermarkConfig.INSTANCE.getBuilderUnit());
        setKcDw(WatermarkConfig.INSTANCE.getShootingUnit());
        setPinPaiTu(WatermarkConfig.INSTANCE.getPinPaiTu());

        WatermarkItemInfo projectName = getProjectName();
        // The config default for this item is replaced by whatever getLocalValue returns for it.
        if (projectName != null) projectName.setValue(getLocalValue(getProjectName()));

        // TextUtils.isEmpty treats null and empty alike, so if getLocalValue yields either, the
        // value becomes the fixed fallback title rather than the config default.
        if(TextUtils.isEmpty((getProjectName() != null) ? getProjectName().getValue() : null)) {
            WatermarkItemInfo projectName2 = getProjectName();
            if (projectName2 != null) projectName2.setValue("工作记录");
        }

        // Thirteen items are hidden below. projectName, workContent, takePhotoPerson, dateTime and
        // location are left with the show state their constructor gave them.
        WatermarkItemInfo sgArea = getSgArea();
        if (sgArea != null) sgArea.setShow(false);

        WatermarkItemInfo sgContent = getSgContent();
        if (sgContent != null) sgContent.setShow(false);

        WatermarkItemInfo sgFzr = getSgFzr();
        if (sgFzr != null) sgFzr.setShow(false);

        WatermarkItemInfo jlFzr = getJlFzr();
        if (jlFzr != null) jlFzr.setShow(false);

        WatermarkItemInfo latitudeLongitude = getLatitudeLongitude();
        if (latitudeLongitude != null) latitudeLongitude.setShow(false);

        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null) altitude.setShow(false);

        WatermarkItemInfo weather = getWeather();
        if (weather != null) weather.setShow(false);

        WatermarkItemInfo remark = getRemark();
        if (remark != null) remark.setShow(false);

        WatermarkItemInfo jsDw = getJsDw();
        if (jsDw != null) jsDw.setShow(false);

        WatermarkItemInfo jlDw = getJlDw();
        if (jlDw != null) jlDw.setShow(false);

        WatermarkItemInfo sgDw = getSgDw();
        if (sgDw != null) sgDw.setShow(false);

        WatermarkItemInfo kcDw = getKcDw();
        if (kcDw != null) kcDw.setShow(false);

        WatermarkItemInfo pinPaiTu = getPinPaiTu();
        if (pinPaiTu != null) pinPaiTu.setShow(false);

        // Only the brand picture and the project name are switched to can-off here; the others
        // keep their constructor setting.
        WatermarkItemInfo pinPaiTuOff = getPinPaiTu();
        if (pinPaiTuOff != null) pinPaiTuOff.setCanOff(true);

        WatermarkItemInfo projectNameOff = getProjectName();
        if(projectNameOff != null)projectNameOff.setCanOff(true);


        // This must come after every setter above, because setWatermarkItemInfoList reads the
        // getters at this moment. A slot assigned later would be missing from the list.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getProjectName(),
                getPinPaiTu(),
                getWorkContent(),
                getSgArea(),
                getSgContent(),
                getSgFzr(),
                getJlFzr(),
                getTakePhotoPerson(),
                getDateTime(),
                getLocation(),
                getLatitudeLongitude(),
                getAltitude(),
                getWeather(),
                getRemark(),
                getJsDw(),
                getJlDw(),
                getSgDw(),
                getKcDw()
        };
    }

}
