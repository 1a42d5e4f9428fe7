/*
 * Holds process-wide settings and shared state for the watermark camera: naming rules for
 * watermark photos and videos, paging and retention limits, watermark lists per category, and
 * lists of photo files found on disk. On first access the init block builds five category lists,
 * each a fixed set of entries followed by catalog templates that addTemplatesByCategory appends.
 * Watermark image names are recognised by imgPrefix, and stripWatermarkIndex with
 * getWatermarkPhotoPath maps an edited copy back to the file with its original name in the
 * pictures directory. getAllPinPaiPhoto and getAllWatermarkPhoto scan a directory on an IO
 * coroutine, keep the newest files up to a limit, delete the rest and replace the shared list
 * fields. getAllWatermarkPhoto trims against maxPhotoNumber, which stays unlimited until
 * loadMaxPhotoNumber has read the stored index.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.text.TextUtils
import android.util.AtomicFile
import app.resources.DrawableRes
import androidx.lifecycle.LifecycleCoroutineScope
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.WatermarkListItemInfo
import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateCatalog
import com.braviro.photo.watermark_camera.room.AppDatabase
import java.io.File
import java.io.IOException
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * As a Kotlin object this is one instance per process, and its property initializers and the init
 * block run in source order on first access, so the category lists exist before any method can
 * read them.
 */
object Config {
    @JvmField
    var lastTimestamp: Long = -1
    @JvmField
    var minCount: Int = 10
    @JvmField
    var pageSize: Int = 15
    @JvmField
    var gridColumns: Int = 5
    @JvmField
    var photoIndex: Int = 0

    // Watermark Logo Configurations
    @JvmField
    val logoResIds = listOf(
        DrawableRes.watermark_logo_text_free,
        DrawableRes.watermark_logo_text_authentic,
        DrawableRes.watermark_logo_text_plain,
        DrawableRes.watermark_logo5,
        DrawableRes.watermark_logo6,
        DrawableRes.watermark_logo_text_free,
        DrawableRes.watermark_logo_text_free,
        DrawableRes.watermark_logo_text_free
    )

    /**
     * Holds the same number of entries as logoResIds (eight), so a position valid in one list is
     * valid in the other.
     */
    @JvmField
    val sizeConfigs = listOf(
        Pair(62, 20),
        Pair(62, 20),
        Pair(62, 20),
        Pair(68, 24),
        Pair(48, 24),
        Pair(62, 20),
        Pair(68, 30),
        Pair(48, 44)
    )

    /**
     * Replaced wholesale by getAllPinPaiPhoto rather than filled in place; that method first
     * clears the list it currently holds, so a caller keeping the old reference sees it empty.
     */
    @JvmField
    var pinPaiPhotoList: ArrayList<File> = ArrayList()

    /**
     * Same lifecycle as pinPaiPhotoList, but written by getAllWatermarkPhoto: cleared first, then
     * swapped for a new list of at most maxPhotoNumber files.
     */
    @JvmField
    var watermarkPhotoList: ArrayList<File> = ArrayList()

    // 水印项配置（按分类）
    @JvmField
    val allWatermarkItems: List<WatermarkListItemInfo>
    /**
     * Like the other category lists, this is assigned once in init; its entries may also appear in
     * allWatermarkItems and in other categories.
     */
    @JvmField
    val attendanceWatermarkItems: List<WatermarkListItemInfo>
    @JvmField
    val brandWatermarkItems: List<WatermarkListItemInfo>
    @JvmField
    val commonWatermarkItems: List<WatermarkListItemInfo>
    @JvmField
    val workWatermarkItems: List<WatermarkListItemInfo>

    @JvmField
    val imgPrefix = "IMG_WATERMARK_LRM"
    @JvmField
    val videoPrefix = "VIDEO_"
    @JvmField
    val watermarkSuffix = "_JISUWATERMARK"
    /**
     * Evaluates to "NO_" followed by imgPrefix, and isWatermarkImageName rejects names that start
     * with it.
     */
    @JvmField
    val noWatermarkPrefix = "NO_$imgPrefix"

