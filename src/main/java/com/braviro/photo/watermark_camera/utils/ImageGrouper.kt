/*
 * Turns images into flat rows for a sectioned list: groupByDay inserts a header whenever the local
 * day number changes between neighbouring items. mapToSectionLabels then gives every row the
 * header text in force at its position. Items and "now" both go through localDayNumber in one
 * zone, so labels compare calendar days, not 24-hour spans. Rows follow the input order; nothing
 * is sorted.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.ImageInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.floor

/**
 * 按本地日历天对原始 [ImageInfo] 分组。
 */
class ImageGrouper private constructor() {

    /** 扁平行：要么是日期标题，要么是一张作品。 */
    sealed class Row {
        data class Header(val label: String) : Row()
        data class Media(val item: ImageInfo) : Row()
    }

    /**
     * 将作品列表展开为 `[标题, 媒体, 媒体, ..., 标题, 媒体, ...]`，相邻作品跨天时插入新标题。
     *
     * @param nowMillis "现在"的时间戳，默认取当前时间。
     */
    fun groupByDay(
        items: List<ImageInfo>,
        nowMillis: Long = System.currentTimeMillis(),
        timeZone: TimeZone = TimeZone.getDefault(),
    ): List<Row> {
        if (items.isEmpty()) return emptyList()
        val rows = ArrayList<Row>()
        val dateFmt = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).apply { this.timeZone = timeZone }
        val todayEpoch = localDayNumber(nowMillis, timeZone)
        var lastEpoch: Long? = null
        for (item in items) {
            val epoch = localDayNumber(item.modifyTime, timeZone)
            // Only the previous item is compared, so input that returns to an earlier day gets a
            // second header for it.
            if (lastEpoch == null || epoch != lastEpoch) {
                val label = when {
                    // A zero modifyTime is checked first for its label, yet its day number still
                    // drives grouping.
                    item.modifyTime == 0L -> "日期未知"
                    // Future items give a negative difference and fall through to the formatted
                    // date.
                    todayEpoch - epoch == 0L -> "今天"
                    todayEpoch - epoch == 1L -> "昨天"
                    else -> dateFmt.format(Date(item.modifyTime))
                }
                rows += Row.Header(label)
                lastEpoch = epoch
            }
            rows += Row.Media(item)
        }
        return rows
    }

    /**
     * 按行顺序为每一行回填所属日期标题：标题行取自身标题，其后的行沿用上一个标题。
     */
    fun mapToSectionLabels(rows: List<Row>): List<String?> {
        val labels = ArrayList<String?>()
        var currentLabel: String? = null
        for (row in rows) {
            // Rows before the first header get null.
            if (row is Row.Header) currentLabel = row.label
            labels += currentLabel
        }
        return labels
    }

    fun localDayNumber(ts: Long, zone: TimeZone): Long {
        val offset = zone.getOffset(ts)
        // Shifts by the zone's offset at that instant, then floors so negative timestamps land on
        // the right day; e.g. ts 57,600,000 in a +8 h zone gives (57.6M + 28.8M) / 86.4M = 1.
        return floor((ts.toDouble() + offset) / 86_400_000L).toLong()
    }

    companion object {
        /** 公共访问点。 */
        val instance = ImageGrouper()
    }
}
