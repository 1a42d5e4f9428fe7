package com.braviro.photo.watermark_camera.activity

import android.net.Uri
import android.util.Log
import com.braviro.photo.watermark_camera.model.PhotoWatermark
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.CustomWatermarkItemCopier
import com.braviro.photo.watermark_camera.utils.CustomWatermarkManager
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.PublishedPhoto
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Saves the edited photo off the main thread, then archives its watermark layout and reports the
 * result on the main thread.
 */
class EditPhotoActivitySavePhotoTask(
    private val frozenInfo: BaseWatermarkInfo?,
    private val activity: EditPhotoActivity,
    private val touchWasBlocked: Boolean,
    private val touchFlag: Int
){
     suspend fun run() {
        try {

        val includeBorder = WatermarkTemplatePolicy.isBorderTemplate(frozenInfo?.key)

        // A missing origin path makes requireNotNull throw inside this try, so it takes the
        // fallback path below.
        val renderedPhoto = try {
            GlideWatermarkUtils.renderOriginalPhoto(
                targetView = activity.binding.photoLayout,
                imageView = activity.binding.ivPhoto,
                originPath = requireNotNull(activity.originFilePath),
                isHorizontal = activity.isHorizontal,
                includeBorder = includeBorder,
                watermarkInfo = frozenInfo,
                canvasToMediaDegrees = activity.canvasToMediaDegrees
            )
        } catch (e: CancellationException) {
            // Rethrow cancellation so the coroutine stops instead of showing the render fallback.
            throw e
        } catch (e: Throwable) {
            Log.w("EditPhotoActivity", "Unable to render original photo", e)
            // Any other render failure shows the fallback on the main thread and skips saving; the
            // finally block still restores touch.
            withContext(Dispatchers.Main) { activity.showRenderFailedToast() }
            return
        }
        val originalBitmap = renderedPhoto.bitmap
        // The rendered height is passed on only for border templates; otherwise the save gets a
        // null height.
        val publishedHeight = renderedPhoto.photoHeight
        // Filled by the onPublishedUri callback during the save; stays null if it never fires.
        var observedPublishedUri: Uri? = null

        // isHorizontal and exifData keep their default values
        val photoUriFromShare = GlideWatermarkUtils.saveWatermarkedBitmap(
            context = activity,
            originalBitmap = originalBitmap,
            originalFileName = File(activity.originFilePath).name,
            height = publishedHeight.takeIf { includeBorder },
            appendTimestamp = true,
            originPhotoSize = File(activity.originFilePath).length(),
            canvasToMediaDegrees = activity.canvasToMediaDegrees,
            sourcePath = activity.originFilePath,
            onPublishedUri = { uri ->
                observedPublishedUri = uri
            }
        )
        // The bitmap is not used after saving, so free it before archiving.
        if (!originalBitmap.isRecycled) {
            originalBitmap.recycle()
        }
        val publishedPhoto = PublishedPhoto(
            file = photoUriFromShare,
            uri = observedPublishedUri
        )
        var archived = false
        // Without a published URI nothing is archived and archived stays false.
        if (publishedPhoto.uri != null) {
        val finalWaterMarkInfo = frozenInfo
        val photoWaterMark = PhotoWatermark()
        photoWaterMark.watermarkCanvasToMediaDegrees = activity.canvasToMediaDegrees
        photoWaterMark.isHorizontal = activity.isHorizontal
        // Horizontal photos keep the view model's size, 0 when it has none, and store the image
        // view size separately.
        if (photoWaterMark.isHorizontal) {
            photoWaterMark.width = activity.watermarkInfoViewModel.watermarkResult.value?.width ?: 0
            photoWaterMark.height = activity.watermarkInfoViewModel.watermarkResult.value?.height ?: 0
            photoWaterMark.horizontalWidth = activity.binding.ivPhoto.width
            photoWaterMark.horizontalHeight = activity.binding.ivPhoto.height
        } else {
            photoWaterMark.width = activity.binding.ivPhoto.width
            photoWaterMark.height = activity.binding.ivPhoto.height
        }
        activity.watermarkView?.let { watermarkView ->
            photoWaterMark.scale = watermarkView.currentScale()
            photoWaterMark.watermarkViewWidth = watermarkView.scaledWatermarkWidth
            photoWaterMark.watermarkViewHeight = watermarkView.scaledWatermarkHeight
            photoWaterMark.xOffset = watermarkView.left
            photoWaterMark.yOffset = watermarkView.visualTop.toInt()
        }
        photoWaterMark.originPhotoPath = activity.originFilePath
        photoWaterMark.watermarkInfo = finalWaterMarkInfo
        photoWaterMark.watermarkKey = photoWaterMark.watermarkInfo?.key
        // Combine the view model's custom watermarks with those stored for this key.
        photoWaterMark.customWatermarks = CustomWatermarkItemCopier.copyItems(
            activity.watermarkInfoViewModel.watermarkResult.value?.customWatermarks,
            CustomWatermarkManager.loadCustomWatermarks(photoWaterMark.watermarkKey)
        )
        archived = PhotoWatermarkArchive.trySavePublished(activity, photoWaterMark, publishedPhoto)
        }
        // Main.immediate runs the handler at once when already on the main thread.
        withContext(Dispatchers.Main.immediate) { activity.finishSavedPhoto(publishedPhoto, archived) }
        } finally {
            // Restore touch handling even when saving fails or is cancelled
            withContext(NonCancellable + Dispatchers.Main.immediate) { activity.restoreTouchState(touchWasBlocked, touchFlag) }
        }
    }
}
