package com.braviro.photo.watermark_camera.activity

/**
 * If touch was already blocked, the flag stays set. savingPhoto is always reset.
 */
internal fun AddPhotoActivity.restoreTouch(touchWasBlocked: Boolean, touchFlag: Int) {
    if (!touchWasBlocked) {
        window.clearFlags(touchFlag)
    }
    savingPhoto = false
}
