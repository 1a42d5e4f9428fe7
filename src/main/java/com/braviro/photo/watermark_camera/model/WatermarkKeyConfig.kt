/*
 * Maps watermark template key strings to watermark model classes. getWatermarkInfo(key) builds a
 * fresh default instance, while getWatermarkInfo(key, json) restores a saved one by having
 * JsonCodec parse the JSON into the class chosen for the key. Both overloads ask
 * IndustryTemplateCatalog first, so any key the catalog contains becomes an IndustryWatermark even
 * if it equals one of the constants here. The two if-else chains are written separately and differ
 * on unmatched keys: the first gives null and the second falls back to TimeLocationWatermark. A
 * new template therefore needs a constant plus a branch in each chain.
 */
package com.braviro.photo.watermark_camera.model

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CalendarWatermark
import com.braviro.photo.watermark_camera.model.watermark.CoordinateWatermark
import com.braviro.photo.watermark_camera.model.watermark.CustomizeSignWatermark
import com.braviro.photo.watermark_camera.model.watermark.CustomizeSignWatermarkBlue
import com.braviro.photo.watermark_camera.model.watermark.DigitalClockWatermark
import com.braviro.photo.watermark_camera.model.watermark.EngineeringNoObstructionWatermark
import com.braviro.photo.watermark_camera.model.watermark.FangDaoWatermark
import com.braviro.photo.watermark_camera.model.watermark.HappyNewYearWatermark
import com.braviro.photo.watermark_camera.model.watermark.HuiYiJlWatermark
import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateCatalog
import com.braviro.photo.watermark_camera.model.watermark.IndustryWatermark
import com.braviro.photo.watermark_camera.model.watermark.KeHuBfWatermark
import com.braviro.photo.watermark_camera.model.watermark.MaSuccessWatermark
import com.braviro.photo.watermark_camera.model.watermark.MenDianWatermark
import com.braviro.photo.watermark_camera.model.watermark.PinPaiTuWatermark
import com.braviro.photo.watermark_camera.model.watermark.ProjectGlRecordWatermark
import com.braviro.photo.watermark_camera.model.watermark.ProjectRecordPpWatermark
import com.braviro.photo.watermark_camera.model.watermark.ProjectRecordWatermark
import com.braviro.photo.watermark_camera.model.watermark.ShiGongWatermark
import com.braviro.photo.watermark_camera.model.watermark.SignGreenWatermark
import com.braviro.photo.watermark_camera.model.watermark.SignWatermark
import com.braviro.photo.watermark_camera.model.watermark.SignYellowWatermark
import com.braviro.photo.watermark_camera.model.watermark.TakePhotoWatermark
import com.braviro.photo.watermark_camera.model.watermark.TimeAddressWeatherWatermark
import com.braviro.photo.watermark_camera.model.watermark.TimeLocationCenterWatermark
import com.braviro.photo.watermark_camera.model.watermark.TimeLocationSimpleWatermark
import com.braviro.photo.watermark_camera.model.watermark.TimeLocationWatermark
import com.braviro.photo.watermark_camera.model.watermark.WorkRecordWatermark
import com.braviro.photo.watermark_camera.model.watermark.WorkTimeWatermark
import com.braviro.photo.watermark_camera.model.watermark.WuYeGlWatermark
import com.braviro.photo.watermark_camera.model.watermark.XcxsWatermark
import com.braviro.photo.watermark_camera.model.watermark.XjSignWatermark
import com.braviro.photo.watermark_camera.model.watermark.YearDaJiWatermark
import com.braviro.photo.watermark_camera.model.watermark.YearFuWatermark
import com.braviro.photo.watermark_camera.model.watermark.ZhiQxlPhotoWatermark
import com.braviro.photo.watermark_camera.model.watermark.ZhzfWatermark
import com.braviro.photo.watermark_camera.utils.JsonCodec

/**
 * The keys are plain vals compared with == below, so matching is by string content: a key coming
 * from anywhere else must equal these strings exactly, case included.
 */
object WatermarkKeyConfig {
    /** 无水印 */
    val noWatermark = "NoWatermark"
    /**
     * Builds TimeLocationWatermark, which is also the class the JSON overload uses for any
     * unmatched key.
     */
    val timeLocation = "timeLocation"

    val timeLocationCenter = "timeLocationCenter"

    /**
     * sign, signGreen and signYellow map to three separate classes: SignWatermark,
     * SignGreenWatermark and SignYellowWatermark.
     */
    val sign = "sign"

    val signGreen = "signGreen"

    val signYellow = "signYellow"

    val timeAddressWeather = "timeAddressWeather"

    /** 新年大吉 */
    val yearDaJi = "yearDaJi"

    /** 福字 */
    val yearFu = "yearFu"

    val maSuccess = "maSuccess"

    /** 新年快乐 */
    val happyNewYear = "happyNewYear"

    /** 工程记录 */
    val projectRecord = "projectRecord"

    /** 定制签到 */
    val customizeSign = "customizeSign"

