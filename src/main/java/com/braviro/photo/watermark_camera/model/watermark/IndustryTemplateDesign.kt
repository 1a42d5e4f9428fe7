package com.braviro.photo.watermark_camera.model.watermark

/**
 * Every field except inlineTimeIconSizeDp must be supplied; it defaults to 0f. As a data class, equality
 * compares all fields, floats included.
 */
data class IndustryTemplateDesign(
    val frameStyle: String,
    val frameColor: String,
    val frameContrastColor: String,
    val frameStrongColor: String,
    val headerColor: String,
    val headerTextColor: String,
    val labelColor: String,
    val valueColor: String,
    val metadataDivider: String,
    val metadataColor: String,
    val metadataInlineColor: String,
    val customPanelColor: String,
    val timeChipColor: String,
    val industrySymbol: String,
    val logoTreatment: String,
    val highlightFieldKey: String,
    val highlightColor: String,
    val highlightTextColor: String,
    val dateChipStyle: String,
    val dateChipColor: String,
    val dateSeparatorColor: String,
    val contentVerticalBias: Float,
    val contentHorizontalInset: Float,
    val inlineTimeIconSizeDp: Float = 0f
)
