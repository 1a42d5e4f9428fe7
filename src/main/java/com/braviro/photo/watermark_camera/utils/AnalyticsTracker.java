/*
 * Builds property maps for user-interaction analytics events and passes each map, with its event
 * key, to AnalyticsReporter.reportEvent. Most events carry user_active_time, which is the number
 * of whole days since the firstStartTime value held in the key-value store, worked out by
 * countDaysSince. Material events for album add, edit and modify, save and WeChat share go through
 * trackMaterialEvent. That method adds a photo or video type and the watermark name looked up by
 * key in Config.allWatermarkItems. The camera page exposure event also records which
 * PermissionUtils checks pass, and every method is static with no state of its own.
 */
package com.braviro.photo.watermark_camera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.braviro.photo.watermark_camera.model.WatermarkListItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 埋点事件上报工具类
 */
abstract public class AnalyticsTracker {

    /**
     * 相册 - 追加素材点击
     *
     * @param watermarkStyleId 水印 key，用于查找水印名称
     */
    public static void trackAlbumAdd(Context context, String watermarkStyleId,  boolean isVideo) {
        // Passes isVideo through, so this event can be tagged as video; the album edit and modify
        // events below always report a photo.
        trackMaterialEvent(context,"album_add_click",watermarkStyleId,isVideo);
    }

