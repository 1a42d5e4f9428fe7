/*
 * Decides whether a launch ad may be shown and returns a short reason string, keeping its counters
 * in MMKV. getLaunchAdReason is the main path. It first copies any remote overrides into Config
 * and records the first start time. It then refreshes the "date_opens_lastPlayTime_playedToday"
 * record through saveAdDetail and runs checkDailyLaunchThreshold, which keeps its own per-day
 * launch count. Last, it checks the reasons in a fixed order. getAdStatus reads the same
 * first-start and benefit state but writes nothing.
 */
package com.braviro.photo.watermark_camera.utils

import android.text.TextUtils

object AdEligibility {


    /**
     * 获取当天日期
     */
    fun getTodayKey() = AndroidUtils.getTodayString()

    /**
     * 获取无广告的持续时间
     */
    fun getNoAdDuration(): Long {
        val mmkv =MmkvStore.mmkv
        val configuredDays = mmkv.decodeInt("NoAdTimeA", -1)
        // Days become milliseconds, so 3 gives 259,200,000. A missing or negative value (-1) falls
        // back to Config.weekMillis, and 0 ends the no-ad window at once.
        return if (configuredDays >= 0) configuredDays * 86400000L else Config.weekMillis
    }

    /**
     * 检查今日启动次数是否达到阈值
     */
    fun checkDailyLaunchThreshold(todayKey: String, firstLaunchTime: Long, noAdDuration: Long): Boolean {
        val launchTimestamp = System.currentTimeMillis()
        // Launches are counted only once the no-ad window since first launch has passed. Inside
        // the window this returns true, so it never blocks.
        if (launchTimestamp - firstLaunchTime >= noAdDuration) {
            val mmkv =MmkvStore.mmkv
            var thresholdDate = mmkv.decodeString("afterNoAdTimeDate")
            var dailyVisits = 1

            // 处理阈值日期
            when {
                // A null or empty stored date starts a new count of 1 for today. The else branch
                // does the same when the date is an earlier day.
                TextUtils.isEmpty(thresholdDate) -> {
                    mmkv.encode("afterNoAdTimeDate", todayKey)
                    mmkv.encode("dailyLaunchCount", dailyVisits)
                }
                thresholdDate == todayKey -> {
                    dailyVisits = mmkv.decodeInt("dailyLaunchCount", dailyVisits) + 1
                    mmkv.encode("dailyLaunchCount", dailyVisits)
                }
                else -> {
                    mmkv.encode("afterNoAdTimeDate", todayKey)
                    mmkv.encode("dailyLaunchCount", dailyVisits)
                }
            }

            // 判断阈值
            return dailyVisits >= Config.qualityLevel
        }
        return true
    }


    /**
     * 获取广告状态
     */
    fun getAdStatus(now: Long = System.currentTimeMillis()): String? {
        // Active or pending benefits override every other rule.
        if (SupportBenefitManager.isAdFreeAt(now) ||
            SupportBenefitManager.isPaymentPendingBenefit(now)) {
            return "ad_free"
        }

        val firstStartTime = MmkvStore.mmkv.decodeLong("firstStartTime", 0L)
        val withinNoAdWindow = firstStartTime != 0L &&
            now - firstStartTime < getNoAdDuration()

        // A missing first start time (0) counts as grace here. Nothing is recorded, unlike
        // getLaunchAdReason.
        return if (firstStartTime == 0L || withinNoAdWindow) {
            "new_user_grace"
        } else {
            null
        }
    }

