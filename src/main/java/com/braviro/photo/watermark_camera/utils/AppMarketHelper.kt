/*
 * Handles four jobs: opening this app's listing in the device brand's app store, sharing media
 * files, opening the feedback page, and deciding when the review prompt and recommendation popup
 * are due. findInstalledMarket picks a store package. launchMarket then tries the targets from
 * buildMarketTargets in order. The due checks read persisted values, and the first call to either
 * check fixes the first-start baseline. Callers must call markReviewPromptShown or
 * saveRecommendShownTime after showing, or the checks keep answering true. isInReviewWindow and
 * isRecommendDue touch no storage.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.braviro.photo.watermark_camera.activity.WebViewActivity
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** 应用市场能力封装。 */
internal object AppMarketHelper {
    /**
     * Renaming these keys makes saved values unreadable, which resets the first-start time and
     * both shown markers.
     */
    private const val KEY_MARKET_REVIEW_PROMPT_SHOWN = "marketReviewPromptShown"
    private const val KEY_FIRST_START_TIME = "firstStartTime"
    private const val KEY_RECOMMEND_POPUP_LAST_SHOWN_AT = "recommendPopupLastShownAt"
    /**
     * 14 days in milliseconds, 1,209,600,000: the recommendation popup is never due sooner after
     * first start.
     */
    private const val EARLY_RECOMMEND_DELAY_MILLIS = 14L * 24L * 60L * 60L * 1000L
    /**
     * 7 days in milliseconds, 604,800,000: the minimum gap between two recommendation popups.
     */
    private const val RECOMMEND_POPUP_INTERVAL_MILLIS = 7L * 24L * 60L * 60L * 1000L