    @JvmField
    val jpgExtension = ".jpg"
    @JvmField
    val mp4Extension = ".mp4"

    @JvmField
    val defaultRatio = .8

    @JvmField
    val wxAppId = "YOUR_WECHAT_APP_ID"

    /**
     * Int.MAX_VALUE means no limit, because a file count can never exceed it; loadMaxPhotoNumber
     * replaces it with a choice from photoNumberOptions.
     */
    @JvmField
    var maxPhotoNumber: Int = Int.MAX_VALUE
    @JvmField
    val photoKeepCount = 10
    /**
     * Index 0 is the unlimited default; the stored index picks one of these five values, e.g.
     * index 2 gives 500.
     */
    @JvmField
    val photoNumberOptions = listOf(Int.MAX_VALUE, 100, 500, 1000, 2000)
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the L suffix makes the product a Long.
     */
    @JvmField
    val weekMillis = 7 * 24 * 60 * 60 * 1000L
    @JvmField
    var hoursPerDay = 24
    /**
     * Computed once from hoursPerDay when the object is initialised (24 gives 86,400,000 ms as an
     * Int), so assigning hoursPerDay later does not change it.
     */
    @JvmField
    var dayMillis = hoursPerDay * 60 * 60 * 1000
    @JvmField
    var spanCount = 2
    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    @JvmField
    var cacheTimeoutMillis = 10 * 60 * 1000L // 10 分钟
    @JvmField
    var qualityLevel = 2
    @JvmField
    val opacity = 0.6f

    @JvmField
    val guideUrl = "https://docs.example/docx/guide"
    @JvmField
    val tutorialUrl = "https://docs.example/docx/tutorial"
    @JvmField
    val manualUrl = "https://docs.example/docx/manual"
    @JvmField
    val faqUrl = "https://docs.example/docx/faq"
    @JvmField
    val privacyUrl = "https://docs.example/docx/privacy"
    @JvmField
    val noneValue = "-1"
    @JvmField
    val feedbackUrl = "https://feedback.example/feedback/?app=android"

