package com.braviro.photo.watermark_camera.utils

/** Section a watermark row belongs to when rows are ordered. */
enum class WatermarkItemOrderGroup { FLOW, CONTENT, FOOTER, LEFT_COLUMN, RIGHT_COLUMN }

/** How a template orders its rows: one flow, content/footer sections, or not at all. */
enum class WatermarkItemOrderMode { FLOW, SECTIONED, NONE }

/** Where a custom row sits, stored as "content" or "footer". */
enum class CustomWatermarkPlacement(val persistedValue: String) {
    CONTENT("content"),
    FOOTER("footer"),
}
