/*
 * Edits a video by overlaying a chosen watermark template, previews the result live, then exports
 * and publishes it. onCreate resolves the source path to a Uri, wires listeners and LiveData
 * observers, and starts an asynchronous inspection; only an accepted inspection builds the
 * ExoPlayer and enables saving. Once playback first reaches READY, the preview canvas is sized
 * through WatermarkLayoutPlanner and a 200 ms ticker re-renders the watermark with a time derived
 * from the playback position. Saving builds a render spec from the same layout and watermark view
 * and hands a request to the shared VideoExportCoordinator. Its listener callbacks drive the
 * progress UI, and a finished file goes to MediaStore before the activity returns RESULT_OK.
 */
package com.braviro.photo.watermark_camera.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.transformer.ExportResult
import com.braviro.photo.watermark_camera.R
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.AbandonChangeDialog
import com.braviro.photo.watermark_camera.fragment.WatermarkListDialogFragment
import com.braviro.photo.watermark_camera.model.OpenWatermarkEditType
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.parameterStripAspect
import com.braviro.photo.watermark_camera.utils.BdLocationUtil
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.PhotoMetadataResolver
import com.braviro.photo.watermark_camera.utils.RequestLocationUtil
import com.braviro.photo.watermark_camera.utils.VideoMediaStorePublisher
import com.braviro.photo.watermark_camera.utils.WatermarkAzimuthBinding
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy
import com.braviro.photo.watermark_camera.utils.ImageUriResolver
import com.braviro.photo.watermark_camera.utils.ScaleCalculator
import com.braviro.photo.watermark_camera.utils.PermissionUtils
import com.braviro.photo.watermark_camera.utils.JsonCodec
import com.braviro.photo.watermark_camera.utils.SavedMediaIntentFactory
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.AnalyticsTracker
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.TimeText
import com.braviro.photo.watermark_camera.video.VideoInputInspector
import com.braviro.photo.watermark_camera.video.VideoInputRejectionReason
import com.braviro.photo.watermark_camera.video.VideoTimePrecision
import com.braviro.photo.watermark_camera.video.VideoWatermarkFrameRenderer
import com.braviro.photo.watermark_camera.video.VideoWatermarkRenderSpec
import com.braviro.photo.watermark_camera.video.WatermarkDateTimeResolver
import com.braviro.photo.watermark_camera.video.WatermarkTimeFormatter
import com.braviro.photo.watermark_camera.video.VideoDynamicTimeFormatter
import com.braviro.photo.watermark_camera.video.WorkDurationFormatter
import com.braviro.photo.watermark_camera.video.VideoIngestResult
import com.braviro.photo.watermark_camera.video.ExpiredVideoCleaner
import com.braviro.photo.watermark_camera.video.VideoExportCoordinator
import com.braviro.photo.watermark_camera.video.ExportListener
import com.braviro.photo.watermark_camera.video.VideoExportRequest
import com.braviro.photo.watermark_camera.video.WatermarkLayoutPlanner
import com.braviro.photo.watermark_camera.video.HdrPathDiagnostics
import com.braviro.photo.watermark_camera.video.WatermarkBitmapOverlay
import com.braviro.photo.watermark_camera.viewmodel.LocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import app.binding.VideoWatermarkBinding
import app.style.PreviewPopupController
import kotlinx.coroutines.launch
import app.ui.setupPageStatusBar
import app.watermark.view.WatermarkView
import app.watermark.view.WatermarkView2
import java.io.File
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.util.Locale
import java.util.UUID

/**
 * Nearly all mutable state lives on the main thread and is guarded by three flags. inspection is
 * non-null only after the video was accepted, isPrepared turns true at the first READY state, and
 * isExporting is true while a request is in flight.
 */
