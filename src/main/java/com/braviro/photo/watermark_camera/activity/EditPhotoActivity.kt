/*
 * Re-edits the watermark of a photo that was already saved: WatermarkInfoViewModel loads the
 * stored layout, the activity sizes the canvas, places the watermark view according to its render
 * mode, and opens the setting or list dialog. Data flows from loadWatermark into watermarkResult.
 * That observer lays out photoLayout and publishes the watermark info into currentInfoData, whose
 * observer rebinds the view and the overlays on top of it. The periodic ticker and the location
 * observers change that same info object and republish it. Leaving rebuilds a PhotoWatermark and
 * compares its json with the loaded one before discarding changes. The top-level helpers work on
 * any PhotoEditorHost: they fit the canvas, handle storage permission and freeze the info before
 * saving. EditPhotoActivitySavePhotoTask then renders, publishes and archives the photo on the IO
 * dispatcher and restores touch on the main thread.
 */
package com.braviro.photo.watermark_camera.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.AbandonChangeDialog
import com.braviro.photo.watermark_camera.fragment.WatermarkListDialogFragment
import com.braviro.photo.watermark_camera.fragment.WatermarkSettingDialogFragment
import com.braviro.photo.watermark_camera.model.OpenWatermarkEditType
import com.braviro.photo.watermark_camera.model.PhotoWatermark
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.WatermarkViewFactory
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkStateCodec
import com.braviro.photo.watermark_camera.model.watermark.parameterStripAspect
import com.braviro.photo.watermark_camera.utils.AnalyticsTracker
import com.braviro.photo.watermark_camera.utils.BdLocationUtil
import com.braviro.photo.watermark_camera.utils.CustomWatermarkItemCopier
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.PanelSizeCalculator
import com.braviro.photo.watermark_camera.utils.PeriodicTicker
import com.braviro.photo.watermark_camera.utils.PermissionUtils
import com.braviro.photo.watermark_camera.utils.RequestLocationUtil
import com.braviro.photo.watermark_camera.utils.ScaleCalculator
import com.braviro.photo.watermark_camera.utils.TimeText
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.WatermarkAzimuthBinding
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy.RenderMode
import com.braviro.photo.watermark_camera.utils.WatermarkViewBinder
import com.braviro.photo.watermark_camera.viewmodel.LocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.style.PreviewPopupController
import app.ui.setupPageStatusBar
import transformation.RotateTransformation
import app.binding.EditPhotoBinding
import app.watermark.view.IndependentBrandLayer
import app.watermark.view.TextStyler
import app.watermark.view.WatermarkInfoView3
import app.watermark.view.WatermarkView2
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.PhotoMetadataResolver
import android.app.Activity
import com.braviro.photo.watermark_camera.utils.PublishedPhoto
import com.braviro.photo.watermark_camera.utils.SavedMediaIntentFactory
import app.resources.StringRes
import android.net.Uri
import android.util.Log
import com.braviro.photo.watermark_camera.utils.CustomWatermarkManager
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Implements PhotoEditorHost so the shared top-level helpers below can reach its canvas, photo
 * view, watermark view and view model.
 */
class EditPhotoActivity : BaseActivity(), PhotoEditorHost {
    /**
     * Path passed to loadWatermark; onCreate stops early when it is empty.
     */
    private var imagePath: String? = null
    /**
     * Photo that is drawn into ivPhoto, rendered when saving and recorded in the archive; onCreate
     * also requires the file to exist.
     */
    override var originFilePath: String? = null
    /**
     * Json of the loaded PhotoWatermark, the baseline onFinish compares against to decide whether
     * to ask before discarding.
     */
    private var originJson: String? = null

    internal lateinit var binding: EditPhotoBinding
    override var watermarkView: WatermarkView2? = null
    override val watermarkInfoViewModel: WatermarkInfoViewModel by viewModels()
    override val photoLayout get() = binding.photoLayout
    override val ivPhoto get() = binding.ivPhoto
    private val locationViewModel: LocationViewModel by viewModels()
    private var timeUpdater: PeriodicTicker? = null
    /**
     * Canvas size taken from the loaded record, using the horizontal pair when isHorizontal. Both
     * stay 0 until the watermarkResult observer runs, and fitPhotoLayout does nothing while either
     * is 0.
     */
    private var sourcePreviewWidth = 0
    private var sourcePreviewHeight = 0
    override var isHorizontal: Boolean = false
    /**
     * Only 0, 90, 180 or 270 once a record loads. It rotates photoLayout, feeds setPhoto's Glide
     * rotation and is passed to rendering when saving.
     */
    override var canvasToMediaDegrees: Int = 0
    /**
     * Key of the watermark last bound to the view, so a change of template can be detected; set to
     * noWatermark when the watermark is removed.
     */
    private var lastWatermarkKey: String? = null
    /**
     * Last text pushed into chatBgView, so setName runs only when the security overlay value
     * actually changes.
     */
    var watermarkText: String = ""
    /**
     * Date and time texts as loaded, with null stored as "". While they still match the live
     * values and no switch has happened, the ticker leaves the photo's own timestamp alone.
     */
    private var originDateTimeValue: String? = null
    private var originDateTimeValue2: String? = null
    /**
     * Set once a different watermark key is bound; from then on the ticker keeps the date and time
     * current.
     */
    private var waterMarkChanged: Boolean = false
    /**
     * Starts at -1 and is set by ScaleCalculator when a rotated source is laid out;
     * isEditHorizontal counts only values strictly between 0 and 1.
     */
    private var scale: Float = -1f
    /**
     * Guard set by savePhotoWith and cleared by restoreTouchState; onSaveClick and savePhotoWith
     * return early while it is true.
     */
    override var savingPhoto = false
    private var originWatermarkFileExists: Boolean = true
    /**
     * Read from the intent, default true; after loading it chooses the setting dialog (true) or
     * the watermark list dialog (false).
     */
    private var isEdit: Boolean = true
    /**
     * Needs the binding, so it is created in onCreate right after inflation and released in
     * onDestroy.
     */
    private lateinit var editorPreviewFit: PreviewPopupController
    private var requestLocationUtil = RequestLocationUtil()

    // 处理存储权限请求结果
    private val requestWriteStoragePermissionLauncher = storagePermissionLauncher { savePhoto() }

