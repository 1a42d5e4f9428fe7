/*
 * Handles the outcome of one CameraX file save. On error it reports the failure, frees the
 * screenshot snapshots, optionally deletes the partial file on an IO coroutine and, if the
 * fragment is still attached, shows a toast and logs. On success a stitch capture is only handed
 * to notifyImageSaved, while a normal capture starts applyWatermarkAndSave in the fragment's
 * lifecycle scope with a completion handler attached. That handler releases the snapshots in every
 * case and cleans up the file only on cancellation. The Ref and Atomic holders are shared with the
 * caller, so writes to them are visible on both sides.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.lifecycle.lifecycleScope
import app.watermark.view.WatermarkView2
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.ScaleSpec
import com.braviro.photo.watermark_camera.utils.LocationQrCode
import com.braviro.photo.watermark_camera.utils.OfficialLogoRenderSnapshot
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * takePhoto 的保存回调：保存成功后启动后续处理协程；
 * 失败或处理被取消时释放截图快照，并按需清理临时文件。
 */
internal class TakePhotoCallback(
    private val shouldUseStitchPath: Ref.BooleanRef,
    private val fragment: CameraFragment,
    private val context: Context,
    private val photoFile: Ref.ObjectRef<File>,
    private val captureReported: AtomicBoolean,
    private val resultRef: Ref.ObjectRef<Any?>,
    private val captureSnapshotRef: Ref.ObjectRef<GlideWatermarkUtils.CaptureSnapshotBitmaps?>,
    private val needsResize: Boolean,
    private val rotationDegrees: Int,
    private val logoSnapshot: OfficialLogoRenderSnapshot,
    private val qrCode: LocationQrCode?,
    private val targetSize: ScaleSpec.Dimensions,
    private val jpegQuality: Int,
    private val interruptedFlag: AtomicBoolean,
    private val mirrored: Boolean,
    private val saveReported: AtomicBoolean,
    private val capturedIsBack: Boolean?,
    private val captureOrientation: WatermarkPositionPolicy.OrientationMode,
    private val sensorRotation: Int,
    private val capturedAtMillis: Long,
    private val previewWidth: Int,
    private val previewHeight: Int,
    private val isHorizontal: Boolean,
    private val marginX: Int,
    private val marginY: Int,
    private val xRatioRef: Ref.FloatRef,
    private val yRatioRef: Ref.FloatRef,
    private val watermarkInfo: BaseWatermarkInfo?,
    private val titleText: String,
    private val subtitleText: String,
    private val footerLines: List<String>,
    private val authenticityCode: String,
    private val snapshotsReleased: AtomicBoolean,
    private val snapshotBitmapRef: Ref.ObjectRef<Bitmap?>,
    private val deleteOnFailure: Boolean,
    private val watermarkView: WatermarkView2?,
) : ImageCapture.OnImageSavedCallback {
    // Failure is reported before the attachment check below, so it is counted even when the
    // fragment is already gone.
    override fun onError(exception: ImageCaptureException) {
        CameraFragment.reportCaptureResult(captureReported, context, "failed")
        // Snapshots are freed here because the success path, which otherwise frees them in its
        // completion handler, does not run after an error.
        CameraFragment.releaseCaptureSnapshots(snapshotsReleased, snapshotBitmapRef, captureSnapshotRef)
        // Deletion needs both the caller's opt-in and an existing regular file; it runs on
        // Dispatchers.IO to keep disk work off the current thread.
        if (deleteOnFailure && photoFile.element.isFile) {
            CoroutineScope(Dispatchers.IO).launch {
                runCatching { photoFile.element.delete() }
            }
        }
        // The fragment may be detached by the time CameraX calls back, and requireContext would
        // then throw, so the toast, error report and log are all skipped.
        if (fragment.context == null) return
        val msg = "拍照失败: ${exception.message}"
        ToastHelper.showCenterToast(fragment.requireContext(), msg)
        // 上报错误
        MobclickAgent.reportError(fragment.requireContext(), exception)
        Log.e("Camera", msg, exception)
    }

    // Success is reported as soon as the file is written; the next step depends on whether the
    // capture belongs to a stitch session.
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        CameraFragment.reportCaptureResult(captureReported, context, "success")
        // Stitch captures skip watermarking: the file goes to notifyImageSaved on IO and no
        // completion handler is attached on this path.
        if (shouldUseStitchPath.element) {
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                fragment.notifyImageSaved(photoFile)
            }
            return
        }
        val msg = "照片已保存至: ${photoFile.element.absolutePath}"
        // 协程处理后续工作
        val processingJob = fragment.lifecycleScope.launch {
            fragment.run {
                // The same context serves as both context and positionContext, and
                // snapshotBitmapRef is passed as pendingBitmapRef, so processing and the
                // completion handler share one pending bitmap.
                applyWatermarkAndSave(
                    fileName = msg,
                    resultRef = resultRef,
                    context = this@TakePhotoCallback.context,
                    fragment = fragment,
                    photoFile = photoFile,
                    captureSnapshotRef = captureSnapshotRef,
                    needsResize = needsResize,
                    rotationDegrees = rotationDegrees,
                    logoSnapshot = logoSnapshot,
                    qrCode = qrCode,
                    targetSize = targetSize,
                    jpegQuality = jpegQuality,
                    interruptedFlag = interruptedFlag,
                    mirrored = mirrored,
                    saveReported = saveReported,
                    capturedIsBack = capturedIsBack,
                    captureOrientation = captureOrientation,
                    sensorRotation = sensorRotation,
                    capturedAtMillis = capturedAtMillis,
                    positionContext = this@TakePhotoCallback.context,
                    previewWidth = previewWidth,
                    previewHeight = previewHeight,
                    isHorizontal = isHorizontal,
                    marginX = marginX,
                    marginY = marginY,
                    xRatioRef = xRatioRef,
                    yRatioRef = yRatioRef,
                    watermarkInfo = watermarkInfo,
                    titleText = titleText,
                    subtitleText = subtitleText,
                    footerLines = footerLines,
                    authenticityCode = authenticityCode,
                    snapshotsReleased = snapshotsReleased,
                    pendingBitmapRef = snapshotBitmapRef,
                )
            }
        }
        // 协程结束后释放快照；若被取消则清理临时文件
        processingJob.invokeOnCompletion { cause: Throwable? ->
            handleCaptureFailure(
                deleteOnFailure = deleteOnFailure,
                watermarkView = watermarkView,
                interruptedFlag = interruptedFlag,
                photoFile = photoFile,
                handler = this,
                snapshotsReleased = snapshotsReleased,
                pendingReleaseRef = snapshotBitmapRef,
                captureSnapshotRef = captureSnapshotRef,
                saveReported = saveReported,
                context = context,
                cause = cause,
            )
        }
    }

    companion object {
        /**
         * Runs when the processing job ends for any reason. The snapshots are released first every
         * time; a null cause or an ordinary exception stops right after that.
         */
        fun handleCaptureFailure(
            deleteOnFailure: Boolean,
            watermarkView: WatermarkView2?,
            interruptedFlag: AtomicBoolean,
            photoFile: Ref.ObjectRef<File>,
            handler: TakePhotoCallback,
            snapshotsReleased: AtomicBoolean,
            pendingReleaseRef: Ref.ObjectRef<Bitmap?>,
            captureSnapshotRef: Ref.ObjectRef<GlideWatermarkUtils.CaptureSnapshotBitmaps?>,
            saveReported: AtomicBoolean,
            context: Context,
            cause: Throwable?,
        ) {
            CameraFragment.releaseCaptureSnapshots(snapshotsReleased, pendingReleaseRef, captureSnapshotRef)
            if (cause !is CancellationException) return
            // Example: deleteOnFailure false, a watermarkView present and interruptedFlag false
            // gives true, so a cancelled job removes the file; with interruptedFlag true instead,
            // the file is kept.
            val shouldCleanup = deleteOnFailure || (watermarkView != null && !interruptedFlag.get())
            if (shouldCleanup && photoFile.element.isFile) {
                // An interrupted save is reported only when a file is actually deleted, with the
                // shared saveReported flag passed along.
                CameraFragment.reportSaveResult(saveReported, context, "failed", "interrupted")
                runCatching { photoFile.element.delete() }
            }
        }
    }
}
