/*
 * Sets up the HuiYiJl watermark. initData copies nine items from WatermarkConfig and gives the
 * title its getLocalValue text, or a fixed default when that is empty. It hides huiYiContent,
 * yuHuiRy, yuHuiRs and remark, and lets the title be switched off. The list order is title,
 * date-time, location, huiYiMc, then the four hidden-by-default items with zhuChiRen before
 * remark.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;

public final class HuiYiJlWatermark extends BaseWatermarkInfo {
    @Override
    public String getKey() {
        return WatermarkKeyConfig.INSTANCE.getHuiYiJiLu();
    }

    @Override
    public void initData() {

        WatermarkConfig watermarkConfig = WatermarkConfig.INSTANCE;

        setTitle(watermarkConfig.getTitle());
        setDateTime(watermarkConfig.getDateTime());
        setLocation(watermarkConfig.getLocation());
        setHuiYiMc(watermarkConfig.getHuiYiMc());
        setHuiYiContent(watermarkConfig.getHuiYiContent());
        setYuHuiRy(watermarkConfig.getYuHuiRy());
        setYuHuiRs(watermarkConfig.getYuHuiRs());
        setZhuChiRen(watermarkConfig.getZhuChiRen());
        setRemark(watermarkConfig.getRemark());

        WatermarkItemInfo title = getTitle();
        // The title value is replaced with what getLocalValue returns for the title item, before
        // the emptiness check decides whether to apply the default.
        if (title != null)
            title.setValue(getLocalValue(getTitle()));
        String titleValue = null;
        WatermarkItemInfo title1 = getTitle();
        if (title1 != null) {
            titleValue = title1.getValue();
        }
        // Null or "" from getLocalValue triggers the fixed default title; a non-empty stored value
        // is kept.
        if (TextUtils.isEmpty(titleValue)) {
            WatermarkItemInfo title2 = getTitle();
            if (title2 != null)
                title2.setValue("会议记录");
        }

        // These four items start hidden. Title, date-time, location, huiYiMc and zhuChiRen keep
        // the show state from the config.
        WatermarkItemInfo huiYiContent = getHuiYiContent();
        if (huiYiContent != null)
            huiYiContent.setShow(false);
        WatermarkItemInfo yuHuiRy = getYuHuiRy();
        if (yuHuiRy != null)
            yuHuiRy.setShow(false);
        WatermarkItemInfo yuHuiRs = getYuHuiRs();
        if (yuHuiRs != null)
            yuHuiRs.setShow(false);
        WatermarkItemInfo remark = getRemark();
        if (remark != null)
            remark.setShow(false);

        // Only the title is made switchable here; other items keep their existing canOff.
        WatermarkItemInfo title2 = getTitle();
        if (title2 != null)
            title2.setCanOff(true);
        // Must follow all setters, since the array reads each getter at the moment it is built.
        setList(setWatermarkItemInfoList());
    }

    @Override
    public WatermarkItemInfo[] setWatermarkItemInfoList() {
        return new WatermarkItemInfo[]{
                getTitle(),
                getDateTime(),
                getLocation(),
                getHuiYiMc(),
                getHuiYiContent(),
                getYuHuiRy(),
                getYuHuiRs(),
                getZhuChiRen(),
                getRemark()
        };
    }
}