class VideoWatermarkActivity : BaseActivity() {
    /**
     * Template currently shown in the editor; observers compare it by identity (===) to drop stale
     * callbacks after the user switches templates.
     */
    private var currentWatermarkInfo: BaseWatermarkInfo? = null
    private lateinit var editorPreviewFit: PreviewPopupController
    /**
     * Origin instant for the dynamic watermark clock; saved in onSaveInstanceState so a recreated
     * activity keeps the same origin instead of taking a new current time.
     */
    private var editorOpenedEpochMillis = 0L
    private val watermarkInfoViewModel by viewModels<WatermarkInfoViewModel>()
    private val locationViewModel by viewModels<LocationViewModel>()
    private val requestLocationUtil = RequestLocationUtil()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val zoneId = ZoneId.systemDefault()
    /**
     * Non-null only after VideoInputInspector accepted the file; resolveAt, previewCacheKey,
     * applySourceCameraParameters and startExport all bail out or fall back while it is null.
     */
    private var inspection: VideoIngestResult.Accepted? = null
    /**
     * Set once, on the first STATE_READY, and never cleared; it gates the ticker, toggling, the
     * initial picker and export.
     */
    private var isPrepared = false
    private var isExporting = false
    private var isDestroying = false
    /**
     * Remembers whether playback was running when a seek drag began, so it resumes only in that
     * case.
     */
    private var resumeAfterSeek = false
    private var initialPickerShown = false
    /**
     * Id of the running export; used to cancel it and as the diagnostics scope while publishing,
     * and nulled on every terminal outcome.
     */
    private var exportRequestId: String? = null
    /**
     * Last key from previewCacheKey; a tick with an equal key skips the rebuild. Setting it to
     * null forces the next call to redraw.
     */
    private var lastPreviewCacheKey: Long? = null
    /**
     * Canvas layout from the last layoutVideoFrame pass; export reuses it so the output matches
     * the preview geometry.
     */
    private var previewCanvasLayout: WatermarkLayoutPlanner.Layout? = null
    /**
     * Watermark view that already received the landscape scale, kept so the same view is not
     * scaled twice.
     */
    private var landscapeAdaptedWatermarkView: View? = null
    private var player: ExoPlayer? = null
    /**
     * Random diagnostics scope for the current preview player, set only when HDR diagnostics are
     * enabled.
     */
    private var diagnosticPreviewScope: String? = null
    private var sourcePath: String? = null
    private var sourceUri: Uri? = null
    private lateinit var binding: VideoWatermarkBinding
    /**
     * Registered at construction, as activity result launchers must be before the activity is
     * started; a granted permission goes straight into startExport.
     */
    private val requestWriteStoragePermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { success ->
        if (success) {
            startExport()
        } else {
            ToastHelper.showCenterToast(this, "需要存储权限才能保存视频")
        }
    }
    /**
     * Self-reposting loop that advances the seek bar, elapsed-time text and watermark time; the
     * seek bar is left alone while the user is dragging it.
     */
    private val playbackTicker = object : Runnable {
        override fun run() {
            if (isPrepared && !isDestroyed) {
                val position = currentPositionMs()
                if (!binding.seekBar.isPressed) {
                    binding.seekBar.progress = position
                }
                binding.tvCurrentTime.text = formatDuration(position)
                refreshPreviewTime(position)
            }
            // Reposts even before the player is prepared, so the loop keeps polling until
            // isPrepared turns true; onPause, onDestroy and setExportingUi are the places that
            // stop it.
            mainHandler.postDelayed(this, PREVIEW_TICK_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both flags are set before any observer is registered, so the first LiveData delivery
        // already sees edit mode and location enabled.
        watermarkInfoViewModel.isLocationEnabled = true
        watermarkInfoViewModel.isEditMode = true

        binding = VideoWatermarkBinding.inflate(layoutInflater)

        setContentView(binding.root)
        // Controller tied to the content layout and video frame; observeWatermark feeds it the
        // settings-open state and onDestroy releases it.
        editorPreviewFit = PreviewPopupController(
            supportFragmentManager,
            binding.contentLayout,
            binding.videoFrame
        )
        // Restored so the template picker is not shown a second time after a configuration change.
        initialPickerShown = savedInstanceState?.getBoolean(KEY_INITIAL_PICKER_SHOWN) ?: false
        setupPageStatusBar()

        // A missing or non-positive saved value falls back to now, so a fresh launch starts the
        // clock at the moment the editor opened.
        editorOpenedEpochMillis = savedInstanceState
            ?.getLong(KEY_EDITOR_OPENED_EPOCH_MILLIS)
            ?.takeIf { it > 0L }
            ?: System.currentTimeMillis()
        sourcePath = intent.getStringExtra(EXTRA_VIDEO_PATH)
        HdrPathDiagnostics.log(this, "import", "VIDEO_EDITOR_OPENED")

        sourceUri = ImageUriResolver.resolveUri(this, sourcePath)
        // Without a readable Uri the activity finishes before any listener, observer or player is
        // created, so later code may treat sourceUri as non-null.
        if (sourceUri == null) {
            ToastHelper.showCenterToast(this, "源视频不存在或无法读取")
            finish()
            return
        }
        requestLocationUtil.bindToActivity(this, locationViewModel)
        setupListeners()
        observeWatermark()
        observeLocation()
        // Inspection runs last, after the observers exist, so a template picked early is still
        // handed to applySourceCameraParameters when the result arrives.
        inspectVideo(sourceUri!!)
    }

    override fun onResume() {
        super.onResume()
        showInitialPickerIfReady()
        // Removing before posting keeps a single ticker alive even if onResume runs twice without
        // an onPause; no ticker runs during an export.
        mainHandler.removeCallbacks(playbackTicker)
        if (!isExporting) {
            mainHandler.post(playbackTicker)
        }
    }

    /**
     * Pausing here also refreshes the icon, so the button shows play again when the user returns.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(playbackTicker)
        if (player?.isPlaying == true) {
            player?.pause()
            updatePlayIcon()
        }
    }

    override fun onDestroy() {
        editorPreviewFit.release()
        // Set before cancelling, so a cancel or publish-failure callback arriving afterwards skips
        // its toast and UI reset.
        isDestroying = true
        exportRequestId?.let { VideoExportCoordinator.getOrCreate(applicationContext).cancelExport(it) }
        // Passing null drops every pending runnable and message on the main handler, including the
        // ticker and any posted work.
        mainHandler.removeCallbacksAndMessages(null)
        // The texture view is detached before release so the released player no longer refers to
        // the view.
        player?.clearVideoTextureView(binding.video)
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_INITIAL_PICKER_SHOWN, initialPickerShown)
        outState.putLong(KEY_EDITOR_OPENED_EPOCH_MILLIS, editorOpenedEpochMillis)
        super.onSaveInstanceState(outState)
    }

    /**
     * Save stays disabled and dimmed until the inspector accepts the file; both rejection and
     * failure close the activity with a message.
     */
    private fun inspectVideo(uri: Uri) {
        binding.tvSave.isEnabled = false
        binding.tvSave.alpha = 0.5f
        lifecycleScope.launch {
            val inspector = VideoInputInspector(applicationContext)
            when (val result = inspector.inspect(uri)) {
                is VideoIngestResult.Accepted -> {
                    HdrPathDiagnostics.log(this@VideoWatermarkActivity, "import", "INPUT_ACCEPTED", result.metadata.toString())
                    inspection = result
                    // Covers the case where a template was chosen before inspection ended; the
                    // info observer covers the reverse order.
                    currentWatermarkInfo?.let { applySourceCameraParameters(it) }
                    binding.tvSave.isEnabled = true
                    binding.tvSave.alpha = 1f
                    setupPlayback(result)
                }
                is VideoIngestResult.Rejected -> {
                    HdrPathDiagnostics.log(this@VideoWatermarkActivity, "import", "INPUT_REJECTED", result.toString())
                    Log.w(TAG, "Rejected video input: metadata=${result.metadata}, reasons=${result.reasons}")
                    ToastHelper.showCenterToast(this@VideoWatermarkActivity, rejectionMessage(result.reasons))
                    finish()
                }
                is VideoIngestResult.Failed -> {
                    Log.e(TAG, "Unable to inspect video input", result.error)
                    ToastHelper.showCenterToast(this@VideoWatermarkActivity, "视频读取失败，请更换文件")
                    finish()
                }
            }
        }
    }

    /**
     * When several reasons are present, the first matching branch wins in this order: length,
     * video codec, audio codec, then a generic message.
     */
    private fun rejectionMessage(reasons: Set<VideoInputRejectionReason>): String = when {
        reasons.contains(VideoInputRejectionReason.TOO_LONG) -> "暂仅支持不超过30分钟的视频"

        reasons.contains(VideoInputRejectionReason.UNSUPPORTED_VIDEO_CODEC) -> "当前设备无法解码该视频编码"

        reasons.contains(VideoInputRejectionReason.UNSUPPORTED_AUDIO_CODEC) -> "当前设备无法解码该视频的音频编码"

        else -> "视频文件无效或暂不支持"
    }

    /**
     * Any earlier player is released first, so at most one ExoPlayer is bound to the texture view.
     */
    private fun setupPlayback(result: VideoIngestResult.Accepted) {
        player?.release()
        val exoPlayer = ExoPlayer.Builder(this).build()
        player = exoPlayer
        exoPlayer.setVideoTextureView(binding.video)
        val hdrDiagnostics = HdrPathDiagnostics
        // Every diagnostic listener is attached only when diagnostics are enabled, so normal
        // playback carries no extra callbacks.
        if (hdrDiagnostics.enabled) {
            val diagnosticScope = "preview-${UUID.randomUUID()}"
            diagnosticPreviewScope = diagnosticScope
            hdrDiagnostics.logDisplayCapabilities(this, diagnosticScope)
            hdrDiagnostics.probeMedia(this, diagnosticScope, "preview_source", result.uri)
            exoPlayer.addAnalyticsListener(object : AnalyticsListener {
                override fun onVideoInputFormatChanged(
                    eventTime: AnalyticsListener.EventTime,
                    format: Format,
                    decoderReuseEvaluation: DecoderReuseEvaluation?,
                ) {
                    hdrDiagnostics.log(this@VideoWatermarkActivity, diagnosticScope, "preview_input", hdrDiagnostics.describeFormat(format))
                }

                override fun onVideoDecoderInitialized(
                    eventTime: AnalyticsListener.EventTime,
                    decoderName: String,
                    initializedTimestampMs: Long,
                    initializationDurationMs: Long,
                ) {
                    hdrDiagnostics.log(
                        this@VideoWatermarkActivity,
                        diagnosticScope,
                        "preview_decoder_initialized",
                        "name=$decoderName durationMs=$initializationDurationMs",
                    )
                }

                override fun onVideoDecoderReleased(
                    eventTime: AnalyticsListener.EventTime,
                    decoderName: String,
                ) {
                    hdrDiagnostics.log(
                        this@VideoWatermarkActivity,
                        diagnosticScope,
                        "preview_decoder_released",
                        decoderName,
                    )
                }
            })
            // Frame metadata arrives for every decoded frame; comparing with the last description
            // logs only when the decoded output format changes.
            var lastDecodedOutput: String? = null
            exoPlayer.setVideoFrameMetadataListener { _, _, format, mediaFormat ->
                val description = hdrDiagnostics.describeFormat(format) +
                    " raw=$mediaFormat"
                if (description != lastDecodedOutput) {
                    lastDecodedOutput = description
                    hdrDiagnostics.log(this, diagnosticScope, "preview_decoded_output", description)
                }
            }
        }
        // Looping playback means READY can be reached again later, which is why the setup below
        // runs only while isPrepared is still false.
        exoPlayer.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY && !isPrepared) {
                    isPrepared = true
                    val metadata = result.metadata
                    // The seek bar works in Int milliseconds, so the duration is capped at
                    // Int.MAX_VALUE (about 24.8 days) before the cast.
                    binding.seekBar.max = metadata.durationMs.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
                    binding.tvTotalTime.text = formatDuration(binding.seekBar.max)
                    layoutVideoFrame(metadata.displayWidth, metadata.displayHeight)
                    // Resetting the watermark after layout triggers the currentInfoData observer,
                    // which redraws against the freshly sized canvas.
                    watermarkInfoViewModel.resetWatermark()
                    showInitialPickerIfReady()
                    // The player is prepared with playWhenReady already true, so this play() call
                    // only confirms that state before the icon is updated.
                    exoPlayer.play()
                    updatePlayIcon()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                hdrDiagnostics.logError(this@VideoWatermarkActivity, diagnosticPreviewScope ?: "preview", "PREVIEW_FAILED", error)
                ToastHelper.showCenterToast(this@VideoWatermarkActivity, "视频播放失败")
            }
        })
        // setMediaItem and prepare start loading; the READY branch above finishes the setup
        // asynchronously.
        exoPlayer.setMediaItem(MediaItem.fromUri(result.uri))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    private fun layoutVideoFrame(videoWidth: Int, videoHeight: Int) {
        // Posted so the content layout has been measured; width and height are raised to at least
        // 1 so the planner never receives zero.
        binding.contentLayout.post {
            val availableWidth = binding.contentLayout.width.coerceAtLeast(1)
            val availableHeight = binding.contentLayout.height.coerceAtLeast(1)
            val selectedInfo = currentWatermarkInfo
            // The render mode and the parameter-strip aspect depend on the selected template, so
            // switching templates requires running this layout again.
            val renderMode = WatermarkTemplatePolicy.renderModeFor(selectedInfo?.key)
            val widgetAspect = currentWatermarkInfo?.parameterStripAspect()
            val scaledLayout = WatermarkLayoutPlanner.scaleLayout(
                renderMode,
                videoWidth,
                videoHeight,
                availableWidth,
                availableHeight,
                selectedInfo?.key,
                widgetAspect,
            )
            // Stored before the views are resized so showPreviewWatermark and startExport read the
            // same layout.
            previewCanvasLayout = scaledLayout
            binding.videoFrame.layoutParams = FrameLayout.LayoutParams(
                scaledLayout.canvasWidth,
                scaledLayout.canvasHeight,
            ).apply {
                gravity = Gravity.CENTER
            }
            // The video sits top-centred inside the possibly larger canvas; the remaining height
            // is the panel area used by non-overlay modes.
            binding.video.layoutParams = FrameLayout.LayoutParams(
                scaledLayout.contentWidth,
                scaledLayout.contentHeight,
                Gravity.TOP or Gravity.CENTER_HORIZONTAL,
            )
            (binding.llAdd.layoutParams as FrameLayout.LayoutParams).apply {
                // Lifts the add button above the panel so it does not cover the watermark strip.
                bottomMargin = scaledLayout.panelHeight
            }.also { params ->
                binding.llAdd.layoutParams = params
            }
            // A second post waits for the new layout params to take effect, because
            // showPreviewWatermark returns early while the frame has zero size.
            binding.videoFrame.post {
                currentWatermarkInfo?.let { showPreviewWatermark(it, updateViews = true) }
            }
        }
    }

