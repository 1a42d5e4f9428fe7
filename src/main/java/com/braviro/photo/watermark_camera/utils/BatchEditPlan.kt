/*
 * Groups a generation number with a batch edit draft and its entries.
 */
package com.braviro.photo.watermark_camera.utils

data class BatchEditPlan(
    val generation: Long,
    val draft: BatchEditDraft,
    val entries: List<BatchEditEntry>
)