    init {
        // The fixed part holds 34 entries in display order, and each entry pairs a label, an icon
        // resource and a WatermarkKeyConfig key; the catalog templates come after them.
        allWatermarkItems = ArrayList<WatermarkListItemInfo>().apply {
            add(
                WatermarkListItemInfo(
                    "时间地点水印",
                    DrawableRes.icon_time_location,
                    WatermarkKeyConfig.timeLocation
                )
            )
            add(
                WatermarkListItemInfo(
                    "时间地点天气",
                    DrawableRes.icon_time_address_weather,
                    WatermarkKeyConfig.timeAddressWeather
                )
            )
            add(
                WatermarkListItemInfo(
                    "现场拍照水印",
                    DrawableRes.icon_scene_take_photo,
                    WatermarkKeyConfig.sceneTakePhoto
                )
            )
            add(
                WatermarkListItemInfo(
                    "打卡记录水印",
                    DrawableRes.icon_customize_sign,
                    WatermarkKeyConfig.customizeSign
                )
            )
            add(
                WatermarkListItemInfo(
                    "工程记录水印",
                    DrawableRes.icon_project_record,
                    WatermarkKeyConfig.projectRecord
                )
            )
            add(
                WatermarkListItemInfo(
                    "工作记录水印",
                    DrawableRes.icon_work_record,
                    WatermarkKeyConfig.workRecord
                )
            )
            add(
                WatermarkListItemInfo(
                    "考勤打卡水印（绿色）",
                    DrawableRes.icon_sign_green_watermark,
                    WatermarkKeyConfig.signGreen
                )
            )
            add(
                WatermarkListItemInfo(
                    "时间地点水印（居中）",
                    DrawableRes.icon_time_location_center,
                    WatermarkKeyConfig.timeLocationCenter
                )
            )
            add(
                WatermarkListItemInfo(
                    "考勤打卡水印（黄色）",
                    DrawableRes.icon_sign_yellow_watermark,
                    WatermarkKeyConfig.signYellow
                )
            )
            add(
                WatermarkListItemInfo(
                    "打卡记录水印（蓝色）",
                    DrawableRes.icon_customize_sign_blue,
                    WatermarkKeyConfig.customizeSignBlue
                )
            )
            add(
                WatermarkListItemInfo(
                    "执勤巡逻水印",
                    DrawableRes.icon_zhi_qin_xun_luo,
                    WatermarkKeyConfig.zhiQinXunluo
                )
            )
            add(
                WatermarkListItemInfo(
                    "工程记录(带品牌图)",
                    DrawableRes.icon_gcjl_pp,
                    WatermarkKeyConfig.gcjlPp
                )
            )
            add(
                WatermarkListItemInfo(
                    "简约时间地点水印",
                    DrawableRes.icon_jy_time_address,
                    WatermarkKeyConfig.jy_time_address
                )
            )
            add(
                WatermarkListItemInfo(
                    "防盗水印",
                    DrawableRes.icon_fang_dao,
                    WatermarkKeyConfig.fangDao
                )
            )
            add(
                WatermarkListItemInfo(
                    "施工进度水印",
                    DrawableRes.icon_shi_gong_jin_du,
                    WatermarkKeyConfig.shiGongJinDu
                )
            )
            add(
                WatermarkListItemInfo(
                    "考勤打卡水印",
                    DrawableRes.icon_sign_watermark,
                    WatermarkKeyConfig.sign
                )
            )
            add(
                WatermarkListItemInfo(
                    "品牌图水印",
                    DrawableRes.icon_pin_pai_tu,
                    WatermarkKeyConfig.pinPaiTu
                )
            )
            add(
                WatermarkListItemInfo(
                    "综合执法水印",
                    DrawableRes.icon_zhzf,
                    WatermarkKeyConfig.zhzf
                )
            )
            add(
                WatermarkListItemInfo(
                    "工程高亮水印",
                    DrawableRes.icon_project_gl,
                    WatermarkKeyConfig.projectGl
                )
            )
            add(
                WatermarkListItemInfo(
                    "巡检打卡水印",
                    DrawableRes.icon_xun_jian_da_ka,
                    WatermarkKeyConfig.xunJianDaKa
                )
            )
            add(
                WatermarkListItemInfo(
                    "现场巡视水印",
                    DrawableRes.icon_xcxs,
                    WatermarkKeyConfig.xcxs
                )
            )
            add(
                WatermarkListItemInfo(
                    "物业管理水印",
                    DrawableRes.icon_wu_ye_guan_li,
                    WatermarkKeyConfig.wuYeGuanli
                )
            )
            add(
                WatermarkListItemInfo(
                    "无遮挡水印",
                    DrawableRes.icon_engineering_no_obstruction,
                    WatermarkKeyConfig.engineeringNoObstruction
                )
            )
            add(
                WatermarkListItemInfo(
                    "经纬度水印",
                    DrawableRes.icon_coordinate_watermark,
                    WatermarkKeyConfig.coordinateWatermark
                )
            )
            add(
                WatermarkListItemInfo(
                    "福字水印",
                    DrawableRes.icon_year_fu,
                    WatermarkKeyConfig.yearFu
                )
            )
            add(
                WatermarkListItemInfo(
                    "电子时钟水印",
                    DrawableRes.icon_digital_clock,
                    WatermarkKeyConfig.digitalClock
                )
            )
            add(
                WatermarkListItemInfo(
                    "马到成功水印",
                    DrawableRes.icon_ma_success_watermark,
                    WatermarkKeyConfig.maSuccess
                )
            )
            add(
                WatermarkListItemInfo(
                    "工作时长水印",
                    DrawableRes.icon_work_time,
                    WatermarkKeyConfig.workTime
                )
            )
            add(
                WatermarkListItemInfo(
                    "门店拜访水印",
                    DrawableRes.icon_men_dian_bai_fang,
                    WatermarkKeyConfig.menDianBaiFang
                )
            )
            add(
                WatermarkListItemInfo(
                    "客户拜访水印",
                    DrawableRes.icon_ke_hu_bai_fang,
                    WatermarkKeyConfig.keHuBaiFang
                )
            )
            add(
                WatermarkListItemInfo(
                    "新年快乐水印",
                    DrawableRes.icon_happy_new_year,
                    WatermarkKeyConfig.happyNewYear
                )
            )
            add(
                WatermarkListItemInfo(
                    "会议记录水印",
                    DrawableRes.icon_hui_yi_ji_lu,
                    WatermarkKeyConfig.huiYiJiLu
                )
            )
            add(
                WatermarkListItemInfo(
                    "日历水印",
                    DrawableRes.icon_calendar,
                    WatermarkKeyConfig.calendar
                )
            )
            add(
                WatermarkListItemInfo(
                    "新春大吉水印",
                    DrawableRes.icon_year_da_ji,
                    WatermarkKeyConfig.yearDaJi
                )
            )

            // "全部" matches every catalog template, so this list ends with the whole catalog in
            // catalog order.
            addTemplatesByCategory(this, "全部")
        }

        // Seven fixed entries come first, then catalog templates whose watermarkDomain is
        // "attendance".
        attendanceWatermarkItems = ArrayList<WatermarkListItemInfo>().apply {
            add(
                WatermarkListItemInfo(
                    "打卡记录水印",
                    DrawableRes.icon_customize_sign,
                    WatermarkKeyConfig.customizeSign
                )
            )
            add(
                WatermarkListItemInfo(
                    "考勤打卡水印",
                    DrawableRes.icon_sign_watermark,
                    WatermarkKeyConfig.sign
                )
            )
            add(
                WatermarkListItemInfo(
                    "打卡记录水印（蓝色）",
                    DrawableRes.icon_customize_sign_blue,
                    WatermarkKeyConfig.customizeSignBlue
                )
            )
            add(
                WatermarkListItemInfo(
                    "考勤打卡水印（绿色）",
                    DrawableRes.icon_sign_green_watermark,
                    WatermarkKeyConfig.signGreen
                )
            )
            add(
                WatermarkListItemInfo(
                    "考勤打卡水印（黄色）",
                    DrawableRes.icon_sign_yellow_watermark,
                    WatermarkKeyConfig.signYellow
                )
            )
            add(
                WatermarkListItemInfo(
                    "工作时长水印",
                    DrawableRes.icon_work_time,
                    WatermarkKeyConfig.workTime
                )
            )
            add(
                WatermarkListItemInfo(
                    "巡检打卡水印",
                    DrawableRes.icon_xun_jian_da_ka,
                    WatermarkKeyConfig.xunJianDaKa
                )
            )

            addTemplatesByCategory(this, "打卡")
        }

        // Two fixed entries, then only the catalog templates whose ids appear in the "品牌图" branch
        // of addTemplatesByCategory.
        brandWatermarkItems = ArrayList<WatermarkListItemInfo>().apply {
            add(
                WatermarkListItemInfo(
                    "品牌图水印",
                    DrawableRes.icon_pin_pai_tu,
                    WatermarkKeyConfig.pinPaiTu
                )
            )
            add(
                WatermarkListItemInfo(
                    "工程记录(带品牌图)",
                    DrawableRes.icon_gcjl_pp,
                    WatermarkKeyConfig.gcjlPp
                )
            )

            addTemplatesByCategory(this, "品牌图")
        }

        // Ten fixed entries, then templates in the "baby", "time" or "photography" domains.
        commonWatermarkItems = ArrayList<WatermarkListItemInfo>().apply {
            add(
                WatermarkListItemInfo(
                    "时间地点水印",
                    DrawableRes.icon_time_location,
                    WatermarkKeyConfig.timeLocation
                )
            )
            add(
                WatermarkListItemInfo(
                    "时间地点天气",
                    DrawableRes.icon_time_address_weather,
                    WatermarkKeyConfig.timeAddressWeather
                )
            )
            add(
                WatermarkListItemInfo(
                    "时间地点水印（居中）",
                    DrawableRes.icon_time_location_center,
                    WatermarkKeyConfig.timeLocationCenter
                )
            )
            add(
                WatermarkListItemInfo(
                    "现场拍照水印",
                    DrawableRes.icon_scene_take_photo,
                    WatermarkKeyConfig.sceneTakePhoto
                )
            )
            add(
                WatermarkListItemInfo(
                    "电子时钟水印",
                    DrawableRes.icon_digital_clock,
                    WatermarkKeyConfig.digitalClock
                )
            )
            add(
                WatermarkListItemInfo(
                    "简约时间地点水印",
                    DrawableRes.icon_jy_time_address,
                    WatermarkKeyConfig.jy_time_address
                )
            )
            add(
                WatermarkListItemInfo(
                    "日历水印",
                    DrawableRes.icon_calendar,
                    WatermarkKeyConfig.calendar
                )
            )
            add(
                WatermarkListItemInfo(
                    "防盗水印",
                    DrawableRes.icon_fang_dao,
                    WatermarkKeyConfig.fangDao
                )
            )
            add(
                WatermarkListItemInfo(
                    "无遮挡水印",
                    DrawableRes.icon_engineering_no_obstruction,
                    WatermarkKeyConfig.engineeringNoObstruction
                )
            )
            add(
                WatermarkListItemInfo(
                    "经纬度水印",
                    DrawableRes.icon_coordinate_watermark,
                    WatermarkKeyConfig.coordinateWatermark
                )
            )

            addTemplatesByCategory(this, "通用")
        }

        // Twelve fixed entries, then templates in the work domains; an "attendance" template lands
        // here as well as in attendanceWatermarkItems.
        workWatermarkItems = ArrayList<WatermarkListItemInfo>().apply {
            add(
                WatermarkListItemInfo(
                    "工作记录水印",
                    DrawableRes.icon_work_record,
                    WatermarkKeyConfig.workRecord
                )
            )
            add(
                WatermarkListItemInfo(
                    "工程记录水印",
                    DrawableRes.icon_project_record,
                    WatermarkKeyConfig.projectRecord
                )
            )
            add(
                WatermarkListItemInfo(
                    "工程高亮水印",
                    DrawableRes.icon_project_gl,
                    WatermarkKeyConfig.projectGl
                )
            )
            add(
                WatermarkListItemInfo(
                    "综合执法水印",
                    DrawableRes.icon_zhzf,
                    WatermarkKeyConfig.zhzf
                )
            )
            add(
                WatermarkListItemInfo(
                    "现场巡视水印",
                    DrawableRes.icon_xcxs,
                    WatermarkKeyConfig.xcxs
                )
            )
            add(
                WatermarkListItemInfo(
                    "执勤巡逻水印",
                    DrawableRes.icon_zhi_qin_xun_luo,
                    WatermarkKeyConfig.zhiQinXunluo
                )
            )
            add(
                WatermarkListItemInfo(
                    "客户拜访水印",
                    DrawableRes.icon_ke_hu_bai_fang,
                    WatermarkKeyConfig.keHuBaiFang
                )
            )
            add(
                WatermarkListItemInfo(
                    "物业管理水印",
                    DrawableRes.icon_wu_ye_guan_li,
                    WatermarkKeyConfig.wuYeGuanli
                )
            )
            add(
                WatermarkListItemInfo(
                    "无遮挡水印",
                    DrawableRes.icon_engineering_no_obstruction,
                    WatermarkKeyConfig.engineeringNoObstruction
                )
            )
            add(
                WatermarkListItemInfo(
                    "门店拜访水印",
                    DrawableRes.icon_men_dian_bai_fang,
                    WatermarkKeyConfig.menDianBaiFang
                )
            )
            add(
                WatermarkListItemInfo(
                    "会议记录水印",
                    DrawableRes.icon_hui_yi_ji_lu,
                    WatermarkKeyConfig.huiYiJiLu
                )
            )
            add(
                WatermarkListItemInfo(
                    "施工进度水印",
                    DrawableRes.icon_shi_gong_jin_du,
                    WatermarkKeyConfig.shiGongJinDu
                )
            )

            addTemplatesByCategory(this, "工作")
        }
    }

