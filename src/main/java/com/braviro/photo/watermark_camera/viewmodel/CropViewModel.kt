/*
 * Writes a bitmap to a PNG file on the IO dispatcher, optionally after background removal, and
 * reports the outcome through saveResult, with savedFilePath holding the written file's absolute
 * path. Each run ends in the finally block, which deletes a failed output file, recycles the input
 * bitmap and posts the result.
 */
package com.braviro.photo.watermark_camera.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.braviro.photo.watermark_camera.utils.BrandBackgroundManager
import com.braviro.photo.watermark_camera.utils.Config
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 裁切页面 ViewModel
 * 负责在后台线程将 [Bitmap] 保存到应用私有文件。
 */
class CropViewModel : ViewModel() {

    /**
     * True only when PNG compression reported success; posted from the IO thread, so observers
     * receive it on the main thread.
     */
    val saveResult = MutableLiveData<Boolean>()
    /**
     * Cleared at the start of every save and set only after successful compression, so it stays
     * null for any failed or skipped save.
     */
    var savedFilePath: String? = null

    /**
     * 将 [bitmap] 以 PNG 格式保存到私有文件，结果通过 [saveResult] 发布。
     * [removeBackground] 为 true 时先去除背景，去除失败则不保存。
     */
    fun saveBitmapToPrivateFile(
        context: Context,
        bitmap: Bitmap,
        sessionScopedEditing: Boolean = false,
        removeBackground: Boolean = false
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val file: File = Config.createPingPaiPhotoFile(context, sessionScopedEditing)
            var fos: FileOutputStream? = null
            var success = false
            var processedBitmap: Bitmap? = null
            savedFilePath = null
            try {
                if (!bitmap.isRecycled) {
                    processedBitmap = if (removeBackground) {
                        BrandBackgroundManager.instance.removeBackground(bitmap)
                    } else {
                        null
                    }
                    // A null result from background removal aborts the save; the finally block
                    // still runs, deleting the file and posting false.
                    if (removeBackground && processedBitmap == null) {
                        return@launch
                    }
                    val output = processedBitmap ?: bitmap
                    fos = FileOutputStream(file)
                    val compressed = output.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                    if (compressed) {
                        savedFilePath = file.absolutePath
                    }
                    success = compressed
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (!success) {
                    file.delete()
                }
                processedBitmap?.recycle()
                // The caller's bitmap is recycled here in every outcome, so callers must not use
                // it after this call.
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
                saveResult.postValue(success)
            }
        }
    }
}
