/*
 * Turns one raw stitch capture into a saved shot and adds it to the stitch session that
 * CameraFragment holds. The steps run in a fixed order: post-process the raw file, then watermark
 * it or copy it into renderedFile, then check that the session and watermark template are
 * unchanged, then add and commit the shot, then report the capture to the session controller,
 * whose answer decides whether the shot stays. A flag is passed to commitStitchShot, and the
 * failure paths read it to choose between rolling the capture back and keeping the shot. The
 * bitmaps handed in are recycled when run ends, whatever the outcome.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import android.graphics.Bitmap
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
import com.braviro.photo.watermark_camera.utils.stitch.StitchCaptureSessionController
import com.braviro.photo.watermark_camera.utils.stitch.StitchCaptureSessionController.CaptureCompletion
import com.braviro.photo.watermark_camera.utils.stitch.StitchCaptureState
import com.braviro.photo.watermark_camera.utils.stitch.StitchSession
import com.braviro.photo.watermark_camera.utils.stitch.StitchShot
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Holds everything one capture needs, so run can be called once the camera has written rawFile;
 * snapshotBitmap is a shared Ref so that run can clear the caller's reference after recycling the
 * bitmap.
 */
internal class TakeStitchPhotoSaveJob(
    private val rawFile: File,
    private val renderedFile: File,
    private val snapshotBitmap: Ref.ObjectRef<Bitmap?>,
    private val maskBitmap: Bitmap?,
    private val snapshotViewWatermark: GlideWatermarkUtils.ViewWatermark?,
    private val watermarkCanvasToMediaDegrees: Int,
    private val captureOrientation: WatermarkPositionPolicy.OrientationMode,
    private val capturedIsBack: Boolean?,
    private val isHorizontal: Boolean,
    private val fragmentContext: Context,
    private val activeSession: StitchSession,
    private val captureRequest: StitchCaptureSessionController.CaptureRequest,
    private val liveTemplateKey: String?,
    private val shotId: String,
    private val fragment: CameraFragment,
) {
    suspend fun run() {
        // Becomes true once the shot has been stored in the stitch session.
        val shotAdded = Ref.BooleanRef()
        try {
            try {
            // Post-processes the raw capture on the IO dispatcher at full JPEG quality before any
            // rendering step reads rawFile.
            withContext(Dispatchers.IO) {
                processCapturedPhoto(
                    fragmentContext = fragmentContext,
                    photoFile = Ref.ObjectRef<File>().apply { element = rawFile },
                    capturedIsBack = capturedIsBack,
                    captureOrientation = captureOrientation,
                    viewWatermark = Ref.ObjectRef<GlideWatermarkUtils.ViewWatermark?>().apply { element = snapshotViewWatermark },
                    isHorizontal = isHorizontal,
                    plainBounds = null,
                    cameraJpegQuality = 100,
                    capturedAtMillis = System.currentTimeMillis(),
                )
            }
            // With a watermark snapshot, renderWatermark draws it onto the raw file, using
            // maskBitmap as the background and the session's logo snapshot, and writes
            // renderedFile; without one, the raw file is copied as is.
            val finalFile =
                if (snapshotViewWatermark != null) {
                    GlideWatermarkUtils.renderWatermark(
                        context = fragmentContext,
                        input = rawFile.absolutePath,
                        viewWatermark = snapshotViewWatermark,
                        outputFileName = renderedFile.name,
                        preWatermarkBackground = maskBitmap,
                        isHorizontal = isHorizontal,
                        customOutputFile = renderedFile,
                        renderSnapshot = activeSession.officialLogoSnapshot,
                        asynchronous = true,
                        watermarkRotationDegrees = watermarkCanvasToMediaDegrees,
                    )
                } else {
                    withContext(Dispatchers.IO) { stitchShot(rawFile, renderedFile) }
                }
            // A null result is thrown here, so the Throwable catch below shows this message in its
            // toast.
            if (finalFile == null) {
                throw IllegalStateException("拼图照片处理失败")
            }

            // The fragment's current session must still have the id this capture started with; a
            // session that was cleared or replaced during processing fails the capture rather than
            // receiving the shot.
            val judgingSession =
                fragment.stitchSession
                    ?.takeIf { it.id == activeSession.id }
                    ?: throw IllegalStateException("拼图会话已失效")
            val (width, height) =
                withContext(Dispatchers.IO) { fragment.readStitchedShotSize(finalFile) }
            // A zero or negative dimension, or an empty file, is rejected before the shot is
            // built.
            if (width <= 0 || height <= 0 || finalFile.length() <= 0L) {
                throw IllegalStateException("拼图照片尺寸无效，请重试")
            }
            val currentTemplateKey =
                fragment.watermarkInfoViewModel
                    .currentInfoData
                    .value
                    ?.key
            // The template key is compared with the one recorded at capture time; both being null
            // counts as a match.
            if (currentTemplateKey != liveTemplateKey) {
                throw IllegalStateException("水印模板已变化，请重新开始拼图")
            }
            val shot =
                StitchShot(
                    id = shotId,
                    imagePath = finalFile.absolutePath,
                    capturedAtEpochMillis = System.currentTimeMillis(),
                    width = width,
                    height = height,
                )
            // Example: with targetCount 4 and three shots already taken, adding this shot makes
            // four, so the copy marks completionRequested.
            val acceptedSession =
                judgingSession.addShot(shot)
                    .let { session ->
                        if (session.shots.size >= session.config.targetCount) {
                            session.copy(completionRequested = true)
                        } else {
                            session
                        }
                    }
            // NonCancellable lets the commit finish even if the job is cancelled partway through,
            // so the stored shot and the flag stay consistent.
            withContext(NonCancellable + Dispatchers.IO) {
                fragment.commitStitchShot(acceptedSession, shot, shotAdded)
            }
                // The session is set before completeCapture is called, so the controller's
                // decision applies to a session that already holds the shot.
                fragment.stitchSession = acceptedSession

                val completion =
                    fragment.stitchSessionController.completeCapture(captureRequest.id)

                when (completion) {
                    // The controller refused this capture request, so the shot is undone: the
                    // marker is cleared, the prior session is restored, and the final file is
                    // deleted only when the store no longer has the session.
                    CaptureCompletion.Ignored -> {
                        withContext(NonCancellable + Dispatchers.IO) {
                            fragment.clearStitchMarker(judgingSession)
                        }
                        fragment.stitchSession = judgingSession
                        if (!fragment.stitchSessionStore.containsSession(activeSession.id)) {
                            finalFile.delete()
                        }
                        rawFile.delete()
                        return
                    }
                    // The shot is kept; only the raw file is removed, and when individual saving
                    // is on, a positive pending count means some single photos are still waiting
                    // to be retried.
                    CaptureCompletion.Captured,
                    CaptureCompletion.AutoCompleteRequested,
                        -> {
                            rawFile.delete()
                            if (acceptedSession.config.saveIndividualPhotos) {
                                val pending =
                                    withContext(Dispatchers.IO) {
                                        recoverPendingStitchPhotos(fragment.stitchSessionStore, fragmentContext)
                                    }
                                if (pending > 0) {
                                    ToastHelper.showCenterToast(
                                        context = fragmentContext,
                                        text = "单张照片暂未保存，已保留原图，将自动重试",
                                    )
                                }
                            }
                        }
                    }
                fragment.updateStitchUi()
                // Composition starts only when the controller reports that every needed shot is
                // present.
                if (fragment.stitchSessionController.state is StitchCaptureState.ReadyToCompose) {
                    fragment.composeStitchPhotos()
                }
            } catch (error: CancellationException) {
                rawFile.delete()
                if (!shotAdded.element) {
                    fragment.stitchSessionController.cancelCapture(captureRequest.id)
                    if (!fragment.stitchSessionStore.containsSession(activeSession.id)) {
                        renderedFile.delete()
                    }
                    if (fragment.stitchSession?.shots.isNullOrEmpty()) {
                        fragment.stitchLockedHorizontal = null
                    }
                }
                throw error
            } catch (error: Throwable) {
                rawFile.delete()
                if (!shotAdded.element) {
                    fragment.stitchSessionController.cancelCapture(captureRequest.id)
                    if (!fragment.stitchSessionStore.containsSession(activeSession.id)) {
                        renderedFile.delete()
                    }
                    if (fragment.stitchSession?.shots.isNullOrEmpty()) {
                        fragment.stitchLockedHorizontal = null
                    }
                } else if (fragment.stitchSessionController.state is StitchCaptureState.ReadyToCompose) {
                    fragment.composeStitchPhotos()
                }
                // The toast and UI update run only while the fragment is attached, because
                // requireContext throws otherwise.
                if (fragment.isAdded) {
                    ToastHelper.showCenterToast(
                        context = fragment.requireContext(),
                        text =
                            if (shotAdded.element) {
                                "照片已加入拼图，单张保存未完成"
                            } else {
                                // Before the shot was added, the failure's own message is shown,
                                // falling back to a generic retry prompt.
                                error.message ?: "照片处理失败，请重试"
                            },
                    )
                    fragment.updateStitchUi()
                }
            }
        } finally {
            // Runs on success, failure and cancellation alike. The snapshot holder is nulled after
            // recycling so the caller can no longer reach a recycled bitmap.
            snapshotBitmap.element?.takeIf { !it.isRecycled }?.recycle()
            snapshotBitmap.element = null
            maskBitmap?.takeIf { !it.isRecycled }?.recycle()
        }
    }
}

/** A shot without a watermark joins the session as a copy of the camera file. */
private fun stitchShot(rawFile: File, renderedFile: File): File = rawFile.copyTo(renderedFile, overwrite = true)