    /**
     * Call this before getAllWatermarkPhoto so the trimming limit reflects the user's stored
     * choice rather than the unlimited default.
     */
    fun loadMaxPhotoNumber() {
        // Reads the stored index from KeyValueStore.mmkv, falling back to 0 when the key has never
        // been written.
        val idx = KeyValueStore.mmkv.decodeInt("maxPhotoNumberIndex", 0)
        // An out-of-range index (say 7, or a negative one) falls back to no limit instead of
        // throwing; index 3 gives 1000.
        maxPhotoNumber = if (idx in photoNumberOptions.indices) photoNumberOptions[idx]
        else Int.MAX_VALUE
    }

    /**
     * Null or empty gives false; otherwise the name must begin with imgPrefix and must not begin
     * with noWatermarkPrefix.
     */
    fun isWatermarkImageName(name: String?): Boolean {
        if (TextUtils.isEmpty(name)) return false
        return name!!.startsWith(imgPrefix) && !name.startsWith(noWatermarkPrefix)
    }

    /**
     * Returns a path only when a file with the index-stripped name exists in the pictures
     * directory; any failed step returns null. For example "IMG_WATERMARK_LRMabc_7.jpg" leads to a
     * lookup of "IMG_WATERMARK_LRMabc.jpg" there.
     */
    fun getWatermarkPhotoPath(context: Context, photoPath: String?, fileName: String? = null): String? {
        if (TextUtils.isEmpty(photoPath)) return null
        // An explicit fileName wins and only its last path segment is used; otherwise the name
        // comes from PhotoWatermarkArchive.displayName, and if that is null the empty string fails
        // the check below.
        val name = fileName?.let { File(it).name }
            ?: PhotoWatermarkArchive.displayName(context, photoPath!!)
            ?: ""
        if (!isWatermarkImageName(name)) return null
        val dir = PhotoStorage.getPicturesDir(context)
        // A name that passed isWatermarkImageName gives a non-null result, either shortened or
        // unchanged when it has no index to drop.
        val cleanName = stripWatermarkIndex(name)
        if (cleanName != null && !TextUtils.isEmpty(cleanName)) {
            val targetWatermarkFile = File(dir, cleanName)
            // Only an existing file counts, so a missing original gives null instead of a path
            // that does not exist.
            if (targetWatermarkFile.exists()) {
                return targetWatermarkFile.absolutePath
            }
        }
        return null
    }

