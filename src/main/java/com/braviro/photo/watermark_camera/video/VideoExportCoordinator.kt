/*
 * Runs one video export at a time through a Media3 Transformer: it applies an optional canvas
 * layout, a color observer and a bitmap watermark overlay, then reports progress, completion,
 * failure or cancellation to an ExportListener. startExport registers the request with
 * ExportStateMachine and prepares the output file. It then starts an attempt and begins a 300 ms
 * main-thread poll, which reads progress and fails the export when DurationChecker finds progress
 * has stalled. A MediaCodec attempt that fails with a retryable error is cancelled and replaced by
 * an OpenGL attempt. Each ending path removes queued polls, releases the overlay, clears the
 * shared fields through resetState and only then calls the listener it captured.
 */
package com.braviro.photo.watermark_camera.video

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.OverlaySettings
import androidx.media3.common.util.Clock
import androidx.media3.common.util.Size
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.DefaultVideoFrameProcessor
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExoPlayerAssetLoader
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.TransformationRequest
import androidx.media3.transformer.Transformer
import kotlin.math.max

/**
 * Instances come only from getOrCreate. startExport and cancelExport check that they run on the
 * main looper, and polling runs on that looper too.
 */
internal class VideoExportCoordinator private constructor(
    context: Context
) {
    /**
     * The application context is kept instead of the caller's context, because the singleton can
     * outlive the caller.
     */
    private val appContext = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Decides whether a request may start and whether progress, failure and success should be
     * reported; each listener call here is gated by its return value.
     */
    private val attemptTracker = ExportStateMachine()
    private val progressHolder = ProgressHolder()

    /**
     * Holds the transformer of the running attempt; cancelAttempt and the poll both act on
     * whatever is stored here.
     */
    private var transformer: Transformer? = null
    /**
     * Identifies the attempt whose Transformer callbacks are still honoured; raising it makes
     * every earlier attempt's onCompleted and onError return early.
     */
    private var attemptCounter = 0L
    private var currentRequest: VideoExportRequest? = null
    private var listener: ExportListener? = null
    /**
     * Uptime of the last recorded progress, used as the stall clock; -1 means no export is
     * running.
     */
    private var lastProgressUptime = -1L
    /**
     * Highest progress seen so far, from 0 to 1; -1 lets the first real reading, even 0, count as
     * an increase.
     */
    private var maxProgress = -1f
    private var maxFileLength = -1L

    /**
     * Called for new progress peaks and for output file growth, so both refresh the stall clock.
     * The peaks only rise within an attempt.
     */
    private fun recordProgress(request: VideoExportRequest, progress: Float) {
        lastProgressUptime = SystemClock.uptimeMillis()
        maxProgress = max(maxProgress, progress)
        maxFileLength = max(maxFileLength, request.outputFile.length())
    }

    /**
     * Catches and logs any exception thrown by a listener, so a failing callback does not unwind
     * the export's own cleanup or the poll.
     */
    private fun runCallbackSafely(callback: () -> Unit) {
        runCatching { callback() }.onFailure { error ->
            Log.e("VideoExportCoordinator", "Video export listener callback failed", error)
        }
    }

    private fun closeRequestEffect(request: VideoExportRequest) {
        runCatching { request.bitmapOverlay.release() }
    }

    private fun closeRequestEffectQuietly(request: VideoExportRequest) {
        runCatching { request.bitmapOverlay.release() }
    }

    /**
     * Each run posts the next run 300 ms later under handlerToken, so
     * removeCallbacksAndMessages(handlerToken) stops the chain. A run ends early if the request
     * was replaced or finished, or if no transformer is set.
     */
    private fun schedulePoll(requestId: String) {
        mainHandler.postAtTime(
            {
                // If startAttempt already failed the export, currentRequest is null here and the
                // chain stops without rescheduling.
                val request = currentRequest ?: return@postAtTime
                if (request.requestId != requestId) {
                    return@postAtTime
                }
                val activeTransformer = transformer ?: return@postAtTime
                val progressState = runCatching {
                    activeTransformer.getProgress(progressHolder)
                }.getOrElse { error ->
                    runCatching { cancelAttempt(request) }
                    failExport(request, error)
                    return@postAtTime
                }
                // a progress value is available in the holder
                if (progressState == Transformer.PROGRESS_STATE_AVAILABLE) {
                    // The holder reports percent, so a reading of 47 becomes 0.47; values outside
                    // 0–100 are clamped to 0 or 1.
                    val progress = (progressHolder.progress / 100f).coerceIn(0f, 1f)
                    if (progress > maxProgress) {
                        recordProgress(request, progress)
                    }
                    // The listener is called only when the state machine accepts the new value for
                    // this request.
                    if (attemptTracker.updateProgress(requestId, progress)) {
                        runCallbackSafely { listener?.onProgress(progress) }
                    }
                }
                // a growing output file also counts as progress
                if (request.outputFile.length() > maxFileLength) {
                    // The progress value is left unchanged; only the timestamp and file length
                    // peak move, so a stuck percentage with a growing file is not treated as a
                    // stall.
                    recordProgress(request, maxProgress)
                }
                // When DurationChecker rejects the gap between the last recorded progress and now,
                // the attempt is cancelled and the export fails; the chain is not rescheduled.
                if (DurationChecker.INSTANCE.isMinimumDuration(lastProgressUptime, SystemClock.uptimeMillis())) {
                    runCatching { cancelAttempt(request) }
                    failExport(request, IllegalStateException("视频导出长时间无进展"))
                    return@postAtTime
                }
                schedulePoll(requestId)
            },
            handlerToken,
            SystemClock.uptimeMillis() + 300L
        )
    }

    /**
     * Builds and starts a single Transformer run; on any exception while setting it up, it cancels
     * and fails the whole export. Its callbacks check their attempt number against attemptCounter
     * before acting.
     */
    private fun startAttempt(request: VideoExportRequest, useMediaCodec: Boolean) {
        (request.bitmapOverlay as? WatermarkBitmapOverlay)?.resume()
        // On a first export this gives 1. A fallback raises the counter to 2 in onError, and the
        // new call makes it 3, so late callbacks from attempt 1 compare 1 with 3 and are ignored.
        val attempt = ++attemptCounter
        val attemptId = "${request.requestId}/attempt-$attempt"
        HdrPathDiagnostics.log(
            appContext,
            attemptId,
            "ATTEMPT_START",
            "hdrMode=${if (useMediaCodec) "MEDIACODEC" else "OPEN_GL"} " +
                "sdrWorkingColorSpace=ORIGINAL output=H264/AAC overlayAfterToneMap=true"
        )

        try {
            // A fresh wrapper is made for each attempt, but it reads from the request's single
            // overlay.
            val overlayEffect = RequestOverlayEffect(request)
            val decoderFactory = DolbyAwareDecoderFactory(appContext, attemptId)
            // The observer gets a lambda rather than a value, so it reads didUseNativeDolby from
            // the decoder factory at the time it asks.
            val colorObserver = P3ColorObserver(appContext, attemptId) {
                decoderFactory.didUseNativeDolby
            }
            // Frame capture stages are added only while diagnostics are enabled.
            val gpuCapture = if (HdrPathDiagnostics.enabled) {
                GpuFrameCapture(appContext, attemptId)
            } else {
                null
            }
            val overlayStage = OverlayEffect(listOf(overlayEffect))
            // The effect order sets the processing order. The layout comes first, then the color
            // observer's adapter, then the watermark overlay, which matches the
            // overlayAfterToneMap=true logged above. Capture stages, when present, sit between
            // these steps.
            val effects = buildList {
                request.canvasLayout?.let { layout ->
                    add(
                        if (layout.hasPanel) {
                            // Canvases with a panel need the custom transformation. Otherwise the
                            // frame is only scaled to fit the canvas size.
                            LayoutTransformation(layout)
                        } else {
                            Presentation.createForWidthAndHeight(
                                layout.canvasWidth,
                                layout.canvasHeight,
                                Presentation.LAYOUT_SCALE_TO_FIT
                            )
                        }
                    )
                }
                gpuCapture?.let { add(it.createStageEffect("before_color_conversion")) }
                add(colorObserver.createAdapterFactory())
                gpuCapture?.let { add(it.createStageEffect("before_overlay")) }
                add(overlayStage)
                gpuCapture?.let { add(it.createStageEffect("after_overlay")) }
            }
            // Audio passes through with no effects; only the video effect list is set.
            val editedMediaItem = EditedMediaItem.Builder(MediaItem.fromUri(request.inputUri))
                .setEffects(Effects(emptyList(), effects))
                .build()

            // keep the original color space as SDR working color space
            val processorFactory = DefaultVideoFrameProcessor.Factory.Builder()
                .setSdrWorkingColorSpace(DefaultVideoFrameProcessor.WORKING_COLOR_SPACE_ORIGINAL)
                .build()
            // Video is encoded as H.264 and audio as AAC. The frame processor factory is wrapped
            // first by the color observer, then by the capture stage when one exists.
            var activeTransformer = Transformer.Builder(appContext)
                .setMuxerFactory(VideoExportMuxerFactory())
                .setAssetLoaderFactory(
                    ExoPlayerAssetLoader.Factory(
                        appContext,
                        decoderFactory,
                        Clock.DEFAULT
                    )
                )
                .setEncoderFactory(ScopedEncoderFactory(appContext, attemptId))
                .setVideoMimeType("video/avc")
                .setAudioMimeType("audio/mp4a-latm")
                .setVideoFrameProcessorFactory(colorObserver.wrapFrameProcessorFactory(processorFactory).let { frameFactory ->
                    gpuCapture?.wrapProcessorFactory(frameFactory) ?: frameFactory
                })
                .addListener(object : Transformer.Listener {
                    private fun describeRequest(request: TransformationRequest): String {
                        return "hdrMode=${request.hdrMode} height=${request.outputHeight} video=${request.videoMimeType} audio=${request.audioMimeType}"
                    }

                    override fun onFallbackApplied(
                        composition: Composition,
                        originalTransformationRequest: TransformationRequest,
                        fallbackTransformationRequest: TransformationRequest
                    ) {
                        HdrPathDiagnostics.log(
                            appContext,
                            attemptId,
                            "MEDIA3_INTERNAL_FALLBACK",
                            "original=${describeRequest(originalTransformationRequest)} " +
                                "fallback=${describeRequest(fallbackTransformationRequest)}"
                        )
                    }

                    // Callbacks from a superseded attempt are dropped by the counter check.
                    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                        if (attempt != attemptCounter) {
                            return
                        }
                        HdrPathDiagnostics.log(
                            appContext,
                            attemptId,
                            "ATTEMPT_COMPLETED",
                            "frames=${exportResult.videoFrameCount} size=${exportResult.width}x${exportResult.height} " +
                                "color=${exportResult.colorInfo} video=${exportResult.videoMimeType} audio=${exportResult.audioMimeType} " +
                                "durationMs=${exportResult.durationMs}"
                        )
                        completeExport(request, exportResult)
                    }

                    override fun onError(
                        composition: Composition,
                        exportResult: ExportResult,
                        exportException: ExportException
                    ) {
                        if (attempt != attemptCounter) {
                            return
                        }
                        HdrPathDiagnostics.logError(
                            appContext,
                            attemptId,
                            "ATTEMPT_ERROR_code_${exportException.errorCode}",
                            exportException
                        )
                        // Only a retryable error gets a fallback. The first flag is true only when
                        // this attempt used MediaCodec and the decoder factory kept SDR tone
                        // mapping.
                        if (!RecordingErrorChecks.INSTANCE.isRetryableError(
                                useMediaCodec && decoderFactory.didPreserveSdrToneMapping,
                                exportException.errorCode
                            )
                        ) {
                            failExport(request, exportException)
                            return
                        }

                        HdrPathDiagnostics.log(
                            appContext,
                            attemptId,
                            "FALLBACK",
                            "from=MEDIACODEC to=OPEN_GL reason=${exportException.errorCode} " +
                                "requestedHdr=${decoderFactory.didPreserveSdrToneMapping}"
                        )
                        // invalidate this attempt before cancelling so its callbacks are ignored
                        attemptCounter += 1L
                        // If cancelling the old attempt throws, the export fails instead of
                        // starting a second run.
                        runCatching { cancelAttempt(request) }.onFailure { error ->
                            failExport(request, error)
                            return
                        }
                        // The reference is cleared so a later cancelAttempt cannot cancel the
                        // stopped transformer again before the new one is stored.
                        transformer = null
                        // The partial output from the failed attempt is removed so the new attempt
                        // writes a fresh file; if it cannot be deleted, the export fails.
                        if (request.outputFile.exists() && !request.outputFile.delete()) {
                            failExport(request, IllegalStateException("无法清理视频导出文件"))
                            return
                        }
                        // This restarts the stall clock for the new attempt. maxProgress and
                        // maxFileLength are cleared first, so the new attempt's peaks start fresh.
                        maxProgress = -1f
                        maxFileLength = -1L
                        recordProgress(request, 0f)
                        startAttempt(request = request, useMediaCodec = false)
                    }
                })
                .build()
            // This is stored before start, so the poll and cancelAttempt can reach the transformer
            // while it runs.
            transformer = activeTransformer

            // HDR mode: tone-map via MediaCodec, or tone-map via OpenGL
            val composition = Composition.Builder(
                EditedMediaItemSequence.withAudioAndVideoFrom(listOf(editedMediaItem))
            ).setHdrMode(
                if (useMediaCodec) {
                    Composition.HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_MEDIACODEC
                } else {
                    Composition.HDR_MODE_TONE_MAP_HDR_TO_SDR_USING_OPEN_GL
                }
            ).build()
            // The output path comes from the request, so each attempt of one export writes to the
            // same file.
            activeTransformer.start(composition, request.outputFile.absolutePath)
        } catch (error: Throwable) {
            runCatching { cancelAttempt(request) }
            failExport(request, error)
        }
    }

    /**
     * Returns false only when the state machine refuses the request; in that case the overlay is
     * released and no listener call is made. Every other case returns true, even when setup fails,
     * and the failure is reported through the listener instead.
     */
    fun startExport(
        request: VideoExportRequest,
        listener: ExportListener
    ): Boolean {
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "VideoExportCoordinator.start must run on the main thread"
        }
        if (!attemptTracker.startRequest(request.requestId)) {
            closeRequestEffect(request)
            return false
        }
        // These are set before any attempt starts, so failExport can match the request and reach
        // the listener even when the first attempt throws.
        currentRequest = request
        this.listener = listener
        HdrPathDiagnostics.log(
            appContext,
            request.requestId,
            "EXPORT_BEGIN",
            "canvas=${request.canvasLayout} overlay=${request.bitmapOverlay::class.java.simpleName} " +
                "freeBytes=${request.outputFile.parentFile?.usableSpace}"
        )
        HdrPathDiagnostics.probeMedia(appContext, request.requestId, "source", request.inputUri)
        // An output file left from an earlier export is deleted, and the parent directory is
        // created if missing; either failing fails the export.
        runCatching {
            if (request.outputFile.exists() && !request.outputFile.delete()) {
                throw IllegalStateException("无法清理旧的视频导出文件")
            }
            request.outputFile.parentFile?.let { parent ->
                if (!parent.exists() && !parent.mkdirs()) {
                    throw IllegalStateException("无法创建视频导出目录")
                }
            }
            // Seeds the stall clock at start, so the first polls measure from here.
            recordProgress(request, 0f)
            startAttempt(
                request = request,
                useMediaCodec = RecordingErrorChecks.INSTANCE.isApiLevelAtLeast31(Build.VERSION.SDK_INT)
            )
            schedulePoll(request.requestId)
        }.onFailure { error ->
            runCatching { cancelAttempt(request) }
            failExport(request, error)
        }
        return true
    }

    /**
     * Returns false when no export is running, when the id does not match, or when the state
     * machine will not enter cancelling. If cancelling the transformer throws, the export is
     * reported as failed and true is still returned.
     */
    fun cancelExport(requestId: String): Boolean {
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "VideoExportCoordinator.cancelExport must run on the main thread"
        }
        val request = currentRequest ?: return false
        if (request.requestId != requestId || !attemptTracker.markCancelling(requestId)) {
            return false
        }
        // Polls are removed first so none of them fails the export while it is being cancelled.
        mainHandler.removeCallbacksAndMessages(handlerToken)
        runCatching { cancelAttempt(request) }.onFailure { error ->
            failExport(request, error)
            return true
        }
        HdrPathDiagnostics.log(appContext, requestId, "EXPORT_CANCELLED")
        request.outputFile.delete()
        attemptTracker.markCancelled(requestId)
        // The listener is captured before resetState clears it, then called last, once the
        // coordinator is idle.
        val cancelledListener = listener
        closeRequestEffectQuietly(request)
        resetState()
        runCallbackSafely { cancelledListener?.onCancelled() }
        return true
    }

    /**
     * Pending overlay work is cancelled before the transformer, and the stored transformer may be
     * null.
     */
    private fun cancelAttempt(request: VideoExportRequest) {
        (request.bitmapOverlay as? WatermarkBitmapOverlay)?.cancelPending()
        transformer?.cancel()
    }

    /**
     * Raising attemptCounter makes callbacks that are still in flight from the finished
     * transformer return early.
     */
    private fun resetState() {
        mainHandler.removeCallbacksAndMessages(handlerToken)
        attemptCounter += 1L
        transformer = null
        currentRequest = null
        listener = null
        lastProgressUptime = -1L
        maxProgress = -1f
        maxFileLength = -1L
    }

    /**
     * Ignored unless the request is the current one, so a second failure, or a failure after
     * completion, does nothing. The listener is told only if markFailed says so.
     */
    private fun failExport(
        request: VideoExportRequest,
        error: Throwable
    ) {
        if (currentRequest?.requestId != request.requestId) {
            return
        }
        mainHandler.removeCallbacksAndMessages(handlerToken)
        HdrPathDiagnostics.logError(appContext, request.requestId, "EXPORT_FAILED", error)
        request.outputFile.delete()
        val failedListener = listener
        val shouldNotify = attemptTracker.markFailed(request.requestId, error)
        closeRequestEffectQuietly(request)
        resetState()
        if (shouldNotify) {
            runCallbackSafely { failedListener?.onFailed(error) }
        }
    }

    /**
     * An output that is missing or has zero bytes is handled as a failure, even though the
     * transformer reported success.
     */
    private fun completeExport(
        request: VideoExportRequest,
        result: ExportResult
    ) {
        if (currentRequest?.requestId != request.requestId) {
            return
        }
        mainHandler.removeCallbacksAndMessages(handlerToken)
        if (!request.outputFile.isFile || request.outputFile.length() <= 0L) {
            failExport(request, IllegalStateException("视频导出结果为空"))
            return
        }
        // If the state machine refuses success, nothing is reported and the state is not reset
        // here.
        if (!attemptTracker.markSucceeded(request.requestId, request.outputFile.absolutePath)) {
            return
        }
        HdrPathDiagnostics.log(
            appContext,
            request.requestId,
            "EXPORT_COMPLETED",
            "bytes=${request.outputFile.length()}"
        )
        HdrPathDiagnostics.probeMedia(
            appContext,
            request.requestId,
            "output",
            Uri.fromFile(request.outputFile)
        )
        val completedListener = listener
        closeRequestEffectQuietly(request)
        resetState()
        // The listener sees progress 1 before onOutputReady, after the coordinator has been reset.
        runCallbackSafely { completedListener?.onProgress(1f) }
        runCallbackSafely {
            completedListener?.onOutputReady(
                request.outputFile,
                result
            )
        }
    }

    /**
     * Forwards each overlay call to the request's bitmapOverlay, so the Media3 OverlayEffect draws
     * that overlay's bitmap, settings and transform for each frame time.
     */
    private class RequestOverlayEffect(
        private val request: VideoExportRequest
    ) : BitmapOverlay() {
        override fun configure(videoSize: Size) {
            request.bitmapOverlay.configure(videoSize)
        }

        override fun getOverlaySettings(presentationTimeUs: Long): OverlaySettings =
            request.bitmapOverlay.getOverlaySettings(presentationTimeUs)

        override fun getVertexTransformation(presentationTimeUs: Long): FloatArray =
            request.bitmapOverlay.getVertexTransformation(presentationTimeUs)

        override fun getBitmap(presentationTimeUs: Long): Bitmap =
            request.bitmapOverlay.getBitmap(presentationTimeUs)
    }

    companion object {
        /**
         * A shared token tags every poll, so one call removes all pending polls.
         */
        private val handlerToken = Any()
        @Volatile private var instance: VideoExportCoordinator? = null

        /**
         * Double-checked creation: the volatile read returns an existing instance without locking,
         * and the synchronized block makes sure only one instance is built.
         */
        fun getOrCreate(context: Context): VideoExportCoordinator {
            instance?.let { return it }
            return synchronized(this) {
                instance ?: VideoExportCoordinator(context).also { instance = it }
            }
        }
    }
}
