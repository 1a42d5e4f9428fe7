package com.braviro.photo.watermark_camera.room.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One archived watermark, keyed by the photo's path or content uri. searchText and searchTemplate
 * are filled from json for the archive search (null in rows written before schema version 2).
 */
@Entity(
    tableName = "watermark_data",
    indices = [Index(value = ["searchText", "searchTemplate", "photoPath"], name = "watermark_search_cover")]
)
data class WatermarkEntity(
    @PrimaryKey val photoPath: String,
    val json: String?,
    val searchText: String?,
    val searchTemplate: String?,
)