    /**
     * Every action that could change the watermark or start a second export is ignored while
     * isExporting is true.
     */
    private fun setupListeners() {
        binding.ivBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.ivAdd.setOnClickListener {
            if (isExporting) return@setOnClickListener
            WatermarkListDialogFragment.newInstance().showDialog(supportFragmentManager)
        }
        binding.saveLayout.setOnClickListener {
            if (isExporting) return@setOnClickListener
            AnalyticsTracker.trackSaveClick(this, watermarkInfoViewModel.currentInfoData.value?.key, true)
            // On devices that need the legacy write permission, export continues from the
            // permission launcher's callback, not here.
            if (PermissionUtils.needsStoragePermissionRequest(this)) {
                requestWriteStoragePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                return@setOnClickListener
            }
            startExport()
        }
        // Cancelling only asks the coordinator; the UI is reset later in the listener's
        // onCancelled.
        binding.cancelExport.setOnClickListener {
            exportRequestId?.let { VideoExportCoordinator.getOrCreate(applicationContext).cancelExport(it) }
        }
        binding.ivPlayPause.setOnClickListener { togglePlayback() }
        binding.video.setOnClickListener { togglePlayback() }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Seeks only for user drags; programmatic updates from the ticker carry
                    // fromUser=false and are skipped, avoiding a seek loop.
                    player?.seekTo(progress.toLong())
                    binding.tvCurrentTime.text = formatDuration(progress)
                    // Renders the watermark for the dragged position at once, instead of waiting
                    // for the ticker.
                    showPreviewWatermark(currentWatermarkInfo, updateViews = false, positionMs = progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Captured before pausing, because after pause() isPlaying would always read
                // false.
                resumeAfterSeek = player?.isPlaying == true
                player?.pause()
                updatePlayIcon()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (resumeAfterSeek) player?.play()
                updatePlayIcon()
            }
        })
        // Back press is routed through onFinish so that unsaved watermark edits prompt a
        // confirmation; during export it only shows a hint.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isExporting) {
                    ToastHelper.showCenterToast(this@VideoWatermarkActivity, "正在导出，可先点击取消导出")
                } else {
                    onFinish()
                }
            }
        })
    }

    private fun observeWatermark() {
        // Hides the add button while a watermark setting panel is open and lets the preview
        // controller adjust to it.
        watermarkInfoViewModel.settingStatusData.observe(this) { _ ->
            editorPreviewFit.update(watermarkInfoViewModel.isSettingOpen())
            binding.llAdd.visibility = if (watermarkInfoViewModel.isSettingOpen()) View.GONE else View.VISIBLE
        }
        // Azimuth changes first try an in-place text update; a full rebuild is done only when
        // refreshItemText reports failure, and only for the template still on screen.
        WatermarkAzimuthBinding(this, this, watermarkInfoViewModel, onAzimuthChanged = { item, info ->
            if (currentWatermarkInfo === info) {
                val watermarkView = binding.watermarkOverlay.watermarkView
                if (watermarkView != null && !watermarkView.refreshItemText(item)) {
                    showPreviewWatermark(info, updateViews = true)
                }
            }
        })
        // Templates without video support are refused, and the view model's pending key is reset
        // so the previous selection stays.
        watermarkInfoViewModel.currentInfoData.observe(this) { info ->
            if (info != null && !WatermarkTemplatePolicy.capabilitiesFor(info.key).supportsVideo) {
                ToastHelper.showCenterToast(this, "该水印暂不支持视频")
                watermarkInfoViewModel.resetPendingKey(this)
                return@observe
            }
            // Evaluated before currentWatermarkInfo is replaced, so location is requested only for
            // a new instance that needs it, not for republishes of the same object.
            val shouldRequestLocation =
                (info != null && info !== currentWatermarkInfo && info.needLocation())
            info?.openWatermarkEdit = OpenWatermarkEditType.Opened
            currentWatermarkInfo = info
            info?.let(::applySourceCameraParameters)
            if (shouldRequestLocation) {
                // Posted and re-checked, so a template replaced or an activity destroyed in the
                // meantime does not trigger a location request.
                binding.videoFrame.post {
                    if (!isDestroyed && currentWatermarkInfo === info) {
                        requestLocationUtil.ensureLocation(binding.topBar, { })
                    }
                }
            }
            // Forces the next showPreviewWatermark to redraw even if the time key has not changed.
            lastPreviewCacheKey = null
            // An empty location is pre-filled with the last known address; if none is available it
            // stays empty until a location update arrives.
            if (info?.location?.editValue.isNullOrEmpty()) {
                val manual = BdLocationUtil.getAddress(BdLocationUtil.getCurrentOrLast())
                if (!manual.isNullOrEmpty()) {
                    info?.location?.editValue = manual
                }
            }
            // Once metadata exists, a full relayout is needed because the canvas depends on the
            // template; layoutVideoFrame then redraws the watermark itself.
            val metadata = inspection?.metadata
            if (metadata != null) {
                layoutVideoFrame(metadata.displayWidth, metadata.displayHeight)
            } else {
                showPreviewWatermark(info, updateViews = true)
            }
        }
        watermarkInfoViewModel.scaleData.observe(this) { scale ->
            binding.watermarkOverlay.watermarkView?.requestScaleUpdate(scale)
        }
        watermarkInfoViewModel.colorRoleData.observe(this) { alpha ->
            binding.watermarkOverlay.watermarkView?.scheduleAlpha(alpha)
        }
    }

    /**
     * Each observer fills a field only while its editValue is empty, so values the user typed are
     * never overwritten by automatic updates.
     */
    private fun observeLocation() {
        locationViewModel.bdLocationObserver.observe(this) { bdLocation ->
            bdLocation ?: return@observe
            // Coordinates are built as latitude + "N," + longitude + "E", e.g. 31.2 and 121.5 give
            // "31.2N,121.5E"; the parameter strip is skipped because applySourceCameraParameters
            // sets its coordinates from the video.
            currentWatermarkInfo?.takeIf { info -> info.key != "cameraParameterStrip" }?.let { info ->
                if (TextUtils.isEmpty(info.latitudeLongitude?.editValue)) {
                    info.latitudeLongitude?.value =
                        bdLocation.latitude.toString() + "N," + bdLocation.longitude + "E"
                    watermarkInfoViewModel.publishInfo(info)
                }
            }
        }
        // The string from resultObserver is written into the weather item.
        locationViewModel.resultObserver.observe(this) { s ->
            currentWatermarkInfo?.let { info ->
                if (TextUtils.isEmpty(info.weather?.editValue)) {
                    info.weather?.value = s
                    watermarkInfoViewModel.publishInfo(info)
                }
            }
        }
        // The string from weatherObserver is written into the altitude item.
        locationViewModel.weatherObserver.observe(this) { s ->
            currentWatermarkInfo?.let { info ->
                if (TextUtils.isEmpty(info.altitude?.editValue)) {
                    info.altitude?.value = s
                    watermarkInfoViewModel.publishInfo(info)
                }
            }
        }
        // Coordinates follow the same rules as the first observer, but here the info is published
        // in every case, even when no field changed.
        locationViewModel.locationObserver.observe(this) { bdLocation ->
            bdLocation ?: return@observe
            currentWatermarkInfo?.let { info ->
                if (info.key != "cameraParameterStrip" && TextUtils.isEmpty(info.latitudeLongitude?.editValue)) {
                    info.latitudeLongitude?.value =
                        bdLocation.latitude.toString() + "N," + bdLocation.longitude + "E"
                }
                // The location item is overwritten unless it is the view model's shared
                // locationItem and that item already holds a non-blank edit value.
                info.location?.takeIf {
                    it !== watermarkInfoViewModel.locationItem || it.editValue.isBlank()
                }?.let { item ->
                    val manual = BdLocationUtil.getAddress(bdLocation)
                    item.editValue = manual.orEmpty()
                    // With no resolvable address the edit value becomes empty and the display
                    // value falls back to a formatted location.
                    if (manual.isNullOrEmpty()) {
                        item.value = BdLocationUtil.formatLocationDisplay(bdLocation)
                    }
                }
                watermarkInfoViewModel.publishInfo(info)
                // Weather is fetched only for templates that have a weather item; the result comes
                // back through resultObserver.
                info.weather?.let {
                    locationViewModel.getWeather(bdLocation, this)
                }
            }
        }
    }

    /**
     * Works only for the parameter-strip template and only after inspection, because it needs the
     * capture time and coordinates of the source.
     */
    private fun applySourceCameraParameters(info: BaseWatermarkInfo) {
        if (info.key != "cameraParameterStrip") return
        val source = inspection ?: return
        // Only the capture time is passed; the other camera fields are left null.
        val metadata = PhotoMetadataResolver.buildCameraParameters(
            null,
            source.captureEpochMillis,
            null,
            null,
            null,
        )
        // A missing capture coordinate becomes an empty string instead of leaving the item's
        // previous value.
        info.latitudeLongitude?.let { item ->
            item.value = source.captureCoordinates.orEmpty()
        }
        watermarkInfoViewModel.applyCameraParameters(info, metadata)
    }

    private fun showInitialPickerIfReady() {
        // Shows the picker once, and only when playback is ready and fragment state is not saved;
        // onResume calls this again if it had to wait.
        if (!isPrepared || initialPickerShown || supportFragmentManager.isStateSaved) return
        initialPickerShown = true
        WatermarkListDialogFragment.newInstance().showDialog(supportFragmentManager)
    }

    /**
     * Ignored until prepared and during export, matching the disabled controls shown at those
     * times.
     */
    private fun togglePlayback() {
        if (!isPrepared || isExporting) return
        if (player?.isPlaying == true) {
            player?.pause()
        } else {
            player?.play()
        }
        updatePlayIcon()
    }

    private fun updatePlayIcon() {
        binding.ivPlayPause.setImageResource(if (player?.isPlaying == true) R.drawable.icon_pause else R.drawable.icon_play)
    }

    /**
     * Clamps the player position into 0..Int.MAX_VALUE for the Int-based seek bar; with no player
     * it returns 0.
     */
    private fun currentPositionMs(): Int = player?.currentPosition?.coerceAtLeast(0L)?.coerceAtMost(Int.MAX_VALUE.toLong())?.toInt() ?: 0

    private fun refreshPreviewTime(positionMs: Int) {
        showPreviewWatermark(currentWatermarkInfo, updateViews = false, positionMs = positionMs)
    }

    /**
     * Shared by the ticker, seeking and template changes; updateViews=false is the cheap path that
     * may skip work when the time key or work status is unchanged.
     */
    private fun showPreviewWatermark(
        info: BaseWatermarkInfo?,
        updateViews: Boolean,
        positionMs: Int = currentPositionMs(),
    ) {
        // Nothing is drawn until the frame is laid out, which is why layoutVideoFrame posts its
        // redraw.
        if (binding.videoFrame.width <= 0 || binding.videoFrame.height <= 0) return
        // The no-watermark choice clears the overlay and both caches, so choosing a template later
        // redraws from scratch.
        if (info == null || info.key == WatermarkKeyConfig.noWatermark) {
            binding.watermarkOverlay.applyWatermark(null)
            landscapeAdaptedWatermarkView = null
            lastPreviewCacheKey = null
            return
        }
        val cacheKey = previewCacheKey(positionMs, info)
        // With a 200 ms tick and a key that changes once per precision unit, most ticks end here
        // without rebuilding views.
        if (!updateViews && lastPreviewCacheKey == cacheKey) return
        lastPreviewCacheKey = cacheKey

        val renderInfo = resolveAt(positionMs, info)
        // When only the work-time status changed and the overlay could update it in place, the
        // full apply is skipped.
        if (!updateViews && binding.watermarkOverlay.updateWorkTimeStatus(renderInfo, currentWorkTimeStatus(positionMs))) {
            return
        }
        val watermarkView = binding.watermarkOverlay.applyWatermark(
            renderInfo,
            supportFragmentManager,
            workTimeStatusText = currentWorkTimeStatus(positionMs),
        )
        // Without a layout, a panel height of 0 is applied.
        val canvasLayout = previewCanvasLayout
        binding.watermarkOverlay.applyRenderMode(
            WatermarkTemplatePolicy.renderModeFor(info.key),
            canvasLayout?.panelHeight ?: 0,
        )
        adaptLandscapeWatermark(watermarkView)
    }

    /**
     * Only overlay mode on a source whose ratio from ScaleCalculator is below 1 is scaled; a ratio
     * of 1 or more leaves the view unchanged.
     */
    private fun adaptLandscapeWatermark(watermarkView: WatermarkView2?) {
        watermarkView ?: return
        if (WatermarkTemplatePolicy.renderModeFor(currentWatermarkInfo?.key) != WatermarkTemplatePolicy.RenderMode.OVERLAY) {
            landscapeAdaptedWatermarkView = null
            return
        }
        val sourceMetadata = inspection?.metadata ?: return
        val widthRatio =
            ScaleCalculator.computeRatio(sourceMetadata.displayWidth, sourceMetadata.displayHeight)
        // Skipping an already adapted view prevents the scale from compounding on each redraw.
        if (widthRatio >= 1f || landscapeAdaptedWatermarkView === watermarkView) return
        landscapeAdaptedWatermarkView = watermarkView
        // Posted so the view is measured; the check drops the work if the activity died or a newer
        // view replaced this one.
        watermarkView.post {
            if (isDestroyed || landscapeAdaptedWatermarkView !== watermarkView) return@post
            val originalWidth = watermarkView.measuredWidth.toFloat()
            // An unmeasured view clears the marker so the next redraw tries again.
            if (originalWidth <= 0f || watermarkView.measuredHeight <= 0) {
                landscapeAdaptedWatermarkView = null
                return@post
            }
            // The scale uses the unscaled measured width, then negative margins from the view's
            // offsets pin the scaled content to the bottom-left.
            watermarkView.setEditScaleAndApply(widthRatio, originalWidth)
            (watermarkView.layoutParams as? FrameLayout.LayoutParams)?.apply {
                leftMargin = -watermarkView.getEditHorizontalOffsetX(watermarkView.measuredWidth)
                bottomMargin = -watermarkView.getEditHorizontalOffsetY(watermarkView.measuredHeight)
                gravity = Gravity.BOTTOM or Gravity.NO_GRAVITY
            }?.also { params ->
                watermarkView.layoutParams = params
            }
        }
    }

    /**
     * Returns the watermark as it should read at positionMs: the origin time plus the playback
     * position, written into the object from getWatermarkInfo so the source's own fields are left
     * alone.
     */
    private fun resolveAt(positionMs: Int, source: BaseWatermarkInfo): BaseWatermarkInfo {
        if (inspection == null) return source
        val originMillis = WatermarkDateTimeResolver.resolveEpochMillis(source, editorOpenedEpochMillis, zoneId)
        val precision = timePrecision(source)
        // The Int position is scaled by 1000 as a Long, so even Int.MAX_VALUE ms cannot overflow
        // before reaching the formatter.
        val time = VideoDynamicTimeFormatter(originMillis, zoneId, precision).buildDynamicValue(positionMs * 1000L)
        val infoJson = JsonCodec.toJson(source)
        // If the key cannot produce an info object from the JSON, the unmodified source is shown
        // without dynamic time.
        val target = WatermarkKeyConfig.getWatermarkInfo(source.key, infoJson!!) ?: return source
        val timeParts = WatermarkTimeFormatter.buildDateTimeParts(target, time, precision)
        // Date and time are replaced only when the user has not set them manually; otherwise the
        // manual values stay fixed for the whole video.
        target.dateTime?.takeUnless { WatermarkTimeFormatter.hasManualDateTime(target) }?.let { dateTime ->
            val timeValue = WatermarkTimeFormatter.buildWatermarkText(target, time, precision)
            dateTime.value = timeParts.date
            dateTime.value2 = timeParts.time
            dateTime.editValue = timeValue?.dateText.orEmpty()
            dateTime.editValue2 = timeValue?.timeText.orEmpty()
        }
        // The calendar item always takes the computed text, and its editValue is cleared.
        target.calendar?.let {
            it.value = time.calendarText
            it.editValue = ""
        }
        return target
    }

    /**
     * Key for the preview cache, taken from the formatter's precisionUnits for the same origin and
     * precision as resolveAt. Before inspection every position maps to Long.MIN_VALUE.
     */
    private fun previewCacheKey(positionMs: Int, source: BaseWatermarkInfo): Long {
        if (inspection == null) return Long.MIN_VALUE
        val originMillis = WatermarkDateTimeResolver.resolveEpochMillis(source, editorOpenedEpochMillis, zoneId)
        return VideoDynamicTimeFormatter(originMillis, zoneId, timePrecision(source))
            .precisionUnits(positionMs * 1000L)
    }

    private fun timePrecision(source: BaseWatermarkInfo): VideoTimePrecision = WatermarkTimeFormatter.resolvePrecision(source)

    /**
     * Only for the workTime template; reports the range from today's clock-in to the video's
     * current minute, or a fixed message when no clock-in is recorded for today.
     */
    private fun currentWorkTimeStatus(positionMs: Int = currentPositionMs()): String {
        if (currentWatermarkInfo?.key != WatermarkKeyConfig.workTime) return ""
        // Checked before inspection, so the no-clock-in message appears even while the video is
        // still being inspected.
        val clockedInAt = currentWorkTimeStartEpochMillis() ?: return "今日还未上班拍照"
        if (inspection == null) return ""
        val recordingStartMillis =
            WatermarkDateTimeResolver.resolveEpochMillis(currentWatermarkInfo, editorOpenedEpochMillis, zoneId)
        // Minute precision keeps the status stable within a minute, so the in-place update does
        // not change on every tick.
        val currentTime =
            VideoDynamicTimeFormatter(recordingStartMillis, zoneId, VideoTimePrecision.MINUTE)
                .buildDynamicValue(positionMs * 1000L)
        return WorkDurationFormatter.formatWorkRange(
            clockedInAt,
            currentTime.epochMillis,
            zoneId,
        ).orEmpty()
    }

    /**
     * The stored start time counts only when its stored date equals today's compact date and the
     * value is positive.
     */
    private fun currentWorkTimeStartEpochMillis(): Long? {
        if (currentWatermarkInfo?.key != WatermarkKeyConfig.workTime) return null
        val mmkv = MmkvStore.mmkv
        val today = TimeText.formatDateCompact()
        if (mmkv.decodeString("workTimePhotoDate", "") != today) return null
        val startTime = mmkv.decodeLong("workTimeStartTime")
        return startTime.takeIf { it > 0L }
    }

    /**
     * Order matters: input validation and readiness come first, then cleanup and the space check,
     * and only then is playback paused and the request built, so a refused attempt leaves playback
     * running.
     */
    private fun startExport() {
        val watermarkView = binding.watermarkOverlay.watermarkView
        // Lets the watermark view reject invalid user input before any work starts.
        if (watermarkView != null && !watermarkView.validateInput()) return
        val source = inspection ?: return
        val inputUri = sourceUri ?: return
        if (!isPrepared) {
            ToastHelper.showCenterToast(this, "视频尚未准备好")
            return
        }
        // Exports go to a cache subfolder, on external cache when available; expired files there
        // are removed before free space is measured.
        val exportDirectory = File(externalCacheDir ?: cacheDir, "video_watermark_exports")
        ExpiredVideoCleaner.deleteExpiredVideos(exportDirectory)
        if (!hasEnoughSpace(inputUri, exportDirectory)) {
            ToastHelper.showCenterToast(this, "存储空间不足，建议至少预留源视频约2倍空间")
            return
        }
        player?.pause()
        updatePlayIcon()

        val selectedInfo = currentWatermarkInfo
        // Falls back to fitting the current video view size when no preview layout has been
        // computed yet.
        val layout = previewCanvasLayout ?: WatermarkLayoutPlanner.fitLayout(
            WatermarkTemplatePolicy.renderModeFor(selectedInfo?.key),
            binding.video.width,
            binding.video.height,
            selectedInfo?.key,
            currentWatermarkInfo?.parameterStripAspect(),
        )
        val renderSpec = VideoWatermarkRenderSpec.create(
            selectedInfo,
            editorOpenedEpochMillis,
            zoneId,
            layout.contentWidth,
            layout.contentHeight,
            source.metadata.displayWidth,
            source.metadata.displayHeight,
            binding.watermarkOverlay.watermarkView,
            currentWorkTimeStatus(),
            currentWorkTimeStartEpochMillis(),
            MmkvStore.mmkv.decodeInt("logoIndex", 0),
        )
        // The random id names both the output file and the coordinator request, so parallel
        // attempts cannot collide on disk.
        val requestId = UUID.randomUUID().toString()
        val outputFile = File(exportDirectory, "$requestId.mp4")
        val request = VideoExportRequest(
            requestId,
            inputUri,
            outputFile,
            WatermarkBitmapOverlay(VideoWatermarkFrameRenderer(applicationContext, renderSpec)),
            renderSpec.buildLayout(),
        )
        val coordinator = VideoExportCoordinator.getOrCreate(applicationContext)
        HdrPathDiagnostics.log(this, requestId, "preview_at_export", "previewScope=$diagnosticPreviewScope isPlaying=${player?.isPlaying} playbackState=${player?.playbackState} positionMs=${player?.currentPosition} note=pause_does_not_release_decoder")
        // Stored before starting, so cancel from the UI or onDestroy can reach the request at
        // once.
        exportRequestId = requestId
        setExportingUi(true, 0f)
        // The listener's callbacks reset exportRequestId and the UI on cancel or failure; success
        // goes through publishExportedVideo.
        val started = coordinator.startExport(
            request,
            object : ExportListener {
                override fun onProgress(progress: Float) {
                    setExportingUi(true, progress)
                }

                override fun onOutputReady(outputFile: File, result: ExportResult) {
                    publishExportedVideo(outputFile)
                }

                override fun onCancelled() {
                    exportRequestId = null
                    setExportingUi(false, 0f)
                    if (!isDestroying) ToastHelper.showCenterToast(this@VideoWatermarkActivity, "已取消导出")
                }

                override fun onFailed(error: Throwable) {
                    exportRequestId = null
                    setExportingUi(false, 0f)
                    ToastHelper.showCenterToast(this@VideoWatermarkActivity, "导出失败，请重试")
                }
            },
        )
        // A false return means the coordinator refused the request, for which a busy message is
        // shown, and the UI is rolled back.
        if (!started) {
            exportRequestId = null
            setExportingUi(false, 0f)
            ToastHelper.showCenterToast(this, "已有视频正在导出，请稍后重试")
        }
    }

    /**
     * Estimates free space against the source size. For example, a 100 MiB source needs more than
     * 284 MiB available.
     */
    private fun hasEnoughSpace(inputUri: Uri, directory: File): Boolean {
        if (!directory.exists()) directory.mkdirs()
        // The source length is read through its file descriptor; an unreadable or unknown length
        // counts as 0.
        val inputLength = runCatching {
            contentResolver.openAssetFileDescriptor(inputUri, "r")?.use { it.length.coerceAtLeast(0L) } ?: 0L
        }.getOrDefault(0L)
        // An unknown size skips the check rather than blocking export.
        if (inputLength <= 0L) return true
        // If StatFs fails, the available space is treated as unlimited, so the check passes.
        val availableBytes = runCatching { StatFs(directory.absolutePath).availableBytes }.getOrDefault(Long.MAX_VALUE)
        // About 2.2x the source size plus 64 MiB of headroom.
        val requiredBytes = (inputLength * 2.2).toLong() + 64L * 1024L * 1024L
        return availableBytes > requiredBytes
    }

    /**
     * Runs on the activity's lifecycle scope; the diagnostics calls read exportRequestId before it
     * is cleared, so they log under the export's scope.
     */
    private fun publishExportedVideo(outputFile: File) {
        lifecycleScope.launch {
            val displayName = buildWatermarkedVideoName()
            runCatching {
                VideoMediaStorePublisher.publishVideo(this@VideoWatermarkActivity, outputFile, displayName)
            }.onSuccess { published ->
                HdrPathDiagnostics.log(this@VideoWatermarkActivity, exportRequestId ?: "publish", "PUBLISHED", "displayName=${published.displayName}")
                // Probes the published Uri so diagnostics can compare it with the source.
                HdrPathDiagnostics.probeMedia(this@VideoWatermarkActivity, exportRequestId ?: "publish", "published", published.uri)
                // Success finishes the activity with a result intent pointing at the published
                // media.
                exportRequestId = null
                setExportingUi(false, 1f)
                val resultIntent = SavedMediaIntentFactory.buildSavedMediaIntent(
                    published.legacyPath,
                    published.uri,
                    published.displayName,
                    true,
                )
                setResult(Activity.RESULT_OK, resultIntent)
                ToastHelper.showCenterToast(this@VideoWatermarkActivity, "保存成功，请查看相册最新照片或视频")
                finish()
            }.onFailure {
                HdrPathDiagnostics.logError(this@VideoWatermarkActivity, exportRequestId ?: "publish", "PUBLISH_FAILED", it)
                // On failure the temporary export file is deleted so the cache folder does not
                // keep orphaned output.
                outputFile.delete()
                exportRequestId = null
                // The UI reset and message are skipped when the activity is being destroyed.
                if (!isDestroying) {
                    setExportingUi(false, 0f)
                    ToastHelper.showCenterToast(this@VideoWatermarkActivity, "保存失败，临时文件已清理，请检查存储空间后重试")
                }
            }
        }
    }

    /**
     * Single place that toggles export state: it stops the ticker, restarts it only when not
     * exporting and at least RESUMED, and locks the controls and overlay while exporting.
     */
    private fun setExportingUi(exporting: Boolean, progress: Float) {
        isExporting = exporting
        mainHandler.removeCallbacks(playbackTicker)
        if (!exporting && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            mainHandler.post(playbackTicker)
        }
        binding.exportProgressLayout.visibility = if (exporting) View.VISIBLE else View.GONE
        binding.saveLayout.isEnabled = !exporting
        binding.ivAdd.isEnabled = !exporting
        binding.watermarkOverlay.interactionLocked = exporting
        // Progress is clamped first, so 0.456 shows 45% and an out-of-range 1.3 shows 100%.
        val percent = (progress.coerceIn(0f, 1f) * 100).toInt()
        binding.exportProgress.progress = percent
        binding.tvExportProgress.text = "正在导出 $percent%"
    }

    /**
     * The timestamp goes down to milliseconds, which keeps names of quick successive saves
     * distinct.
     */
    private fun buildWatermarkedVideoName(): String {
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(System.currentTimeMillis())
        val config = Config
        return config.videoPrefix + timestamp + config.watermarkSuffix + config.mp4Extension
    }

    /**
     * Rounds up to whole seconds: 1001 ms shows 00:02 and 59999 ms shows 01:00; negatives show
     * 00:00.
     */
    private fun formatDuration(milliseconds: Int): String {
        val totalSeconds = (milliseconds.coerceAtLeast(0) + 999L) / 1000L
        return String.format(Locale.getDefault(), "%02d:%02d", totalSeconds / 60L, totalSeconds % 60L)
    }

    /**
     * With no template, or the no-watermark template, the activity closes directly; otherwise the
     * abandon dialog asks before finish().
     */
    private fun onFinish() {
        val watermarkKey = currentWatermarkInfo?.key
        if (watermarkKey.isNullOrEmpty() || watermarkKey == WatermarkKeyConfig.noWatermark) {
            finish()
            return
        }
        AbandonChangeDialog(this) {
            finish()
        }.show()
    }

    /**
     * Exposes the original path string from the intent, not the resolved Uri.
     */
    fun brandCanvasVideoPath(): String? = sourcePath

    /**
     * Prefers the laid-out canvas aspect, for example 1080x1440 gives 0.75; then the source
     * display aspect, and 3/4 when neither is known.
     */
    fun brandCanvasAspect(): Float {
        val layout = previewCanvasLayout
        if (layout != null && layout.canvasWidth > 0 && layout.canvasHeight > 0) {
            return layout.canvasWidth.toFloat() / layout.canvasHeight.toFloat()
        }
        val metadata = inspection?.metadata ?: return 3f / 4f
        return if (metadata.displayHeight > 0) {
            metadata.displayWidth.toFloat() / metadata.displayHeight.toFloat()
        } else {
            3f / 4f
        }
    }

    /**
     * Saved-state keys and the intent extra used by createIntent and onCreate.
     */
    companion object {
        private const val EXTRA_VIDEO_PATH = "videoPath"
        private const val KEY_INITIAL_PICKER_SHOWN = "video_watermark_initial_picker_shown"
        private const val KEY_EDITOR_OPENED_EPOCH_MILLIS = "video_watermark_editor_opened_epoch_millis"
        /**
         * Period of the playback ticker; previewCacheKey keeps most ticks from rebuilding the
         * overlay.
         */
        private const val PREVIEW_TICK_MS = 200L
        private const val TAG = "VideoWatermarkActivity"

        /**
         * The path may be null; onCreate finishes the activity when it cannot resolve the path to
         * a Uri.
         */
        fun createIntent(context: Context, videoPath: String?) =
            Intent(context, VideoWatermarkActivity::class.java).apply {
                putExtra(EXTRA_VIDEO_PATH, videoPath)
            }
    }
}