    /**
     * Maps to CustomizeSignWatermarkBlue, a class separate from the CustomizeSignWatermark built
     * for customizeSign.
     */
    val customizeSignBlue = "customizeSignBlue"

    /** 场景拍照 */
    val sceneTakePhoto = "sceneTakePhoto"

    /** 工作记录 */
    val workRecord = "workRecord"

    /** 数字时钟 */
    val digitalClock = "digitalClock"

    /** 日历 */
    val calendar = "calendar"

    /**
     * Maps to TimeLocationSimpleWatermark, not to TimeLocationWatermark.
     */
    val jy_time_address = "jy_time_address"

    val workTime = "workTime"

    /**
     * Maps to ZhiQxlPhotoWatermark in both overloads.
     */
    val zhiQinXunluo = "zhiQinXunluo"

    /** 物业管理水印 */
    val wuYeGuanli = "wuYeGuanli"

    /** 会议记录 */
    val huiYiJiLu = "huiYiJiLu"

    /**
     * pinPaiTu and fangDao map to PinPaiTuWatermark and FangDaoWatermark.
     */
    val pinPaiTu = "pinPaiTu"

    val fangDao = "fangDao"

    /** 门店拜访记录 */
    val menDianBaiFang = "menDianBaiFang"

    /** 客户拜访记录 */
    val keHuBaiFang = "keHuBaiFang"

    /** 巡检打卡 */
    val xunJianDaKa = "xunJianDaKa"

    /** 施工进度记录 */
    val shiGongJinDu = "shiGongJinDu"

    val xcxs = "xcxs"

    /**
     * Maps to ProjectGlRecordWatermark.
     */
    val projectGl = "projectGl"

    val zhzf = "zhzf"

    /**
     * Maps to ProjectRecordPpWatermark, a class separate from the ProjectRecordWatermark built for
     * projectRecord.
     */
    val gcjlPp = "gcjlPp"

    /**
     * Maps to EngineeringNoObstructionWatermark in both overloads.
     */
    val engineeringNoObstruction = "engineeringNoObstruction"

    /** 坐标水印 */
    val coordinateWatermark = "coordinateWatermark"
    /**
     * Returns a new default instance, or null for a null key, for noWatermark and for any string
     * that no branch names. IndustryTemplateCatalog.contains sees the raw nullable key first, and
     * key!! below would throw NullPointerException if contains ever accepted null.
     */
    fun getWatermarkInfo(key: String?): BaseWatermarkInfo? {
        // All catalog keys share IndustryWatermark, which receives the key itself. Every other key
        // has its own fixed branch, and since the constants are all distinct, only the catalog
        // check's place at the front affects the result.
        return if (IndustryTemplateCatalog.contains(key)) {
            IndustryWatermark(key!!)
        } else if (key == timeLocation) {
            TimeLocationWatermark()
        } else if (key == jy_time_address) {
            TimeLocationSimpleWatermark()
        } else if (key == digitalClock) {
            DigitalClockWatermark()
        } else if (key == timeLocationCenter) {
            TimeLocationCenterWatermark()
        } else if (key == sign) {
            SignWatermark()
        } else if (key == signGreen) {
            SignGreenWatermark()
        } else if (key == signYellow) {
            SignYellowWatermark()
        } else if (key == yearDaJi) {
            YearDaJiWatermark()
        } else if (key == yearFu) {
            YearFuWatermark()
        } else if (key == happyNewYear) {
            HappyNewYearWatermark()
        } else if (key == maSuccess) {
            MaSuccessWatermark()
        } else if (key == timeAddressWeather) {
            TimeAddressWeatherWatermark()
        } else if (key == projectRecord) {
            ProjectRecordWatermark()
        } else if (key == projectGl) {
            ProjectGlRecordWatermark()
        } else if (key == customizeSign) {
            CustomizeSignWatermark()
        } else if (key == customizeSignBlue) {
            CustomizeSignWatermarkBlue()
        } else if (key == sceneTakePhoto) {
            // sceneTakePhoto builds TakePhotoWatermark.
            TakePhotoWatermark()
        } else if (key == workRecord) {
            WorkRecordWatermark()
        } else if (key == xcxs) {
            XcxsWatermark()
        } else if (key == calendar) {
            CalendarWatermark()
        } else if (key == workTime) {
            WorkTimeWatermark()
        } else if (key == engineeringNoObstruction) {
            EngineeringNoObstructionWatermark()
        } else if (key == coordinateWatermark) {
            CoordinateWatermark()
        } else if (key == zhiQinXunluo) {
            ZhiQxlPhotoWatermark()
        } else if (key == zhzf) {
            ZhzfWatermark()
        } else if (key == wuYeGuanli) {
            WuYeGlWatermark()
        } else if (key == huiYiJiLu) {
            HuiYiJlWatermark()
        } else if (key == pinPaiTu) {
            PinPaiTuWatermark()
        } else if (key == gcjlPp) {
            ProjectRecordPpWatermark()
        } else if (key == menDianBaiFang) {
            MenDianWatermark()
        } else if (key == keHuBaiFang) {
            KeHuBfWatermark()
        } else if (key == xunJianDaKa) {
            // xunJianDaKa builds XjSignWatermark, just as menDianBaiFang and keHuBaiFang above
            // build MenDianWatermark and KeHuBfWatermark.
            XjSignWatermark()
        } else if (key == fangDao) {
            FangDaoWatermark()
        } else if (key == shiGongJinDu) {
            ShiGongWatermark()
        } else {
            // Reached by null, by noWatermark and by any unlisted key, so callers must handle null
            // here rather than expect a default.
            null
        }
    }

