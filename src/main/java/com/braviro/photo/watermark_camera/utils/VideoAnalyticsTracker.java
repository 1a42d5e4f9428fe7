package com.braviro.photo.watermark_camera.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频相关事件上报工具类
 */
abstract public class VideoAnalyticsTracker {
    /**
     * 开始录制视频按钮点击
     */
    public static void trackRecordVideoClick(Context context, String watermarkStyleKey) {
        // watermark_name is sent even when the lookup returns "".
        String nowWatermarName = findWatermarkName(watermarkStyleKey);
        Map<String, Object> properties = new HashMap<>();
        properties.put("watermark_name", nowWatermarName);
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "recordVideo_btn_click", properties);
    }

    /**
     * 结束录制视频按钮点击
     */
    public static void trackRecordPauseVideoClick(Context context, String watermarkStyleKey) {
        String nowWatermarName = findWatermarkName(watermarkStyleKey);
        Map<String, Object> properties = new HashMap<>();
        properties.put("watermark_name", nowWatermarName);
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "recordPauseVideo_btn_click", properties);
    }

    /**
     * 跳过开屏广告
     */
    public static void trackSplashAdSkipClick(Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "splashAdSkip_btn_click", properties);
    }

    /**
     * Delegates so that video and photo events resolve watermark names the same way.
     */
    public static String findWatermarkName(String watermarkStyleKey) {
        return AnalyticsTracker.findWatermarkName(watermarkStyleKey);
    }

    /**
     * Delegates so that both trackers report the same active-day count from the same stored start
     * time.
     */
    public static long getUserActiveDays() {
        return AnalyticsTracker.getUserActiveDays();
    }

    /**
     * 底部水印菜单选项卡 “视频”按钮 点击
     */
    public static void trackVideoTabClick(Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "videoTab_btn_click", properties);
    }
}
