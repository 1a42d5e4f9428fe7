/*
 * Runs the camera home screen on CameraX. It binds one preview together with either an
 * ImageCapture or a Recorder-backed VideoCapture, lays the current watermark view over the
 * preview, and turns that view with the phone. A photo shutter press freezes the screen's state
 * into a saved-file callback; applyWatermarkAndSave then crops, scales, stamps and publishes the
 * JPEG and writes its watermark archive. In stitch mode each shot queues a save job that runs once
 * its file is written, and the session id is persisted so an unfinished collage comes back after a
 * restart. A recording writes a clean MP4 and logs the watermark's turns; a watermarked copy is
 * then exported and published, with the clean file as the fallback.
 */
package com.braviro.photo.watermark_camera.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.OptIn
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.camera2.interop.ExperimentalCamera2Interop
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.transformer.ExportResult
import app.binding.CameraFragmentBinding
import app.resources.LayoutRes
import app.resources.StringRes
import app.resources.ViewIds
import app.watermark.WatermarkFilter
import app.watermark.view.WatermarkView2
import com.braviro.photo.watermark_camera.R
import com.braviro.photo.watermark_camera.activity.LocalAlbumActivity
import com.braviro.photo.watermark_camera.activity.PhotoKeepSettingActivity
import com.braviro.photo.watermark_camera.activity.SettingActivity
import com.braviro.photo.watermark_camera.activity.WatermarkLogoActivity
import com.braviro.photo.watermark_camera.activity.WebViewActivity
import com.braviro.photo.watermark_camera.ads.AdEvents
import com.braviro.photo.watermark_camera.ads.AdSession
import com.braviro.photo.watermark_camera.ads.BaiheServiceAdFactory
import com.braviro.photo.watermark_camera.model.PhotoWatermark
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.AnalyticsReporter
import com.braviro.photo.watermark_camera.utils.AnalyticsTracker
import com.braviro.photo.watermark_camera.utils.AspectRatioHelper
import com.braviro.photo.watermark_camera.utils.BdLocationUtil
import com.braviro.photo.watermark_camera.utils.CameraHomeEntryPolicy
import com.braviro.photo.watermark_camera.utils.CameraHomeRightEntryMode
import com.braviro.photo.watermark_camera.utils.CameraIdResolver
import com.braviro.photo.watermark_camera.utils.CameraVideoCapturePhase
import com.braviro.photo.watermark_camera.utils.CameraVideoOutputPlan
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.LocationQrCode
import com.braviro.photo.watermark_camera.utils.LogoConfigStore
import com.braviro.photo.watermark_camera.utils.JsonCodec
import com.braviro.photo.watermark_camera.utils.JpegScaler
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.NetworkStateChecker
import com.braviro.photo.watermark_camera.utils.OfficialLogoRenderSnapshot
import com.braviro.photo.watermark_camera.utils.PhotoAspectRatio
import com.braviro.photo.watermark_camera.utils.PhotoStorage
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.PublishedPhoto
import com.braviro.photo.watermark_camera.utils.PublishedVideo
import com.braviro.photo.watermark_camera.utils.RecordModeStore
import com.braviro.photo.watermark_camera.utils.RequestLocationUtil
import com.braviro.photo.watermark_camera.utils.ScaleSpec
import com.braviro.photo.watermark_camera.utils.ShutterSoundPlayer
import com.braviro.photo.watermark_camera.utils.StandardSizes
import com.braviro.photo.watermark_camera.utils.SupportBenefitManager
import com.braviro.photo.watermark_camera.utils.TimeUpdateTimer
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.VideoMediaStorePublisher
import com.braviro.photo.watermark_camera.utils.VideoOutputPlanner
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy
import com.braviro.photo.watermark_camera.utils.WatermarkViewBinder
import com.braviro.photo.watermark_camera.utils.stitch.StitchCaptureConfig
import com.braviro.photo.watermark_camera.utils.stitch.StitchCaptureSessionController
import com.braviro.photo.watermark_camera.utils.stitch.StitchSession
import com.braviro.photo.watermark_camera.utils.stitch.StitchSessionStore
import com.braviro.photo.watermark_camera.video.ExportListener
import com.braviro.photo.watermark_camera.video.VideoExportCoordinator
import com.braviro.photo.watermark_camera.video.VideoExportRequest
import com.braviro.photo.watermark_camera.video.VideoWatermarkFrameRenderer
import com.braviro.photo.watermark_camera.video.VideoWatermarkPlacement
import com.braviro.photo.watermark_camera.video.VideoWatermarkRenderSpec
import com.braviro.photo.watermark_camera.video.WatermarkBitmapOverlay
import com.braviro.photo.watermark_camera.viewmodel.LocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import com.bumptech.glide.Glide
import com.daasuu.gpuv.camerarecorder.CameraLensProfile
import com.daasuu.gpuv.camerarecorder.CameraLensSelection
import com.daasuu.gpuv.camerarecorder.CameraLensSelectionPolicy
import com.daasuu.gpuv.camerarecorder.CameraZoomRatioPolicy
import java.io.File
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * 拍照主页：CameraX 预览与拍照、录像、拼图，当前水印叠加在预览上。
 */
class CameraFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. The camera, coroutine and recorder
     * callbacks below check `_binding` for null before touching views, because the binding getter
     * throws once the view is gone.
     */
    private var _binding: CameraFragmentBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the watermark picked in the list dialog and the info edited
     * elsewhere reach this screen through the same LiveData. The location model below is scoped to
     * this fragment only.
     */
    val watermarkInfoViewModel: WatermarkInfoViewModel by activityViewModels()
    private val locationViewModel: LocationViewModel by viewModels()
    private val requestLocationUtil = RequestLocationUtil()

    /**
     * The overlay that observeWatermark is currently showing, or null when no watermark is chosen.
     * Capture paths copy it when the shutter is pressed, so that a later swap does not change a
     * shot already in progress.
     */
    var watermarkView: WatermarkView2? = null
    /**
     * The key of the template last bound. observeWatermark compares against it to detect a
     * template change. It holds noWatermark after a removal and is reset to null in onDestroyView,
     * so a new view binds from scratch.
     */
    private var lastWatermarkKey: String? = null
    /**
     * Main-looper handler. onDestroyView removes every callback posted to it, so a thumbnail
     * update posted by loadOwnedVideoThumbnail after the view is gone never runs.
     */
    val handle = Handler(Looper.getMainLooper())

    /** Moves on every rebind, so results of an earlier camera session are dropped. */
    @Volatile
    var photoCameraGeneration = 0L

    // 拼图
    var stitchSession: StitchSession? = null
    /**
     * Lazy because requireContext is not available while the fragment is being constructed. Its
     * first use is restoreStitch, called from onViewCreated.
     */
    val stitchSessionStore by lazy { StitchSessionStore(requireContext().applicationContext) }
    /**
     * Hands out a capture request for each stitch shot, or refuses one. cancelCapture returns a
     * request when its shot fails.
     */
    val stitchSessionController = StitchCaptureSessionController()
    /**
     * Null until the first shot of a stitch session is accepted. After that every shot must match
     * its orientation. It is cleared when the session becomes empty, ends, or is composed.
     */
    var stitchLockedHorizontal: Boolean? = null
    /**
     * True while the shutter feeds the stitch session rather than the normal photo path.
     * setStitchMode refuses to turn it on in video mode.
     */
    private var stitchMode = false
    /**
     * The layout chosen in the stitch layout dialog. New sessions are created with it, and
     * updateStitchUi shows it when there is no session.
     */
    private var stitchConfig = StitchCaptureConfig.DEFAULT

    // 录像
    var waterFilter: WatermarkFilter? = null
    var logoBitmap: Bitmap? = null
    /**
     * True only in REVERSE_LANDSCAPE. applyOrientationMode copies it into cameraLayout.
     */
    var clockwiseLandscape = false
    /**
     * The orientation in effect after the direction setting is applied. It drives watermark
     * turning, photo rotation degrees and the video orientation hint.
     */
    var currentOrientationMode = WatermarkPositionPolicy.OrientationMode.PORTRAIT
    /**
     * The phone's own orientation, snapped to a quarter turn, before the direction setting is
     * applied.
     */
    private var deviceOrientationMode = WatermarkPositionPolicy.OrientationMode.PORTRAIT
    /**
     * RECORDING from the moment a recording starts until its Finalize event. While it is
     * RECORDING, setVideoMode does nothing, so the mode cannot be switched under a running
     * recording.
     */
    val cameraVideoCaptureState = CameraVideoCaptureState()
    /**
     * The session of the recording in progress, or of one still exporting.
     * completeCameraVideoSession clears it only when it is the same session, so a late finish does
     * not drop a newer one.
     */
    internal var activeCameraVideoCaptureSession: CameraVideoCaptureSession? = null
    /**
     * Chooses which use case bindCamera attaches next to the preview.
     */
    private var videoMode = false
    /**
     * Non-null while a recording runs. The next toggleRecording stops it instead of starting
     * another.
     */
    private var recording: Recording? = null
    /**
     * Non-null only while video mode is bound. toggleRecording and canUseHardwareShutter rely on
     * that.
     */
    internal var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Elapsed-realtime nanoseconds at the start of the recording. Watermark turns are timed from
     * it in microseconds.
     */
    private var recordingStartNanos = 0L

    // 相机
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * The result of the last bind, or null when binding failed. onHostWindowFocusChanged uses the
     * null to retry.
     */
    private var camera: Camera? = null
    /**
     * Non-null only in photo mode. takePhoto returns early without it.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Flipping the camera resets the wide-angle choice and zoom, because lens selection applies to
     * the back camera only.
     */
    private var isBackCamera = true
    /**
     * Kept across rebinds. bindCamera builds each new ImageCapture with it, even when it was
     * changed in video mode.
     */
    private var flashMode = ImageCapture.FLASH_MODE_OFF
    /**
     * The back-lens choice worked out once in startCamera. It is null when reading camera
     * characteristics failed.
     */
    private var lensSelection: CameraLensSelection? = null
    /**
     * Whether the wide-angle back lens was asked for. If binding that lens fails, bindCamera
     * clears this and retries.
     */
    private var wideAngleRequested = false
    /**
     * The zoom the user asked for. applyZoom clamps it to what the bound camera reports.
     */
    private var zoomRatio = 1f
    /**
     * Set when a shutter press is accepted. It is cleared on a capture error, at the end of
     * applyWatermarkAndSave, or in notifyImageSaved, so a second press during processing is
     * ignored.
     */
    private val capturing = AtomicBoolean(false)
    /**
     * Created once, in the first startCamera. onResume enables it and onPause disables it.
     */
    private var orientationListener: OrientationEventListener? = null
    /**
     * Prepared in onViewCreated and closed in onDestroyView. Capture paths play it just before
     * takePicture.
     */
    private var shutterSound: ShutterSoundPlayer? = null
    /**
     * At most one top service ad session exists at a time; createServiceAd returns early when one
     * is held.
     */
    private var serviceAdSession: AdSession? = null
    /**
     * Ticks refreshWatermarkTime. It runs only between onResume and onPause.
     */
    private val timeUpdater = TimeUpdateTimer { refreshWatermarkTime() }

    /**
     * A mutable holder, so the recorder callback and setVideoMode read the same phase.
     */
    class CameraVideoCaptureState(var phase: CameraVideoCapturePhase = CameraVideoCapturePhase.IDLE)

    /**
     * Registered as a field initialiser, because the activity-result API requires registration
     * before the fragment starts. The result can arrive after the view is destroyed, hence the
     * binding check.
     */
    private val requestCameraPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (_binding == null) return@registerForActivityResult
            /**
             * Hides the permission prompt only when access was granted; a denial leaves it visible
             * with its retry button.
             */
            updatePermissionLayout(granted)
            if (granted) startCamera()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = CameraFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order matters. The observers and listeners are attached before the camera starts, so the
     * first watermark and the first layout pass are handled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds location requests to this fragment's lifecycle and location model. observeLocation
        // then receives the fixes.
        requestLocationUtil.bindToFragment(this, locationViewModel)
        // The sound setting is passed as a lambda rather than a fixed value, and the player is
        // prepared asynchronously so the first shot does not wait for it.
        shutterSound = ShutterSoundPlayer.createShutterPlayer(requireContext()) {
            MmkvStore.mmkv.decodeBool("cameraSound", false)
        }.also { it.prepareAsync() }
        observeWatermark()
        observeLocation()
        setListeners()
        // 预览区随可用区域的大小按画幅取形
        binding.contentLayout.addOnLayoutChangeListener { area, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) area.post { fitPreviewArea() }
        }
        // The grid defaults to hidden and the stitch entry to visible when the settings were never
        // written.
        updateCameraGuideGrid(MmkvStore.mmkv.decodeBool(KEY_GUIDE_GRID, false))
        setStitchEntryVisible(MmkvStore.mmkv.decodeBool(KEY_STITCH_ENTRY, true))
        // Runs on IO and may switch stitch mode on later, after the checks in its main-thread
        // block.
        restoreStitch()
        createServiceAd()
        watermarkInfoViewModel.reloadWatermark(emptyMap())
        // With permission the camera starts at once. Otherwise the launcher asks, and its callback
        // starts the camera when access is granted.
        val granted = hasPermission(Manifest.permission.CAMERA)
        updatePermissionLayout(granted)
        if (granted) startCamera() else requestCameraPermission.launch(Manifest.permission.CAMERA)
    }

    override fun onResume() {
        super.onResume()
        // Null until startCamera has created the listener; startCamera enables it itself when the
        // fragment is already resumed.
        orientationListener?.enable()
        // Re-reads the watermark direction setting, which may have changed in the settings screen
        // while this fragment was paused.
        applyOrientationMode()
        timeUpdater.start()
        // Reloaded on each resume, so a new remote picture shows without recreating the view.
        updateTopImage()
    }

    /** 水印时间走动（手动改过的时间不动）。 */
    private fun refreshWatermarkTime() {
        // Returns early when there is no info, no date-time field, or a manually set time. Only a
        // live clock moves.
        val info = watermarkInfoViewModel.currentInfoData.value ?: return
        val dateTime = info.dateTime ?: return
        if (dateTime.hasDateTimeOverride()) return
        val now = DateFormatHelper.formatNow(info.isDigital, dateTime.dateTimeFormat)
        // Skips the redraw when the formatted minute has not changed. For example, ticks at
        // 10:15:05 and 10:15:40 format the same text and do nothing.
        if (now.date == dateTime.value && now.time == dateTime.value2) return
        dateTime.value = now.date
        dateTime.value2 = now.time
        watermarkView?.updateDateTime(info)
    }

    /** 远程配置下发的顶部图片与链接（MainActivity 保存）。 */
    private fun updateTopImage() {
        // An empty value hides the image and leaves its old click listener in place, since it
        // returns before setting a new one.
        val picture = MmkvStore.mmkv.decodeString("topPicture", "").orEmpty()
        binding.topImageView.visibility = if (picture.isEmpty()) View.GONE else View.VISIBLE
        if (picture.isEmpty()) return
        Glide.with(this).load(picture).into(binding.topImageView)
        binding.topImageView.setOnClickListener {
            // The URL is read at click time, not when the image loads. An empty URL makes the
            // click do nothing.
            val url = MmkvStore.mmkv.decodeString("topUrl", "").orEmpty()
            if (url.isNotEmpty()) WebViewActivity.start(requireContext(), "", url)
        }
    }

    override fun onPause() {
        // Stops orientation updates and the clock while the screen is not visible. onResume
        // restarts both.
        orientationListener?.disable()
        timeUpdater.stop()
        super.onPause()
    }

    /**
     * Teardown order: pending posts are dropped, the recording is stopped (its Finalize event
     * later sees a null binding), the ad and sound are released, the camera is unbound, and the
     * binding is cleared last.
     */
    override fun onDestroyView() {
        handle.removeCallbacksAndMessages(null)
        recording?.stop()
        recording = null
        serviceAdSession?.release()
        serviceAdSession = null
        shutterSound?.close()
        cameraProvider?.unbindAll()
        watermarkView = null
        lastWatermarkKey = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * Checks the runtime permission against this fragment's context. requireContext throws if the
     * fragment is detached.
     */
    private fun hasPermission(permission: String) =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    private fun updatePermissionLayout(granted: Boolean) {
        // The permission layout also gates the hardware shutter in canUseHardwareShutter.
        binding.permissionLayout.visibility = if (granted) View.GONE else View.VISIBLE
    }

    // ---------------------------------------------------------------- 水印

    private fun observeWatermark() {
        // Tied to viewLifecycleOwner, so updates stop with the view and restart with a new one.
        watermarkInfoViewModel.currentInfoData.observe(viewLifecycleOwner) { info ->
            if (info == null || info.key == WatermarkKeyConfig.noWatermark) {
                // A null info or the no-watermark key removes the overlay completely. The key is
                // recorded, so the next real template counts as a change.
                watermarkView?.let { binding.cameraLayout.removeView(it) }
                watermarkView = null
                lastWatermarkKey = WatermarkKeyConfig.noWatermark
                // This label is shown only for some templates; with no watermark it is hidden.
                binding.tvXcTakePhoto.visibility = View.GONE
                return@observe
            }
            // 换模板时旧视图先转回竖向：新视图沿用它的布局参数，不带横向的边距与定住的尺寸
            if (info.key != lastWatermarkKey) watermarkView?.resetOrientation()
            // Reuses the existing view and its layout params where it can, and gets the previous
            // key to decide whether to rebuild. The trailing lambda asks for location, prompting
            // if permission is missing.
            watermarkView = WatermarkViewBinder.bindView(
                existingView = watermarkView,
                it = info,
                previousKey = lastWatermarkKey,
                params = watermarkView?.layoutParams,
                photoLayout = binding.cameraLayout,
                manager = childFragmentManager,
                tvXcTakePhoto = binding.tvXcTakePhoto,
            ) { checkLocationPermission({ true }, true) }
            // Recorded before turning, so the next update with the same key keeps the view's
            // orientation.
            lastWatermarkKey = info.key
            // A new or rebuilt view takes on the current orientation, whether portrait or
            // landscape.
            turnWatermark()
        }
    }

    /** 悬浮水印随拍照方向转向：横向时转 90° 并按横屏规则摆放；画框、底栏模板不转。 */
    private fun turnWatermark() {
        // Only OVERLAY templates turn. Frame and bottom-bar templates are left as they are.
        val view = watermarkView?.takeIf { WatermarkTemplatePolicy.renderMode(it.watermarkInfo?.key) == WatermarkTemplatePolicy.RenderMode.OVERLAY } ?: return
        // The identity check drops a deferred turn if another template replaced the view in the
        // meantime. 2 selects the landscape layout and 0 the portrait one.
        val turn = Runnable { if (view === watermarkView) view.setOrientationChanged(if (currentOrientationMode.isLandscape) 2 else 0) }
        // 新建的视图等第一次布局之后再转（移出布局过程，边距才会生效）
        if (view.isLaidOut) turn.run() else view.doOnLayout { view.post(turn) }
    }

    private fun observeLocation() {
        // Fixes that arrive before any watermark info exists, or null fixes, are ignored.
        locationViewModel.locationObserver.observe(viewLifecycleOwner) { location ->
            val info = watermarkInfoViewModel.currentInfoData.value ?: return@observe
            if (location == null) return@observe
            // Fills in both the display text and the address kept for editing, on the same info
            // object the view shows.
            info.location?.value = BdLocationUtil.formatLocationDisplay(location)
            // A place picked in the place sheet stays while the fix is near where it was picked.
            info.location?.editValue = BdLocationUtil.getAddress(location).orEmpty()
            // Redraws only when the view still shows this info object, so a fix does not repaint a
            // template that has since been swapped.
            watermarkView?.takeIf { it.isCurrentInfo(info) }?.setData(info)
        }
    }

    /**
     * 检查定位权限并刷新位置；requestIfMissing 为 false 时只在已授权时刷新，不弹出申请。
     */
    fun checkLocationPermission(action: () -> Boolean, requestIfMissing: Boolean) {
        // Does nothing once the view is gone, because the location helper is anchored to the top
        // bar.
        if (_binding == null) return
        // `action` is wrapped in a new lambda; requestIfMissing decides whether a missing
        // permission triggers a prompt or is skipped.
        requestLocationUtil.ensureLocation(binding.topBar, { action() }, requestIfMissing)
    }

    // ---------------------------------------------------------------- 相机

    private fun startCamera() {
        // The provider future completes asynchronously. Its listener runs on the main executor, so
        // it may touch views and state directly.
        val context = requireContext()
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            // The view may have been destroyed while the provider was loading.
            if (_binding == null) return@addListener
            // A failed future leaves the provider null and the screen without a preview until the
            // next startCamera.
            cameraProvider = runCatching { future.get() }.getOrNull() ?: return@addListener
            // Worked out once per provider load. It is read by cameraSelector and selectZoom.
            lensSelection = selectBackLens(context)
            // Created only once. If the fragment is already resumed it is enabled here, because
            // onResume ran before it existed.
            if (orientationListener == null) {
                orientationListener = object : OrientationEventListener(context) {
                    override fun onOrientationChanged(orientation: Int) {
                        // ORIENTATION_UNKNOWN is reported when the phone lies flat; it is ignored,
                        // so the last mode stays.
                        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) onDeviceOrientation(orientation)
                    }
                }.also { if (isResumed) it.enable() }
            }
            bindCamera()
        }, ContextCompat.getMainExecutor(context))
    }

    /** Back-lens choice through the recorder's policy, from each camera's characteristics. */
    private fun selectBackLens(context: Context): CameraLensSelection? = runCatching {
        // Builds one profile per camera id from its characteristics. Any exception anywhere makes
        // the whole selection null.
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val profiles = manager.cameraIdList.map { id ->
            val c = manager.getCameraCharacteristics(id)
            // CONTROL_ZOOM_RATIO_RANGE exists only from API 30. Below that the range defaults to
            // 1..1 further down.
            val zoomRange = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                c.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
            } else null
            // Arguments in order: id, whether the lens faces back, three fixed flags, whether it
            // is a logical multi-camera (API 28+), shortest focal length or NaN, sensor width or
            // NaN, zoom range bounds, and physical ids.
            CameraLensProfile(
                id,
                c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK,
                true,
                true,
                true,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && c.physicalCameraIds.isNotEmpty(),
                c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.minOrNull() ?: Float.NaN,
                c.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)?.width ?: Float.NaN,
                zoomRange?.lower ?: 1f,
                zoomRange?.upper ?: 1f,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) c.physicalCameraIds else emptySet(),
            )
        }
        // The policy chooses among all profiles, front ones included, given the SDK level.
        CameraLensSelectionPolicy.selectBackCamera(profiles, null, Build.VERSION.SDK_INT)
    }.getOrNull()

    /**
     * Each call raises photoCameraGeneration and rebuilds the preview and one capture use case
     * from the current mode, lens and flash. It clears the old binding and then binds.
     */
    @OptIn(ExperimentalCamera2Interop::class)
    private fun bindCamera() {
        val provider = cameraProvider ?: return
        if (_binding == null) return
        // The new generation goes to the capture callback below, so metadata from an earlier
        // session can be told apart.
        photoCameraGeneration++
        val generation = photoCameraGeneration
        // Falls back to ROTATION_0 when the preview is not attached to a display yet.
        val rotation = binding.previewView.display?.rotation ?: Surface.ROTATION_0
        val previewBuilder = Preview.Builder().setTargetRotation(rotation)
        Camera2Interop.Extender(previewBuilder)
            .setSessionCaptureCallback(MetadataCaptureCallback(Ref.LongRef(), this, generation))
        val preview = previewBuilder.build()
        preview.setSurfaceProvider(binding.previewView.surfaceProvider)
        // Built with the current flash mode even in video mode, where it is discarded.
        val capture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .build()
        val selector = cameraSelector()
        // Unbinding first releases the previous use cases, so only this preview and capture are
        // bound to the lifecycle.
        provider.unbindAll()
        // A failed bind is logged and leaves camera null. The other capture field is still cleared
        // in the branch taken.
        camera = runCatching {
            if (videoMode) {
                // 设置里的视频尺寸：默认 720P，另一档 1080P；相机没有这一档时取最接近的
                val quality = if (RecordModeStore.isDefaultMode()) Quality.HD else Quality.FHD
                // If the camera lacks the chosen quality, a lower one is tried first and then a
                // higher one.
                val qualitySelector = QualitySelector.from(quality, FallbackStrategy.lowerQualityOrHigherThan(quality))
                val video = VideoCapture.withOutput(Recorder.Builder().setQualitySelector(qualitySelector).build())
                videoCapture = video
                // Clearing imageCapture makes takePhoto and the flash button no-ops in video mode.
                imageCapture = null
                provider.bindToLifecycle(viewLifecycleOwner, selector, preview, video)
            } else {
                videoCapture = null
                imageCapture = capture
                provider.bindToLifecycle(viewLifecycleOwner, selector, preview, capture)
            }
        }.onFailure { Log.e(TAG, "Unable to bind camera", it) }.getOrNull()
        // A lens CameraX cannot open falls back once to the default back camera.
        if (camera == null && wideAngleRequested) {
            // wideAngleRequested is false before the retry, so the recursion happens at most once.
            wideAngleRequested = false
            zoomRatio = 1f
            return bindCamera()
        }
        // Applied after every bind, because a new camera starts at its default zoom.
        applyZoom(zoomRatio)
    }

    @OptIn(ExperimentalCamera2Interop::class)
    private fun cameraSelector(): CameraSelector {
        // The front camera ignores lens selection and zoom-based lens choice.
        if (!isBackCamera) return CameraSelector.DEFAULT_FRONT_CAMERA
        // A null id, from no selection or no match, falls back to CameraX's default back camera.
        val id = CameraIdResolver.INSTANCE.resolveCameraId(lensSelection, wideAngleRequested, zoomRatio)
            ?: return CameraSelector.DEFAULT_BACK_CAMERA
        return CameraSelector.Builder()
            .addCameraFilter { infos -> infos.filter { Camera2CameraInfo.from(it).cameraId == id } }
            .build()
    }

    private fun applyZoom(requested: Float) {
        // Does nothing when no camera is bound.
        val cam = camera ?: return
        // The zoom state may not be published yet right after binding. The range then defaults to
        // 1..1.
        val state = cam.cameraInfo.zoomState.value
        val minimum = state?.minZoomRatio ?: 1f
        val maximum = state?.maxZoomRatio ?: 1f
        // Whether the ratio-based zoom control is usable depends on the SDK level and on whether
        // the camera reports a minimum below 1.
        val supported = CameraZoomRatioPolicy.canUseControlZoomRatio(Build.VERSION.SDK_INT, minimum < 1f)
        // The policy clamps the request to the reported range; the result is sent to the camera
        // and shown on the label.
        val ratio = CameraZoomRatioPolicy.clampZoomRatio(requested, minimum, maximum, supported)
        cam.cameraControl.setZoomRatio(ratio)
        // One decimal and an x, for example 2.0x for a ratio of 2.
        binding.tvZoomRatioPreview.text = String.format("%.1fx", ratio)
    }

    private fun selectZoom(requested: Float) {
        // The wide lens is used only for requests below 1x, when a wide lens exists and the
        // selection does not handle wide angle through the zoom-ratio control.
        val wide = requested < 1f && lensSelection?.hasWideAngle() == true &&
            lensSelection?.wideAngleMode != CameraLensSelection.WideAngleMode.CONTROL_ZOOM_RATIO
        // On the wide lens the ratio comes from the selection itself, not from the button's 0.5.
        zoomRatio = if (wide) lensSelection!!.zoomRatioFor(true) else requested
        // Switching to or from the wide lens means another camera, so a rebind is needed. Other
        // changes just set the zoom.
        if (wide != wideAngleRequested) {
            wideAngleRequested = wide
            bindCamera()
        } else {
            applyZoom(zoomRatio)
        }
    }

    private fun onDeviceOrientation(degrees: Int) {
        // Rounds to the nearest quarter turn, for example 44 → 0, 46 → 90, 200 → 180 and 350 → 360
        // % 360 = 0.
        val snapped = ((degrees + 45) / 90 * 90) % 360
        // A snapped angle that no mode captures at is ignored.
        val mode = WatermarkPositionPolicy.OrientationMode.entries
            .firstOrNull { it.captureRotationDegrees == snapped } ?: return
        // Repeated readings of the same quadrant do nothing, so applyOrientationMode runs only on
        // real turns.
        if (mode == deviceOrientationMode) return
        deviceOrientationMode = mode
        applyOrientationMode()
    }

    /** 设置里的拍照水印方向：自动跟随手机，竖向 / 横向固定（横向时手机横握的一侧仍跟随手机）。 */
    private fun applyOrientationMode() {
        // AUTO follows the phone, PORTRAIT is fixed, and LANDSCAPE keeps whichever landscape side
        // the phone is in, defaulting to LANDSCAPE when the phone is upright.
        val phone = deviceOrientationMode
        val mode = when (WatermarkPositionPolicy.Direction.fromName(MmkvStore.mmkv.decodeString("captureWatermarkDirection", null))) {
            WatermarkPositionPolicy.Direction.AUTO -> phone
            WatermarkPositionPolicy.Direction.PORTRAIT -> WatermarkPositionPolicy.OrientationMode.PORTRAIT
            WatermarkPositionPolicy.Direction.LANDSCAPE -> phone.takeIf { it.isLandscape } ?: WatermarkPositionPolicy.OrientationMode.LANDSCAPE
        }
        // An unchanged mode avoids re-turning the watermark and logging an extra turn while
        // recording.
        if (mode == currentOrientationMode) return
        currentOrientationMode = mode
        clockwiseLandscape = mode == WatermarkPositionPolicy.OrientationMode.REVERSE_LANDSCAPE
        // May run before the view exists, from onResume through the orientation listener, so the
        // binding is accessed safely.
        _binding?.cameraLayout?.clockwiseLandscape = clockwiseLandscape
        turnWatermark()
        // While recording, the new placement is logged at the elapsed time in microseconds; 2.5 s
        // after the start gives 2 500 000.
        activeCameraVideoCaptureSession?.takeIf { cameraVideoCaptureState.phase == CameraVideoCapturePhase.RECORDING }?.let {
            recordWatermarkTurn(it, (SystemClock.elapsedRealtimeNanos() - recordingStartNanos) / 1000L)
        }
        // The capture keeps the portrait frame; the photo's EXIF orientation comes from this mode.
    }

    // ---------------------------------------------------------------- 按钮

    private fun setListeners() {
        // Lets the user ask again after a denial.
        binding.btnRequestPermission.setOnClickListener { requestCameraPermission.launch(Manifest.permission.CAMERA) }
        binding.ivCapture.setOnClickListener {
            AnalyticsTracker.trackCameraButtonClick(requireContext(), watermarkInfoViewModel.currentInfoData.value?.key)
            takePhoto()
        }
        binding.ivRecord.setOnClickListener { toggleRecording() }
        binding.stopRecordLayout.setOnClickListener { toggleRecording() }
        // Flipping resets the wide lens and zoom to 1x, then rebinds.
        binding.llFlip.setOnClickListener {
            isBackCamera = !isBackCamera
            wideAngleRequested = false
            zoomRatio = 1f
            bindCamera()
        }
        binding.llFlash.setOnClickListener {
            // Cycles OFF → ON → AUTO → OFF.
            flashMode = when (flashMode) {
                ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
                ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_AUTO
                else -> ImageCapture.FLASH_MODE_OFF
            }
            // Null in video mode. The stored flash mode is still used the next time photo mode
            // binds.
            imageCapture?.flashMode = flashMode
            binding.ivFlash.isSelected = flashMode != ImageCapture.FLASH_MODE_OFF
        }
        // Fixed zoom presets. Only 0.5x can switch to the wide lens; the others go through
        // applyZoom and are clamped.
        binding.btnFocus0_5x.setOnClickListener { selectZoom(0.5f) }
        binding.btnFocus1x.setOnClickListener { selectZoom(1f) }
        binding.btnFocus2x.setOnClickListener { selectZoom(2f) }
        binding.btnFocus10x.setOnClickListener { selectZoom(10f) }
        binding.llMore.setOnClickListener { showMorePopup(it) }
        binding.llWatermark.setOnClickListener {
            AnalyticsTracker.trackWatermarkButtonClick(requireContext())
            WatermarkListDialogFragment.newInstance().showDialog(childFragmentManager)
        }
        binding.llAlbum.setOnClickListener {
            AnalyticsTracker.trackAlbumButtonClick(requireContext())
            LocalAlbumActivity.startReturningToCaller(requireContext())
        }
        binding.bottomAlbumLayout.setOnClickListener {
            AnalyticsTracker.trackAlbumTabButtonClick(requireContext())
            LocalAlbumActivity.startReturningToCaller(requireContext())
        }
        binding.bottomCameraLayout.setOnClickListener {
            AnalyticsTracker.trackPhotoTabButtonClick(requireContext())
            // Switching back to photo mode rebinds with ImageCapture. It does nothing while
            // recording.
            setVideoMode(false)
        }
        binding.bottomVideoLayout.setOnClickListener { SetupVideoCameraAction(this).invoke() }
        // Toggles stitch mode. setStitchMode refuses to turn it on in video mode.
        binding.stitchModeEntry.setOnClickListener { setStitchMode(!stitchMode) }
        binding.stitchLayoutEntry.setOnClickListener { openStitchLayout() }
        binding.tvStitchUndo.setOnClickListener { undoStitchShot() }
        binding.tvStitchFinish.setOnClickListener { composeStitchPhotos() }
        // A config from the layout dialog always becomes the next session's config. The current
        // session takes it only if it has no more shots than the new target; otherwise the session
        // keeps its old layout.
        childFragmentManager.setFragmentResultListener(StitchLayoutDialogFragment.REQUEST_KEY, viewLifecycleOwner) { _, result ->
            stitchConfig = StitchLayoutDialogFragment.readConfig(result)
            stitchSession?.takeIf { it.shots.size <= stitchConfig.targetCount }?.let { session ->
                stitchSession = session.copy(config = stitchConfig)
                // A failed save is ignored. The in-memory session still uses the new config.
                runCatching { stitchSessionStore.saveSession(stitchSession!!) }
            }
            updateStitchUi()
        }
    }

    /** 更多：画幅、参考线、拼图入口、照片保留数量、官方水印、设置、意见反馈。 */
    private fun showMorePopup(anchor: View) {
        // The popup is focusable, so a tap outside closes it.
        val content = layoutInflater.inflate(LayoutRes.more_layout, null)
        val popup = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val mmkv = MmkvStore.mmkv
        val tvAspectRatio = content.findViewById<TextView>(ViewIds.tvAspectRatio)
        fun showAspectRatio(ratio: PhotoAspectRatio) {
            // The label shows the stored ratio text, or a fixed word for the full-screen ratio.
            tvAspectRatio?.text = "${getString(StringRes.photo_aspect_ratio)} ${if (ratio == PhotoAspectRatio.FULL) "全屏" else ratio.storedValue}"
        }
        showAspectRatio(photoAspectRatio())
        // Cycles to the next ratio, stores it and refits the preview at once. The popup stays
        // open, so the user can keep cycling.
        content.findViewById<View>(ViewIds.aspectRatioItem)?.setOnClickListener {
            val ratio = AspectRatioHelper.nextRatio(photoAspectRatio())
            mmkv.encode(KEY_ASPECT_RATIO, ratio.storedValue)
            showAspectRatio(ratio)
            fitPreviewArea()
        }
        content.findViewById<View>(ViewIds.guideGridItem)?.setOnClickListener {
            // The grid flag defaults to hidden, so the first toggle shows it.
            val visible = !mmkv.decodeBool(KEY_GUIDE_GRID, false)
            mmkv.encode(KEY_GUIDE_GRID, visible)
            ApplyCameraGuideGridCallback(this).invoke(visible)
            popup.dismiss()
        }
        content.findViewById<View>(ViewIds.stitchEntryItem)?.setOnClickListener {
            val visible = !mmkv.decodeBool(KEY_STITCH_ENTRY, true)
            mmkv.encode(KEY_STITCH_ENTRY, visible)
            // Hiding the entry also leaves stitch mode, so no session keeps running without a
            // button.
            if (!visible) setStitchMode(false)
            ApplyStitchEntryVisibleCallback(this).invoke(visible)
            popup.dismiss()
        }
        content.findViewById<View>(ViewIds.photoKeepItem)?.setOnClickListener {
            PhotoKeepSettingActivity.start(requireContext())
            popup.dismiss()
        }
        content.findViewById<View>(ViewIds.officialWatermarkItem)?.setOnClickListener {
            WatermarkLogoActivity.start(requireContext())
            popup.dismiss()
        }
        content.findViewById<View>(R.id.settingItem)?.setOnClickListener {
            SettingActivity.launch(requireContext())
            popup.dismiss()
        }
        content.findViewById<View>(ViewIds.feedbackItem)?.setOnClickListener {
            WebViewActivity.start(requireContext(), "反馈及吐槽", Config.feedbackUrl)
            popup.dismiss()
        }
        popup.showAsDropDown(anchor)
    }

    /** 更多里选择的画幅，未选过为 4:3。 */
    private fun photoAspectRatio(): PhotoAspectRatio =
        AspectRatioHelper.ratioFromStoredValue(MmkvStore.mmkv.decodeString(KEY_ASPECT_RATIO, null))

    /** 预览、水印层与参考线按所选画幅取形，居中于可用区域；全屏占满整个区域。预览按 fill-centre 显示画面，所见即照片所含。 */
    private fun fitPreviewArea() {
        // Runs before the first layout too; a zero-sized area returns and the layout listener
        // calls again.
        val b = _binding ?: return
        val area = b.contentLayout
        if (area.width <= 0 || area.height <= 0) return
        // Works out the largest frame of the chosen ratio that fits the area; the full-screen
        // ratio takes the whole area.
        val size = AspectRatioHelper.fitDimensions(area.width, area.height, photoAspectRatio(), area.width, area.height)
        // All five layers get the same size and centring, so the watermark, grid and stitch guide
        // line up with the preview.
        for (view in listOf(b.previewView, b.bgWatermark, b.cameraLayout, b.cameraGuideGrid, b.stitchGuidePreview)) {
            view.layoutParams = (view.layoutParams as RelativeLayout.LayoutParams).apply {
                width = size.width
                height = size.height
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
    }

    fun updateCameraGuideGrid(visible: Boolean) {
        // Also reached from the more popup through ApplyCameraGuideGridCallback; a missing binding
        // makes it a no-op.
        _binding?.cameraGuideGrid?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // ---------------------------------------------------------------- 拍照

    private fun takePhoto() {
        // Photo mode only. In video mode imageCapture is null and the press is ignored.
        val capture = imageCapture ?: return
        val context = context ?: return
        // 拍照进行中时忽略快门
        if (!capturing.compareAndSet(false, true)) return
        val info = watermarkInfoViewModel.currentInfoData.value
        if (stitchMode) {
            // A refused stitch shot clears the flag at once, so the shutter is not left locked.
            val (rawFile, callback) = beginStitchCapture(context, info) ?: return capturing.set(false)
            shutterSound?.playAsync()
            capture.takePicture(ImageCapture.OutputFileOptions.Builder(rawFile).build(), ContextCompat.getMainExecutor(context), callback)
            return
        }
        // The file sits in a Ref so the callback and the save code work on the same file
        // reference.
        val photoFile = Ref.ObjectRef<File>().apply {
            // Named by the current millisecond in the cache directory; the gallery copy gets its
            // own name later.
            element = File(context.cacheDir, "IMG_${System.currentTimeMillis()}.jpg")
        }
        // The front camera's mirror is applied by processCapturedPhoto, not by CameraX metadata.
        val options = ImageCapture.OutputFileOptions.Builder(photoFile.element).build()
        shutterSound?.playAsync()
        // The callback runs on the main executor with the state captured when it was built.
        capture.takePicture(options, ContextCompat.getMainExecutor(context), photoSavedCallback(context, info, photoFile))
    }

    /** The saved-file callback of one photo: the state of the screen at the shutter press goes with it. */
    internal fun photoSavedCallback(context: Context, info: BaseWatermarkInfo?, photoFile: Ref.ObjectRef<File>): ImageCapture.OnImageSavedCallback {
        // Everything the save needs is read now, because the user can move the watermark or turn
        // the phone before the file is written.
        val view = watermarkView
        val orientation = currentOrientationMode
        val snapshotBitmapRef = Ref.ObjectRef<Bitmap?>()
        val logoSnapshot = officialLogoSnapshot()
        val previewWidth = binding.cameraLayout.width
        val previewHeight = binding.cameraLayout.height
        // The watermark's position as a fraction of the preview. For example, x = 270 in a
        // 1080-wide preview gives 0.25. A missing view or zero width gives 0.
        val xRatio = Ref.FloatRef().apply { element = if (view != null && previewWidth > 0) view.x / previewWidth else 0f }
        // The same for the top, using visualTop rather than y.
        val yRatio = Ref.FloatRef().apply { element = if (view != null && previewHeight > 0) view.visualTop / previewHeight else 0f }
        val mirrored = !isBackCamera
        // Wrapped so that a capture error frees the shutter. The empty trailing lambda means the
        // normal path has no extra cleanup on failure.
        return releaseShutterOnError(TakePhotoCallback(
            shouldUseStitchPath = Ref.BooleanRef(),
            fragment = this,
            context = context.applicationContext,
            photoFile = photoFile,
            captureReported = AtomicBoolean(false),
            resultRef = Ref.ObjectRef<Any?>(),
            captureSnapshotRef = Ref.ObjectRef<GlideWatermarkUtils.CaptureSnapshotBitmaps?>(),
            needsResize = true,
            rotationDegrees = orientation.captureRotationDegrees,
            logoSnapshot = logoSnapshot,
            qrCode = LocationQrCode.create(context, info, BdLocationUtil.getCurrentOrLast()),
            targetSize = photoTargetSize(),
            jpegQuality = JPEG_QUALITY,
            interruptedFlag = AtomicBoolean(false),
            mirrored = mirrored,
            saveReported = AtomicBoolean(false),
            capturedIsBack = isBackCamera,
            captureOrientation = orientation,
            sensorRotation = camera?.cameraInfo?.sensorRotationDegrees ?: 0,
            capturedAtMillis = System.currentTimeMillis(),
            previewWidth = previewWidth,
            previewHeight = previewHeight,
            isHorizontal = orientation.isLandscape,
            marginX = view?.left ?: 0,
            marginY = view?.let { previewHeight - it.bottom } ?: 0,
            xRatioRef = xRatio,
            yRatioRef = yRatio,
            watermarkInfo = info,
            titleText = logoSnapshot.customTitle,
            subtitleText = logoSnapshot.customSubtitle,
            footerLines = logoSnapshot.customFooter.lines().filter { it.isNotBlank() },
            authenticityCode = logoSnapshot.decodedAuthenticityCode.orEmpty(),
            snapshotsReleased = AtomicBoolean(false),
            snapshotBitmapRef = snapshotBitmapRef,
            deleteOnFailure = true,
            watermarkView = view,
        )) {}
    }

    /** A failed capture frees the shutter again; the piece's own onError then runs. */
    private fun releaseShutterOnError(
        callback: ImageCapture.OnImageSavedCallback,
        onFailure: () -> Unit,
    ) = object : ImageCapture.OnImageSavedCallback {
        // A successful save does not free the shutter here. The processing that follows clears
        // capturing when it ends.
        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) =
            callback.onImageSaved(outputFileResults)

        override fun onError(exception: ImageCaptureException) {
            // Freed first, then the caller's own cleanup runs, then the wrapped callback's error
            // handling.
            capturing.set(false)
            onFailure()
            callback.onError(exception)
        }
    }

    /** 当前官方标识；未选标识时为不绘制的空快照。 */
    private fun officialLogoSnapshot(): OfficialLogoRenderSnapshot =
        LogoConfigStore.getLogo() ?: OfficialLogoRenderSnapshot(-1, "", "", null)

    /** 设置中选择的照片尺寸（高清 / 标清 / 普清）。 */
    private fun photoTargetSize(): ScaleSpec.Dimensions {
        // The default index is 1 when the setting was never written.
        val sizes = StandardSizes.getStandardSizes(null, 0, 0)
        val index = ScaleSpec.normalizeOrientation(MmkvStore.mmkv.decodeInt("defaultSizeIndex", 1), sizes.size)
        // An index outside the list falls back to 1080×1440.
        return sizes.getOrNull(index)?.let { ScaleSpec.Dimensions(it.width, it.height) } ?: ScaleSpec.Dimensions(1080, 1440)
    }

    /**
     * 保存回调之后的照片处理：EXIF 与方向、按设置另存无水印原图、合成水印、发布到相册、写入水印档案、更新缩略图。
     */
    internal suspend fun applyWatermarkAndSave(
        fileName: String,
        resultRef: Ref.ObjectRef<Any?>,
        context: Context,
        fragment: CameraFragment,
        photoFile: Ref.ObjectRef<File>,
        captureSnapshotRef: Ref.ObjectRef<GlideWatermarkUtils.CaptureSnapshotBitmaps?>,
        needsResize: Boolean,
        rotationDegrees: Int,
        logoSnapshot: OfficialLogoRenderSnapshot,
        qrCode: LocationQrCode?,
        targetSize: ScaleSpec.Dimensions,
        jpegQuality: Int,
        interruptedFlag: AtomicBoolean,
        mirrored: Boolean,
        saveReported: AtomicBoolean,
        capturedIsBack: Boolean?,
        captureOrientation: WatermarkPositionPolicy.OrientationMode,
        sensorRotation: Int,
        capturedAtMillis: Long,
        positionContext: Context,
        previewWidth: Int,
        previewHeight: Int,
        isHorizontal: Boolean,
        marginX: Int,
        marginY: Int,
        xRatioRef: Ref.FloatRef,
        yRatioRef: Ref.FloatRef,
        watermarkInfo: BaseWatermarkInfo?,
        titleText: String,
        subtitleText: String,
        footerLines: List<String>,
        authenticityCode: String,
        snapshotsReleased: AtomicBoolean,
        pendingBitmapRef: Ref.ObjectRef<Bitmap?>,
    ) {
        // Runs after the camera has written the JPEG. The heavy steps run on IO, and the capturing
        // flag is cleared in finally on every path.
        try {
            // The watermark is drawn only if the live view still shows the info captured at the
            // shutter press. Otherwise the photo is published without one.
            val view = fragment.watermarkView?.takeIf { it.isCurrentInfo(watermarkInfo) }
            val viewWatermark = Ref.ObjectRef<GlideWatermarkUtils.ViewWatermark?>().apply {
                element = view?.let { GlideWatermarkUtils.ViewWatermark(it) }
            }
            // Null when no resize is wanted, which skips the bounds step in processCapturedPhoto.
            val plainBounds = targetSize.takeIf { needsResize }
            // Appended-panel templates extend the photo instead of drawing over it. That changes
            // the scaling order below.
            val panel = viewWatermark.element != null && WatermarkTemplatePolicy.isAppendedPanel(watermarkInfo?.key)
            // 相册照片按 Config 的规则命名；无水印原图以 stripWatermarkIndex 给出的名字留在 pictures 目录，再次编辑时由 getWatermarkPhotoPath 找到
            val galleryName = Config.imgPrefix + capturedAtMillis + Config.jpgExtension
            // The clean original that the archive points to, kept in the app's pictures directory.
            val origin = File(PhotoStorage.getPicturesDir(context), Config.stripWatermarkIndex(galleryName)!!)
            // 照片在预览中的显示框（fill-centre）：档案的尺寸与偏移以它为准，编辑页按它摆放水印
            var shown = RectF(0f, 0f, previewWidth.toFloat(), previewHeight.toFloat())
            // File work stays off the main thread. `shown` is reassigned inside this block once
            // the final size is known.
            withContext(Dispatchers.IO) {
                // 按更多里选择的画幅裁剪
                JpegScaler.useCroppedFile(photoFile.element, photoAspectRatio(), jpegQuality) { if (it != photoFile.element) it.copyTo(photoFile.element, true) }
                // Applies orientation, mirroring and bounds to the cropped file in place.
                processCapturedPhoto(context, photoFile, capturedIsBack, captureOrientation, viewWatermark, isHorizontal, plainBounds, jpegQuality, capturedAtMillis)
                // Reads only the size, without decoding pixels.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(photoFile.element.path, it) }
                // A quarter-turn EXIF rotation swaps the sides. For example, a 4000×3000 file
                // tagged 90° counts as 3000×4000.
                val turned = androidx.exifinterface.media.ExifInterface(photoFile.element).rotationDegrees % 180 != 0
                // The rectangle where the photo appears in the preview under fill-centre. It can
                // extend past the preview, giving negative left or top values.
                shown = GlideWatermarkUtils.previewPhotoRect(if (turned) bounds.outHeight else bounds.outWidth, if (turned) bounds.outWidth else bounds.outHeight, previewWidth, previewHeight)
                // 保留原图：另存一份无水印照片
                if (viewWatermark.element != null && MmkvStore.mmkv.decodeBool("saveNoWatermark", false)) {
                    // The clean copy is written only when a watermark will be drawn and the
                    // setting asks for it.
                    scalePlainPhoto(photoFile, targetSize, jpegQuality, context, Config.noWatermarkPrefix + capturedAtMillis + Config.jpgExtension)
                }
                // An appended panel is added to the photo at the chosen size, so the photo is scaled first.
                if (panel) JpegScaler.useResizedFile(photoFile.element, targetSize, jpegQuality) { if (it != photoFile.element) it.copyTo(photoFile.element, true) }
            }
            // With a watermark, the photo is rendered, published and cleaned up. Without one, the
            // processed file is published as it is.
            val published: PublishedPhoto? = viewWatermark.element?.let { watermark ->
                val rendered = GlideWatermarkUtils.renderWatermark(
                    context = context,
                    input = photoFile.element.absolutePath,
                    viewWatermark = watermark,
                    outputFileName = photoFile.element.name,
                    preWatermarkBackground = null,
                    isHorizontal = isHorizontal,
                    customOutputFile = File(context.cacheDir, "WM_${photoFile.element.name}"),
                    renderSnapshot = logoSnapshot,
                    asynchronous = true,
                    watermarkRotationDegrees = rotationDegrees,
                ) ?: throw IllegalStateException("水印合成失败")
                // The rendered photo goes to the gallery at the chosen size, like the clean copy.
                val uri = withContext(Dispatchers.IO) {
                    // The rendered and raw files are deleted whether publishing succeeded or
                    // threw.
                    try {
                        (if (panel) GlideWatermarkUtils.copyFileToGallery(context, rendered, galleryName)
                        else scalePlainPhoto(Ref.ObjectRef<File>().apply { element = rendered }, targetSize, jpegQuality, context, galleryName))
                            ?.also { JpegScaler.useResizedFile(photoFile.element, targetSize, jpegQuality) { plain -> plain.copyTo(origin, true) } }
                    } finally {
                        rendered.delete()
                        deletePhotoFile(photoFile)
                    }
                }
                // Wraps only the URI. The path field stays null here.
                PublishedPhoto(null, uri)
            } ?: withContext(Dispatchers.IO) { publishImage(context, photoFile) }?.let { PublishedPhoto(null, it.uri) }
            // A publish that returned no URI counts as a failed save. No archive entry or
            // thumbnail is written.
            if (published?.uri == null) {
                reportSaveResult(saveReported, context, "failed", "publish")
                return
            }
            // Hands the gallery URI back to the callback that owns this Ref.
            resultRef.element = published.uri
            // 水印档案只为带水印的照片写入
            if (watermarkInfo != null) PhotoWatermarkArchive.trySavePublished(context, PhotoWatermark().apply {
                this.watermarkInfo = watermarkInfo
                watermarkKey = watermarkInfo.key
                this.isHorizontal = isHorizontal
                // Archive sizes and offsets are relative to the shown rectangle, not to the
                // preview.
                width = shown.width().roundToInt()
                height = shown.height().roundToInt()
                // For example, with xRatio 0.25 and a 1080-wide preview, x is 270; if the photo's
                // shown left edge is −60, the offset is 330.
                xOffset = (xRatioRef.element * previewWidth - shown.left).toInt()
                yOffset = (yRatioRef.element * previewHeight - shown.top).toInt()
                watermarkViewWidth = view?.scaledWatermarkWidth ?: 0
                watermarkViewHeight = view?.scaledWatermarkHeight ?: 0
                originPhotoPath = origin.absolutePath
                // The same rotation the watermark was rendered with, so an editor can draw it
                // again at that angle.
                watermarkCanvasToMediaDegrees = rotationDegrees
            }, published)
            // Reported only once per shot, because of the compare-and-set in reportSaveResult.
            reportSaveResult(saveReported, context, "success", "")
            // Glide and view access need the main thread; updateAlbumThumbnail ignores a destroyed
            // view.
            withContext(Dispatchers.Main) { updateAlbumThumbnail(published.uri) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine ends as cancelled, not as a failed save.
            throw e
        } catch (e: Exception) {
            // An uncaught failure would end the app through lifecycleScope.
            Log.e(TAG, "Unable to save photo", e)
            // Reports the exception's class name as the reason, then shows a failure toast on the
            // main thread.
            reportSaveResult(saveReported, context, "failed", e.javaClass.simpleName)
            withContext(Dispatchers.Main) { ToastHelper.showCenterToast(context, "照片保存失败") }
        } finally {
            // Frees the shutter whether the save succeeded, failed or was cancelled.
            capturing.set(false)
        }
    }

    private fun updateAlbumThumbnail(uri: Uri?) {
        // Skipped once the view is gone.
        val b = _binding ?: return
        Glide.with(this).load(uri).into(b.ivAlbum)
    }

    /** 拼图照片保存完成后的处理，由 TakePhotoCallback 在 IO 线程调用。 */
    fun notifyImageSaved(photoFile: Ref.ObjectRef<File>) {
        // Frees the shutter at once. The stitch job continues on its own.
        capturing.set(false)
        // The pending job is taken and cleared before it is launched, so it runs only once. With
        // no job the raw file is deleted.
        pendingStitchShot?.let { job ->
            pendingStitchShot = null
            lifecycleScope.launch { job.run() }
        } ?: deletePhotoFile(photoFile)
    }

    // ---------------------------------------------------------------- 拼图

    /** Set while composeStitchPhotos runs. */
    private var stitchComposing = false

    /** The save job of the stitch shot being taken, run once its file is written. */
    private var pendingStitchShot: TakeStitchPhotoSaveJob? = null

    /** Starts one stitch shot: the raw file the camera writes and its saved-file callback, or null when refused. */
    internal fun beginStitchCapture(context: Context, info: BaseWatermarkInfo?): Pair<File, ImageCapture.OnImageSavedCallback>? {
        // The session is created lazily on the first shot, and its id is persisted so
        // restoreStitch can find it after a restart.
        val session = stitchSession ?: stitchSessionStore.createSession(stitchConfig, officialLogoSnapshot = LogoConfigStore.getLogo()).also {
            stitchSession = it
            MmkvStore.mmkv.encode(KEY_STITCH_SESSION, it.id)
        }
        val isHorizontal = currentOrientationMode.isLandscape
        // 同一组拼图的方向保持一致
        if (stitchLockedHorizontal != null && stitchLockedHorizontal != isHorizontal) {
            // Refuses a shot turned differently from the first one, and the lock stays as it was.
            ToastHelper.showCenterToast(context, "请保持与第一张相同的拍摄方向")
            return null
        }
        // The controller can refuse, for example when the session is full. The orientation lock is
        // not touched then.
        val request = stitchSessionController.beginCapture(session.config.targetCount, session.shots.size) ?: return null
        // Locked only once the controller has accepted the shot.
        stitchLockedHorizontal = isHorizontal
        // A unique id names both the raw cache file and the rendered file in the session
        // directory.
        val shotId = UUID.randomUUID().toString()
        val rawFile = File(context.cacheDir, "stitch_raw_$shotId.jpg")
        val renderedFile = stitchSessionStore.shotFile(session.id, shotId)
        val snapshot = Ref.ObjectRef<Bitmap?>()
        // Captured now, like the orientation and camera side, so later changes do not reach this
        // shot.
        val viewWatermark = watermarkView?.let { GlideWatermarkUtils.ViewWatermark(it) }
        val orientation = currentOrientationMode
        val back = isBackCamera
        // Set before takePicture, so notifyImageSaved finds it when the file is written. The
        // failure lambda below clears it.
        pendingStitchShot = TakeStitchPhotoSaveJob(
            rawFile = rawFile,
            renderedFile = renderedFile,
            snapshotBitmap = snapshot,
            maskBitmap = null,
            snapshotViewWatermark = viewWatermark,
            watermarkCanvasToMediaDegrees = orientation.captureRotationDegrees,
            captureOrientation = orientation,
            capturedIsBack = back,
            isHorizontal = isHorizontal,
            fragmentContext = context,
            activeSession = session,
            captureRequest = request,
            liveTemplateKey = info?.key,
            shotId = shotId,
            fragment = this,
        )
        val photoFile = Ref.ObjectRef<File>().apply { element = rawFile }
        // Uses the shared photo callback with the stitch path flag set, no resize, zero margins
        // and empty logo texts. The watermark comes from the save job's snapshot.
        return rawFile to releaseShutterOnError(TakePhotoCallback(
            shouldUseStitchPath = Ref.BooleanRef().apply { element = true },
            fragment = this, context = context.applicationContext, photoFile = photoFile,
            captureReported = AtomicBoolean(false), resultRef = Ref.ObjectRef<Any?>(), captureSnapshotRef = Ref.ObjectRef<GlideWatermarkUtils.CaptureSnapshotBitmaps?>(),
            needsResize = false, rotationDegrees = orientation.captureRotationDegrees,
            logoSnapshot = officialLogoSnapshot(), qrCode = null, targetSize = photoTargetSize(),
            jpegQuality = JPEG_QUALITY, interruptedFlag = AtomicBoolean(false), mirrored = !back,
            saveReported = AtomicBoolean(false), capturedIsBack = back, captureOrientation = orientation,
            sensorRotation = camera?.cameraInfo?.sensorRotationDegrees ?: 0, capturedAtMillis = System.currentTimeMillis(),
            previewWidth = binding.cameraLayout.width, previewHeight = binding.cameraLayout.height,
            isHorizontal = isHorizontal, marginX = 0, marginY = 0, xRatioRef = Ref.FloatRef(), yRatioRef = Ref.FloatRef(),
            watermarkInfo = info, titleText = "", subtitleText = "", footerLines = emptyList(),
            authenticityCode = "", snapshotsReleased = AtomicBoolean(false), snapshotBitmapRef = snapshot,
            deleteOnFailure = true, watermarkView = null,
        )) {
            // On a capture error the queued job is dropped and its request returned. The
            // orientation lock is released only if the session still has no shots.
            pendingStitchShot = null
            stitchSessionController.cancelCapture(request.id)
            if (stitchSession?.shots.isNullOrEmpty()) stitchLockedHorizontal = null
        }
    }

    private fun restoreStitch() {
        val context = requireContext().applicationContext
        // Recovery touches files and storage, so it runs on IO.
        lifecycleScope.launch(Dispatchers.IO) {
            // The store's session restore and the recovery of pending photos run before the saved
            // id is loaded. Any failure is logged, and nothing is resumed.
            val unfinished = runCatching {
                restoreStitchSession(stitchSessionStore)
                recoverPendingStitchPhotos(stitchSessionStore, context)
                MmkvStore.mmkv.decodeString(KEY_STITCH_SESSION, null)?.let { stitchSessionStore.loadSession(it) }
            }.onFailure { Log.w(TAG, "Unable to recover stitch sessions", it) }.getOrNull()
            // 重启后继续未完成的拼图
            withContext(Dispatchers.Main) {
                // Nothing is resumed if there is no saved session, it has no shots, the user has
                // already started a new one, or the view is gone.
                if (unfinished == null || unfinished.shots.isEmpty() || stitchSession != null || _binding == null) return@withContext
                stitchSession = unfinished
                stitchConfig = unfinished.config
                val first = unfinished.shots.first()
                // The lock is rebuilt from the first shot's stored size: wider than tall means
                // horizontal.
                stitchLockedHorizontal = first.width > first.height
                setStitchMode(true)
            }
        }
    }

    private fun setStitchMode(enabled: Boolean) {
        // Stitch mode cannot be turned on in video mode; turning it off is always allowed.
        if (videoMode && enabled) return
        stitchMode = enabled
        if (!enabled) {
            // Only an empty session's files are cleared here. The persisted id is removed either
            // way.
            stitchSession?.let { session -> if (session.shots.isEmpty()) clearStitchSessionFiles(stitchSessionStore, session.id) }
            stitchSession = null
            stitchLockedHorizontal = null
            MmkvStore.mmkv.removeValueForKey(KEY_STITCH_SESSION)
        }
        updateStitchUi()
    }

    fun setStitchEntryVisible(visible: Boolean) {
        // Also called from the more popup and from setVideoMode; it does nothing without a view.
        _binding?.stitchModeEntry?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun openStitchLayout() {
        val session = stitchSession
        // Without a session, the pending config is shown with an empty id and a count of 1.
        StitchLayoutDialogFragment.newInstance(
            session?.config ?: stitchConfig,
            session?.id ?: "",
            session?.shots?.size ?: 1,
        ).showDialog(childFragmentManager)
    }

    private fun undoStitchShot() {
        // Undo is disabled once composing has started, since the compose needs every shot.
        val session = stitchSession ?: return
        // 拼图合成开始后（凑满张数自动合成时从那一张起）不再撤销，合成要用到每一张
        if (stitchComposing || session.completionRequested) return
        val last = session.shots.lastOrNull() ?: return
        // The shorter session is built here; the UI takes it only after it has been saved.
        val previous = session.removeLastShot()
        lifecycleScope.launch {
            // The shorter session is stored first, so a failed save keeps the shot's file.
            val saved = withContext(Dispatchers.IO) {
                // The shot file is deleted only if the shorter session was saved.
                clearStitchMarker(previous).also { if (it) stitchSessionStore.deleteShot(session.id, last) }
            }
            // On a failed save the UI keeps the longer session, which still matches the files on
            // disk.
            if (!saved) return@launch
            stitchSession = previous
            // With no shots left, the next shot may take any orientation.
            if (previous.shots.isEmpty()) stitchLockedHorizontal = null
            updateStitchUi()
        }
    }

    fun updateStitchUi() {
        val b = _binding ?: return
        val session = stitchSession
        // With no session the counter shows 0 against the pending config's target.
        val count = session?.shots?.size ?: 0
        val config = session?.config ?: stitchConfig
        b.tvStitchMode.isSelected = stitchMode
        b.stitchGuideLayout.visibility = if (stitchMode) View.VISIBLE else View.GONE
        b.stitchLayoutEntry.visibility = if (stitchMode) View.VISIBLE else View.GONE
        b.stitchGuidePreview.visibility = b.stitchGuideLayout.visibility
        // The guide shows the grid layout and how many cells are already filled.
        b.stitchGuidePreview.updateLayout(config.columns, config.targetCount, count, config.featuredFirst)
        // Undo and finish appear only in stitch mode with at least one shot.
        val hasShots = stitchMode && count > 0
        b.tvStitchUndo.visibility = if (hasShots) View.VISIBLE else View.GONE
        b.stitchUndoDivider.visibility = b.tvStitchUndo.visibility
        b.tvStitchFinish.visibility = if (hasShots) View.VISIBLE else View.GONE
        b.stitchFinishDivider.visibility = b.tvStitchFinish.visibility
        // Shows progress as a count over the target, for example 2/4.
        b.tvStitchFinish.text = "完成($count/${config.targetCount})"
    }

    /** 合成拼图并导出到相册，成功后删除会话。 */
    fun composeStitchPhotos() {
        // Does nothing without a session or with no shots.
        val session = stitchSession?.takeIf { it.shots.isNotEmpty() } ?: return
        val appContext = requireContext().applicationContext
        // Blocks undo while composing. invokeOnCompletion clears it on success, failure and
        // cancellation alike.
        stitchComposing = true
        lifecycleScope.launch {
            val uri = runCatching {
                withContext(Dispatchers.IO) {
                    // Cells take the first shot's upright size, forced to at least 1×1 so an
                    // unreadable file cannot yield zero.
                    val (cellWidth, cellHeight) = readStitchShotSize(File(session.shots.first().imagePath))
                    // The gallery file name and the collage path are fixed by the session id.
                    // Export runs under the same IO block.
                    findOrExportGalleryUri(
                        appContext,
                        "STITCH_${session.id}.jpg",
                        session,
                        File(stitchSessionStore.sessionDirectory(session.id), "collage.jpg"),
                        cellWidth.coerceAtLeast(1),
                        cellHeight.coerceAtLeast(1),
                    )
                }
            }.onFailure { Log.e(TAG, "Unable to compose stitch", it) }.getOrNull()
            // On failure the session is kept, so the user can press finish again.
            if (uri == null) {
                ToastHelper.showCenterToast(appContext, "拼图保存失败，请重试")
                return@launch
            }
            // Cleanup errors are swallowed; the collage is already in the gallery.
            withContext(Dispatchers.IO) { runCatching { composeStitchCleanupFirst(session) } }
            // Cleared only if the session was not replaced while composing.
            if (stitchSession?.id == session.id) {
                stitchSession = null
                stitchLockedHorizontal = null
                MmkvStore.mmkv.removeValueForKey(KEY_STITCH_SESSION)
            }
            ToastHelper.showCenterToast(appContext, "拼图已保存到相册")
            updateAlbumThumbnail(uri)
            updateStitchUi()
        }.invokeOnCompletion { stitchComposing = false }
    }

    /** 读取照片尺寸，按 EXIF 方向交换宽高。 */
    fun readStitchShotSize(file: File): Pair<Int, Int> {
        // Only the size is decoded; a file that cannot be read leaves both sides at their
        // defaults.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        // Unreadable EXIF counts as normal orientation.
        val orientation = runCatching {
            ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        // The four orientations with a quarter turn swap the sides. For example, 4000×3000 tagged
        // ROTATE_90 returns (3000, 4000).
        val quarterTurn = orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
            orientation == ExifInterface.ORIENTATION_ROTATE_270 ||
            orientation == ExifInterface.ORIENTATION_TRANSPOSE ||
            orientation == ExifInterface.ORIENTATION_TRANSVERSE
        return if (quarterTurn) options.outHeight to options.outWidth else options.outWidth to options.outHeight
    }

    // ---------------------------------------------------------------- 录像

    fun isVideoMode(): Boolean = videoMode

    /** 切到录像模式并重新绑定相机（拼图模式退出）。 */
    fun setupVideoCamera() {
        // Stitch mode is left before video mode is entered.
        if (stitchMode) setStitchMode(false)
        setVideoMode(true)
    }

    private fun setVideoMode(enabled: Boolean) {
        // Ignored when nothing changes or while recording, so the bound use case never changes
        // under a running recording.
        if (videoMode == enabled || cameraVideoCaptureState.phase == CameraVideoCapturePhase.RECORDING) return
        // Set before the view check, so without a view the flag changes but no rebind happens.
        videoMode = enabled
        val b = _binding ?: return
        b.ivCapture.visibility = if (enabled) View.GONE else View.VISIBLE
        b.ivRecord.visibility = if (enabled) View.VISIBLE else View.GONE
        b.bottomIvCamera.isSelected = !enabled
        b.bottomIvVideo.isSelected = enabled
        // The stitch entry is hidden in video mode and, back in photo mode, follows its setting.
        setStitchEntryVisible(!enabled && MmkvStore.mmkv.decodeBool(KEY_STITCH_ENTRY, true))
        bindCamera()
    }

    /**
     * The first call starts a recording with a snapshot of the watermark state; the next call
     * stops it. Publishing happens after the Finalize event.
     */
    @SuppressLint("MissingPermission")
    private fun toggleRecording() {
        val context = context ?: return
        // Stopping only ends the recording. Cleanup and export run from the Finalize event below.
        recording?.let {
            it.stop()
            recording = null
            return
        }
        // Null outside video mode, so the press is ignored.
        val video = videoCapture ?: return
        val info = watermarkInfoViewModel.currentInfoData.value
        val now = System.currentTimeMillis()
        val requestId = UUID.randomUUID().toString()
        // The raw recording lands in the cache, named by its start time.
        val sourceFile = File(context.cacheDir, "VID_$now.mp4")
        val orientation = currentOrientationMode
        val hint = orientation.captureRotationDegrees
        // Recorded frames are in sensor orientation; a quarter-turn hint swaps the output sides.
        val resolution = video.resolutionInfo?.resolution
        // For example, a 1280×720 stream with a 90° hint gives a 720×1280 output.
        val (outputWidth, outputHeight) = when {
            // Without resolution info the size is 0×0, which rules out a watermark plan below.
            resolution == null -> 0 to 0
            hint % 180 != 0 -> resolution.height to resolution.width
            else -> resolution.width to resolution.height
        }
        val view = watermarkView
        // A watermark is planned only with info, a view and a known output size. A planning error
        // is logged and the video is kept clean.
        val renderSpec = if (info != null && view != null && outputWidth > 0 && outputHeight > 0) {
            runCatching {
                VideoWatermarkRenderSpec.create(
                    info = info,
                    epochMillis = now,
                    zoneId = ZoneId.systemDefault(),
                    previewFrameWidth = binding.cameraLayout.width,
                    previewFrameHeight = binding.cameraLayout.height,
                    outputFrameWidth = outputWidth,
                    outputFrameHeight = outputHeight,
                    watermarkView = view,
                    workTimeStatusText = binding.tvWorkTimeStatus.text?.toString().orEmpty(),
                    logoIndex = MmkvStore.mmkv.decodeInt("logoIndex", 0),
                )
            }.onFailure { Log.w(TAG, "Unable to plan video watermark", it) }.getOrNull()
        } else null
        // The clean-copy setting defaults to off.
        val saveClean = MmkvStore.mmkv.decodeBool("saveNoWatermarkVideo", false)
        val session = CameraVideoCaptureSession(
            requestId = requestId,
            applicationContext = context.applicationContext,
            sourceFile = sourceFile,
            watermarkedOutputFile = renderSpec?.let { File(context.cacheDir, "$requestId.mp4") },
            watermarkedDisplayName = Config.videoPrefix + now + Config.watermarkSuffix + Config.mp4Extension,
            cleanDisplayName = if (saveClean) "NO_${Config.videoPrefix}$now${Config.mp4Extension}" else null,
            saveCleanCopy = saveClean,
            outputPlan = VideoOutputPlanner.instance.planFor(saveClean, !NetworkStateChecker.isNetworkConnected(context)),
            orientationHintDegrees = hint,
            renderSpec = renderSpec,
            watermarkSnapshotJson = info?.let { JsonCodec.toJson(it) },
            watermarkTurns = mutableListOf(),
        )
        // Set before the recording starts, so orientation changes during it log turns against this
        // session.
        activeCameraVideoCaptureSession = session
        cameraVideoCaptureState.phase = CameraVideoCapturePhase.RECORDING
        // The filter is created only when there is watermark info; it is cleared again at
        // Finalize.
        if (info != null) waterFilter = WatermarkFilter(context.applicationContext, info)
        // The first placement is logged at time 0.
        recordWatermarkTurn(session, 0L)
        binding.stopRecordLayout.visibility = View.VISIBLE
        var pending = video.output.prepareRecording(context, FileOutputOptions.Builder(sourceFile).build())
        // Audio is added only when the microphone permission is already held; otherwise the
        // recording is silent.
        if (hasPermission(Manifest.permission.RECORD_AUDIO)) pending = pending.withAudioEnabled()
        // A provisional start time, replaced at the Start event so turn timestamps count from the
        // actual start.
        recordingStartNanos = SystemClock.elapsedRealtimeNanos()
        recording = pending.start(ContextCompat.getMainExecutor(context)) { event ->
            if (event is VideoRecordEvent.Start) recordingStartNanos = SystemClock.elapsedRealtimeNanos()
            // Finalize ends every recording, so the state is reset here whatever the outcome.
            if (event is VideoRecordEvent.Finalize) {
                cameraVideoCaptureState.phase = CameraVideoCapturePhase.IDLE
                waterFilter = null
                _binding?.stopRecordLayout?.visibility = View.GONE
                // An error with a missing or empty file is a failure. An error that still left
                // data goes on to export.
                if (event.hasError() && (!sourceFile.isFile || sourceFile.length() == 0L)) {
                    sourceFile.delete()
                    completeCameraVideoSession(session, "录像失败")
                } else {
                    exportCameraVideo(session)
                }
            }
        }
    }

    /** Records the watermark's placement from timeUs on, once the watermark view has laid out. */
    private fun recordWatermarkTurn(session: CameraVideoCaptureSession, timeUs: Long) {
        // Nothing is logged without a watermark view.
        val view = watermarkView ?: return
        // The listener takes the session, mode, view and start time, and records the placement
        // once the view lays out in its new state.
        view.addOnLayoutChangeListener(VideoWatermarkLayoutListener(session, this, currentOrientationMode, view, timeUs))
        // Forces a layout pass, so the listener fires even when nothing else changes.
        view.requestLayout()
    }

    /** 录制的无水印文件经导出合成水印；合成失败时只保存无水印视频。 */
    private fun exportCameraVideo(session: CameraVideoCaptureSession) {
        val spec = session.renderSpec
        val output = session.watermarkedOutputFile
        // Without a plan or an output file, only the clean recording is published.
        if (spec == null || output == null) {
            lifecycleScope.launch { publishCleanVideoOnly(session, "水印视频未生成") }
            return
        }
        val context = session.applicationContext
        val request = VideoExportRequest(
            session.requestId,
            Uri.fromFile(session.sourceFile),
            output,
            WatermarkBitmapOverlay(VideoWatermarkFrameRenderer(context, spec, session.watermarkTurns.toList())),
            spec.buildLayout(),
        )
        // Export callbacks launch on lifecycleScope. Any failure, cancellation or refusal ends in
        // publishClean…
        val started = VideoExportCoordinator.getOrCreate(context).startExport(request, object : ExportListener {
            // Progress is not shown.
            override fun onProgress(progress: Float) = Unit

            override fun onOutputReady(file: File, result: ExportResult) {
                lifecycleScope.launch { publishCameraVideo(session, file) }
            }

            override fun onCancelled() {
                lifecycleScope.launch { publishCleanVideoOnly(session, "水印视频导出已取消") }
            }

            override fun onFailed(error: Throwable) {
                Log.e(TAG, "Camera video export failed", error)
                lifecycleScope.launch { publishCleanVideoOnly(session, "水印视频导出失败") }
            }
        })
        // startExport returned false, so nothing started; the clean video is published instead.
        if (!started) lifecycleScope.launch { publishCleanVideoOnly(session, "已有视频正在导出") }
    }

    private suspend fun publishCameraVideo(session: CameraVideoCaptureSession, file: File) {
        val context = session.applicationContext
        // A failure here is logged and handed to the clean fallback.
        val published = runCatching {
            VideoMediaStorePublisher.publishVideo(context, file, session.watermarkedDisplayName, true)
        }.onFailure { Log.e(TAG, "Unable to publish camera video", it) }.getOrNull()
        if (published == null) {
            publishCleanVideoOnly(session, "水印视频保存失败")
            return
        }
        // The watermark snapshot is stored against the legacy path when there is one, otherwise
        // against the URI.
        session.watermarkSnapshotJson?.let { json ->
            saveVideoWatermarkSnapshot(session, published.legacyPath ?: published.uri.toString(), json)
        }
        val cleanName = session.cleanDisplayName
        // The clean source is published only when the plan asks for both outputs. Otherwise it is
        // deleted.
        if (session.outputPlan == CameraVideoOutputPlan.WATERMARKED_AND_CLEAN && cleanName != null) {
            runCatching { VideoMediaStorePublisher.publishVideo(context, session.sourceFile, cleanName, true) }
                .onFailure { Log.e(TAG, "Unable to publish clean camera video", it) }
        } else {
            session.sourceFile.delete()
        }
        // Posts the thumbnail update before the completion toast.
        loadOwnedVideoThumbnail(published)
        completeCameraVideoSession(session, "视频已保存到相册")
    }

    internal fun completeCameraVideoSession(session: CameraVideoCaptureSession, message: String) {
        // Cleared only for the same session object, so a late export does not erase a newer
        // recording's session.
        if (activeCameraVideoCaptureSession === session) activeCameraVideoCaptureSession = null
        // No toast once the fragment is detached.
        context?.let { ToastHelper.showCenterToast(it, message) }
    }

    internal fun loadOwnedVideoThumbnail(published: PublishedVideo?) {
        val uri = published?.uri ?: return
        // Posted through handle, so onDestroyView drops it along with the rest.
        handle.post { updateAlbumThumbnail(uri) }
    }

    /** 把水印视图画成位图，供录像滤镜与拼图快照使用。 */
    fun buildVideoWatermarkBitmap(view: WatermarkView2): Bitmap {
        // At least 1×1, so a view that has not laid out yet still yields a valid bitmap.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun setVideoWatermarkFilterPosition() {
        // Needs both a live filter, which exists only while recording, and a view.
        val filter = waterFilter ?: return
        val view = watermarkView ?: return
        // Copies the view's position in cameraLayout as it is, without scaling.
        filter.logoX = view.left
        filter.logoY = view.top
    }

    /** 预览中水印的位置换算到 width×height 的视频帧。 */
    fun cameraVideoOverlayPlacement(width: Int, height: Int, landscape: Boolean): VideoWatermarkPlacement? {
        // Returns null when there is no view or no layout yet.
        val b = _binding ?: return null
        val view = watermarkView ?: return null
        val layoutWidth = b.cameraLayout.width
        val layoutHeight = b.cameraLayout.height
        if (layoutWidth <= 0 || layoutHeight <= 0 || view.width <= 0 || view.height <= 0) return null
        // Bounds as cameraLayout reports them, which can differ from the child's raw left and top
        // when it is turned.
        val bounds = b.cameraLayout.getChildBounds(view)
        // In landscape the frame's sides swap against the preview. For a 1080×1440 preview and a
        // 1280×720 landscape frame, scaleX = 720/1080 ≈ 0.67 and scaleY = 1280/1440 ≈ 0.89.
        val scaleX = (if (landscape) height else width).toFloat() / layoutWidth
        val scaleY = (if (landscape) width else height).toFloat() / layoutHeight
        return VideoWatermarkPlacement.fromOverlay(
            width, height,
            bounds.left * scaleX, bounds.top * scaleY,
            bounds.width() * scaleX, bounds.height() * scaleY,
        )
    }

    // ---------------------------------------------------------------- 宿主

    fun onHostWindowFocusChanged(hasFocus: Boolean) {
        // Retries binding when a view and provider exist but the last bind produced no camera.
        if (hasFocus && _binding != null && cameraProvider != null && camera == null) bindCamera()
    }

    /** 返回键：先退出录像 / 拼图，否则交给宿主。 */
    fun handleBackPressed(): Boolean {
        // A running recording is stopped first; its Finalize event publishes it.
        if (recording != null) {
            toggleRecording()
            return true
        }
        // Then stitch mode is left. Returning false lets the host handle back.
        if (stitchMode) {
            setStitchMode(false)
            return true
        }
        return false
    }

    /**
     * Allowed only when resumed, with a view, with the permission prompt hidden, and with the use
     * case for the mode bound; in photo mode no shot may be in progress.
     */
    fun canUseHardwareShutter(): Boolean =
        isResumed && _binding != null && binding.permissionLayout.visibility != View.VISIBLE &&
            (if (videoMode) videoCapture != null else imageCapture != null && !capturing.get())

    fun performHardwareShutter() {
        // Same paths as the on-screen buttons.
        if (videoMode) toggleRecording() else takePhoto()
    }

    /** 激励广告 / 免广告入口，按会员权益与广告开关决定。 */
    fun updateVideoAdsLayout(showRewardAd: Boolean, isFirst: Boolean) {
        val b = _binding ?: return
        // The benefit is read fresh on each call.
        val benefit = SupportBenefitManager.loadBenefit()
        val mode = CameraHomeEntryPolicy.resolveEntryMode(
            benefit = benefit,
            now = System.currentTimeMillis(),
            hasPastSupport = benefit.expireAtMillis > 0L || benefit.isPermanent,
            adReady = true,
            adEnabled = showRewardAd,
        )
        b.rewardAdLayout.visibility = if (mode == CameraHomeRightEntryMode.HIDDEN) View.GONE else View.VISIBLE
        // Tracked only when the reward entry turns visible, not on every refresh.
        if (mode == CameraHomeRightEntryMode.REWARD_AD && b.ivLookAdsLayout.visibility != View.VISIBLE) AnalyticsTracker.trackRewardAdShow(requireContext())
        b.ivLookAdsLayout.visibility = if (mode == CameraHomeRightEntryMode.REWARD_AD) View.VISIBLE else View.GONE
        b.ivLookedAdsLayout.visibility = if (mode == CameraHomeRightEntryMode.ACTIVE_SUPPORT) View.VISIBLE else View.GONE
        b.adRewardTimeLayout.visibility = b.ivLookedAdsLayout.visibility
        // The service ad is requested on the first call unless support is active; createServiceAd
        // ignores repeats.
        if (isFirst && mode != CameraHomeRightEntryMode.ACTIVE_SUPPORT) createServiceAd()
    }

    /** 顶部服务广告，关闭宿主与权益判断都在工厂里。 */
    private fun createServiceAd() {
        // At most one session is kept, and none without a view.
        if (serviceAdSession != null || _binding == null) return
        // Off unless the config setting is on and the user is not ad-free at this moment.
        if (!MmkvStore.mmkv.decodeBool("showServiceAdConfig", false) || SupportBenefitManager.isAdFreeAt()) return
        val b = binding
        serviceAdSession = BaiheServiceAdFactory(requireActivity(), b.topServiceAdCloseHost)
            .createSession(b.topServiceAdContainer, object : AdEvents {
                override fun onLoading() = Unit
                override fun onReceive() = Unit
                // The ad is shown as soon as it is ready.
                override fun onReady() { serviceAdSession?.show() }
                // The container is made visible only once the ad is exposed.
                override fun onExposed() { _binding?.topServiceAdContainer?.visibility = View.VISIBLE }
                override fun onClosed() = hideServiceAd()
                override fun onClicked() = Unit
                override fun onFailed() = hideServiceAd()
            })
            .also { it.start() }
    }

    /** 关闭或加载失败时，广告与移出的关闭按钮一起隐藏。 */
    private fun hideServiceAd() {
        // Hides both the container and its close button, with or without a view.
        _binding?.topServiceAdContainer?.visibility = View.GONE
        _binding?.topServiceAdCloseHost?.visibility = View.GONE
    }

    companion object {
        private const val TAG = "CameraFragment"
        /**
         * The JPEG quality for every crop, resize and clean copy on the photo and stitch paths.
         */
        private const val JPEG_QUALITY = 95
        /**
         * MMKV keys for the settings and the unfinished stitch session id that this screen keeps.
         */
        private const val KEY_GUIDE_GRID = "cameraGuideGrid"
        private const val KEY_STITCH_ENTRY = "cameraStitchEntry"
        private const val KEY_ASPECT_RATIO = "cameraAspectRatio"
        private const val KEY_STITCH_SESSION = "cameraStitchSessionId"

        /** 拼图导出的查找、导出与复制共用一把锁。 */
        val stitchExportMutex = Mutex()

        /**
         * Plain factory; no arguments are passed.
         */
        fun create2(): CameraFragment = CameraFragment()

        /**
         * Reports at most once per flag. Later results for the same shot are dropped.
         */
        fun reportCaptureResult(reported: AtomicBoolean, context: Context, result: String) {
            if (!reported.compareAndSet(false, true)) return
            AnalyticsReporter.reportEvent(context, "camera_capture_result", mapOf("result" to result))
        }

        /**
         * The same once-only rule, for save results carrying a reason string.
         */
        fun reportSaveResult(reported: AtomicBoolean, context: Context, result: String, reason: String) {
            if (!reported.compareAndSet(false, true)) return
            AnalyticsReporter.reportEvent(context, "camera_save_result", mapOf("result" to result, "reason" to reason))
        }

        /** 只释放一次：回收快照位图并清空引用。 */
        fun releaseCaptureSnapshots(
            released: AtomicBoolean,
            snapshotBitmap: Ref.ObjectRef<Bitmap?>,
            captureSnapshot: Ref.ObjectRef<GlideWatermarkUtils.CaptureSnapshotBitmaps?>,
        ) {
            // Only the first call recycles; later calls return at once, so the bitmaps are never
            // recycled twice.
            if (!released.compareAndSet(false, true)) return
            // A bitmap already recycled elsewhere is skipped, and both references are cleared.
            snapshotBitmap.element?.takeIf { !it.isRecycled }?.recycle()
            snapshotBitmap.element = null
            captureSnapshot.element?.recycle()
            captureSnapshot.element = null
        }
    }
}