    /**
     * Back goes through onFinish instead of super, so the unsaved-change check runs first; the
     * suppression covers the skipped super call.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        onFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Location and edit mode flags are set on the view model before anything is loaded into
        // it.
        watermarkInfoViewModel.isLocationEnabled = true
        watermarkInfoViewModel.isEditMode = true
        binding = EditPhotoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        editorPreviewFit = PreviewPopupController(supportFragmentManager, binding.contentLayout, binding.photoLayout)
        setupPageStatusBar()
        imagePath = intent.getStringExtra("imagePath")
        originFilePath = intent.getStringExtra("originFilePath")
        isEdit = intent.getBooleanExtra("isEdit", true)

        // With an empty path, or a missing original file, the content view is shown but no
        // observers, ticker, load or location binding are set up.
        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(originFilePath)) return
        if (!File(originFilePath!!).exists()) return
        intent.getBooleanExtra("originWatermarkFileExists", false)

        // Observers and the ticker are registered before loadWatermark starts; its result arrives
        // through watermarkResult.
        observeWatermarkInfo()
        observePhotoWatermark()
        observeLocation()
        observeSettingStatus()
        setListener()
        initTimeUpdate()
        watermarkInfoViewModel.loadWatermark(this, imagePath!!, intent.getStringExtra("contentUri"))
        // Binds location requests to this activity; fixes come back through locationViewModel's
        // observers.
        requestLocationUtil.bindToActivity(this, locationViewModel)
    }

    private fun observeWatermarkInfo() {
        // Azimuth updates act only while the view still shows the same info. The item's text is
        // refreshed alone when refreshItemText succeeds, otherwise the whole info is set again.
        WatermarkAzimuthBinding(this, this, watermarkInfoViewModel) { item, info ->
            watermarkView?.takeIf { it.isCurrentInfo(info) }?.let { view ->
                if (!view.refreshItemText(item)) {
                    view.setData(info)
                }
            }
        }
        // Every publish of the current info rebinds the watermark view, the brand layer and the
        // overlay widgets (security text, work time status).
        watermarkInfoViewModel.currentInfoData.observe(this) { info ->
            IndependentBrandLayer.updateBrandLayer(binding.photoLayout, info)
            // Null means no watermark: the view is detached and dropped, the key becomes
            // noWatermark and the take-photo label is hidden.
            if (info == null) {
                watermarkView?.let { binding.photoLayout.removeView(it) }
                watermarkView = null
                lastWatermarkKey = WatermarkKeyConfig.noWatermark
                binding.tvXcTakePhoto.visibility = View.GONE
                // Posted so contentLayout has a measured size, since fitPhotoLayout returns while
                // width or height is 0; isDestroyed skips posts that run after the activity is
                // gone.
                binding.contentLayout.post { if (!isDestroyed) applyWatermarkCanvasPreview(watermarkInfoViewModel.currentInfoData.value?.key) }
            } else {
                // The load path sets lastWatermarkKey before publishing, so the first bind counts
                // as noChange and does not mark the watermark as changed.
                val noChange = info.key == lastWatermarkKey
                val enterEdit = !noChange
                // 切换水印或水印尚未打开编辑时检查位置权限。
                val firstEntry = info.openWatermarkEdit != OpenWatermarkEditType.Opened
                // bindView may reuse the existing view or return a new one. Its callback asks for
                // location only on a switch or a first entry, and only if this info is still
                // current.
                watermarkView = WatermarkViewBinder.bindView(
                    existingView = watermarkView,
                    it = info,
                    previousKey = lastWatermarkKey,
                    params = null,
                    photoLayout = binding.photoLayout,
                    manager = supportFragmentManager,
                    tvXcTakePhoto = binding.tvXcTakePhoto
                ) {
                    // Identity comparison drops callbacks that arrive after another info has been
                    // published.
                    if ((enterEdit || firstEntry) && watermarkInfoViewModel.currentInfoData.value === info) {
                        checkLocationPermission({})
                    }
                }
                // The parameter strip takes its values from the original file's metadata, resolved
                // in a coroutine; applyResolvedMetadata ignores the result if the info changed
                // meanwhile.
                if (info.key == "cameraParameterStrip") {
                    originFilePath?.let {
                        lifecycleScope.launch { applyResolvedMetadata(it, info) }
                    }
                }
                (watermarkView as? WatermarkInfoView3)?.photoEditorMode = true
                binding.contentLayout.post { if (!isDestroyed) applyWatermarkCanvasPreview(watermarkInfoViewModel.currentInfoData.value?.key) }
                fillManualLocation(info)
                TextStyler.applyToWatermark(info, binding.tvXcTakePhoto, binding.chatBgView, binding.tvWorkTimeStatus)
                // A non-null security field shows chatBgView; a null value is shown as "".
                val securityOverlayField = info.securityOverlayField()
                if (securityOverlayField != null) {
                    binding.chatBgView.visibility = View.VISIBLE
                    if (watermarkText != securityOverlayField.value) {
                        watermarkText = securityOverlayField.value ?: ""
                        binding.chatBgView.setName(watermarkText)
                    }
                } else {
                    binding.chatBgView.visibility = View.GONE
                }
                // Status text priority: the field's editValue, then the loaded record's
                // workTimeStatusText, then the field's value. If all are empty, the previous text
                // stays.
                val workTime = info.workTime
                if (info.key == WatermarkKeyConfig.workTime && workTime?.isShow == true) {
                    binding.workTimeStatusLayout.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(info.workTime?.editValue)) {
                        binding.tvWorkTimeStatus.text = info.workTime?.editValue
                    } else {
                        if (!TextUtils.isEmpty(watermarkInfoViewModel.watermarkResult.value?.workTimeStatusText)) {
                            binding.tvWorkTimeStatus.text = watermarkInfoViewModel.watermarkResult.value?.workTimeStatusText
                        } else if (!TextUtils.isEmpty(info.workTime?.value)) {
                            binding.tvWorkTimeStatus.text = info.workTime?.value
                        }
                    }
                } else binding.workTimeStatusLayout.visibility = View.GONE

                // Stays 0 unless a rescale is scheduled below; the 50 ms lets that 10 ms rescale
                // land before moveToTop refits the preview.
                var moveTopDelay = 0L
                if (!noChange) {
                    waterMarkChanged = true
                    // After a switch to an overlay template while editing scaled down, the new
                    // view gets the same scale and negated offsets. Posting waits for measured
                    // sizes; the checks skip a view that was replaced or detached meanwhile.
                    if (WatermarkTemplatePolicy.resolveRenderMode(info.key) == RenderMode.OVERLAY && isEditHorizontal()) {
                        moveTopDelay = 50L
                        watermarkView?.let { view ->
                            view.postDelayed({
                                if (watermarkView === view && view.parent === binding.photoLayout) {
                                    view.setEditScaleAndApply(scale, view.measuredWidth.toFloat())
                                    val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                                    layoutParams.leftMargin = -view.getEditHorizontalOffsetX(view.measuredWidth)
                                    layoutParams.bottomMargin = -view.getEditHorizontalOffsetY(view.measuredHeight)
                                    view.layoutParams = layoutParams
                                    view.updateLayout()
                                }
                            }, 10)
                        }
                    }
                }
                // Refits the preview for the open settings panel once any rescale has been
                // applied.
                if (watermarkInfoViewModel.isSettingOpen()) binding.photoLayout.postDelayed({ moveToTop() }, moveTopDelay)
                // Recorded last, so noChange and the previous key above were computed against the
                // old value.
                lastWatermarkKey = info.key
            }
        }
        // Scale is applied only for templates whose policy is scalable; a null emission would
        // throw at the !! below.
        watermarkInfoViewModel.scaleData.observe(this) { scale ->
            val info = watermarkInfoViewModel.currentInfoData.value
            if (WatermarkTemplatePolicy.resolve(info?.key).isScalable()) {
                watermarkView?.requestScaleUpdate(scale!!)
            }
        }

        // The color role value is passed to the view as an alpha, to be applied when the view
        // schedules it.
        watermarkInfoViewModel.colorRoleData.observe(this) { alpha -> watermarkView?.scheduleAlpha(alpha!!) }
    }

    private fun observeLocation() {
        // Fills latitude/longitude only when the user has not edited it and the template is not
        // the parameter strip, which takes GPS from the photo's metadata.
        locationViewModel.bdLocationObserver.observe(this) { bdLocation ->
            bdLocation ?: return@observe
            val info = watermarkInfoViewModel.currentInfoData.value
            if (info?.key != "cameraParameterStrip" && info?.latitudeLongitude?.editValue.isNullOrEmpty()) {
                val latitudeLongitude = bdLocation.latitude.toString() + "" + bdLocation.longitude + ""
                info?.latitudeLongitude?.value = latitudeLongitude
                watermarkInfoViewModel.publishInfo(info)
            }
        }
        // This observer's value goes into the weather field, only while weather has no edited
        // value; publishInfo republishes the changed info.
        locationViewModel.resultObserver.observe(this) { result ->
            val info = watermarkInfoViewModel.currentInfoData.value
            if (info?.weather?.editValue.isNullOrEmpty()) {
                info?.weather?.value = result
                watermarkInfoViewModel.publishInfo(info)
            }
        }
        // This observer's value goes into the altitude field, again only when altitude has no
        // edited value.
        locationViewModel.weatherObserver.observe(this) { result ->
            val info = watermarkInfoViewModel.currentInfoData.value
            if (info?.altitude?.editValue.isNullOrEmpty()) {
                info?.altitude?.value = result
                watermarkInfoViewModel.publishInfo(info)
            }
        }
        // A full location fix updates latitude/longitude under the same conditions, then
        // overwrites the location field on every fix. Weather is requested only after the info is
        // republished.
        locationViewModel.locationObserver.observe(this) { bdLocation ->
            bdLocation ?: return@observe
            val info = watermarkInfoViewModel.currentInfoData.value
            if (info?.key != "cameraParameterStrip" && info?.latitudeLongitude?.editValue.isNullOrEmpty()) {
                val latitudeLongitude = bdLocation.latitude.toString() + "" + bdLocation.longitude + ""
                info?.latitudeLongitude?.value = latitudeLongitude
            }
            // A non-empty address becomes the location's editValue. Otherwise editValue is cleared
            // so the formatted display text in value is shown.
            val manualLocation = BdLocationUtil.getAddress(bdLocation)
            if (!TextUtils.isEmpty(manualLocation)) {
                info?.location?.editValue = manualLocation!!
            } else {
                info?.location?.editValue = ""
                val string = BdLocationUtil.formatLocationDisplay(bdLocation)
                info?.location?.value = string
            }
            watermarkInfoViewModel.publishInfo(info)
            // Weather is requested only for finite coordinates, and only when the current template
            // has a weather field.
            if (!bdLocation.latitude.isInfinite()
                && !bdLocation.latitude.isNaN()
                && !bdLocation.longitude.isInfinite()
                && !bdLocation.longitude.isNaN()
            ) {
                if (watermarkInfoViewModel.currentInfoData.value?.weather != null) {
                    locationViewModel.getWeather(bdLocation, this)
                }
            }
        }
    }

    private fun observePhotoWatermark() {
        // An empty or invalid record still shows the original photo, but without a watermark,
        // layout or dialog.
        watermarkInfoViewModel.watermarkResult.observe(this) { photoWatermark ->
            if (photoWatermark == null || !isValidPhotoWatermark(photoWatermark)) {
                setPhoto(originFilePath)
                return@observe
            }
            originDateTimeValue = photoWatermark.watermarkInfo?.dateTime?.value
            if (originDateTimeValue == null) originDateTimeValue = ""
            originDateTimeValue2 = photoWatermark.watermarkInfo?.dateTime?.value2
            if (originDateTimeValue2 == null) originDateTimeValue2 = ""
            isHorizontal = photoWatermark.isHorizontal
            // The record must carry this rotation; the !! throws when it is null.
            val cameraRotationDegrees = photoWatermark.watermarkCanvasToMediaDegrees!!
            // Any other value, such as -90 or 360, is treated as 0.
            canvasToMediaDegrees = if (cameraRotationDegrees in listOf(90, 180, 270)) {
                cameraRotationDegrees
            } else {
                0
            }
            binding.photoLayout.rotation = canvasToMediaDegrees.toFloat()
            originJson = photoWatermark.json
            // Size and view placement run 50 ms later, on the main thread, after rotation and the
            // baselines above are set.
            binding.photoLayout.postDelayed({
                // Horizontal records keep the edit canvas in horizontalWidth/horizontalHeight and
                // the loaded photo size in width/height.
                val height = if (photoWatermark.isHorizontal) {
                    photoWatermark.horizontalHeight
                } else {
                    photoWatermark.height
                }
                val width = if (photoWatermark.isHorizontal) {
                    photoWatermark.horizontalWidth
                } else {
                    photoWatermark.width
                }
                sourcePreviewWidth = width
                sourcePreviewHeight = height
                val renderMode = WatermarkTemplatePolicy.resolveRenderMode(photoWatermark.watermarkKey)
                // The appended panel adds its height below the photo. For example, a 1080x1440
                // photo with a 200 px panel gives a 1080x1640 container and a 1080x1440 photo
                // view.
                val contentHeight = if (renderMode == RenderMode.APPENDED_BOTTOM_PANEL) {
                    height + PanelSizeCalculator.computePanelHeight(width, height, photoWatermark.watermarkKey)
                } else {
                    height
                }

                val layoutParams = binding.ivPhoto.layoutParams
                layoutParams.width = width
                layoutParams.height = height
                binding.ivPhoto.layoutParams = layoutParams

                val containerLayoutParams = binding.photoLayout.layoutParams
                containerLayoutParams.width = width
                containerLayoutParams.height = contentHeight
                binding.photoLayout.layoutParams = containerLayoutParams
                val xOffset = photoWatermark.xOffset
                val yOffset = photoWatermark.yOffset
                val viewHeight = photoWatermark.watermarkViewHeight
                // A view is created from the key only when nothing is bound yet; otherwise the
                // existing view is moved.
                if (watermarkView == null) {
                    watermarkView = WatermarkViewFactory.getWatermarkView(photoWatermark.watermarkKey, this@EditPhotoActivity)
                }
                (watermarkView as? WatermarkInfoView3)?.photoEditorMode = true
                var setWatermarkDelayTime = 100L
                when (renderMode) {
                    RenderMode.OVERLAY -> {
                        // Horizontal overlays start at the bottom-left corner with zero margins. A
                        // portrait source, with width less than height, is then rescaled with
                        // computeRatio(height, width).
                        if (photoWatermark.isHorizontal) {
                            val horizontalLayoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            horizontalLayoutParams.leftMargin = 0
                            horizontalLayoutParams.bottomMargin = 0
                            horizontalLayoutParams.gravity = Gravity.BOTTOM
                            val view = watermarkView
                            if (view != null) {
                                binding.photoLayout.removeView(watermarkView)
                                binding.photoLayout.addView(watermarkView, horizontalLayoutParams)
                                // Only this rescale branch keeps setWatermarkDelayTime at 100 ms,
                                // so the 50 ms rescale finishes before the dialog opens; every
                                // other path opens it at once.
                                if (height > 0 && width > 0 && width < height) {
                                    // 竖图横屏编辑时按比例缩放水印并重新定位。
                                    watermarkView?.postDelayed({
                                        if (watermarkView === view && view.parent === binding.photoLayout && view.width > 0) {
                                            scale = ScaleCalculator.computeRatio(height, width)
                                            view.setEditScaleAndApply(scale, view.measuredWidth.toFloat())
                                            val relayoutParams = view.layoutParams as FrameLayout.LayoutParams
                                            relayoutParams.leftMargin = -view.getEditHorizontalOffsetX(view.measuredWidth)
                                            relayoutParams.bottomMargin = -view.getEditHorizontalOffsetY(view.measuredHeight)
                                            view.layoutParams = relayoutParams
                                            view.updateLayout()
                                        }
                                    }, 50)
                                } else {
                                    setWatermarkDelayTime = 0L
                                }
                            } else {
                                setWatermarkDelayTime = 0L
                            }
                        } else {
                            val lp = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // Stored offsets are top-based while gravity is BOTTOM. For example,
                            // height 1440, yOffset 1200 and viewHeight 150 give a bottomMargin of
                            // 90.
                            lp.leftMargin = xOffset
                            lp.bottomMargin = height - yOffset - viewHeight
                            lp.gravity = Gravity.BOTTOM
                            val view = watermarkView
                            if (view != null) {
                                binding.photoLayout.removeView(watermarkView)
                                binding.photoLayout.addView(watermarkView, lp)
                                // A landscape source (width greater than height) gets the same
                                // delayed rescale, using computeRatio(width, height).
                                if (height > 0 && width > 0 && width > height) {
                                    // 横图编辑时按比例缩放水印并重新定位。
                                    watermarkView?.postDelayed({
                                        if (watermarkView === view && view.parent === binding.photoLayout && view.width > 0) {
                                            scale = ScaleCalculator.computeRatio(width, height)
                                            view.setEditScaleAndApply(scale, view.measuredWidth.toFloat())
                                            val linearHorizontalLayoutParams = view.layoutParams as FrameLayout.LayoutParams
                                            if (photoWatermark.isScale != true) {
                                                linearHorizontalLayoutParams.leftMargin = -view.getEditHorizontalOffsetX(view.measuredWidth)
                                                linearHorizontalLayoutParams.bottomMargin =
                                                    -view.getEditHorizontalOffsetY(view.measuredHeight)
                                            } else {
                                                linearHorizontalLayoutParams.leftMargin = -view.getEditHorizontalOffsetX(view.measuredWidth)
                                                linearHorizontalLayoutParams.bottomMargin = -view.getEditHorizontalOffsetY(view.measuredHeight)
                                            }
                                            view.layoutParams = linearHorizontalLayoutParams
                                            view.updateLayout()
                                        }
                                    }, 50)
                                } else {
                                    setWatermarkDelayTime = 0L
                                }
                            } else {
                                setWatermarkDelayTime = 0L
                            }
                        }
                    }

                    // Fixed frames cover the whole canvas and cannot be dragged.
                    RenderMode.FIXED_FRAME -> {
                        val mediaLayoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            Gravity.TOP or Gravity.START
                        )
                        watermarkView?.let {
                            binding.photoLayout.removeView(watermarkView)
                            binding.photoLayout.addView(watermarkView, mediaLayoutParams)
                            it.canDrag = false
                        }
                        setWatermarkDelayTime = 0L
                    }

                    RenderMode.APPENDED_BOTTOM_PANEL -> {
                        // 照片区域和水印面板各占明确区域，面板水印不能再参与照片自由拖拽。
                        val panelLayoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM or Gravity.START
                        )
                        // fitPhotoLayout later resizes this view to the calculated panel height
                        // through placeAsAppendedPanel.
                        watermarkView?.let {
                            binding.photoLayout.removeView(watermarkView)
                            binding.photoLayout.addView(watermarkView, panelLayoutParams)
                            it.canDrag = false
                        }
                        setWatermarkDelayTime = 0L
                    }
                }
                // Set before currentInfoData is published, so its observer sees noChange for the
                // loaded watermark.
                lastWatermarkKey = photoWatermark.watermarkKey
                // Only overlays depend on their free position; the other modes are placed by
                // gravity and match_parent.
                if (renderMode == RenderMode.OVERLAY) {
                    watermarkView?.updateLayout()
                }

                watermarkView?.setOnViewClickListener(WatermarkSettingClickListener(this))
                // Marked Opened before publishing, so the observer's firstEntry is false and
                // loading does not ask for location.
                photoWatermark.watermarkInfo?.openWatermarkEdit = OpenWatermarkEditType.Opened
                watermarkInfoViewModel.currentInfoData.setValue(photoWatermark.watermarkInfo)

                // 品牌图文件不存在时给出提示。
                photoWatermark.watermarkInfo?.let { info ->
                    if (info.key == WatermarkKeyConfig.pinPaiTu) {
                        val imagePath = info.pinPaiTu?.value
                        if (!TextUtils.isEmpty(imagePath)) {
                            if (!File(imagePath!!).exists()) {
                                ToastHelper.showCenterToast(this@EditPhotoActivity, "", Toast.LENGTH_LONG)
                            }
                        }
                    }

                }

                // Opens the setting dialog for edit mode, otherwise the watermark list, after the
                // delay chosen above.
                binding.photoLayout.postDelayed({
                    if (isEdit) {
                        val watermarkSettingDialogFragment = WatermarkSettingDialogFragment.newInstance()
                        watermarkSettingDialogFragment.showDialog(supportFragmentManager)
                    } else {
                        val watermarkListDialogFragment = WatermarkListDialogFragment.newInstance()
                        watermarkListDialogFragment.showDialog(supportFragmentManager)
                    }
                }, setWatermarkDelayTime)
                // Loaded last because setPhoto reads isHorizontal and canvasToMediaDegrees, both
                // set earlier in this observer.
                setPhoto(originFilePath)
            }, 50)
        }
    }

    private fun observeSettingStatus() {
        // Every settings status change refits the preview to the panel's open or closed state.
        watermarkInfoViewModel.settingStatusData.observe(this) {
            editorPreviewFit.update(watermarkInfoViewModel.isSettingOpen())
        }
    }

    private fun setListener() {
        binding.ivBack.setOnClickListener {
            onFinish()
        }
        binding.llEdit.setOnClickListener {
            val watermarkSettingDialogFragment = WatermarkSettingDialogFragment.newInstance()
            watermarkSettingDialogFragment.showDialog(supportFragmentManager)
        }
        binding.llChange.setOnClickListener {
            val watermarkListDialogFragment = WatermarkListDialogFragment.newInstance()
            watermarkListDialogFragment.showDialog(supportFragmentManager)
        }
        // Goes through the shared permission check; with permission already available savePhoto
        // runs directly.
        binding.saveLayout.setOnClickListener { onSaveClick(requestWriteStoragePermissionLauncher, ::savePhoto) }
    }

    /**
     * Rebuilds a record from the current sizes, view position and info, and compares its json with
     * originJson. Any difference, including a moved or rescaled watermark, asks through
     * AbandonChangeDialog; otherwise the activity finishes at once.
     */
    private fun onFinish() {
        // 与打开时的水印数据比较，有改动时询问是否放弃修改。
        val saveWatermark = PhotoWatermark()
        saveWatermark.width = binding.ivPhoto.width
        saveWatermark.height = binding.ivPhoto.height
        watermarkView?.let {
            saveWatermark.scale = it.isEditScaling
            saveWatermark.watermarkViewWidth = it.scaledWatermarkWidth
            saveWatermark.watermarkViewHeight = it.scaledWatermarkHeight
            saveWatermark.xOffset = it.left
            saveWatermark.yOffset = it.visualTop.toInt()
        }
        saveWatermark.originPhotoPath = originFilePath
        saveWatermark.watermarkInfo = watermarkInfoViewModel.currentInfoData.value
        saveWatermark.watermarkKey = saveWatermark.watermarkInfo?.key
        // Custom items are copied against an empty list, unlike the save task, which passes the
        // key's saved custom watermarks.
        saveWatermark.customWatermarks = CustomWatermarkItemCopier.copyItems(watermarkInfoViewModel.watermarkResult.value?.customWatermarks, emptyList())

        if (saveWatermark.json != originJson) {
            AbandonChangeDialog(this) {
                finish()
            }.show()
        } else {
            finish()
        }
    }

