package com.braviro.photo.watermark_camera.model.watermark

/**
 * Every field except width must be supplied; width defaults to 0f. As a data class, equality
 * compares all fields, floats included.
 */
data class IndustryTemplateDesign(
    val header: String,
    val accent: String,
    val ink: String,
    val surface: String,
    val headerColor: String,
    val headerInk: String,
    val footerColor: String,
    val footerInk: String,
    val structure: String,
    val statusColor: String,
    val statusInk: String,
    val metricColor: String,
    val footerLabelColor: String,
    val composition: String,
    val rowStyle: String,
    val focusField: String,
    val focusColor: String,
    val focusInk: String,
    val metricShape: String,
    val labelInk: String,
    val metricInk: String,
    val surfaceAlpha: Float,
    val sectionGap: Float,
    val width: Float = 0f
)
