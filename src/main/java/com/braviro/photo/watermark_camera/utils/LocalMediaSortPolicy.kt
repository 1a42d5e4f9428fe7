/*
 * Turns stored media timestamps into epoch milliseconds and orders ImageInfo lists newest first.
 * The resolve functions pick the first positive normalized time in their priority order, or 0 when
 * none is positive. sortItems chains three comparators: modifyTime descending, then id descending,
 * then non-video items before videos.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.ImageInfo

object LocalMediaSortPolicy {
    /**
     * Null, zero and negative inputs all become 0, which the resolvers treat as missing.
     */
    fun normalizeEpochMillis(value: Long?): Long {
        if (value == null || value <= 0L) {
            return 0L
        }
        // Values below this bound are treated as seconds.
        return if (value < 100_000_000_000L) value * 1000L else value
    }

    /**
     * The order is taken, then modified, then added. For example, (null, 0, 1_600_000_000) skips
     * the first two and returns 1_600_000_000_000.
     */
    fun resolveTimeMillis(dateTaken: Long?, dateModified: Long?, dateAdded: Long?): Long {
        return sequenceOf(dateTaken, dateModified, dateAdded)
            .map(::normalizeEpochMillis)
            .firstOrNull { it > 0L }
            ?: 0L
    }

    /**
     * For videos the modification time is preferred, falling back to the taken
     * time and then the added time.
     */
    fun resolveVideoTimeMillis(dateTaken: Long?, dateModified: Long?, dateAdded: Long?): Long {
        return sequenceOf(dateModified, dateTaken, dateAdded)
            .map(::normalizeEpochMillis)
            .firstOrNull { it > 0L }
            ?: 0L
    }

    /**
     * sortedWith is stable, so items that are equal on all three keys keep their input order.
     */
    fun sortItems(items: List<ImageInfo>): List<ImageInfo> {
        return items.sortedWith(
            ModifyTimeComparator()
                .then(IdComparator())
                .then(VideoFlagComparator())
        )
    }

    private class ModifyTimeComparator : Comparator<ImageInfo> {
        override fun compare(left: ImageInfo, right: ImageInfo): Int {
            // The arguments are swapped, so later modify times come first.
            return compareValues(right.modifyTime, left.modifyTime)
        }
    }

    private class VideoFlagComparator : Comparator<ImageInfo> {
        override fun compare(left: ImageInfo, right: ImageInfo): Int {
            // false sorts before true, so non-video items come ahead of videos that have the same
            // time and id.
            return compareValues(left.isVideo, right.isVideo)
        }
    }

    private class IdComparator : Comparator<ImageInfo> {
        override fun compare(left: ImageInfo, right: ImageInfo): Int {
            // The arguments are swapped, so the higher id comes first when modify times are equal.
            return compareValues(right.id, left.id)
        }
    }
}
