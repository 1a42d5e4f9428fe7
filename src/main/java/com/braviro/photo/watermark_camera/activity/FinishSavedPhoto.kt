package com.braviro.photo.watermark_camera.activity

import android.app.Activity
import com.braviro.photo.watermark_camera.utils.PublishedPhoto
import com.braviro.photo.watermark_camera.utils.SavedMediaIntentFactory
import com.braviro.photo.watermark_camera.utils.ToastHelper
import app.resources.StringRes

internal fun AddPhotoActivity.finishSavedPhoto(publication: PublishedPhoto, historySaved: Boolean) {
    // A null path means publishing failed, and the activity stays open.
    if (publication.path != null) {
        setResult(
            Activity.RESULT_OK,
            SavedMediaIntentFactory.buildSavedMediaIntent(
                path = publication.file?.absolutePath,
                uri = publication.uri,
                mediaName = publication.file?.name,
                isVideo = false
            )
        )
        ToastHelper.showCenterToast(
            this@finishSavedPhoto,
            if (historySaved) {
                "保存成功，请查看相册最新照片或视频"
            } else {
                // The photo was saved either way. This text only says the edit history wasn't
                // stored.
                getString(StringRes.photo_saved_without_edit_history)
            }
        )
        // finish() runs only on success.
        finish()
    } else {
        ToastHelper.showCenterToast(this@finishSavedPhoto, "保存失败，请检查存储权限")
    }
}