    /**
     * The preview controller is released before super; the ticker is stopped as well, since onStop
     * may not have run yet.
     */
    override fun onDestroy() {
        editorPreviewFit.release()
        super.onDestroy()
        timeUpdater?.stop()
    }

    /**
     * Stops the ticker while hidden; onResume starts it again.
     */
    override fun onStop() {
        timeUpdater?.stop()
        super.onStop()
    }

    /**
     * Rotates by (isHorizontal ? -90 : 0) minus canvasToMediaDegrees. Horizontal with 90 gives
     * -180 and a rotation; horizontal with 270 gives -360, which is a multiple of 360, so the
     * photo loads without a transform.
     */
    private fun setPhoto(path: String?) {
        if (TextUtils.isEmpty(path)) return
        val origin = if (isHorizontal) -90 else 0
        val degrees = origin - canvasToMediaDegrees
        val request = Glide.with(this).load(path)
        if (degrees % 360 == 0) {
            request.into(binding.ivPhoto)
        } else {
            request.transform(RotateTransformation(degrees)).into(binding.ivPhoto)
        }
    }

    /**
     * Location checks are anchored on the top bar; action runs once location is available, with
     * GPS checked unless needCheckGps is false.
     */
    private fun checkLocationPermission(action: () -> Unit, needCheckGps: Boolean = true) {
        requestLocationUtil.ensureLocation(binding.topBar, action, needCheckGps)
    }