    /**
     * Only the last path segment is tested, and only against the video naming rule, so a path
     * ending in an IMG_ image name returns false.
     */
    fun isWatermarkFilePath(path: String?): Boolean {
        if (TextUtils.isEmpty(path)) return false
        // Paths.get splits on the platform separator; fileName is null for a root path, which
        // becomes "" and fails the check.
        val name = Paths.get(path).fileName?.toString() ?: ""
        return isWatermarkVideoName(name)
    }

    fun isWatermarkVideoName(name: String?): Boolean {
        if (TextUtils.isEmpty(name)) return false
        // Both a bare suffix and the suffix followed by ".mp4" are accepted:
        // "VIDEO_x_JISUWATERMARK.mp4" is true, while "VIDEO_x.mp4" is false because the suffix is
        // missing.
        return name!!.startsWith(videoPrefix) &&
                (name.endsWith(watermarkSuffix) || name.endsWith("$watermarkSuffix$mp4Extension"))
    }

    /**
     * Appends each matching template from IndustryTemplateCatalog to the end of list, keeping
     * catalog order and checking for no duplicates; an unknown category adds nothing.
     */
    fun addTemplatesByCategory(list: MutableList<WatermarkListItemInfo>, category: String) {
        for (template in IndustryTemplateCatalog.templates) {
            // A template can match several categories; for example one in the "attendance" domain
            // is included for "全部", "打卡" and "工作".
            val include = when (category) {
                "全部" -> true
                "打卡" -> template.watermarkDomain == "attendance"
                "品牌图" -> template.id in listOf(
                    "propertyCareHouse", "propertyFiveStar", "attendancePunch"
                )
                "工作" -> template.watermarkDomain in listOf(
                    "engineering", "property", "logistics", "retail", "attendance"
                )
                "通用" -> template.watermarkDomain in listOf("baby", "time", "photography")
                else -> false
            }
            if (include) {
                // Catalog entries get icon 0 and use the template id as their key, so anything
                // that displays these items must handle an item with no icon.
                list.add(WatermarkListItemInfo(template.displayName, 0, template.id))
            }
        }
    }

