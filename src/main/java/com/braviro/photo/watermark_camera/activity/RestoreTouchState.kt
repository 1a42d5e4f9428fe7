package com.braviro.photo.watermark_camera.activity

internal fun EditPhotoActivity.restoreTouchState(
    touchWasBlocked: Boolean,
    touchFlag: Int,
) {
    // The flag was already set before saving, so leave it set.
    if (!touchWasBlocked) {
        window.clearFlags(touchFlag)
    }
    savingPhoto = false
}