    /**
     * Redraws the canvas and restarts the ticker that onStop stopped.
     */
    override fun onResume() {
        super.onResume()
        binding.photoLayout.invalidate()
        timeUpdater?.start()
    }

    private fun initTimeUpdate() {
        // On each tick the date/time is refreshed only after a switch or once it differs from the
        // loaded baseline. A field with an override copies its edit values instead.
        timeUpdater = PeriodicTicker {
            val info = watermarkInfoViewModel.currentInfoData.value
            watermarkInfoViewModel.currentInfoData.value?.let { watermarkInfo ->
                watermarkInfo.dateTime?.let { dateTime ->
                    if (waterMarkChanged || originDateTimeValue != dateTime.value || originDateTimeValue2 != dateTime.value2) {
                        if (!dateTime.hasDateTimeOverride()) {
                            val time = DateFormatHelper.formatNow(info?.isDigital == true, dateTime.dateTimeFormat)
                            // Publishes only when the formatted text changed; when the view cannot
                            // update the date/time in place, the whole info is republished.
                            if (time.date != dateTime.value || time.time != dateTime.value2) {
                                dateTime.value = time.date
                                dateTime.value2 = time.time
                                info?.let {
                                    if (watermarkView?.updateDateTime(info) != true) {
                                        watermarkInfoViewModel.currentInfoData.setValue(info)
                                    }
                                }
                            }
                        } else {
                            dateTime.value = dateTime.editValue
                            dateTime.value2 = dateTime.editValue2
                        }
                    }
                }
            }
            // Calendar fields without an edited value follow today's month and day, publishing
            // only when the text changed; edited ones copy editValue.
            watermarkInfoViewModel.currentInfoData.value?.calendar?.let { dateTime ->
                if (TextUtils.isEmpty(dateTime.editValue)) {
                    val date = TimeText.formatMonthDay()
                    if (date != dateTime.value) {
                        dateTime.value = date
                        watermarkInfoViewModel.currentInfoData.setValue(info)
                    }
                } else {
                    dateTime.value = dateTime.editValue
                }
            }
        }
        // Started right away so the first loaded info is kept current.
        timeUpdater?.start()
    }

