package event

import com.braviro.photo.watermark_camera.utils.BrandPlacement

/** Posted when the brand picture's style for the watermark [templateKey] changed. */
data class BrandImageStyleEvent(
    val templateKey: String,
    val scale: Float,
    val alignment: String,
    val rounded: Boolean,
    val placement: BrandPlacement,
)