    /**
     * 是否需要开屏广告
     */
    fun getLaunchAdReason(): String {
        if (SupportBenefitManager.isAdFreeAt() || SupportBenefitManager.isPaymentPendingBenefit()) {
            return "ad_free"
        }

        val today = AndroidUtils.getTodayString()
        val store = MmkvStore.mmkv
        // 奖励到期处理
        if (today == store.decodeString("rewardArrived", "")) {
            // When the stored value equals today's date string, it is replaced with the end-of-day
            // time from AndroidUtils.endOfDayMillis.
            store.encode("rewardArrived", AndroidUtils.endOfDayMillis(today))
        }

        val noAdDuration = getNoAdDuration()

        // 初始化
        val configuredLaunchThreshold = store.decodeInt("adLaunchThresholdB", -1)
        if (configuredLaunchThreshold >= 0) {
            Config.qualityLevel = configuredLaunchThreshold
        }
        val configuredAdGapMinutes = store.decodeInt("ShowAdGapC", -1)
        if (configuredAdGapMinutes >= 0) {
            // Minutes become milliseconds, so 30 gives 1,800,000.
            Config.cacheTimeoutMillis = configuredAdGapMinutes.toLong() * 60 * 1000
        }
        val configuredDailyLimit = store.decodeInt("ShowAdCountD", -1)
        if (configuredDailyLimit >= 0) {
            Config.spanCount = configuredDailyLimit
        }
        var firstLaunchTime = store.decodeLong("firstStartTime", 0L)
        // On the very first launch the start time is stored and the method returns before adDetail
        // is touched.
        if (firstLaunchTime == 0L) {
            Config.lastTimestamp = System.currentTimeMillis()
            store.encode("firstStartTime", System.currentTimeMillis())
            return "first_launch"
        }
        Config.lastTimestamp = firstLaunchTime

        try {
            // 广告详细配置
            val adDetail = store.decodeString("adDetail", "")
            var attr = adDetail?.split("_")
            val todayKey = getTodayKey()
            if (attr != null && attr.size == 4) {
                // 不是当天记录或启动次数不足时先刷新记录
                if (attr[0] != todayKey || attr[1].toInt() <= 1) {
                    saveAdDetail(adDetail, false)
                    attr = (store.decodeString("adDetail", "") ?: "").split("_")
                }

                // 判断今日启动次数
                if (!checkDailyLaunchThreshold(todayKey, firstLaunchTime, noAdDuration)) {
                    return "daily_launch_threshold"
                }

                val currentOpen = attr[1].toInt()
                val lastPlayTime = attr[2].toLong()
                val playedToday = attr[3].toInt()

                // 判断开屏广告
                val now = System.currentTimeMillis()
                // The first matching case wins, so within the grace window "new_user_grace" is
                // returned even if the caps are also reached. "eligible" needs every check to
                // pass.
                return when {
                    now - firstLaunchTime < noAdDuration -> "new_user_grace"
                    currentOpen <= 1 -> "open_count"
                    playedToday >= Config.spanCount -> "daily_cap"
                    now - lastPlayTime < Config.cacheTimeoutMillis -> "interval"
                    !AndroidUtils.isRewardExpired() -> "reward_grace"
                    else -> "eligible"
                }
            }
            // A missing record, or one without exactly four "_" parts, is rebuilt and the launch
            // is counted, but no ad decision is made this time.
            saveAdDetail(adDetail, false)
            checkDailyLaunchThreshold(todayKey, firstLaunchTime, noAdDuration)
            return "initialize_record"
        } catch (e: Exception) {
            // This is reached when a field in the record fails toInt or toLong.
            return "invalid_record"
        }
    }

    /**
     * 保存广告信息
     */
    fun saveAdDetail(s: String?, isPlayAd: Boolean) {
        var todayKey = getTodayKey()
        var currentOpen = 1
        var lastPlayTime = 0L
        var playedToday = 0
        // Any parse failure, including too few parts, falls back to the defaults for a fresh day.
        if (!s.isNullOrEmpty()) {
            val attr = s.split("_")
            try {
                todayKey = attr[0]
                currentOpen = attr[1].toInt()
                lastPlayTime = attr[2].toLong()
                playedToday = attr[3].toInt()
            } catch (e: Exception) {
                todayKey = getTodayKey()
                currentOpen = 1
                lastPlayTime = 0L
                playedToday = 0
            }
        }
        // 同一天累加启动次数，否则重置当天记录
        if (todayKey == getTodayKey()) {
            currentOpen+=1
        } else {
            todayKey = getTodayKey()
            currentOpen = 1
            lastPlayTime = 0L
            playedToday = 0
        }

        // 如果当前有播放广告，将最后的播放广告时间设置为当前时间
        if (isPlayAd) {
            // For example, "D_2_0_0" saved on day D with isPlayAd true becomes "D_3_<now>_1".
            playedToday+=1
            lastPlayTime = System.currentTimeMillis()
        }

        val detail = "${todayKey}_${currentOpen}_${lastPlayTime}_${playedToday}"


        MmkvStore.mmkv.encode("adDetail", detail)
    }
}
