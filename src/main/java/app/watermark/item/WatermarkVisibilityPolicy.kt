/*
 * Decides whether a picture watermark is shown: it must be enabled, of Picture type, and have a
 * non-blank path.
 */
package app.watermark.item

import com.braviro.photo.watermark_camera.model.watermark.WatermarkType

object WatermarkVisibilityPolicy {
    fun isPictureWatermarkShown(
        enabled: Boolean,
        watermarkType: WatermarkType,
        picturePath: String?,
    ): Boolean = enabled &&
        watermarkType == WatermarkType.Picture &&
        !picturePath.isNullOrBlank()

    /**
     * Delegates, so only picture watermarks count; a path of "  " gives false.
     */
    fun isWatermarkShown(
        enabled: Boolean,
        watermarkType: WatermarkType,
        picturePath: String?,
    ): Boolean = isPictureWatermarkShown(enabled, watermarkType, picturePath)
}
