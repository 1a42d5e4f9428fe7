/*
 * Lists the kinds a WatermarkItemInfo can carry. getEntries exposes them as a Kotlin EnumEntries
 * list, built once from values() when the enum loads.
 */
package com.braviro.photo.watermark_camera.model.watermark;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WatermarkType {
    /**位置*/
    Location,
    /**文字*/
    Text,
    /**时间*/
    DateTime,
    /**经纬度*/
    LatitudeLongitude,
    /**海拔*/
    Altitude,
    /**天气*/
    Weather,
    /**图片*/
    Picture,
    /**自定义*/
    Custom,
    /**方位角*/
    Azimuth;

    private static final EnumEntries<WatermarkType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<WatermarkType> getEntries() {
        return WatermarkType.$ENTRIES;
    }
}
