/*
 * Carries one photo's watermark state and turns it into JSON for storage. That state covers the
 * watermark info, custom items, offsets, sizes, a scale flag and the canvas rotation. The json
 * property copies watermarkInfo through a JSON round trip and filters that copy's item list. It
 * swaps the copy into the field, serializes the whole object, then puts the original back.
 * toWatermarkEntity archives this filtered form together with the photo path.
 */
package com.braviro.photo.watermark_camera.model

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.IndustryWatermark
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.room.entity.WatermarkEntity
import com.braviro.photo.watermark_camera.utils.JsonCodec
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive

class PhotoWatermark(
) {
    // 水印信息
    var watermarkInfo: BaseWatermarkInfo? = null
    var customWatermarks: List<CustomWatermarkItem>? = null
    var isHorizontal //是否横行
            = false
    var xOffset = 0
    var yOffset = 0
    var width = 0
    var height = 0
    var horizontalWidth = 0
    var horizontalHeight = 0
    var watermarkViewWidth = 0
    var watermarkViewHeight = 0
    /**
     * Nullable; scale below is a second accessor for this same value.
     */
    var isScale: Boolean? = false
    // isScale already owns setScale on the JVM.
    @set:JvmName("setScaleAlias")
    var scale: Boolean?
        get() = isScale
        set(value) {
            isScale = value
        }
    var originPhotoPath: String? = null
    var watermarkKey: String? = null
    /**
     * 水印画布相对媒体图片的旋转角度。
     */
    var watermarkCanvasToMediaDegrees: Int = 0

    var workTimeStatusText: String = ""

    /**
     * Recomputed on every read, and leaves watermarkInfo as it found it.
     */
    val json: String get() {
        var watermarkInfo: BaseWatermarkInfo? = this.watermarkInfo
        watermarkInfo?.let {
            // The round trip makes the filtering edit a copy, never the live info's list.
            val copy = JsonCodec.fromJson(
                JsonCodec.toJson(it),
                it.javaClass
            )
            // A null copy leaves watermarkInfo null in the serialized output.
            watermarkInfo = copy?.also { info ->
                if (info is IndustryWatermark) {
                    // Keeps only the non-custom items, so three items with one custom leave two.
                    info.list = info.safeItemList()
                        .filter { item -> !item.isCustom }
                        .toTypedArray()
                } else {
                    info.list = emptyArray()
                }
            }
        }
        val currentInfo = this.watermarkInfo
        // toJson serializes this object as it is, so the filtered copy must sit in the field while
        // it runs.
        this.watermarkInfo = watermarkInfo
        val json = toJson()
        this.watermarkInfo = currentInfo
        return json
    }

    /**
     * Serializes every field as it is, custom items included; json is the filtered form.
     */
    fun toJson(): String =
        JsonCodec.toJson(this)

    /**
     * Stores the filtered json output, not the full toJson output.
     */
    fun toWatermarkEntity(photoPath: String): WatermarkEntity =
        PhotoWatermarkArchive.buildEntity(
            photoPath,
            json
        )
}