    /**
     * Refits with the source size recorded by the load observer; it does nothing until both are
     * known.
     */
    private fun applyWatermarkCanvasPreview(watermarkKey: String?) =
        fitPhotoLayout(binding.contentLayout, sourcePreviewWidth, sourcePreviewHeight, watermarkKey)

    /**
     * Same refit as the settings status observer, run after a delay.
     */
    private fun moveToTop() {
        editorPreviewFit.update(watermarkInfoViewModel.isSettingOpen())
    }

    /**
     * True only while a rotated source has been scaled down for editing.
     */
    private fun isEditHorizontal(): Boolean {
        return scale > 0f && scale < 1f
    }

    /**
     * The shared helper freezes the info and blocks touch; the task then renders and saves inside
     * its IO coroutine.
     */
    private fun savePhoto() = savePhotoWith { watermarkInfo, notTouchableEnabled, touchFlag ->
        EditPhotoActivitySavePhotoTask(
            watermarkInfo,
            this@EditPhotoActivity,
            notTouchableEnabled,
            touchFlag,
        ).run()
    }

    /**
     * A record is usable when it has a non-empty key and watermark info; other fields are not
     * checked here.
     */
    private fun isValidPhotoWatermark(photoWatermark: PhotoWatermark): Boolean {
        return !TextUtils.isEmpty(photoWatermark.watermarkKey) && photoWatermark.watermarkInfo != null
    }