    /** 构造带临时 URI 读权限的分享 Intent，文件不存在时返回 null。 */
    fun createShareIntent(
        context: Context,
        path: String?,
        isVideo: Boolean,
        authority: String?
    ): Intent? {
        val uri = FileUriProvider.getUri(context, path, authority) ?: return null
        return Intent(Intent.ACTION_SEND).apply {
            type = if (isVideo) "video/*" else "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read-grant flag covers URIs in the intent data and ClipData, so the stream URI
            // is also placed in ClipData for the grant to reach the receiver.
            clipData = ClipData.newRawUri("media", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Returns null when the brand matches no group or none of its packages is installed and
     * enabled; list order sets preference.
     */
    fun findInstalledMarket(context: Context): String? = getMarketsForBrand(
        Build.BRAND,
        Build.MANUFACTURER
    ).firstOrNull { isMarketEnabled(context, it) }

    /**
     * With a null or empty uri, the intent is built from the action alone and the extras identify
     * the app.
     */
    data class MarketLaunchTarget(
        val uri: String?,
        val marketPackage: String,
        val action: String = Intent.ACTION_VIEW,
        val extras: Map<String, String> = emptyMap()
    )

    /**
     * Serves both as a brand group's store list and, in buildMarketTargets, as alternate packages
     * tried for each URI.
     */
    private val OPPO_MARKET_PACKAGES = listOf("com.heytap.market", "com.oppo.market")

    fun launchMarket(context: Context, marketPackage: String) {
        /**
         * Only the com.hihonor.appmarket branch of buildMarketTargets reads the version code, so
         * other stores skip the lookup.
         */
        val firstVersionCode = if (marketPackage == "com.hihonor.appmarket") {
            getVersionCode(context, marketPackage)
        } else {
            0L
        }
        val targets = buildMarketTargets(context.packageName, marketPackage, firstVersionCode)
        /**
         * any stops at the first target whose startActivity does not throw; any exception just
         * moves on to the next target.
         */
        val opened = targets.any { target ->
            val intent = when {
                !target.uri.isNullOrEmpty() -> Intent(target.action, Uri.parse(target.uri))
                else -> Intent(target.action)
            }.apply {
                // Restricts resolution to the chosen store so another app handling the same scheme
                // cannot take the intent.
                setPackage(target.marketPackage)
                target.extras.forEach { (key, value) -> putExtra(key, value) }
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(intent)
                true
            } catch (e: Exception) {
                false
            }
        }
        if (!opened) {
            ToastHelper.showCenterToast(context, "暂时无法打开应用商店", Toast.LENGTH_SHORT)
        }
    }

    /**
     * A missing package or a thrown lookup error gives false; otherwise the explicit enabled
     * setting decides, with the default state falling back to the manifest flag.
     */
    private fun isMarketEnabled(context: Context, packageName: String): Boolean {
        val packageInfo = getPackageInfoOrNull(context, packageName) ?: return false
        if (packageInfo.packageName != packageName) return false
        return try {
            context.packageManager.getApplicationEnabledSetting(packageName).isEnabledSetting(
                packageInfo.applicationInfo?.enabled == true
            )
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }

    private fun getPackageInfoOrNull(context: Context, packageName: String): PackageInfo? =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(packageName, 0)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: SecurityException) {
            null
        }

    private fun getVersionCode(context: Context, packageName: String): Long =
        getPackageInfoOrNull(context, packageName)?.let {
            // A package that cannot be found yields 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else @Suppress("DEPRECATION") it.versionCode.toLong()
        } ?: 0L

    private fun Int.isEnabledSetting(defaultEnabled: Boolean): Boolean = when (this) {
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED -> false
        else -> defaultEnabled
    }

    private fun getMarketsForBrand(brand: String?, manufacturer: String?): List<String> {
        // Joins brand and manufacturer so a substring in either matches. For example, brand "Abc"
        // with manufacturer "Def" gives "abc def". The first matching branch wins.
        val value = "${brand.orEmpty()} ${manufacturer.orEmpty()}".lowercase()
        return when {
            "oppo" in value || "oneplus" in value || "realme" in value -> {
                OPPO_MARKET_PACKAGES
            }

            "xiaomi" in value || "redmi" in value -> listOf("com.xiaomi.market")
            "vivo" in value || "iqoo" in value -> listOf("com.bbk.appstore", "com.vivo.appstore")
            "honor" in value -> listOf("com.hihonor.appmarket", "com.huawei.appmarket")
            "huawei" in value -> listOf("com.huawei.appmarket")
            else -> emptyList()
        }
    }

    /** 按自然日第 1~5 天判定早期评分窗口。 */
    fun shouldShowReviewPrompt(now: Long = System.currentTimeMillis()): Boolean = isInReviewWindow(
        firstStartTime = getFirstStartTime(now),
        promptShown = MmkvStore.mmkv.decodeBool(KEY_MARKET_REVIEW_PROMPT_SHOWN, false),
        now = now)

    /**
     * A stored value of zero or less counts as unset, so now is written and returned. Even a
     * read-only check can therefore persist state.
     */
    fun getFirstStartTime(now: Long): Long = MmkvStore.mmkv.decodeLong(
        KEY_FIRST_START_TIME,
        0L
    ).takeIf { it > 0L } ?: now.also {
        MmkvStore.mmkv.encode(KEY_FIRST_START_TIME, it)
    }

    /** 首次使用满两周后，按一周间隔判断是否展示推荐弹窗。 */
    fun shouldShowRecommendPopup(now: Long = System.currentTimeMillis()): Boolean = isRecommendDue(
        firstStartTime = getFirstStartTime(now),
        lastShownAt = MmkvStore.mmkv.decodeLong(KEY_RECOMMEND_POPUP_LAST_SHOWN_AT, 0L),
        now = now
    )

    fun saveRecommendShownTime(now: Long = System.currentTimeMillis()) {
        MmkvStore.mmkv.encode(KEY_RECOMMEND_POPUP_LAST_SHOWN_AT, now)
    }

    fun markReviewPromptShown() {
        MmkvStore.mmkv.encode(KEY_MARKET_REVIEW_PROMPT_SHOWN, true)
    }

    /** 按自然日计算距首次启动的天数，未展示过且处于第 1~5 天时返回 true。 */
    fun isInReviewWindow(firstStartTime: Long, promptShown: Boolean, now: Long): Boolean {
        if (promptShown || firstStartTime <= 0L || now < firstStartTime) return false
        val zone = ZoneId.systemDefault()
        val firstDay = Instant.ofEpochMilli(firstStartTime).atZone(zone).toLocalDate()
        val currentDay = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        // Counts calendar days in the system zone, not 24-hour spans. A start at 23:00 and now at
        // 01:00 the next day gives 1, which is true. The start day gives 0 and the sixth day gives
        // 6, both false.
        val elapsedDays = ChronoUnit.DAYS.between(firstDay, currentDay)
        return elapsedDays in 1..5
    }

    fun isRecommendDue(firstStartTime: Long, lastShownAt: Long, now: Long): Boolean {
        if (firstStartTime <= 0L || now < firstStartTime) return false
        val elapsedSinceFirstStart = now - firstStartTime
        // Uses elapsed milliseconds. Take first start at day 0. With no earlier popup, day 14 is
        // due. If it was shown at day 14, day 20 is 6 days later and false, while day 21 is true.
        if (elapsedSinceFirstStart < EARLY_RECOMMEND_DELAY_MILLIS) return false
        if (lastShownAt <= 0L) return true
        return now - lastShownAt >= RECOMMEND_POPUP_INTERVAL_MILLIS
    }

    /**
     * Records the click, then shares the promotion page; no store is opened here.
     */
    fun promptReview(context: Context) {
        AnalyticsTracker.trackRecommendFriendClick(context)
        showAppPromotion(context)
    }

    fun openFeedback(context: Context) {
        WebViewActivity.start(context, "反馈及吐槽", Config.feedbackUrl)
    }

    fun shareFile(context: Context, path: String?, isVideo: Boolean, authority: String?) {
        val intent = createShareIntent(
            context = context,
            path = path,
            isVideo = isVideo,
            authority = authority
        )
        // No intent means no URI was obtained, so a toast replaces the chooser.
        if (intent == null) {
            ToastHelper.showCenterToast(context, "文件不存在", Toast.LENGTH_SHORT)
            return
        }
        context.startActivity(Intent.createChooser(intent, "更多分享"))
    }

    fun showAppPromotion(context: Context) {
        val title = "极速水印相机"
        val description = "真免费、无会员、不限使用次数！ 数十万人都在用的高分水印相机！"
        val downloadUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.braviro.photo.watermark_camera"
        WeChatShareHelper.shareWebpage(context, title, description, downloadUrl)
    }

    /**
     * Targets run from specific pages, such as comment pages, down to the generic details URI. A
     * store not listed gets only the generic URI.
     */
    fun buildMarketTargets(
        packageName: String,
        marketPackage: String,
        firstVersionCode: Long
    ): List<MarketLaunchTarget> {
        val detailUri = "market://details?id=$packageName"
        return when (marketPackage) {
            "com.huawei.appmarket" -> listOf(
                MarketLaunchTarget(
                    uri = null,
                    marketPackage = marketPackage,
                    action = "com.huawei.appmarket.intent.action.AppDetail",
                    extras = mapOf("APP_PACKAGENAME" to packageName)
                ),
            ) + buildTargets(marketPackage, listOf("appmarket://details?id=$packageName", detailUri))

            "com.hihonor.appmarket" -> buildTargets(
                marketPackage,
                buildList {
                    // The comment URI is added only at or above this version code; with 0 it is
                    // skipped.
                    if (firstVersionCode >= 160036301) add("market://comment?id=$packageName")
                    add(detailUri)
                    add("honormarket://details?id=$packageName")
                }
            )

            "com.xiaomi.market" -> buildTargets(
                marketPackage,
                listOf(detailUri, "https://app.xiaomi.com/details?id=$packageName")
            )

            "com.bbk.appstore", "com.vivo.appstore" -> buildTargets(
                marketPackage,
                listOf(
                    "vivomarket://details?id=$packageName&th_name=need_comment",
                    "vivomarket://details?id=$packageName",
                    detailUri
                )
            )

            "com.heytap.market", "com.oppo.market" -> buildTargets(
                marketPackage,
                listOf(
                    "oaps://mk/developer/comment?pkg=$packageName",
                    detailUri,
                    "oppomarket://details?packagename=$packageName"
                ),
                listOf(marketPackage) + OPPO_MARKET_PACKAGES.filterNot { it == marketPackage }
            )

            else -> buildTargets(marketPackage, listOf(detailUri))
        }
    }

    /**
     * The order is URI-major. For example, uris [u1, u2] with packages [p1, p2] give (u1,p1),
     * (u1,p2), (u2,p1), (u2,p2). Each store package is tried for one URI before moving to the next
     * URI.
     */
    private fun buildTargets(
        marketPackage: String,
        uris: List<String>,
        marketPackages: List<String> = listOf(marketPackage)
    ): List<MarketLaunchTarget> = uris.flatMap { uri ->
        marketPackages.map { marketPackage -> MarketLaunchTarget(uri = uri, marketPackage = marketPackage) }
    }
}
