/*
 * Stateless helpers read what they need at call time and share no state, so they can be called in
 * any order. They convert dp and sp to pixels from the context's display metrics, build a
 * file-provider URI and look up the installed version name. They also produce and parse
 * eight-digit year-month-day strings and check a reward timestamp read from MmkvStore.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.TextView
import androidx.core.content.FileProvider
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

/** Also reached as DimenUtils. */
typealias DimenUtils = AndroidUtils

object AndroidUtils {
    @JvmField val instance = this


    /**
     * Adding 0.5 before truncating rounds to nearest for non-negative input; e.g. density 2.75 and
     * dp 10 give 27.5 + 0.5 = 28.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val metrics = context.resources.displayMetrics
        return (metrics.density * dp + 0.5f).toInt()
    }

    fun dpToPxInt(context: Context, dp: Int): Int {
        val metrics = context.resources.displayMetrics
        return (metrics.density * dp + 0.5f).toInt()
    }

    fun getScreenWidth(context: Context): Int =
        context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int =
        context.resources.displayMetrics.heightPixels

    /**
     * The authority is the package name plus ".fileProvider"; getUriForFile throws
     * IllegalArgumentException when that provider's configured paths do not cover the file.
     */
    fun getFileUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileProvider", file)

    fun getAppVersionName(context: Context): String {
        return try {
            val packageName = context.packageName
            val packageManager = context.packageManager
            // API 33 and above uses the PackageInfoFlags overload; older releases fall back to the
            // deprecated int-flags call.
            val info: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
            // A null versionName and a missing package both produce the same fallback string.
            info.versionName ?: "未知版本"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "未知版本"
        }
    }

    fun getTodayString(): String {
        val today = LocalDate.now()
        // Uses the default zone and yields eight digits with no separators, the layout
        // endOfDayMillis parses.
        return today.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
    }

    fun isRewardExpired(): Boolean {
        val mmkv = MmkvStore.mmkv
        val rewardTime = parseLongOrZero(mmkv.decodeString("rewardArrived", ""))
        // Expired means the stored time lies outside now..now + Config.dayMillis; a missing or
        // unparsable value becomes 0, which is before now and so counts as expired.
        return rewardTime !in System.currentTimeMillis()..(System.currentTimeMillis() + Config.dayMillis)
    }

    fun parseLongOrZero(value: String?): Long {
        return try {
            // Null, empty and non-numeric text (toLong throws NumberFormatException) all map to 0.
            if (value.isNullOrEmpty()) 0L else value.toLong()
        } catch (_: Exception) {
            0L
        }
    }

    fun measureChineseTextWidth(textView: TextView, count: Int): Int {
        val builder = StringBuilder(count)
        // Measures count copies of one CJK ideograph with the view's current paint; count 0
        // measures an empty string and gives 0.
        repeat(count) { builder.append('一') }
        return textView.paint.measureText(builder.toString()).toInt()
    }

    fun spToPx(context: Context, sp: Int): Int {
        val metrics = context.resources.displayMetrics
        // scaledDensity includes the user's font-scale setting, so unlike dpToPx the result grows
        // with larger system text.
        return (metrics.scaledDensity * sp + 0.5f).toInt()
    }

    fun endOfDayMillis(yyyymmdd: String?): String {
        return try {
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            sdf.timeZone = TimeZone.getDefault()
            // Null input returns an empty string at once; parse gives local midnight of that day,
            // and adding 24 h minus 1000 ms gives the epoch milliseconds of 23:59:59, e.g.
            // midnight M becomes M + 86,399,000.
            val date = sdf.parse(yyyymmdd ?: return "")!!
            (date.time + 24L * 60 * 60 * 1000 - 1000).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }
}