    companion object {
        /**
         * Extra names match those read in onCreate; isEdit picks which dialog opens after loading.
         */
        fun createIntent(context: Context, path: String?, originPath: String?, isEdit: Boolean, contentUri: String?): Intent {
            return Intent(context, EditPhotoActivity::class.java).apply {
                putExtra("imagePath", path)
                putExtra("originFilePath", originPath)
                putExtra("isEdit", isEdit)
                putExtra("contentUri", contentUri)
            }
        }
    }
}

/** What the photo editors (this one and AddPhotoActivity) share: the preview frame, the shown watermark, the photo drawn on. */
interface PhotoEditorHost {
    val photoLayout: ViewGroup
    val ivPhoto: ImageView
    val originFilePath: String?
    val isHorizontal: Boolean
    /**
     * For this activity one of 0, 90, 180 or 270, used when rendering the saved photo.
     */
    val canvasToMediaDegrees: Int
    val watermarkInfoViewModel: WatermarkInfoViewModel
    val watermarkView: WatermarkView2?
    var savingPhoto: Boolean
}

/**
 * An appended panel fills the strip of panelHeight at the canvas's bottom. Margins left from a dragged
 * overlay position are cleared, so the strip sits flush at the bottom.
 */
internal fun View.placeAsAppendedPanel(panelHeight: Int) {
    // Existing FrameLayout params are reused so other attributes are kept; anything else is
    // replaced with new ones.
    val params = layoutParams as? FrameLayout.LayoutParams
        ?: FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight)
    params.width = ViewGroup.LayoutParams.MATCH_PARENT
    params.height = panelHeight
    params.gravity = Gravity.BOTTOM or Gravity.START
    // Left/bottom margins from overlay placement would otherwise shift the strip off the canvas
    // edges.
    params.setMargins(0, 0, 0, 0)
    layoutParams = params
}