    /**
     * 从 app resources 提取模板资源图到文件缓存。
     * @param context Android 上下文
     * @param templateKey 模板标识（如 "propertyCareHouse"）
     * @return 缓存文件；不支持的模板或写入失败时返回 null
     */
    fun extractTemplateImage(context: Context, templateKey: String): File? {
        // Only two template keys map to a drawable; any other key returns null before any file
        // work is done.
        val resId = when (templateKey) {
            "propertyCareHouse" -> DrawableRes.wm_property_house
            "cameraParameterStrip" -> DrawableRes.wm_parameter_speed
            else -> return null
        }
        // The cache name is the resource entry name plus ".png", e.g. entry wm_property_house
        // becomes filesDir/wm_property_house.png, so each template has one fixed cache file.
        val cacheFile = File(context.filesDir, context.resources.getResourceEntryName(resId) + ".png")
        val atomicFile = AtomicFile(cacheFile)
        // A non-empty file from an earlier run is reused without copying again; a missing or
        // zero-length file is written anew.
        if (cacheFile.isFile && cacheFile.length() != 0L) return cacheFile
        val output = try {
            // If the write cannot be started, null is returned before the resource is opened.
            atomicFile.startWrite()
        } catch (ignored: IOException) {
            return null
        }
        try {
            // use closes the resource stream even if copyTo throws; the bytes go to AtomicFile's
            // pending file, not straight into cacheFile.
            context.resources.openRawResource(resId).use { input -> input.copyTo(output) }
            // Only finishWrite puts the new content in place of cacheFile, so a copy that fails
            // part-way never leaves a truncated png for the length check above to reuse.
            atomicFile.finishWrite(output)
        } catch (error: IOException) {
            // failWrite discards the partial write, so the next call retries the copy from
            // scratch.
            atomicFile.failWrite(output)
            return null
        }
        return cacheFile
    }

