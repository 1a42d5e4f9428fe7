/*
 * Lists the watermark date and time formats; each carries a stored key, a label and a category
 * that decides which pickers apply.
 */
package com.braviro.photo.watermark_camera.model.watermark

/**
 * 日期时间的展示格式。storageValue is what MMKV and the archive JSON hold, so it must not change.
 */
enum class DateTimeDisplayFormat(
    val storageValue: String,
    val displayName: String,
    val category: Category,
    val showsSeconds: Boolean = false,
) {
    DATE_TIME("date_time", "日期 星期 时间", Category.DATE_TIME),
    DATE_TIME_COMPACT("date_time_compact", "日期 时:分", Category.DATE_TIME),
    /**
     * The only format that sets showsSeconds; every other entry keeps the false default.
     */
    DATE_TIME_SECONDS("date_time_seconds", "日期 时:分:秒", Category.DATE_TIME, showsSeconds = true),
    DATE_WEEKDAY("date_weekday", "日期 星期", Category.DATE_ONLY),
    WEEKDAY_TIME("weekday_time", "星期 时:分", Category.DATE_TIME),
    DATE_ONLY("date_only", "仅日期", Category.DATE_ONLY),
    TIME_ONLY("time_only", "仅时间", Category.TIME_ONLY),
    PERIOD_TIME_DATE_WEEKDAY("period_time_date_weekday", "时段 时间 日期 星期", Category.DATE_TIME);

    enum class Category { DATE_TIME, DATE_ONLY, TIME_ONLY }

    /**
     * True for DATE_TIME and DATE_ONLY categories, false only for TIME_ONLY.
     */
    val usesDatePicker: Boolean get() = category != Category.TIME_ONLY
    /**
     * True for DATE_TIME and TIME_ONLY, so TIME_ONLY gets a time picker but no date picker.
     */
    val usesTimePicker: Boolean get() = category != Category.DATE_ONLY
}