/** Fits photoLayout to the photo inside contentLayout: scaled uniformly, or an appended panel's room below it. */
internal fun PhotoEditorHost.fitPhotoLayout(contentLayout: View, sourcePreviewWidth: Int, sourcePreviewHeight: Int, watermarkKey: String?) {
    // Any size of 0 or less (before loading, or before contentLayout is measured) leaves all
    // layouts unchanged.
    val sourceWidth = sourcePreviewWidth.takeIf { it > 0 } ?: return
    val sourceHeight = sourcePreviewHeight.takeIf { it > 0 } ?: return
    val availableWidth = contentLayout.width.takeIf { it > 0 } ?: return
    val availableHeight = contentLayout.height.takeIf { it > 0 } ?: return
    // Appended panels size the canvas from the photo, the available room and the strip aspect of
    // the current info. The calculator returns the canvas width, total height, photo height and
    // panel height.
    if (WatermarkTemplatePolicy.isAppendedPanel(watermarkKey)) {
        val stripAspect = watermarkInfoViewModel.currentInfoData.value.parameterStripAspect()
        val canvasSize = PanelSizeCalculator.computeAppendedPanelSize(
            sourceWidth,
            sourceHeight,
            availableWidth,
            availableHeight,
            watermarkKey,
            stripAspect,
        )
        // 拼接型水印：画布由顶部照片区域和底部水印面板组成。
        photoLayout.updateLayoutParams<ViewGroup.LayoutParams> {
            width = canvasSize.width
            height = canvasSize.totalHeight
        }
        // The photo fills the width at the calculated photo height at the top, leaving the strip
        // below for the panel.
        ivPhoto.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            canvasSize.photoHeight,
            Gravity.TOP
        )
        // Returns so the uniform fit below does not overwrite the panel layout.
        watermarkView?.placeAsAppendedPanel(canvasSize.panelHeight)
        return
    }

    // Takes the smaller fit ratio so the whole source fits. For example, 1080x1440 in 1000x1000
    // gives ratios 0.926 and 0.694, so the canvas is 750x1000.
    val uniformScale = min(
        availableWidth.toFloat() / sourceWidth,
        availableHeight.toFloat() / sourceHeight,
    )
    photoLayout.updateLayoutParams<ViewGroup.LayoutParams> {
        // Keeps at least 1 px so a very small ratio never gives a zero-size canvas.
        width = (sourceWidth * uniformScale).toInt().coerceAtLeast(1)
        height = (sourceHeight * uniformScale).toInt().coerceAtLeast(1)
    }
    // Outside the panel case the photo fills the canvas, replacing any photoHeight set by an
    // earlier panel fit.
    ivPhoto.layoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
}

/** An empty location takes the address of the current or last known position. */
internal fun PhotoEditorHost.fillManualLocation(info: BaseWatermarkInfo) {
    // Runs only while the user has no edited location. The view is updated directly and the info
    // is not republished.
    if (info.location?.editValue.isNullOrEmpty()) {
        val manualLocation = BdLocationUtil.getAddress(BdLocationUtil.getCurrentOrLast())
        if (!TextUtils.isEmpty(manualLocation)) {
            info.location?.editValue = manualLocation!!
            watermarkView?.setData(info)
        }
    }
}

/**
 * Built as a property initializer because AndroidX requires result launchers to be registered
 * before the activity is started.
 */
internal fun BaseActivity.storagePermissionLauncher(savePhoto: () -> Unit) =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            savePhoto()
        } else {
            ToastHelper.showCenterToast(this, "需要存储权限才能保存照片")
        }
    }

internal fun <A> A.onSaveClick(requestWriteStoragePermissionLauncher: ActivityResultLauncher<String>, savePhoto: () -> Unit) where A : BaseActivity, A : PhotoEditorHost {
    // A second tap during a save is ignored; the click is tracked even when the save later fails.
    if (savingPhoto) return
    AnalyticsTracker.trackSaveClick(this, watermarkInfoViewModel.currentInfoData.value?.key, false)
    // Launching the permission request calls savePhoto from the launcher callback once it is
    // granted; a denial only shows a toast.
    if (PermissionUtils.needsStoragePermissionRequest(this)) {
        requestWriteStoragePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    } else {
        savePhoto()
    }
}

/** Freezes a copy of the shown watermark and blocks touch while [save] runs off the main thread. */
internal fun <A> A.savePhotoWith(save: suspend (BaseWatermarkInfo?, Boolean, Int) -> Unit) where A : BaseActivity, A : PhotoEditorHost {
    // Also skips while finishing, or when the watermark view rejects its input.
    if (savingPhoto || isFinishing) return
    if (watermarkView != null && !watermarkView!!.validateInput()) return

    val savedInfo = watermarkInfoViewModel.currentInfoData.value
    // The deep copy keeps later edits out of the saved photo; if the copy returns null, the live
    // info is used.
    val watermarkInfo = BatchWatermarkStateCodec.deepCopy(savedInfo) ?: savedInfo
    // 保存期间屏蔽窗口触摸。
    val touchFlag = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
    // Records whether touch was already blocked, so restoreTouchState clears only the flag this
    // save added.
    val notTouchableEnabled = (window.attributes.flags and touchFlag) != 0

    // Set on the main thread before launching, so a repeated tap is rejected even before the
    // coroutine starts.
    savingPhoto = true
    if (!notTouchableEnabled) {
        window.addFlags(touchFlag)
    }

    // lifecycleScope cancels the save when the activity is destroyed; the task's finally block
    // still restores touch.
    lifecycleScope.launch(Dispatchers.IO) { save(watermarkInfo, notTouchableEnabled, touchFlag) }
}

internal suspend fun <A> A.applyResolvedMetadata(
    original: String,
    info: BaseWatermarkInfo,
) where A : Context, A : PhotoEditorHost {
    // Resolves the original file's metadata with the current time as the reference time.
    val metadata = PhotoMetadataResolver(this@applyResolvedMetadata)
        .resolve(original, System.currentTimeMillis())
    // Only apply if the user has not switched to another watermark meanwhile
    if (watermarkInfoViewModel.currentInfoData.value === info) {
        watermarkInfoViewModel.applyCameraParameters(info, metadata.cameraParameters)
        // Without GPS in the metadata the coordinates become an empty string.
        info.latitudeLongitude?.value = metadata.gps?.formatCoordinates().orEmpty()
        watermarkView?.setData(info)
    }
}

/**
 * Success means the publication has a path. The result intent then carries the file path, uri and
 * name, and the activity finishes.
 */
