package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.utils.ToastHelper

/**
 * Centered toast reporting that processing the original image failed.
 */
internal fun EditPhotoActivity.showRenderFailedToast() {
    ToastHelper.showCenterToast(
        this@showRenderFailedToast,
        "原图处理失败，请检查照片和可用内存后重试",
    )
}
