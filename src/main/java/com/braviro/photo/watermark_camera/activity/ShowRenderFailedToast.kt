package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.utils.ToastHelper

/**
 * Shows a centered failure toast and never calls finish.
 */
internal fun AddPhotoActivity.showRenderFailedToast() {
    ToastHelper.showCenterToast(this, "原图处理失败，请检查照片和可用内存后重试")
}