internal fun Activity.finishSavedPhoto(
    publication: PublishedPhoto,
    historySaved: Boolean,
) {
    // The toast says whether the edit history was archived; on failure the activity stays open so
    // the user can retry.
    if (publication.path != null) {
        setResult(
            Activity.RESULT_OK,
            SavedMediaIntentFactory.buildSavedMediaIntent(
                publication.file?.absolutePath,
                publication.uri,
                publication.file?.name,
                false,
            ),
        )
        ToastHelper.showCenterToast(
            this@finishSavedPhoto,
            if (historySaved) {
                "保存成功，请查看相册最新照片或视频"
            } else {
                getString(StringRes.photo_saved_without_edit_history)
            },
        )
        finish()
    } else {
        ToastHelper.showCenterToast(
            this@finishSavedPhoto,
            "保存失败，请检查存储权限",
        )
    }
}

/**
 * Shown on the main thread when the original photo cannot be rendered.
 */
internal fun Context.showRenderFailedToast() {
    ToastHelper.showCenterToast(
        this@showRenderFailedToast,
        "原图处理失败，请检查照片和可用内存后重试",
    )
}

/**
 * Pairs with savePhotoWith: clears the touch flag only if the save added it, and always ends the
 * saving state.
 */
internal fun <A> A.restoreTouchState(
    touchWasBlocked: Boolean,
    touchFlag: Int,
) where A : Activity, A : PhotoEditorHost {
    if (!touchWasBlocked) {
        window.clearFlags(touchFlag)
    }
    savingPhoto = false
}

/**
 * Saves the edited photo off the main thread, then archives its watermark layout and reports the
 * result on the main thread; true when the archive took it.
 */
class EditPhotoActivitySavePhotoTask<A>(
    private val frozenInfo: BaseWatermarkInfo?,
    private val activity: A,
    private val touchWasBlocked: Boolean,
    private val touchFlag: Int
) where A : BaseActivity, A : PhotoEditorHost {
     /**
      * Must run in a coroutine. Renders, saves, recycles the bitmap and archives the layout, then
      * reports on the main thread. The outer finally restores touch whether it returns, fails or
      * is cancelled.
      */
     suspend fun run(): Boolean {
        try {

        // For border templates the published photo height is passed to the save; other templates
        // pass null.
        val includeBorder = WatermarkTemplatePolicy.isBorderTemplate(frozenInfo?.key)

        // Cancellation is rethrown so the coroutine stops. Any other render error is logged, shown
        // as a toast on the main thread, and returns false before anything is saved.
        val renderedPhoto = try {
            GlideWatermarkUtils.renderOriginalPhoto(
                targetView = activity.photoLayout,
                imageView = activity.ivPhoto,
                originPath = requireNotNull(activity.originFilePath),
                isHorizontal = activity.isHorizontal,
                includeBorder = includeBorder,
                watermarkInfo = frozenInfo,
                canvasToMediaDegrees = activity.canvasToMediaDegrees
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w("EditPhotoActivity", "Unable to render original photo", e)
            withContext(Dispatchers.Main) { activity.showRenderFailedToast() }
            return false
        }
        val originalBitmap = renderedPhoto.bitmap
        val publishedHeight = renderedPhoto.photoHeight
        // Set only through the onPublishedUri callback; archiving happens only when it was set.
        var observedPublishedUri: Uri? = null

        // isHorizontal and exifData keep their default values
        val savedFile = GlideWatermarkUtils.saveWatermarkedBitmap(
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
        // The rendered bitmap is not needed after the save and is freed at once.
        if (!originalBitmap.isRecycled) {
            originalBitmap.recycle()
        }
        val publishedPhoto = PublishedPhoto(
            file = savedFile,
            uri = observedPublishedUri
        )
        // Stays false when no uri was published; finishSavedPhoto still decides success by the
        // path.
        var archived = false
        if (publishedPhoto.uri != null) {
        val finalWaterMarkInfo = frozenInfo
        val photoWaterMark = PhotoWatermark()
        photoWaterMark.watermarkCanvasToMediaDegrees = activity.canvasToMediaDegrees
        photoWaterMark.isHorizontal = activity.isHorizontal
        // Horizontal records keep the loaded photo size and store the current photo view size as
        // the horizontal pair, the same fields the load observer reads back.
        if (photoWaterMark.isHorizontal) {
            photoWaterMark.width = activity.watermarkInfoViewModel.watermarkResult.value?.width ?: 0
            photoWaterMark.height = activity.watermarkInfoViewModel.watermarkResult.value?.height ?: 0
            photoWaterMark.horizontalWidth = activity.ivPhoto.width
            photoWaterMark.horizontalHeight = activity.ivPhoto.height
        } else {
            photoWaterMark.width = activity.ivPhoto.width
            photoWaterMark.height = activity.ivPhoto.height
        }
        // The same position fields onFinish uses, so a reopened record places the watermark where
        // it was saved.
        activity.watermarkView?.let { watermarkView ->
            photoWaterMark.scale = watermarkView.isEditScaling
            photoWaterMark.watermarkViewWidth = watermarkView.scaledWatermarkWidth
            photoWaterMark.watermarkViewHeight = watermarkView.scaledWatermarkHeight
            photoWaterMark.xOffset = watermarkView.left
            photoWaterMark.yOffset = watermarkView.visualTop.toInt()
        }
        photoWaterMark.originPhotoPath = activity.originFilePath
        photoWaterMark.watermarkInfo = finalWaterMarkInfo
        photoWaterMark.watermarkKey = photoWaterMark.watermarkInfo?.key
        // Loaded custom items are combined with the key's saved custom watermarks.
        photoWaterMark.customWatermarks = CustomWatermarkItemCopier.copyItems(
            activity.watermarkInfoViewModel.watermarkResult.value?.customWatermarks,
            CustomWatermarkManager.loadCustomWatermarks(photoWaterMark.watermarkKey)
        )
        archived = PhotoWatermarkArchive.trySavePublished(activity, photoWaterMark, publishedPhoto)
        }
        // Main.immediate avoids an extra dispatch when already on the main thread.
        withContext(Dispatchers.Main.immediate) { activity.finishSavedPhoto(publishedPhoto, archived) }
        // True only when a uri was published and the archive accepted the record.
        return archived
        } finally {
            // Restore touch handling even when saving fails or is cancelled
            withContext(NonCancellable + Dispatchers.Main.immediate) { activity.restoreTouchState(touchWasBlocked, touchFlag) }
        }
    }
}
