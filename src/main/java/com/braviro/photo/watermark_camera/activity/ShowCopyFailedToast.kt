package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.utils.ToastHelper

/**
 * Shows a centered failure toast without closing the activity.
 */
internal fun AddPhotoActivity.showCopyFailedToast() {
    ToastHelper.showCenterToast(this@showCopyFailedToast, "保存失败，请检查原照片和存储空间")
}
