/*
 * Builds the default WatermarkItemInfo for each field that the watermark classes assemble. Every
 * getter constructs a new item on each call, so a caller such as WorkRecordWatermark can change a
 * returned item's value, show state or can-off state without affecting any other watermark. The
 * object holds no state besides INSTANCE. The getters differ only in the label, the default value,
 * the boolean flags and the WatermarkType they pass to WatermarkItemInfo. The date and time
 * getters read the clock through TimeText and TimeFormatter at the moment they are called.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import com.braviro.photo.watermark_camera.utils.TimeFormatter;
import com.braviro.photo.watermark_camera.utils.TimeText;

public final class WatermarkConfig {

    /**
     * Created eagerly when the class loads, and the private constructor below keeps it the only
     * instance. Each watermark class shown reaches the getters through it.
     */
    public static final WatermarkConfig INSTANCE = new WatermarkConfig();

    private WatermarkConfig() {
    }

    /**
     * Items in this first group pass only a name: an empty value, shown, and every flag at its
     * default.
     */
    public final WatermarkItemInfo getAqyh() {
        return new WatermarkItemInfo("安全隐患");
    }

    public final WatermarkItemInfo getName() {
        return new WatermarkItemInfo("姓名");
    }

    /**
     * This is the only item built with WatermarkType.Picture.
     */
    public final WatermarkItemInfo getPinPaiTu() {
        // Its flags are all true except the fifth, so it differs from getLocation only in that
        // last flag and in its type.
        return new WatermarkItemInfo("品牌图片", "", true, true, true, true, false, WatermarkType.Picture);
    }

    public final WatermarkItemInfo getPzld() {
        return new WatermarkItemInfo("旁站楼栋");
    }

    public final WatermarkItemInfo getXcy() {
        return new WatermarkItemInfo("宣传语");
    }

    public final WatermarkItemInfo getPsr() {
        // Uses the same label as getTakePhotoPerson but the name-only constructor, so the two
        // items can differ in their flags.
        return new WatermarkItemInfo("拍摄人");
    }

    public final WatermarkItemInfo getPsdw() {
        // Uses the same label as getShootingUnit, which passes explicit flags with the first one
        // false.
        return new WatermarkItemInfo("拍摄单位");
    }

    public final WatermarkItemInfo getXcArea() {
        return new WatermarkItemInfo("巡查区域");
    }

    public final WatermarkItemInfo getXcContent() {
        return new WatermarkItemInfo("巡查内容");
    }

    public final WatermarkItemInfo getWorkTime() {
        return new WatermarkItemInfo("工作时长");
    }

    public final WatermarkItemInfo getYwJs() {
        return new WatermarkItemInfo("业务介绍");
    }

    public final WatermarkItemInfo getLxFs() {
        return new WatermarkItemInfo("联系方式");
    }

    public final WatermarkItemInfo getLxRen() {
        return new WatermarkItemInfo("联系人");
    }

    public final WatermarkItemInfo getSjdw() {
        return new WatermarkItemInfo("设计单位");
    }

    public final WatermarkItemInfo getKcDw() {
        return new WatermarkItemInfo("勘察单位");
    }

    public final WatermarkItemInfo getXcResult() {
        return new WatermarkItemInfo("巡查结果");
    }

    public final WatermarkItemInfo getXcPerson() {
        return new WatermarkItemInfo("巡查人");
    }

    public final WatermarkItemInfo getFuZeRen() {
        // Most text items from here on pass an empty value, the flag pattern true, false, true,
        // true, false, and no type. They differ from getPinPaiTu only in the second flag and the
        // type.
        return new WatermarkItemInfo("负责人", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getWuYeCompany() {
        return new WatermarkItemInfo("物业公司", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getWorkArea() {
        return new WatermarkItemInfo("工作区域", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getWorkContent() {
        return new WatermarkItemInfo("工作内容", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getVisitPerson() {
        return new WatermarkItemInfo("拜访人", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getVisit() {
        return new WatermarkItemInfo("拜访总结", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getVisitObject() {
        return new WatermarkItemInfo("拜访对象", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getVisitContent() {
        return new WatermarkItemInfo("拜访内容", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getTitle() {
        return new WatermarkItemInfo("标题", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getBuilderUnit() {
        // This pattern starts with false rather than true. getShootingUnit, getConstructionUnit,
        // getSupervisionUnit and getSupervisionLeader share it.
        return new WatermarkItemInfo("施工单位", "", false, false, true, true, false);
    }

    public final WatermarkItemInfo getShootingUnit() {
        return new WatermarkItemInfo("拍摄单位", "", false, false, true, true, false);
    }

    public final WatermarkItemInfo getConstructionUnit() {
        return new WatermarkItemInfo("建设单位", "", false, false, true, true, false);
    }

    public final WatermarkItemInfo getBigTitle() {
        // One of three text items with a fixed non-empty default, along with getSmallTitle and
        // getProjectName. WorkRecordWatermark overwrites the project name's default through
        // getLocalValue and falls back to a different string.
        return new WatermarkItemInfo("大标题", "执勤巡逻", true, false, true, true, false);
    }

    public final WatermarkItemInfo getSmallTitle() {
        return new WatermarkItemInfo("小标题", "工作记录", true, false, true, true, false);
    }

    public final WatermarkItemInfo getProjectName() {
        return new WatermarkItemInfo("工程名称", "工程记录", true, false, true, true, false);
    }

    public final WatermarkItemInfo getSupervisionUnit() {
        return new WatermarkItemInfo("监理单位", "", false, false, true, true, false);
    }

    public final WatermarkItemInfo getSupervisionLeader() {
        return new WatermarkItemInfo("监理负责人", "", false, false, true, true, false);
    }

    public final WatermarkItemInfo getConstructionArea() {
        return new WatermarkItemInfo("施工区域", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getConstructionContent() {
        return new WatermarkItemInfo("施工内容", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getConstructionLeader() {
        return new WatermarkItemInfo("施工负责人", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getHuiYiMc() {
        return new WatermarkItemInfo("会议名称", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getZhuChiRen() {
        return new WatermarkItemInfo("主持人", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getHuiYiContent() {
        return new WatermarkItemInfo("会议内容", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getYuHuiRy() {
        return new WatermarkItemInfo("与会人员", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getYuHuiRs() {
        return new WatermarkItemInfo("与会人数", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getLocation() {
        // Passes all five flags true plus a type. getLatitudeLongitude, getAltitude, getWeather,
        // getCalendar and getDateTime use the same pattern.
        return new WatermarkItemInfo("地点", "", true, true, true, true, true, WatermarkType.Location);
    }

    public final WatermarkItemInfo getTakePhoto() {
        return new WatermarkItemInfo("背景文字", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getTakePhotoPerson() {
        return new WatermarkItemInfo("拍摄人", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getLatitudeLongitude() {
        return new WatermarkItemInfo("经纬度", "", true, true, true, true, true, WatermarkType.LatitudeLongitude);
    }

    public final WatermarkItemInfo getAltitude() {
        return new WatermarkItemInfo("海拔", "", true, true, true, true, true, WatermarkType.Altitude);
    }

    public final WatermarkItemInfo getWeather() {
        return new WatermarkItemInfo("天气", "", true, true, true, true, true, WatermarkType.Weather);
    }

    public final WatermarkItemInfo getAzimuth() {
        // The only typed item whose first flag is false, and the only item whose fourth flag is
        // false. It starts with a fixed text value instead of an empty one.
        return new WatermarkItemInfo("方位角", "暂不可用", false, true, true, false, true, WatermarkType.Azimuth);
    }

    public final WatermarkItemInfo getRemark() {
        // Has the same five true flags as getLocation, but it is built with the seven-argument
        // constructor, so no WatermarkType is passed.
        return new WatermarkItemInfo("备注", "", true, true, true, true, true);
    }

    public final WatermarkItemInfo getCalendar() {
        // The month-day text is computed on each call, so an item built earlier keeps the date
        // from when it was built.
        return new WatermarkItemInfo("日期", TimeText.INSTANCE.formatMonthDay(), true, true, true, true, true, WatermarkType.DateTime);
    }

    public final WatermarkItemInfo getShopName() {
        return new WatermarkItemInfo("商品名称", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getYeWuYuan() {
        return new WatermarkItemInfo("业务员", "", true, false, true, true, false);
    }

    public final WatermarkItemInfo getDateTime() {
        String formatDateWithWeekday = TimeText.INSTANCE.formatDateWithWeekday();
        WatermarkType watermarkType = WatermarkType.DateTime;
        // The date with weekday goes into the value, while the current hour and minute go into
        // value2 through a separate TimeFormatter call after construction.
        WatermarkItemInfo watermarkItemInfo = new WatermarkItemInfo("时间", formatDateWithWeekday, true, true, true, true, true, watermarkType);
        watermarkItemInfo.setValue2(TimeFormatter.INSTANCE.currentHourMinute());
        return watermarkItemInfo;
    }

}