    /**
     * Parses saved JSON into the class for the key and returns null when JsonCodec.fromJson gives
     * null. Unlike the no-JSON overload, an unknown or null key does not give null: it falls back
     * to TimeLocationWatermark.
     */
    fun getWatermarkInfo(key: String?, json: String): BaseWatermarkInfo? {
        // The catalog branch returns straight out of the function, so cls is assigned only by the
        // fixed branches and the final fromJson call never parses into IndustryWatermark.
        val cls = if (IndustryTemplateCatalog.contains(key)) {
            val industryWatermark = JsonCodec.fromJson(json, IndustryWatermark::class.java)
            // A null parse result comes back as null without templateKey being touched.
            return industryWatermark?.apply {
                // templateKey is set from the key argument after parsing, so it follows the key
                // passed in and replaces anything parsed from the JSON. It is in place before
                // restoreSnapshotFields runs on the same instance.
                templateKey = key!!
                restoreSnapshotFields()
            }
        } else if (key == timeLocation) {
            // The branch order differs from the no-JSON overload, but the keys are distinct, so
            // each named key selects the same class as it does there.
            TimeLocationWatermark::class.java
        } else if (key == jy_time_address) {
            TimeLocationSimpleWatermark::class.java
        } else if (key == digitalClock) {
            DigitalClockWatermark::class.java
        } else if (key == timeLocationCenter) {
            TimeLocationCenterWatermark::class.java
        } else if (key == sign) {
            SignWatermark::class.java
        } else if (key == signGreen) {
            SignGreenWatermark::class.java
        } else if (key == signYellow) {
            SignYellowWatermark::class.java
        } else if (key == timeAddressWeather) {
            TimeAddressWeatherWatermark::class.java
        } else if (key == yearDaJi) {
            YearDaJiWatermark::class.java
        } else if (key == yearFu) {
            YearFuWatermark::class.java
        } else if (key == happyNewYear) {
            HappyNewYearWatermark::class.java
        } else if (key == maSuccess) {
            MaSuccessWatermark::class.java
        } else if (key == projectRecord) {
            ProjectRecordWatermark::class.java
        } else if (key == projectGl) {
            ProjectGlRecordWatermark::class.java
        } else if (key == customizeSign) {
            CustomizeSignWatermark::class.java
        } else if (key == customizeSignBlue) {
            CustomizeSignWatermarkBlue::class.java
        } else if (key == sceneTakePhoto) {
            TakePhotoWatermark::class.java
        } else if (key == workRecord) {
            WorkRecordWatermark::class.java
        } else if (key == zhiQinXunluo) {
            ZhiQxlPhotoWatermark::class.java
        } else if (key == zhzf) {
            ZhzfWatermark::class.java
        } else if (key == wuYeGuanli) {
            WuYeGlWatermark::class.java
        } else if (key == huiYiJiLu) {
            HuiYiJlWatermark::class.java
        } else if (key == pinPaiTu) {
            PinPaiTuWatermark::class.java
        } else if (key == gcjlPp) {
            ProjectRecordPpWatermark::class.java
        } else if (key == menDianBaiFang) {
            MenDianWatermark::class.java
        } else if (key == keHuBaiFang) {
            KeHuBfWatermark::class.java
        } else if (key == xunJianDaKa) {
            XjSignWatermark::class.java
        } else if (key == fangDao) {
            FangDaoWatermark::class.java
        } else if (key == shiGongJinDu) {
            ShiGongWatermark::class.java
        } else if (key == xcxs) {
            XcxsWatermark::class.java
        } else if (key == calendar) {
            CalendarWatermark::class.java
        } else if (key == workTime) {
            WorkTimeWatermark::class.java
        } else if (key == engineeringNoObstruction) {
            EngineeringNoObstructionWatermark::class.java
        } else if (key == coordinateWatermark) {
            // Last named key. noWatermark and a null key match nothing in this chain and take the
            // TimeLocationWatermark fallback.
            CoordinateWatermark::class.java
        } else {
            // 未知的 key 按 timeLocation 解析
            TimeLocationWatermark::class.java
        }
        // The JSON is parsed as the chosen class, so fields it lacks keep that class's defaults,
        // if JsonCodec keeps them.
        return JsonCodec.fromJson(json, cls)
    }
}