    /**
     * Only builds the File object; nothing is created on disk, and the caller must write to it.
     */
    fun createPingPaiPhotoFile(context: Context, isLive: Boolean): File {
        // The pattern reaches millisecond precision; two calls within the same millisecond in the
        // same directory produce the same name.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault())
            .format(System.currentTimeMillis())
        val dir = PhotoStorage.getPicturesSubdir(context, isLive)
        return File(dir, "pingpai_$timeStamp.png")
    }

    /**
     * Returns at once; the list is refreshed later on an IO thread, and the coroutine is cancelled
     * with the lifecycle that owns lifecycleScope.
     */
    fun getAllPinPaiPhoto(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The old list is emptied before the scan, so readers see an empty list until the
                // new one is assigned below.
                pinPaiPhotoList.clear()

                val fileList = java.util.ArrayList<File>()

                val dir = PhotoStorage.getPicturesSubdir(context)
                // A missing directory or a null from listFiles leaves fileList empty, and the
                // field ends up as an empty list.
                if (dir.exists()) {
                    dir.listFiles()?.forEach { file ->
                        fileList.add(file)
                    }
                }

                // 按更新时间降序排序
                fileList.sortByDescending { it.lastModified() }

                val size = fileList.size
                // Retention keeps the newest photoKeepCount (10) entries: with 13 files, the 3
                // oldest are deleted and the 10 newest are kept.
                if (size > photoKeepCount) {
                    // The sort above puts the newest first, so the tail from index photoKeepCount
                    // holds the oldest entries; delete results are not checked.
                    fileList.subList(photoKeepCount, fileList.size).forEach { it.delete() }
                    pinPaiPhotoList = java.util.ArrayList(fileList.subList(0, photoKeepCount))
                } else {
                    pinPaiPhotoList = java.util.ArrayList(fileList)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Same scan, sort and trim flow as getAllPinPaiPhoto, but over the pictures directory,
     * filtered to watermark image names and limited by maxPhotoNumber; any exception is swallowed
     * and leaves the list as it was at that moment.
     */
    fun getAllWatermarkPhoto(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {

                watermarkPhotoList.clear()

                val fileList = java.util.ArrayList<File>()

                val dir = PhotoStorage.getPicturesDir(context)
                if (dir.exists()) {
                    // Only names accepted by isWatermarkImageName are collected, so other files in
                    // the directory are neither listed nor deleted.
                    dir.listFiles()?.forEach { file ->
                        if (isWatermarkImageName(file.name)) {
                            fileList.add(file)
                        }
                    }
                }

                // 按照修改时间将水印图从新到老排序
                fileList.sortByDescending { it.lastModified() }
                val size = fileList.size
                // With the default Int.MAX_VALUE this branch never runs; with a limit of 100 and
                // 103 matching files, the 3 oldest are removed.
                if (size > maxPhotoNumber) {
                    fileList.subList(maxPhotoNumber, fileList.size).forEach { file ->
                        file.delete()
                        // Each removed file also loses its database row keyed by the absolute
                        // path, so the row's key must have been stored in the same form.
                        val dao = AppDatabase.getInstance(context).watermarkDao()
                        dao.deleteByKey(file.absolutePath)
                    }
                    // Copying the sublist detaches the field from fileList, since subList is only
                    // a view of it.
                    watermarkPhotoList = java.util.ArrayList(fileList.subList(0, maxPhotoNumber))
                } else {
                    watermarkPhotoList = java.util.ArrayList(fileList)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Keeps the text before the first underscore after imgPrefix and everything from the first dot
     * on, dropping the index between them (the "_<time>" an edited copy appends), so each photo's
     * name maps to its own original. A name with no such underscore or no dot is returned
     * unchanged, and a null, empty or non-watermark name gives null.
     */
    fun stripWatermarkIndex(name: String?): String? {
        if (TextUtils.isEmpty(name)) return null
        if (!isWatermarkImageName(name)) return null
        // The search starts at imgPrefix.length (17), skipping the underscores inside the prefix
        // itself; for "IMG_WATERMARK_LRMabc_7.jpg" it finds index 20, the dot is at 22, and the
        // result is "IMG_WATERMARK_LRMabc.jpg".
        val firstUnderscoreIndex = name!!.indexOf('_', imgPrefix.length)
        val lastDotIndex = name.indexOf('.')
        // The underscore must come before the dot; a name like "IMG_WATERMARK_LRMa.b_c" has its
        // underscore after the dot and is returned as it is.
        if (firstUnderscoreIndex != -1 && lastDotIndex != -1 && firstUnderscoreIndex < lastDotIndex) {
            val prefix = name.substring(0, firstUnderscoreIndex)
            val suffix = name.substring(lastDotIndex)
            return prefix + suffix
        }
        return name
    }

    /**
     * Excludes directories and hidden entries such as dot-files.
     */
    fun isVisibleFile(file: File): Boolean = file.isFile && !file.isHidden

    /**
     * Returns the most recently modified visible file in the pin pai photo directory.
     */
    fun findLatestWatermarkFile(context: Context): File? {
        val dir = PhotoStorage.getPicturesSubdir(context)
        val files = mutableListOf<File>()
        if (dir.exists()) {
            // The filter runs inside listFiles, so only visible regular files are collected; a
            // null listing (unreadable or missing directory) adds nothing.
            dir.listFiles { f -> isVisibleFile(f) }?.forEach { files.add(it) }
        }
        // Sorting newest first makes firstOrNull return the latest file, or null when the
        // directory holds no visible files.
        files.sortByDescending { it.lastModified() }
        return files.firstOrNull()
    }
}
