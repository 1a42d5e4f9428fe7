package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.ImageInfo

/**
 * Multi-selection in the local album for a collage, a batch watermark or a share: photos only,
 * in the order picked, up to the 30 a collage or a batch takes.
 */
class LocalAlbumSelectionPolicy(val mode: Mode) {
    enum class Mode(val wireValue: String) {
        COLLAGE("collage"),
        BATCH_WATERMARK("batch_watermark"),
        SHARE("share");

        companion object {
            fun fromWireValue(value: String?): Mode? = entries.firstOrNull { it.wireValue == value }
        }
    }

    enum class AddResult { ADDED, ALREADY_SELECTED, LIMIT_REACHED, VIDEO_REJECTED }

    val selectionLimit: Int = MAX_SELECTION

    private val selected = LinkedHashMap<Long, ImageInfo>()

    val canComplete: Boolean get() = selected.isNotEmpty()

    fun getSelectedImages(): List<ImageInfo> = selected.values.toList()

    fun isSelected(id: Long): Boolean = id in selected

    fun add(item: ImageInfo): AddResult = when {
        item.isVideo -> AddResult.VIDEO_REJECTED
        item.id in selected -> AddResult.ALREADY_SELECTED
        selected.size >= selectionLimit -> AddResult.LIMIT_REACHED
        else -> {
            selected[item.id] = item
            AddResult.ADDED
        }
    }

    fun remove(id: Long) {
        selected.remove(id)
    }

    /** All photos of the group are selected (videos don't count); an empty group is not. */
    fun isFullySelected(items: List<ImageInfo>): Boolean =
        items.filterNot(ImageInfo::isVideo).let { photos -> photos.isNotEmpty() && photos.all { it.id in selected } }

    fun deselect(items: List<ImageInfo>) = items.forEach { selected.remove(it.id) }

    /** Adds the group's unselected photos until the limit; returns how many were added. */
    fun toggleAll(items: List<ImageInfo>): Int = items.count { add(it) == AddResult.ADDED }

    /** Drops selections no longer in the album, and refreshes the kept ones. */
    fun reconcileAvailableItems(items: List<ImageInfo>) {
        val available = items.associateBy(ImageInfo::id)
        selected.keys.retainAll(available.keys)
        selected.keys.toList().forEach { id -> selected[id] = available.getValue(id) }
    }

    companion object {
        /** The most photos a collage (CollageExporter) or a batch edit takes. */
        const val MAX_SELECTION = 30
    }
}