    /**
     * 相册入口按钮点击进入相册 事件
     */
    public static void trackAlbumButtonClick( Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "album_btn_click", properties);
    }

    /**
     * 相册 - 编辑点击
     *
     * @param watermarkStyleId 水印 key，用于查找水印名称
     */
    public static void trackAlbumEdit(Context context, String watermarkStyleId) {
        trackMaterialEvent(context,"album_edit_click",watermarkStyleId,false);
    }

    /**
     * 相册 - 修改点击
     *
     * @param watermarkStyleId 水印 key，用于查找水印名称
     */
    public static void trackAlbumModify(Context context, String watermarkStyleId) {
        trackMaterialEvent(context,"album_modify_click",watermarkStyleId,false);
    }

    /**
     * 底部水印菜单选项卡 “相册”按钮 点击
     */
    public static void trackAlbumTabButtonClick(Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "albumTab_btn_click", properties);

    }

    /**
     * 用户访问激活时间
     *
     * @return 距离首次启动的天数
     */
    public static long getUserActiveDays() {
        // decodeLong falls back to 0 when no first launch was stored, and countDaysSince turns
        // that into 0 days instead of counting days from the epoch.
        long firstStartTime = MmkvStore.INSTANCE.getMmkv().decodeLong("firstStartTime", 0L);
        return countDaysSince(firstStartTime, System.currentTimeMillis());
    }

    /**
     * Whole days from firstStartTime to currentTime, truncated by TimeUnit; a non-positive start
     * means nothing was recorded and gives 0. Example: a start 36 hours earlier is 129,600,000 ms,
     * which is 1 day.
     */
    public static long countDaysSince(long firstStartTime, long currentTime) {
        if (firstStartTime <= 0L) return 0L;
        long days = TimeUnit.MILLISECONDS.toDays(currentTime - firstStartTime);
        // A start time later than currentTime gives a negative day count, which is clamped to 0
        // here.
        return Math.max(0L, days);
    }

    /**
     * 进入拍照页面 事件
     */
    public static void trackCameraButtonClick(Context context, String watermarkStyleId) {
        // An unknown key yields an empty name, and unlike trackMaterialEvent this event still
        // sends watermark_name as that empty string.
        String nowWatermarName = findWatermarkName(watermarkStyleId);
        Map<String, Object> properties = new HashMap<>();
        properties.put("watermark_name", nowWatermarName);
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "camera_btn_click", properties);
    }

    /**
     * 进入拍照页面 曝光事件
     */
    public static void trackCameraPageShow(Context context) {
        Map<String, Object> properties = new HashMap<>();

        // 检测三个权限状态
        PermissionUtils permissionUtils = PermissionUtils.INSTANCE;
        // The storage flag takes the combined hasAllRequiredPermissions result rather than a check
        // named for storage alone.
        boolean hasCamera = permissionUtils.hasCameraPermission(context);
        boolean hasLocation = permissionUtils.hasFineLocationPermission(context);
        boolean hasStorage = permissionUtils.hasAllRequiredPermissions(context);

        // 构造描述权限组合的字符串（用'/'分割表示组合）
        List<String> permissionList = new ArrayList<>();
        // The order camera, address, storage is fixed, so granting only location and storage gives
        // "address/storage", and granting nothing gives an empty string.
        if (hasCamera) permissionList.add("camera");
        if (hasLocation) permissionList.add("address");
        if (hasStorage) permissionList.add("storage");

        properties.put("permission_status", TextUtils.join("/", permissionList));

        // 添加用户权限状态，使用"开"和"关"来表示
        properties.put("camera", hasCamera ? "开" : "关");
        properties.put("address", hasLocation ? "开" : "关");
        properties.put("storage", hasStorage ? "开" : "关");

        // Camera and location are reported again with English values under separate keys; storage
        // has no such key, and the photo entry uses the summary string from PermissionUtils.
        properties.put("camera_permission_status", hasCamera ? "authorized" : "not_granted");
        properties.put("location_permission_status", hasLocation ? "authorized" : "not_granted");
        // 图库权限总结
        properties.put("photo_permission_status", permissionUtils.getPermissionGrantSummary(context));

        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "camera_page_show", properties);
    }

    /**
     * Scans Config.allWatermarkItems in order for an item whose key equals watermarkKey, and
     * returns that item's name, or "" when nothing matches. A null watermarkKey matches nothing,
     * because equals is called on each item's key and not on the argument. The list is read at
     * call time, so an empty list makes every lookup return "".
     */
    public static String findWatermarkName(String watermarkKey) {
        List<WatermarkListItemInfo> nowWatermarkItems = Config.allWatermarkItems;

        String nowWatermarName = "";
        int index = 0;
        while (true) {
            if(index>=nowWatermarkItems.size())
            {
                break;
            }
            WatermarkListItemInfo nowItem = nowWatermarkItems.get(index);
            // Stops at the first match, so if two items share a key the earlier item's name is
            // reported.
            if(nowItem.getWatermarkKey().equals(watermarkKey))
            {
                nowWatermarName = nowItem.getName();
                break;
            }
            index++;
        }
        return nowWatermarName;

    }

    /**
     * 照片详情页展示
     */
    public static void trackPhotoDetailShow(Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "photoDetail_page_show", properties);
    }

    /**
     * 底部水印菜单选项卡 “照片”按钮 点击
     */
    public static void trackPhotoTabButtonClick(Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "photoTab_btn_click", properties);
    }

    /**
     * 推荐给朋友按钮被点击
     */
    public static void trackRecommendFriendClick(Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "recommend_friend_click", properties);
    }

    /**
     * 素材类事件通用上报：附带素材类型、水印名称（找到时）与用户活跃天数
     *
     * @param eventKey          埋点事件 Key
     * @param watermarkStyleId  水印 key，用于查找水印名称
     */
    public static void trackMaterialEvent(Context context , String eventKey,String watermarkStyleId,boolean isVideo) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("material_type", isVideo?"视频":"照片");
        // watermark_name is left out entirely when no item matches, so receivers must treat it as
        // optional; material_type is always present.
        String nowWatermarkName = findWatermarkName(watermarkStyleId);
        if(!nowWatermarkName.isEmpty())
        {
            properties.put("watermark_name",nowWatermarkName);
        }
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, eventKey, properties);
    }

    /**
     * 激励广告按钮点击
     */
    public static void trackRewardAdClick(Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "rewardAd_btn_click", properties);
    }

    /**
     * 激励广告按钮展示
     */
    public static void trackRewardAdShow(Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "rewardAd_btn_show", properties);
    }

    /**
     * 保存到本地相册按钮点击
     *
     * @param watermarkStyle 水印 key，用于查找水印名称
     * @param isVideo        true=视频，false=照片
     */
    public static void trackSaveClick(Context context, String watermarkStyle, boolean isVideo) {
        trackMaterialEvent(context,"save_btn_click",watermarkStyle,isVideo);
    }

    // 入口点击
    public static void trackDevEntryClick(Context context, String page) {
        // Entry click and exposure events send only the caller's position string, without
        // user_active_time.
        Map<String, Object> properties = new HashMap<>();
        properties.put("position", page);
        AnalyticsReporter.reportEvent(context, "dev_entry_click", properties);
    }

    // 入口曝光
    public static void trackDevEntryExposure(Context context, String entryName) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("position", entryName);
        AnalyticsReporter.reportEvent(context, "dev_entry_exposure", properties);
    }

    // 落地页曝光
    public static void trackDevLandingExposure(Context context) {
        Map<String, Object> properties = new HashMap<>();
        // Unlike the other events, user_active_time is sent here as a decimal string rather than a
        // number, for example "3" instead of 3.
        properties.put("user_active_time", String.valueOf(getUserActiveDays()));
        AnalyticsReporter.reportEvent(context, "dev_landing_exposure", properties);
    }

    // 落地页支付按钮点击，上报价格档位
    public static void trackPayClickLanding(Context context, String method) {
        Map<String, Object> properties = new HashMap<>();
        // The caller's method string is reported under price_tier unchanged.
        properties.put("price_tier", method);
        AnalyticsReporter.reportEvent(context, "pay_btn_click_landing", properties);
    }

    /**
     * 更换水印按钮点击
     */
    public static void trackWatermarkButtonClick(Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("user_active_time", getUserActiveDays());
        AnalyticsReporter.reportEvent(context, "watermark_btn_click", properties);
    }

    /**
     * 微信点击
     * 分享给微信
     *
     * @param watermarkStyle 水印 key，用于查找水印名称
     * @param isVideo        true=视频，false=照片
     */
    public static void trackWechatShare(Context context, String watermarkStyle, boolean isVideo) {
        trackMaterialEvent(context,"wechat_share_click",watermarkStyle,isVideo);
    }
}
