/*
 * Sets up the watermark keyed by getXcxs. initData assigns seventeen fresh items from
 * WatermarkConfig, restores the title through getLocalValue and hides ten items. As its final step
 * it calls setList with the array from setWatermarkItemInfoList.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class XcxsWatermark extends BaseWatermarkInfo {

    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getXcxs();
    }

    @Override
    public void initData() {
        setTitle(WatermarkConfig.INSTANCE.getTitle());
        setSgArea(WatermarkConfig.INSTANCE.getConstructionArea());
        // The pald slot receives the item from getPzld. That item, along with those from getAqyh,
        // getName and getSjdw, comes from the name-only constructor, while the rest pass explicit
        // flags.
        setPald(WatermarkConfig.INSTANCE.getPzld());
        setSgContent(WatermarkConfig.INSTANCE.getConstructionContent());
        setAqyh(WatermarkConfig.INSTANCE.getAqyh());
        setName(WatermarkConfig.INSTANCE.getName());
        setDateTime(WatermarkConfig.INSTANCE.getDateTime());
        setLocation(WatermarkConfig.INSTANCE.getLocation());
        setLatitudeLongitude(WatermarkConfig.INSTANCE.getLatitudeLongitude());
        setAltitude(WatermarkConfig.INSTANCE.getAltitude());
        setWeather(WatermarkConfig.INSTANCE.getWeather());
        setRemark(WatermarkConfig.INSTANCE.getRemark());
        setJsDw(WatermarkConfig.INSTANCE.getConstructionUnit());
        setJlFzr(WatermarkConfig.INSTANCE.getSupervisionLeader());
        setSgDw(WatermarkConfig.INSTANCE.getBuilderUnit());
        setSgFzr(WatermarkConfig.INSTANCE.getConstructionLeader());
        setSjdw(WatermarkConfig.INSTANCE.getSjdw());

        WatermarkItemInfo title1 = getTitle();
        // A null or empty getLocalValue result leaves the title at the fixed fallback text, so the
        // title is not blank whenever a title item exists.
        if (title1 != null) title1.setValue(getLocalValue(getTitle()));

        if(TextUtils.isEmpty((getTitle() != null) ? getTitle().getValue() : null)) {
           WatermarkItemInfo title2 = getTitle();
            if (title2 != null) title2.setValue("现场巡视");
        }

        // Ten items are hidden. title, sgArea, sgContent, dateTime, location, latitudeLongitude
        // and sgFzr keep their constructor show state, so unlike in WorkRecordWatermark the
        // latitude-longitude item is not hidden here.
        WatermarkItemInfo pald = getPald();
        if (pald != null) pald.setShow(false);

        WatermarkItemInfo safetyHazard = getAqyh();
        if (safetyHazard != null) safetyHazard.setShow(false);

        WatermarkItemInfo name = getName();
        if (name != null) name.setShow(false);

        WatermarkItemInfo altitude = getAltitude();
        if (altitude != null) altitude.setShow(false);

        WatermarkItemInfo weather = getWeather();
        if (weather != null) weather.setShow(false);

        WatermarkItemInfo remark = getRemark();
        if (remark != null) remark.setShow(false);

        WatermarkItemInfo jsDw = getJsDw();
        if (jsDw != null) jsDw.setShow(false);

        WatermarkItemInfo jlFzr = getJlFzr();
        if (jlFzr != null) jlFzr.setShow(false);

        WatermarkItemInfo sgDw = getSgDw();
        if (sgDw != null) sgDw.setShow(false);

        WatermarkItemInfo designUnit = getSjdw();
        if (designUnit != null) designUnit.setShow(false);


        // Built last so the array reflects every slot assigned above.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        // Seventeen entries, one for each item assigned in initData, in the order passed to
        // setList.
        return new WatermarkItemInfo[]{
                getTitle(),getSgArea(),getPald(),getSgContent(),getAqyh(),getName(),getDateTime(),getLocation(),getLatitudeLongitude(),getAltitude(),getWeather(),getRemark(),getJsDw(),getJlFzr(),getSgDw(),getSgFzr(),getSjdw()
        };
    }
}
