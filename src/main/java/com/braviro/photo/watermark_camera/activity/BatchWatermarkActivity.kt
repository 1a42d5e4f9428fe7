/*
 * Runs a batch watermark session over up to 30 photos from the launching intent: the view model
 * holds the items and the current selection, while the activity previews the current item and lets
 * the user edit, switch, add, remove or batch-modify before exporting. Before a switch, pick,
 * removal, batch sheet or export, commitDisplayedItem copies the on-screen watermark and its
 * placement back into the displayed item. Preview binding and export share one image view and one
 * watermark view, so export waits for the preview job, then reloads, redraws, clamps, renders and
 * saves items one by one. Flags stop observers writing back during programmatic updates.
 */
package com.braviro.photo.watermark_camera.activity

import adapter.BatchThumbnailAdapter
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.braviro.photo.watermark_camera.R
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.AbandonChangeDialog
import com.braviro.photo.watermark_camera.dialog.BatchExportSummaryDialog
import com.braviro.photo.watermark_camera.dialog.BatchInformationSourceDialog
import com.braviro.photo.watermark_camera.dialog.BatchManualAddressDialog
import com.braviro.photo.watermark_camera.dialog.BatchModifyDialogFragment
import com.braviro.photo.watermark_camera.fragment.WatermarkListDialogFragment
import com.braviro.photo.watermark_camera.fragment.WatermarkSettingDialogFragment
import com.braviro.photo.watermark_camera.model.ImageInfo
import com.braviro.photo.watermark_camera.model.PhotoWatermark
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.batch.BatchExportStatus
import com.braviro.photo.watermark_camera.model.batch.BatchInformationSource
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkItem
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkStateCodec
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkVisualState
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.parameterStripAspect
import com.braviro.photo.watermark_camera.room.AppDatabase
import com.braviro.photo.watermark_camera.utils.BatchOriginalAddressPolicy
import com.braviro.photo.watermark_camera.utils.BatchTimePolicy
import com.braviro.photo.watermark_camera.utils.BatchWatermarkExportCoordinator
import com.braviro.photo.watermark_camera.utils.BdLocationUtil
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.CustomWatermarkManager
import com.braviro.photo.watermark_camera.utils.CoordinateGenerator
import com.braviro.photo.watermark_camera.utils.ExportSizePolicy
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.MediaLocationPermissionPolicy
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.MultiPhotoOrientationPolicy
import com.braviro.photo.watermark_camera.utils.PermissionUtils
import com.braviro.photo.watermark_camera.utils.ImageScaleCalculator
import com.braviro.photo.watermark_camera.utils.IndexStepper
import com.braviro.photo.watermark_camera.utils.MediaFileUtils
import com.braviro.photo.watermark_camera.utils.PanelSizeCalculator
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.PinpaiSessionCleaner
import com.braviro.photo.watermark_camera.utils.PublishedPhoto
import com.braviro.photo.watermark_camera.utils.StorageDirs
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.WatermarkAzimuthBinding
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy
import com.braviro.photo.watermark_camera.utils.WatermarkViewBinder
import com.braviro.photo.watermark_camera.viewmodel.BatchWatermarkViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import com.google.android.material.R as MaterialR
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import app.binding.ActivityBatchWatermarkBinding
import app.ui.setupPageStatusBar
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.style.PreviewPopupController
import app.style.UiStyles
import app.watermark.view.IndependentBrandLayer
import app.watermark.view.TextStyler
import app.watermark.view.WatermarkView2

/**
 * Needs photo paths in one of the selection extras; when none survive readPaths, it shows a toast
 * and finishes at once, before any listener or observer is set up.
 */
class BatchWatermarkActivity : BaseActivity() {

    /**
     * Owns the batch items, the current item, the initialization state and the export status of
     * each item; the activity reads from it and writes committed edits into it.
     */
    private val batchViewModel: BatchWatermarkViewModel by viewModels()
    /**
     * Set to batch mode in onCreate; its currentInfoData is the watermark shown on screen, which
     * gets copied into the current item on commit.
     */
    private val watermarkInfoViewModel: WatermarkInfoViewModel by viewModels()
    /**
     * Drives the export over the item list; cancel() is reached from the cancel button and from
     * back while exporting.
     */
    private val exportCoordinator = BatchWatermarkExportCoordinator()
    // 前台状态随 onStart/onStop 更新
    val foreground = MutableStateFlow(false)
    /**
     * Cutoff for the cleanup run in onCreate, so only session brand images last modified before
     * this activity was created are candidates for deletion.
     */
    private val sessionStartedAtMillis = System.currentTimeMillis()
    lateinit var binding: ActivityBatchWatermarkBinding
    /**
     * Null when no watermark is shown; renderWatermark either reuses it or replaces it through
     * WatermarkViewBinder, so code that awaits layout checks whether it is still the same
     * instance.
     */
    private var watermarkView: WatermarkView2? = null
    private lateinit var thumbnailAdapter: BatchThumbnailAdapter
    /**
     * The running preview bind; a new bind cancels it, swipes and thumbnail taps are ignored while
     * it is active, and export joins it before touching the shared views.
     */
    private var previewJob: Job? = null
    private lateinit var editorPreviewFit: PreviewPopupController
    /**
     * Id of the item last bound for preview or export; commitDisplayedItem does nothing while it
     * is null, so nothing is written back before the first bind.
     */
    private var displayedItemId: String? = null
    /**
     * Raised around view model writes so the currentItem observer does not rebind the preview,
     * which would reload the photo the user is editing.
     */
    private var suppressCurrentObserver = false
    /**
     * Raised while a stored watermark is published, so the currentInfoData observer treats it as a
     * load rather than a user edit and does not write it back.
     */
    private var programmaticWatermarkBinding = false
    /**
     * True from startExport until the coordinator returns; while set, editing controls, swipes,
     * layout-driven resizes and preview binding are all skipped.
     */
    private var exporting = false
    /**
     * Read from MMKV key logoIndex when the first export starts and not reset by this activity
     * afterwards.
     */
    var frozenLogoIndex: Int? = null
    /**
     * Remembers whether the requested export is a retry of failed items, for use after the storage
     * permission result arrives.
     */
    private var pendingRetryFailedOnly = false
    /**
     * Paths waiting for the media location permission result; cleared as soon as that result is
     * handled.
     */
    private var pendingOriginalSourcePaths: List<String> = emptyList()
    /**
     * Maps item id to the address status at which the user dismissed the banner; the banner stays
     * hidden only while the item still has that same status.
     */
    private val dismissedAddressStatus = linkedMapOf<String, BatchOriginalAddressPolicy.Status>()
    /**
     * Oriented size of the photo last loaded, with EXIF rotation applied; during export it holds
     * the ExportSizePolicy size instead. Both are zero until the first load, and the canvas is not
     * fitted until then.
     */
    private var sourceImageWidth = 0
    private var sourceImageHeight = 0
    /**
     * Guards finishAfterSessionCleanup so repeated triggers start the cleanup and finish only
     * once.
     */
    private var finishingAfterSessionCleanup = false

    // 最后一次渲染的水印模板 key
    private var lastWatermarkKey: String? = null

    // 撤销 Snackbar 的代次：撤销与 dismiss 回调对比本次应用时捕获的代次，过期事件直接忽略
    var batchUndoGeneration = 0
    /**
     * The visible undo bar, kept so a newer batch result or an export start can dismiss it; the
     * dismiss callback clears it only if no newer bar has replaced it.
     */
    var batchUndoSnackbar: Snackbar? = null

    /**
     * The picker result is taken as the full new selection and replaces the item list, so the
     * current paths are passed to the picker when it is launched.
     */
    private val appendPhotosLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Falls back to the standard extras when the album helper finds nothing; readPaths
                // also trims, dedupes and caps the list at 30.
                val selectedPaths = LocalAlbumActivity.getSelectedImagePaths(result.data)
                    .ifEmpty { readPaths(result.data) }
                if (selectedPaths.isNotEmpty()) {
                    // Commits again before replacing, so edits made to the displayed photo are
                    // stored on its item before the list changes.
                    commitDisplayedItem()
                    batchViewModel.replaceSelectedPaths(selectedPaths)
                }
            }
        }

    /**
     * On grant, continues the export with the retry choice saved by requestExport; on denial, only
     * a toast is shown and nothing is exported.
     */
    private val writePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) startExport(pendingRetryFailedOnly) else {
                ToastHelper.showCenterToast(this, getString(R.string.batch_write_permission_required))
            }
        }

    /**
     * Initialization goes ahead whether or not the permission is granted; without it the user only
     * sees a toast.
     */
    private val photoLocationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            val selectedPaths = pendingOriginalSourcePaths.ifEmpty { readPaths(intent) }
            // The pending list is a plain field, so after recreation it is empty and the intent
            // paths are read again.
            pendingOriginalSourcePaths = emptyList()
            if (!granted) {
                ToastHelper.showCenterToast(
                    this,
                    getString(R.string.batch_photo_location_permission_required)
                )
            }
            batchViewModel.initialize(selectedPaths, BatchInformationSource.ORIGINAL_PHOTO)
        }

    /**
     * Clears batchModifyLaunchPending when the sheet with BATCH_MODIFY_TAG detaches, so the sheet
     * can be opened again after it is closed.
     */
    private val batchModifyFragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDetached(fragmentManager: FragmentManager, fragment: Fragment) {
            val isCurrentBatchModifySheet = fragment is BatchModifyDialogFragment && fragment.tag == BATCH_MODIFY_TAG
            if (isCurrentBatchModifySheet) {
                batchModifyLaunchPending = false
            }
        }
    }

    /**
     * Set just before the sheet is shown so a second tap cannot show another copy before the first
     * fragment is added; cleared by the lifecycle callback above.
     */
    private var batchModifyLaunchPending = false

    /**
     * The preview controller and layout listener are set up before paths are checked so onDestroy
     * can release them even when the activity finishes straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchWatermarkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        editorPreviewFit = PreviewPopupController(supportFragmentManager, binding.contentLayout, binding.photoLayout)
        // Refits the canvas when the preview area changes size, but not while exporting, because
        // export sizes the canvas itself for each photo.
        binding.multiPhotoPreviewCanvas.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (!exporting && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
                resizePreviewPreservingWatermarkPosition()
            }
        }
        setupPageStatusBar()
        // Removes session brand images older than this session that no saved template or MMKV key
        // refers to.
        clearStaleSessionBrandImages()
        // Registered non-recursively, so only fragments of this activity's own manager are
        // watched.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            batchModifyFragmentLifecycleCallbacks,
            false
        )
        watermarkInfoViewModel.isBatchMode = true
        val initialPaths = readPaths(intent)
        // With no usable path there is nothing to edit, so the session ends through the cleanup
        // path.
        if (initialPaths.isEmpty()) {
            ToastHelper.showCenterToast(this, getString(R.string.batch_no_photo))
            finishAfterSessionCleanup()
            return
        }
        setupThumbnails()
        setupBatchModifyResultListener()
        setupListeners()
        observeState()
        // The view model outlives recreation, so the source dialog appears only when no source has
        // been chosen yet.
        if (batchViewModel.informationSource == null) {
            showInformationSourceDialog(initialPaths)
        }
    }

    /**
     * Export waits on foreground before each step, so it pauses while the activity is stopped and
     * resumes on the next start.
     */
    override fun onStart() {
        super.onStart()
        foreground.value = true
    }

    override fun onStop() {
        foreground.value = false
        super.onStop()
    }

    /**
     * Cancelling the preview job also cancels its pending Glide load through invokeOnCancellation
     * in loadPhotoAwait.
     */
    override fun onDestroy() {
        previewJob?.cancel()
        editorPreviewFit.release()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(
            batchModifyFragmentLifecycleCallbacks
        )
        super.onDestroy()
    }

    /**
     * Path of the view model's current item, or null when there is none.
     */
    fun brandCanvasPhotoPath(): String? = batchViewModel.currentItem.value?.path

    /**
     * Tries the selected-path list first, then the initial-path list, then a serializable list
     * holding ImageInfo or String entries; video ImageInfo entries are dropped.
     */
    private fun readPaths(intent: Intent?): List<String> {
        if (intent == null) return emptyList()
        val selectedPaths = intent.getStringArrayListExtra(EXTRA_SELECTED_IMAGE_PATHS)
            ?: intent.getStringArrayListExtra(EXTRA_INITIAL_SELECTED_IMAGE_PATHS)
        // An empty list counts as missing, so the next extra is tried.
        if (!selectedPaths.isNullOrEmpty()) return selectedPaths.normalizePaths()
        val selectedImages = intent.getSerializableExtra(EXTRA_SELECTED_IMAGES) as? ArrayList<*>
        return selectedImages
            ?.mapNotNull { item ->
                when (item) {
                    is ImageInfo -> if (item.isVideo) null else item.path
                    is String -> item
                    else -> null
                }
            }
            ?.normalizePaths()
            ?: emptyList()
    }

    /**
     * Trims, drops blanks, keeps the first copy of each path and caps at 30; for example " a ",
     * "", "a", "b" becomes a, b.
     */
    private fun List<String>.normalizePaths(): List<String> =
        asSequence().map(String::trim).filter(String::isNotEmpty).distinct().take(30).toList()

    /**
     * Cancelling the source dialog ends the whole session, since items cannot be built without a
     * source.
     */
    private fun showInformationSourceDialog(selectedPaths: List<String>) {
        BatchInformationSourceDialog(
            this,
            { source -> selectInformationSource(selectedPaths, source) },
            { finishAfterSessionCleanup() }
        ).show()
    }

    /**
     * Only the original-photo source reads location from photo metadata, so only that source may
     * need ACCESS_MEDIA_LOCATION before the items are initialized.
     */
    private fun selectInformationSource(
        selectedPaths: List<String>,
        source: BatchInformationSource
    ) {
        if (source != BatchInformationSource.ORIGINAL_PHOTO) {
            batchViewModel.initialize(selectedPaths, source)
            return
        }
        val sdkInt = Build.VERSION.SDK_INT
        // Below Android Q the permission is counted as held; MediaLocationPermissionPolicy makes
        // the final choice.
        val hasPermission = sdkInt < Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_MEDIA_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        if (
            MediaLocationPermissionPolicy.shouldRequest(
                sdkInt,
                hasPermission
            )
        ) {
            // Saved so the permission callback can initialize with the same paths.
            pendingOriginalSourcePaths = selectedPaths
            photoLocationPermissionLauncher.launch(Manifest.permission.ACCESS_MEDIA_LOCATION)
        } else {
            batchViewModel.initialize(selectedPaths, source)
        }
    }

    private fun setupThumbnails() {
        // Selection and removal come back to this activity so each can commit the displayed item
        // first.
        thumbnailAdapter = BatchThumbnailAdapter(::onThumbnailSelected, ::onThumbnailRemoved)
        binding.rvThumbnails.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvThumbnails.adapter = thumbnailAdapter
    }

    /**
     * Save exports every item, not only failed ones; retrying failed items is offered only from
     * the summary dialog.
     */
    private fun setupListeners() {
        binding.ivBack.setOnClickListener { handleBack() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBack()
        })
        binding.batchSaveTouchTarget.setOnClickListener { requestExport(retryFailedOnly = false) }
        binding.btnAddPhoto.setOnClickListener { openAppendPicker() }
        // With no watermark on screen, the edit button opens the template list, since the settings
        // sheet needs a current watermark.
        binding.llEditWatermark.setOnClickListener {
            if (exporting) return@setOnClickListener
            if (watermarkInfoViewModel.currentInfoData.value == null) {
                WatermarkListDialogFragment.newInstance().showDialog(supportFragmentManager)
            } else {
                WatermarkSettingDialogFragment.newInstance()
                    .showDialog(supportFragmentManager)
            }
        }
        binding.llChangeWatermark.setOnClickListener {
            if (!exporting) {
                WatermarkListDialogFragment.newInstance().showDialog(supportFragmentManager)
            }
        }
        binding.tvBatchModify.setOnClickListener {
            if (!exporting) openBatchModifySheet()
        }
        // The swipe handler returns whether the swipe was consumed; it returns false while
        // exporting or when there is no neighbour to move to.
        binding.photoLayout.setOnSwipe { direction -> !exporting && selectAdjacentPreview(direction) }
        // Retrying clears the dismissal so the banner shows again while the address loads.
        binding.btnRetryOriginalAddress.setOnClickListener {
            batchViewModel.currentItem.value?.id?.let { itemId ->
                dismissedAddressStatus.remove(itemId)
                batchViewModel.retryOriginalAddress(itemId)
            }
        }
        binding.btnManualOriginalAddress.setOnClickListener {
            batchViewModel.currentItem.value?.let(::showManualAddressDialog)
        }
        // Stores the current status as dismissed and refreshes the banner, which then hides until
        // the status changes.
        binding.btnDismissOriginalAddress.setOnClickListener {
            batchViewModel.currentItem.value?.let { item ->
                dismissedAddressStatus[item.id] = item.originalAddressState.status
                updateOriginalAddressStatus(item)
            }
        }
        // The button stays disabled until the next export enables it, so cancel cannot be sent
        // twice.
        binding.btnCancelExport.setOnClickListener {
            exportCoordinator.cancel()
            binding.btnCancelExport.isEnabled = false
        }
    }

    /**
     * Handles results from the batch modify sheet; a result without an action key is ignored.
     */
    private fun setupBatchModifyResultListener() {
        supportFragmentManager.setFragmentResultListener(
            "batch_modify_request",
            this
        ) { _, result ->
            when (result.getString("batch_modify_action") ?: return@setFragmentResultListener) {
                "coordinate" -> {
                    // The view model applies the coordinate to the batch and reports how many
                    // items took it and how many were skipped.
                    val coordinateResult = batchViewModel.applyCoordinate(
                        result.getDouble("batch_modify_latitude"),
                        result.getDouble("batch_modify_longitude"),
                        result.getBoolean("batch_modify_random_coordinate")
                    )
                    // A non-zero skip count picks the longer message; for example 8 applied and 2
                    // skipped shows both counts.
                    val message = if (coordinateResult.skippedCount > 0) {
                        getString(
                            R.string.batch_coordinate_applied_with_skips,
                            coordinateResult.appliedCount,
                            coordinateResult.skippedCount
                        )
                    } else {
                        getString(R.string.batch_coordinate_applied, coordinateResult.appliedCount)
                    }
                    ToastHelper.showCenterToast(this, message)
                }
                "time" -> {
                    val modeName = result.getString("batch_modify_time_mode")
                        ?: return@setFragmentResultListener
                    // An unknown mode name makes valueOf throw; runCatching turns that into null
                    // and the result is ignored without a message.
                    val timeMode = runCatching { BatchTimePolicy.Mode.valueOf(modeName) }.getOrNull()
                        ?: return@setFragmentResultListener
                    val timeResult = batchViewModel.applyTime(
                        result.getLong("batch_modify_time_millis"),
                        timeMode
                    )
                    val message = if (timeResult.skippedCount > 0) {
                        getString(
                            R.string.batch_time_applied_with_skips,
                            timeResult.appliedCount,
                            timeResult.skippedCount
                        )
                    } else {
                        getString(R.string.batch_time_applied, timeResult.appliedCount)
                    }
                    ToastHelper.showCenterToast(this, message)
                }
                "applied" -> {
                    // Each new bar gets a fresh generation; for example, once bar 2 is shown,
                    // pressing undo on bar 1 does nothing and bar 1's dismiss callback leaves
                    // batchUndoSnackbar pointing at bar 2.
                    val generation = batchUndoGeneration + 1
                    batchUndoGeneration = generation
                    // Only one undo bar is shown at a time; the older one is dismissed before the
                    // new one appears.
                    batchUndoSnackbar?.dismiss()
                    binding.batchUndoHost.visibility = View.VISIBLE
                    val snackbar = Snackbar.make(
                        binding.batchUndoHost,
                        "已修改 ${result.getInt("batch_applied_count")} 张 · 仅编辑副本",
                        5000
                    )
                        .setAction("撤销") {
                            // Undo is refused while exporting, and also once startExport has
                            // bumped the generation.
                            if (!exporting && generation == batchUndoGeneration) {
                                ToastHelper.showCenterToast(
                                    this,
                                    "已撤销 ${batchViewModel.undoBatchModify()} 张，后续逐张修改保留"
                                )
                            }
                        }
                    // 顶部居中显示，去掉外边距
                    (snackbar.view.layoutParams as CoordinatorLayout.LayoutParams).apply {
                        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                        setMargins(0, 0, 0, 0)
                    }.also(snackbar.view::setLayoutParams)
                    snackbar.setBackgroundTint(0xFFF0F3FF.toInt())
                    snackbar.setTextColor(0xFF20242C.toInt())
                    snackbar.setActionTextColor(0xFF1C43F8.toInt())
                    snackbar.view.background = UiStyles.roundedBackground(this, 0xFFF0F3FF.toInt(), 12f, 0xFFDCE3FF.toInt())
                    snackbar.view.elevation = UiStyles.dp(this, 4f).toFloat()
                    // These lookups use the Material snackbar child ids and are null-checked, so a
                    // missing child only skips the text styling.
                    snackbar.view.findViewById<TextView>(MaterialR.id.snackbar_text)?.apply {
                        textSize = 12f
                        maxLines = 2
                    }
                    snackbar.view.findViewById<TextView>(MaterialR.id.snackbar_action)?.apply {
                        textSize = 13f
                        minHeight = UiStyles.dp(context, 44f)
                    }
                    snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            // A bar replaced by a newer one must not clear the field that now
                            // holds the newer bar.
                            if (generation == batchUndoGeneration) batchUndoSnackbar = null
                        }
                    })
                    snackbar.show()
                    batchUndoSnackbar = snackbar
                }
            }
        }
    }

    /**
     * Observers bind items, the current item, initialization state and the watermark values to the
     * views; LiveData delivers them only while the activity is started.
     */
    private fun observeState() {
        // 设置面板状态变化时重新适配预览区域
        watermarkInfoViewModel.settingStatusData.observe(this) {
            editorPreviewFit.update(watermarkInfoViewModel.isSettingOpen())
        }
        // Thumbnails are resubmitted with the current id so the highlight follows the selection.
        batchViewModel.items.observe(this) { items ->
            // 图集变化后清理已删除图片的地址提示关闭状态
            dismissedAddressStatus.keys.retainAll(items.mapTo(mutableSetOf()) { it.id })
            val currentId = batchViewModel.currentItem.value?.id
            thumbnailAdapter.submit(items, currentId)
            // The add button stays clickable at 30 items but is faded; openAppendPicker shows the
            // limit toast.
            binding.btnAddPhoto.alpha = if (items.size < 30) 1f else 0.45f
            updateBatchModifyVisibility()
            // Ends the session when the last photo is removed, but not while the list is empty
            // because initialization has not finished.
            if (items.isEmpty() && batchViewModel.initializationState.value?.completed == true) {
                ToastHelper.showCenterToast(this, getString(R.string.batch_no_photo))
                finishAfterSessionCleanup()
            }
        }
        // The thumbnail highlight and address banner follow every change; the preview is rebound
        // only when the change did not come from this activity's own commit.
        batchViewModel.currentItem.observe(this) { item ->
            thumbnailAdapter.submit(batchViewModel.items.value.orEmpty(), item?.id)
            updateOriginalAddressStatus(item)
            if (!suppressCurrentObserver && !exporting && item != null) bindPreview(item)
        }
        batchViewModel.initializationState.observe(this) { state ->
            binding.initializationProgress.isVisible = state.running
            // The editor stays disabled while initialization runs or an export is in progress.
            setEditorEnabled(!state.running && !exporting)
            updateBatchModifyVisibility()
            state.errorMessage?.let {
                ToastHelper.showCenterToast(this, getString(R.string.batch_initialization_failed, it))
            }
        }
        // 方位角更新：能局部刷新则只刷新该项，否则整体重绑
        WatermarkAzimuthBinding(this, this, watermarkInfoViewModel) { item, info ->
            val currentView = watermarkView
            // Tries a partial text refresh first; when refreshItemText returns false, the whole
            // view is rebound with setData.
            if (currentView != null && currentView.isCurrentInfo(info) && !currentView.refreshItemText(item)) {
                currentView.setData(info)
            }
        }
        // Runs for every published watermark: the brand layer and watermark view are redrawn, and
        // for user edits the change is also stored on the current item.
        watermarkInfoViewModel.currentInfoData.observe(this) { data ->
            IndependentBrandLayer.updateBrandLayer(binding.photoLayout, data)
            // Computed before renderWatermark, which overwrites lastWatermarkKey; a new template
            // resets the watermark placement.
            val templateChanged = data?.key != lastWatermarkKey
            renderWatermark(data)
            // Programmatic publishes and publishes made during export are drawn but not written
            // back to the item.
            if (!programmaticWatermarkBinding && !exporting) {
                val item = batchViewModel.currentItem.value
                if (item != null) {
                    lifecycleScope.launch {
                        applyCurrentPhotoWatermarkTransform(data, item.visualState, templateChanged)
                    }
                }
                suppressCurrentObserver = true
                // The view model may normalize the info for the session; the flag stops that write
                // from triggering a preview rebind.
                val normalized = batchViewModel.updateCurrentWatermark(data)
                suppressCurrentObserver = false
                // 会话规范化后的内容与当前不一致时回绑
                if (!BatchWatermarkStateCodec.equivalent(data, normalized)) {
                    // Publishes the normalized form so the screen shows what is stored; this
                    // publish is programmatic and is not written back again.
                    bindWatermarkSnapshot(normalized)
                }
            }
        }
        // Scale and alpha changes go straight to the view without rebuilding it.
        watermarkInfoViewModel.scaleData.observe(this) { scale ->
            watermarkView?.requestScaleUpdate(scale)
        }
        watermarkInfoViewModel.colorRoleData.observe(this) { alpha ->
            watermarkView?.scheduleAlpha(alpha)
        }
    }

    /**
     * Draws the given watermark, or clears it when null; lastWatermarkKey records the last
     * template so the binder can reuse the view when the template has not changed.
     */
    private fun renderWatermark(info: BaseWatermarkInfo?) {
        // Clearing removes the view, hides the overlay labels and sets the key to the no-watermark
        // key, so the next real template counts as a change.
        if (info == null) {
            watermarkView?.let(binding.photoLayout::removeView)
            watermarkView = null
            lastWatermarkKey = WatermarkKeyConfig.noWatermark
            binding.tvXcTakePhoto.isVisible = false
            binding.bgWatermark.isVisible = false
            binding.workTimeStatusLayout.isVisible = false
            applyWatermarkCanvasPreview(null)
            return
        }
        // Reuses or replaces the view depending on the previous key; the view is added to
        // photoLayout.
        watermarkView = WatermarkViewBinder.bindView(
            watermarkView,
            info,
            lastWatermarkKey,
            null,
            binding.photoLayout,
            supportFragmentManager,
            binding.tvXcTakePhoto,
            true,
            null
        ) { }
        watermarkView?.photoEditorMode = true
        // Scale is pushed only for templates whose spec supports it.
        if (WatermarkTemplatePolicy.spec(info.key).supportsScale()) watermarkView?.requestScaleUpdate(info.watermarkScale)
        TextStyler.applyToWatermark(info, binding.tvXcTakePhoto, binding.bgWatermark, binding.tvWorkTimeStatus)
        val securityExtra = info.securityOverlayField()
        // The security overlay label shows only when the template provides that field.
        binding.bgWatermark.isVisible = securityExtra != null
        if (binding.bgWatermark.isVisible) {
            binding.bgWatermark.setName(info.securityOverlayField()?.value.orEmpty())
        }
        // The work-time label shows only for the work-time template and only while its work-time
        // field is marked shown.
        binding.workTimeStatusLayout.isVisible = info.key == WatermarkKeyConfig.workTime && info.workTime?.isShow == true
        binding.tvWorkTimeStatus.text = info.workTime?.value.orEmpty()
        lastWatermarkKey = info.key
        // Posted so the canvas is fitted after the content layout has had a chance to measure with
        // the new view.
        binding.contentLayout.post { applyWatermarkCanvasPreview(info.key) }
    }

    /**
     * Sizes photoLayout and ivPhoto for the current source photo; it returns without change until
     * the photo size and the content area are both known.
     */
    private fun applyWatermarkCanvasPreview(watermarkKey: String?) {
        if (sourceImageWidth <= 0 || sourceImageHeight <= 0) return
        if (binding.contentLayout.width <= 0 || binding.contentLayout.height <= 0) return
        // When the preview canvas is not yet measured, the content area is used instead, less a
        // small top inset for the height.
        val availableWidth = binding.multiPhotoPreviewCanvas.width.takeIf { it > 0 }
            ?: binding.contentLayout.width.coerceAtLeast(1)
        val availableHeight = binding.multiPhotoPreviewCanvas.height.takeIf { it > 0 }
            ?: (binding.contentLayout.height - dp(MULTI_PHOTO_PREVIEW_TOP_INSET_DP)).coerceAtLeast(1)
        // Strip templates make the canvas taller than the photo so the watermark panel sits under
        // the photo rather than over it.
        if (WatermarkTemplatePolicy.usesParameterStrip(watermarkKey)) {
            // 参数条带模板：照片在上，水印条带贴底
            val canvas = PanelSizeCalculator.computeAppendedPanelSize(
                sourceImageWidth,
                sourceImageHeight,
                availableWidth,
                availableHeight,
                watermarkKey,
                parameterStripAspect(watermarkInfoViewModel.currentInfoData.value)
            )
            binding.photoLayout.layoutParams = binding.photoLayout.layoutParams.apply {
                width = canvas.width
                height = canvas.totalHeight
            }
            // The photo fills only the top photoHeight. The strip below it has panelHeight.
            binding.ivPhoto.layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, canvas.photoHeight, Gravity.TOP)
            // The watermark view is placed into the panel below the photo, using the panel height
            // from the calculator.
            watermarkView?.placeAsAppendedPanel(canvas.panelHeight)
        } else {
            // Overlay templates fit the oriented photo into the available area, and the photo
            // fills the whole canvas.
            val size = MultiPhotoOrientationPolicy.fit(
                MultiPhotoOrientationPolicy.OrientedSize(sourceImageWidth, sourceImageHeight),
                MultiPhotoOrientationPolicy.OrientedSize(availableWidth, availableHeight)
            )
            binding.photoLayout.layoutParams = binding.photoLayout.layoutParams.apply {
                width = size.width
                height = size.height
            }
            binding.ivPhoto.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * Refuses at 30 items, matching the cap in normalizePaths; commits before leaving so edits on
     * the displayed photo are kept.
     */
    private fun openAppendPicker() {
        val items = batchViewModel.getCurrentItems()
        if (items.size >= 30) {
            ToastHelper.showCenterToast(this, getString(R.string.batch_max_photos))
            return
        }
        commitDisplayedItem()
        appendPhotosLauncher.launch(
            LocalAlbumActivity.createSelectionIntent(
                this,
                MODE_BATCH_WATERMARK,
                items.map { it.path }
            )
        )
    }

    /**
     * Skips when a launch is pending, the state is saved, the manager is destroyed or the sheet is
     * already present, so at most one sheet exists.
     */
    private fun openBatchModifySheet() {
        if (batchModifyLaunchPending || supportFragmentManager.isStateSaved || supportFragmentManager.isDestroyed) return

        if (supportFragmentManager.findFragmentByTag(BATCH_MODIFY_TAG) != null) return

        // Commits first so the batch config and the current item's coordinate include edits still
        // only on screen.
        commitDisplayedItem()
        val batchValue = batchViewModel.currentItem.value

        val lngLatValue = batchValue?.watermarkInfo?.latitudeLongitude
        val currentLocation = BdLocationUtil.getLastLocation()
        val locationCoordinate = currentLocation?.let { CoordinateGenerator.Coordinate(it.latitude, it.longitude) }
        // The edited coordinate text is tried before the displayed value.
        val watermarkCoordinate = CoordinateGenerator.parse(lngLatValue?.editValue)
            ?: CoordinateGenerator.parse(lngLatValue?.value)
        val metadataCoordinate = batchValue?.resolvedMetadata?.gps?.let {
            CoordinateGenerator.Coordinate(it.latitude, it.longitude)
        }

        // CoordinateGenerator.firstValid picks among device location, watermark text and photo GPS. Any of
        // them may be null.
        val initialLngLat = CoordinateGenerator.firstValid(
            locationCoordinate,
            watermarkCoordinate,
            metadataCoordinate
        )

        // Raised before showDialog; the fragment lifecycle callback clears it when the sheet
        // detaches.
        batchModifyLaunchPending = true
        BatchModifyDialogFragment.newInstance(
            batchViewModel.batchModifyConfig(),
            initialLngLat
        ).showDialog(supportFragmentManager, BATCH_MODIFY_TAG)
    }

    /**
     * Loads the item into the shared views; a new bind cancels the previous one, so only the
     * latest selection finishes drawing.
     */
    private fun bindPreview(item: BatchWatermarkItem) {
        previewJob?.cancel()
        previewJob = lifecycleScope.launch {
            try {
                // Set first so a commit triggered while the photo loads writes to this item.
                displayedItemId = item.id
                bindWatermarkSnapshot(item.watermarkInfo)
                // Suspends until Glide has drawn the preview and returns the oriented source size.
                val imageSize = loadPhotoAwait(item.path)
                sourceImageWidth = imageSize.first
                sourceImageHeight = imageSize.second
                applyWatermarkCanvasPreview(item.watermarkInfo?.key)
                // Waits one main-thread turn so the new canvas size is in place before the
                // watermark is placed.
                awaitPostedLayout()
                // Redraws with the info now published, which may be the normalized form rather
                // than the item's copy.
                renderWatermark(watermarkInfoViewModel.currentInfoData.value)
                applyCurrentPhotoWatermarkTransform(item.watermarkInfo, item.visualState)
                // Moves the watermark to the recorded spot, scaled from the preview size it was
                // saved at.
                restoreVisualState(item.visualState)
                preloadAdjacentPreviews(item.id)
            } catch (error: CancellationException) {
                // Rethrown so a bind cancelled by a newer one ends quietly without a toast.
                throw error
            } catch (error: Throwable) {
                // A failure is shown only if this item is still the one on screen.
                if (displayedItemId == item.id) {
                    ToastHelper.showCenterToast(
                        this@BatchWatermarkActivity,
                        error.message ?: getString(R.string.batch_load_failed)
                    )
                }
            }
        }
    }

    /**
     * Publishes a deep copy, so edits made through the info view model do not change the item's
     * stored watermark until it is committed.
     */
    private fun bindWatermarkSnapshot(info: BaseWatermarkInfo?) {
        // The flag brackets the publish, so any currentInfoData observer call made during it skips
        // writing back to the item.
        programmaticWatermarkBinding = true
        watermarkInfoViewModel.publishInfo(BatchWatermarkStateCodec.deepCopy(info))
        programmaticWatermarkBinding = false
    }

    /**
     * Stores the on-screen watermark and placement on the view model's current item; callers run
     * it while the displayed item is still current, before changing selection or list.
     */
    private fun commitDisplayedItem() {
        if (displayedItemId == null) return
        suppressCurrentObserver = true
        batchViewModel.updateCurrentWatermark(watermarkInfoViewModel.currentInfoData.value)
        // The placement is read from the live views, so this must run before the canvas or photo
        // changes.
        batchViewModel.updateCurrentVisualState(readVisualState())
        suppressCurrentObserver = false
    }

    /**
     * Warms the Glide cache for the photos on either side at the canvas size so a swipe can show
     * them sooner.
     */
    private fun preloadAdjacentPreviews(itemId: String) {
        val items = batchViewModel.items.value.orEmpty()
        val index = items.indexOfFirst { it.id == itemId }
        if (index < 0) return
        val width = binding.multiPhotoPreviewCanvas.width.coerceAtLeast(1)
        val height = binding.multiPhotoPreviewCanvas.height.coerceAtLeast(1)
        // Neighbours outside the list are dropped; for index 0 in a list of 3, only index 1 is
        // preloaded.
        sequenceOf(index - 1, index + 1)
            .filter { it >= 0 && it < items.size }
            .map { items[it].path }
            .forEach { path ->
                Glide.with(this).load(path).override(width, height).preload()
            }
    }

    /**
     * Returns the oriented source size. With decodeForBitmap, it returns the ExportSizePolicy size.
     * The Glide decode always uses preview bounds.
     */
    private suspend fun loadPhotoAwait(
        path: String,
        decodeForBitmap: Boolean = false,
        cropNavBar: Boolean = false
    ): Pair<Int, Int> {
        // A plain path must be an existing file; content URIs are checked only when opened.
        if (!path.startsWith("content://") && !File(path).isFile) {
            throw IOException(getString(R.string.batch_source_missing))
        }
        // Header-only decoding and EXIF reading run on the IO dispatcher.
        val dimensions = withContext(Dispatchers.IO) {
            resolvePhotoDimensions(path)
        }
        // For export, the returned size is the one the export will produce; the preview only needs
        // the oriented source size.
        val photoDimensions = if (decodeForBitmap) {
            ExportSizePolicy.resolve(
                dimensions.first,
                dimensions.second,
                cropNavBar
            ).let { size -> Pair(size.width, size.height) }
        } else {
            dimensions
        }
        // Both modes decode at preview bounds, since the image view only shows the photo on
        // screen.
        val requestSize = previewDecodeBounds(dimensions)
        return suspendCancellableCoroutine { continuation ->
            val requestManager = Glide.with(this@BatchWatermarkActivity)
            // Clears the previous request on the image view so a late result from it cannot land
            // after this one.
            requestManager.clear(binding.ivPhoto)
            val request = requestManager
                .load(path)
                .override(requestSize.first, requestSize.second)
            // The export load disallows hardware bitmaps; the preview load crossfades instead.
            val target = (if (decodeForBitmap) {
                request.disallowHardwareConfig()
            } else {
                request.transition(DrawableTransitionOptions.withCrossFade(PREVIEW_CROSSFADE_MS))
            })
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Resumes only once; a load that fails after cancellation is ignored.
                        if (continuation.isActive) {
                            continuation.resumeWithException(e ?: IOException(getString(R.string.batch_load_failed)))
                        }
                        // Returning false lets Glide go on to its normal failure handling for the
                        // target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false below lets Glide still set the drawable into ivPhoto.
                        if (continuation.isActive) continuation.resume(photoDimensions)
                        return false
                    }
                })
                .into(binding.ivPhoto)
            // A cancelled wait clears the Glide request so it stops loading into the shared view.
            continuation.invokeOnCancellation { requestManager.clear(target) }
        }
    }

    /**
     * Applies the template's transform on the photo to the current watermark view; with no
     * recorded preview size, the placement is reset by default.
     */
    internal suspend fun applyCurrentPhotoWatermarkTransform(
        info: BaseWatermarkInfo?,
        state: BatchWatermarkVisualState,
        resetPlacement: Boolean = state.previewWidth <= 0 || state.previewHeight <= 0
    ) {
        val currentView = watermarkView ?: return
        if (info == null) return
        val key = info.key ?: return
        // Only overlay templates are placed over the photo; strip templates are handled by the
        // canvas layout.
        if (WatermarkTemplatePolicy.renderMode(key) != WatermarkTemplatePolicy.RenderMode.OVERLAY) return
        // 横图按比例放大水印
        var landscapeScale = 1f
        if (sourceImageWidth > sourceImageHeight) {
            // Photos wider than tall get the calculator's scale; portrait and square photos keep
            // 1.
            landscapeScale = ImageScaleCalculator.INSTANCE.fitScale(sourceImageWidth, sourceImageHeight)
        }
        // Posted to the view so the transform runs after layout already queued, and the caller
        // resumes only after it has been applied.
        suspendCancellableCoroutine<Unit> { continuation ->
            currentView.post {
                currentView.applyPhotoTransform(info, key, landscapeScale, resetPlacement)
                if (continuation.isActive) continuation.resume(Unit)
            }
        }
    }

    /**
     * Gets an overlay watermark into its final export position: prepare, transform, restore
     * placement, wait for layout, then clamp it inside the photo.
     */
    private suspend fun prepareCurrentWatermarkForExportSnapshot(
        info: BaseWatermarkInfo?,
        state: BatchWatermarkVisualState
    ) {
        if (
            WatermarkTemplatePolicy.renderMode(
                info?.key
            ) != WatermarkTemplatePolicy.RenderMode.OVERLAY
        ) {
            return
        }
        val currentView = watermarkView ?: return
        currentView.prepareExport(info)
        applyCurrentPhotoWatermarkTransform(info, state)
        restoreVisualState(state)
        awaitPostedLayout()
        // If the watermark view was replaced or detached while waiting, the clamp is skipped
        // rather than moving a view no longer on the canvas.
        if (watermarkView !== currentView || currentView.parent !== binding.photoLayout) return
        // 导出前把水印夹回照片范围内
        clampWatermarkToPhotoBoundsAndAwaitLayout(currentView)
    }

    /**
     * Exports one item through the shared views and returns a result; failures become error
     * results, while cancellation is rethrown after outputs are removed.
     */
    internal suspend fun exportItem(
        item: BatchWatermarkItem
    ): BatchWatermarkExportCoordinator.ItemResult {
        // Marks this item as displayed so the views and later commits refer to it.
        displayedItemId = item.id
        bindWatermarkSnapshot(item.watermarkInfo)
        // Strip templates export with the navigation-bar crop on.
        val cropNavBar = WatermarkTemplatePolicy.usesParameterStrip(item.watermarkInfo?.key)
        val originalBitmap = try {
            val imageSize = loadPhotoAwait(
                path = item.path,
                decodeForBitmap = true,
                cropNavBar = cropNavBar
            )
            // Here the size is the export size, and the canvas is fitted to it.
            sourceImageWidth = imageSize.first
            sourceImageHeight = imageSize.second
            applyWatermarkCanvasPreview(item.watermarkInfo?.key)
            awaitPostedLayout()
            renderWatermark(item.watermarkInfo)
            applyCurrentPhotoWatermarkTransform(item.watermarkInfo, item.visualState)
            restoreVisualState(item.visualState)
            awaitPostedLayout()
            // Redraws and re-places the watermark for this item, then clamps it inside the photo
            // before checking bounds.
            prepareCurrentWatermarkForExportSnapshot(item.watermarkInfo, item.visualState)
            val currentWatermarkView = watermarkView
            // A watermark that still spills outside the photo fails this item without rendering or
            // saving anything.
            if (currentWatermarkView != null &&
                !currentWatermarkView.checkContentInBounds(showToast = false)
            ) {
                return BatchWatermarkExportCoordinator.ItemResult(
                    item.id,
                    errorMessage = "水印内容超出画面，请调小水印尺寸或调整内容"
                )
            }
            // Renders the full photo with the watermark into a bitmap for saving.
            val rendered = GlideWatermarkUtils.renderOriginal(
                binding.photoLayout,
                binding.ivPhoto,
                item.path,
                false,
                cropNavBar,
                item.watermarkInfo
            )
            // The bitmap width and photo height must match the export size; the height check uses
            // photoHeight, so a strip below the photo is not counted.
            if (rendered.bitmap.width != sourceImageWidth || rendered.photoHeight != sourceImageHeight) {
                rendered.bitmap.recycle()
                throw IOException("原图方向或尺寸与预览不一致，无法保存")
            }
            rendered.bitmap
        } finally {
            // The image view is cleared whether rendering worked or threw, so the next item starts
            // from an empty view.
            Glide.with(this).clear(binding.ivPhoto)
        }
        // Placement and work-time text are read on the main thread before switching to the IO
        // dispatcher.
        val visualState = readVisualState()
        val workTimeText = binding.tvWorkTimeStatus.text.toString()
        // Each export gets a new private copy of the source so the photo can be edited again
        // later.
        val destination = createPrivateOriginFile()
        var savedOutput: PublishedPhoto? = null
        return try {
            val output = withContext(Dispatchers.IO) {
                // The source is copied into the private file before the watermarked photo is
                // published.
                copySourceToPrivate(item.path, destination)
                GlideWatermarkUtils.saveWatermarkedPhoto(
                    this@BatchWatermarkActivity,
                    originalBitmap,
                    destination,
                    cropNavBar
                )
            }
            // Remembered so a later failure can delete the published photo as well.
            savedOutput = output
            withContext(Dispatchers.IO) {
                saveEditRecord(
                    output,
                    visualState,
                    destination,
                    item,
                    workTimeText
                )
            }
            // A missing output path throws here and is handled like any other failure, so the
            // published photo is removed.
            val outputPath = requireNotNull(output.path)
            batchViewModel.markExported(item.id, outputPath)
            BatchWatermarkExportCoordinator.ItemResult(
                item.id,
                outputPath
            )
        } catch (error: Throwable) {
            // Any failure removes both the private copy and the published photo before reporting
            // the error or rethrowing cancellation.
            destination.delete()
            savedOutput?.let { deleteSavedOutput(it) }
            if (error is CancellationException) throw error
            BatchWatermarkExportCoordinator.ItemResult(
                item.id,
                errorMessage = error.message ?: error.javaClass.simpleName
            )
        } finally {
            // The rendered bitmap is recycled on every path out, success or failure.
            if (!originalBitmap.isRecycled) originalBitmap.recycle()
        }
    }

    /**
     * Resumes after the messages already queued on photoLayout's thread, so layout requested
     * before the call can run first.
     */
    internal suspend fun awaitPostedLayout() = suspendCancellableCoroutine<Unit> { continuation ->
        binding.photoLayout.post {
            if (continuation.isActive) continuation.resume(Unit)
        }
    }

    /**
     * Moves the watermark back inside the canvas and saves that position; it does nothing while
     * the view is detached or the canvas is unmeasured.
     */
    private fun clampWatermarkToPhotoBounds(currentView: WatermarkView2) {
        if (currentView.parent !== binding.photoLayout) return
        if (binding.photoLayout.width <= 0 || binding.photoLayout.height <= 0) return
        val params = currentView.layoutParams as? FrameLayout.LayoutParams ?: return
        // Scaled views are clamped with their scale applied; others use the scaled width and
        // height the view reports.
        val position = if (currentView.isScaled()) {
            WatermarkPositionPolicy.clampScaled(
                params.leftMargin,
                params.bottomMargin,
                binding.photoLayout.width,
                binding.photoLayout.height,
                currentView.width.coerceAtLeast(currentView.measuredWidth).coerceAtLeast(1),
                currentView.height.coerceAtLeast(currentView.measuredHeight).coerceAtLeast(1),
                currentView.effectiveWatermarkScale
            )
        } else {
            WatermarkPositionPolicy.constrainPosition(
                params.leftMargin,
                params.bottomMargin,
                binding.photoLayout.width,
                binding.photoLayout.height,
                currentView.scaledWatermarkWidth,
                currentView.scaledWatermarkHeight
            )
        }
        // Positions are kept as left and bottom margins from the bottom-left corner, the same form
        // used by restoreVisualState.
        params.gravity = Gravity.START or Gravity.BOTTOM
        params.leftMargin = position.left
        params.bottomMargin = position.bottom
        currentView.layoutParams = params
        // Saving the position on the view makes later reads see the clamped spot.
        currentView.savePosition(params)
    }

    /**
     * Adds a one-shot layout listener before clamping, so the layout pass caused by the new
     * margins resumes the caller.
     */
    private suspend fun clampWatermarkToPhotoBoundsAndAwaitLayout(
        currentView: WatermarkView2
    ) = suspendCancellableCoroutine<Unit> { continuation ->
        val listener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself, so later layouts do not resume an already finished
                // wait.
                v.removeOnLayoutChangeListener(this)
                if (continuation.isActive) continuation.resume(Unit)
            }
        }
        currentView.addOnLayoutChangeListener(listener)
        clampWatermarkToPhotoBounds(currentView)
    }

    /**
     * Returns the decode size that fits the photo into the preview canvas, or into the screen when
     * the canvas is not yet measured.
     */
    private fun previewDecodeBounds(size: Pair<Int, Int>): Pair<Int, Int> {
        val targetWidth = binding.multiPhotoPreviewCanvas.width.takeIf { it > 0 }
            ?: resources.displayMetrics.widthPixels.coerceAtLeast(1)
        val targetHeight = binding.multiPhotoPreviewCanvas.height.takeIf { it > 0 }
            ?: resources.displayMetrics.heightPixels.coerceAtLeast(1)
        // Sizes are raised to at least 1 so the fit never works with zero.
        val screenSize = MultiPhotoOrientationPolicy.fit(
            MultiPhotoOrientationPolicy.OrientedSize(
                size.first.coerceAtLeast(1),
                size.second.coerceAtLeast(1)
            ),
            MultiPhotoOrientationPolicy.OrientedSize(
                targetWidth,
                targetHeight
            )
        )
        return Pair(screenSize.width, screenSize.height)
    }

    /**
     * Reads only the image header and the EXIF orientation, returning width and height as the
     * photo is shown upright.
     */
    private fun resolvePhotoDimensions(path: String): Pair<Int, Int> {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        var width = 0
        var height = 0
        var actualOrientation = ExifInterface.ORIENTATION_NORMAL

        // Content URIs are read through the content resolver; other paths are read as files.
        if (path.startsWith("content://")) {
            val uri = Uri.parse(path)
            contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream, null, bounds)
            }
            width = bounds.outWidth
            height = bounds.outHeight

            // 只读取方向标签
            actualOrientation = try {
                // The EXIF tag is read from a file descriptor; any failure falls back to normal
                // orientation.
                contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                    ExifInterface(descriptor.fileDescriptor).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                } ?: ExifInterface.ORIENTATION_NORMAL
            } catch (_: Throwable) {
                ExifInterface.ORIENTATION_NORMAL
            }
        } else {
            BitmapFactory.decodeFile(path, bounds)
            width = bounds.outWidth
            height = bounds.outHeight
            // A file whose EXIF cannot be read is treated as having normal orientation.
            actualOrientation = try {
                ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            } catch (_: Throwable) {
                ExifInterface.ORIENTATION_NORMAL
            }
        }

        // A header that cannot be decoded leaves the sizes at zero, which is reported as a missing
        // source.
        if (width <= 0 || height <= 0) throw IOException(getString(R.string.batch_source_missing))
        // Rotated or transposed orientations swap the sides; for example a 4000 by 3000 header
        // tagged ROTATE_90 returns 3000 by 4000.
        return when (actualOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90,
            ExifInterface.ORIENTATION_ROTATE_270,
            ExifInterface.ORIENTATION_TRANSPOSE,
            ExifInterface.ORIENTATION_TRANSVERSE -> Pair(height, width)
            else -> Pair(width, height)
        }
    }

    /**
     * Snapshot of the preview size and the watermark's size and top-left position, used to commit
     * an item and to save the edit record.
     */
    private fun readVisualState() = BatchWatermarkVisualState(
        previewWidth = binding.ivPhoto.width,
        previewHeight = binding.ivPhoto.height,
        watermarkWidth = watermarkView?.scaledWatermarkWidth ?: 0,
        watermarkHeight = watermarkView?.scaledWatermarkHeight ?: 0,
        xOffset = watermarkView?.left ?: 0,
        yOffset = watermarkView?.visualTop?.toInt() ?: 0,
        isScale = watermarkView?.isScaled() ?: false
    )

    /**
     * Moves the watermark to its recorded spot on the current canvas; it does nothing for
     * non-overlay templates or when there is no watermark view.
     */
    private suspend fun restoreVisualState(state: BatchWatermarkVisualState) {
        val currentWatermarkView = watermarkView ?: return
        val info = watermarkInfoViewModel.currentInfoData.value
        if (
            WatermarkTemplatePolicy.renderMode(
                info?.key
            ) != WatermarkTemplatePolicy.RenderMode.OVERLAY
        ) return
        // Posted to the view so canvas and view sizes are measured before the scaling.
        suspendCancellableCoroutine<Unit> { continuation ->
            currentWatermarkView.post {
                // 按记录时的预览尺寸把位置换算到当前画布
                val canvasWidth = binding.photoLayout.width
                val canvasHeight = binding.photoLayout.height
                val params = currentWatermarkView.layoutParams as? FrameLayout.LayoutParams
                // Without a recorded preview size or a measured canvas, the view keeps its current
                // position.
                if (params != null && state.previewWidth > 0 && state.previewHeight > 0 &&
                    canvasWidth > 0 && canvasHeight > 0
                ) {
                    // Scales the recorded top; for example yOffset 300 on a 600-high preview
                    // becomes 450 on a 900-high canvas.
                    val top = (state.yOffset.toFloat() * canvasHeight / state.previewHeight).toInt()
                    params.gravity = Gravity.START or Gravity.BOTTOM
                    params.leftMargin = (state.xOffset.toFloat() * canvasWidth / state.previewWidth).toInt()
                    // Turns the top into a bottom margin; with top 450, canvas 900 and view 120,
                    // the margin is 330.
                    params.bottomMargin = canvasHeight - top - currentWatermarkView.height
                    currentWatermarkView.layoutParams = params
                }
                if (continuation.isActive) continuation.resume(Unit)
            }
        }
    }

    /**
     * Keeps the watermark at the same relative spot when the preview area is resized.
     */
    private fun resizePreviewPreservingWatermarkPosition() {
        // Read before the refit, since the refit changes the sizes this state is measured against.
        val state = readVisualState()
        applyWatermarkCanvasPreview(lastWatermarkKey)
        val currentView = watermarkView ?: return
        if (WatermarkTemplatePolicy.renderMode(lastWatermarkKey) != WatermarkTemplatePolicy.RenderMode.OVERLAY ||
            state.watermarkWidth <= 0 || state.previewWidth <= 0 || state.previewHeight <= 0
        ) return
        // The new canvas size is taken from layout params, since layout has not yet run.
        val canvasParams = binding.photoLayout.layoutParams
        if (canvasParams.width <= 0 || canvasParams.height <= 0) return
        val params = currentView.layoutParams as? FrameLayout.LayoutParams ?: return
        val top = (state.yOffset.toFloat() * canvasParams.height / state.previewHeight).toInt()
        val bottomMargin = canvasParams.height - top - currentView.height
        params.gravity = Gravity.START or Gravity.BOTTOM
        // For example xOffset 100 on a 500-wide preview becomes 200 on a 1000-wide canvas.
        params.leftMargin = (state.xOffset.toFloat() * canvasParams.width / state.previewWidth).toInt()
        // A non-scaled watermark cannot go below the canvas bottom; a scaled one keeps the
        // computed margin.
        params.bottomMargin = if (!state.isScale) bottomMargin.coerceAtLeast(0) else bottomMargin
        currentView.layoutParams = params
    }

    /**
     * Moves to the neighbour in the swipe direction and reports whether it did; refused while a
     * bind is still running.
     */
    private fun selectAdjacentPreview(direction: Int): Boolean {
        if (previewJob?.isActive == true) return false
        val items = batchViewModel.items.value.orEmpty()
        // May be -1. IndexStepper then gives no target.
        val currentIndex = items.indexOfFirst { it.id == displayedItemId }
        // A null step means there is no neighbour in that direction, so the swipe is not consumed.
        val targetIndex = IndexStepper.instance.nextIndex(currentIndex, items.size, direction)
            ?: return false
        val targetItem = items[targetIndex]
        // Commits before select, since selecting triggers the currentItem observer and a new bind.
        commitDisplayedItem()
        batchViewModel.select(targetItem.id)
        binding.rvThumbnails.smoothScrollToPosition(targetIndex)
        return true
    }

    /**
     * Taps are ignored while exporting, while a bind runs, or on the item already shown.
     */
    private fun onThumbnailSelected(item: BatchWatermarkItem) {
        if (!exporting && previewJob?.isActive != true && item.id != displayedItemId) {
            commitDisplayedItem()
            batchViewModel.select(item.id)
        }
    }

    private fun onThumbnailRemoved(item: BatchWatermarkItem) {
        if (exporting) return
        // Only the displayed item has unsaved edits on screen; other items are removed directly.
        if (item.id == displayedItemId) commitDisplayedItem() // 删除前先提交当前画面
        batchViewModel.remove(item.id)
    }

    /**
     * Dims the save and batch modify controls to 0.45 when disabled; the other controls are only
     * disabled.
     */
    private fun setEditorEnabled(enabled: Boolean) {
        binding.batchSaveTouchTarget.isEnabled = enabled
        binding.batchSaveTouchTarget.alpha = if (enabled) 1f else 0.45f
        binding.btnAddPhoto.isEnabled = enabled
        binding.llEditWatermark.isEnabled = enabled
        binding.llChangeWatermark.isEnabled = enabled
        binding.tvBatchModify.isEnabled = enabled
        binding.tvBatchModify.alpha = if (enabled) 1f else 0.45f
    }

    /**
     * Batch modify shows only after initialization completes with at least one item.
     */
    private fun updateBatchModifyVisibility() {
        val state = batchViewModel.initializationState.value
        val visible = state != null && state.completed && batchViewModel.items.value.orEmpty().isNotEmpty()
        binding.tvBatchModify.isVisible = visible
    }

    /**
     * Shows the address banner for statuses needing attention and picks the buttons and text for
     * the status.
     */
    private fun updateOriginalAddressStatus(item: BatchWatermarkItem?) {
        val status = item?.originalAddressState?.status ?: BatchOriginalAddressPolicy.Status.NOT_APPLICABLE
        // Pending, loading, failed and no-GPS need attention; other statuses hide the banner.
        val needsAttention = status == BatchOriginalAddressPolicy.Status.PENDING ||
            status == BatchOriginalAddressPolicy.Status.LOADING ||
            status == BatchOriginalAddressPolicy.Status.FAILED ||
            status == BatchOriginalAddressPolicy.Status.NO_GPS
        val itemId = item?.id
        // A dismissal recorded for an older status is removed when the status changes, so the
        // banner can show again.
        val dismissedStatus = itemId?.let { dismissedAddressStatus[it] }
        // 状态变化后关闭记录失效
        if (dismissedStatus != null && dismissedStatus != status) {
            dismissedAddressStatus.remove(itemId)
        }
        val dismissed = dismissedStatus == status
        binding.originalAddressStatusBar.isVisible = needsAttention && !dismissed
        if (!needsAttention || dismissed) return
        // The spinner shows while pending or loading; retry and dismiss show only for failures.
        binding.originalAddressProgress.isVisible = status == BatchOriginalAddressPolicy.Status.PENDING ||
            status == BatchOriginalAddressPolicy.Status.LOADING
        binding.btnRetryOriginalAddress.isVisible = status == BatchOriginalAddressPolicy.Status.FAILED
        // Manual entry is offered only when the address policy allows it for this item's state.
        binding.btnManualOriginalAddress.isVisible =
            item != null && BatchOriginalAddressPolicy.allowsManualEntry(item.originalAddressState)
        binding.btnDismissOriginalAddress.isVisible = status == BatchOriginalAddressPolicy.Status.FAILED
        // Other statuses returned earlier, so the else branch is never reached with a visible
        // banner.
        val textRes = when (status) {
            BatchOriginalAddressPolicy.Status.PENDING,
            BatchOriginalAddressPolicy.Status.LOADING -> R.string.batch_address_loading
            BatchOriginalAddressPolicy.Status.FAILED -> R.string.batch_address_failed
            BatchOriginalAddressPolicy.Status.NO_GPS -> R.string.batch_address_no_gps
            else -> return
        }
        binding.tvOriginalAddressStatus.setText(textRes)
    }

    /**
     * Opens only for the current item, and the confirm callback checks again that it is still
     * current before applying.
     */
    private fun showManualAddressDialog(item: BatchWatermarkItem) {
        if (item.id != batchViewModel.currentItem.value?.id) return
        BatchManualAddressDialog(this) { address ->
            item.id == batchViewModel.currentItem.value?.id &&
                batchViewModel.applyManualAddress(item.id, address)
        }.show()
    }

    /**
     * While exporting, back cancels the export and does not leave; otherwise it asks before
     * discarding the session.
     */
    private fun handleBack() {
        if (exporting) {
            exportCoordinator.cancel()
            binding.btnCancelExport.isEnabled = false
            return
        }
        AbandonChangeDialog(
            context = this,
            titleText = getString(R.string.batch_discard_title),
            contentText = getString(R.string.batch_discard_message),
            cancelText = getString(R.string.batch_continue_editing),
            confirmText = getString(R.string.batch_confirm_discard),
            confirmBackgroundRes = R.drawable.custom_red_button_bg,
            onConfirmAction = { finishAfterSessionCleanup() }
        ).show()
    }

    /**
     * Entry point for save and retry; it ignores calls during export or with no items, and refuses
     * while addresses are still resolving.
     */
    private fun requestExport(retryFailedOnly: Boolean) {
        if (exporting || batchViewModel.getCurrentItems().isEmpty()) return
        if (batchViewModel.hasPendingAddress()) {
            // 地址解析未完成时不允许导出
            ToastHelper.showCenterToast(
                this,
                getString(R.string.batch_address_pending_export)
            )
            return
        }
        // Saved for the permission callback, which continues the export with the same choice.
        pendingRetryFailedOnly = retryFailedOnly
        // The storage permission is requested only when PermissionUtils reports it is needed.
        if (PermissionUtils.needsStoragePermissionRequest(this)) {
            writePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            startExport(retryFailedOnly)
        }
    }

    /**
     * Starts the export: invalidates pending undo, locks the editor, shows the overlay, then runs
     * the coordinator in lifecycleScope.
     */
    private fun startExport(retryFailedOnly: Boolean) {
        if (exporting) return
        // 开始导出后撤销作废，收起撤销 Snackbar
        batchUndoGeneration++
        batchUndoSnackbar?.dismiss()
        // After the generation bump, the old bar's dismiss callback no longer matches, so the
        // field is cleared here instead.
        batchUndoSnackbar = null
        binding.batchUndoHost.visibility = View.GONE
        exporting = true
        setEditorEnabled(false)
        binding.exportOverlay.isVisible = true
        binding.btnCancelExport.isEnabled = true
        // Read only when not yet set, so later exports in the same activity use the first value.
        if (frozenLogoIndex == null) {
            frozenLogoIndex = MmkvStore.mmkv
                .decodeInt("logoIndex", 0)
        }
        lifecycleScope.launch {
            // Waits for any preview bind so it cannot draw into the views the export uses.
            previewJob?.join()
            previewJob = null
            // Commits after the bind has finished so the exported data includes the last on-screen
            // edits.
            commitDisplayedItem()
            // Remembered so the user returns to the same photo after export moves through the
            // others.
            val selectedItemId = batchViewModel.currentItem.value?.id
            // The coordinator waits for foreground before each item, reports status and progress,
            // and calls exportItem; progress text never shows completed above total.
            val result = exportCoordinator.export(
                batchViewModel.getCurrentItems(),
                retryFailedOnly,
                { foreground.first { it } },
                batchViewModel::updateExportStatus,
                { progress ->
                    binding.tvExportProgress.text = getString(
                        R.string.batch_export_progress,
                        progress.completed.coerceAtMost(progress.total),
                        progress.total
                    )
                },
                { item -> exportItem(item) }
            )
            exporting = false
            binding.exportOverlay.isVisible = false
            setEditorEnabled(true)
            // Re-selects the photo shown before export and rebinds it, since exportItem left the
            // views on another item.
            selectedItemId?.let(batchViewModel::select)
            batchViewModel.currentItem.value?.let(::bindPreview)
            // The summary appears for both finished and cancelled exports.
            showExportSummary(result.cancelled)
        }
    }

    /**
     * Counts success and failure from the items' export statuses; confirming returns the output
     * paths and ends the session.
     */
    private fun showExportSummary(cancelled: Boolean) {
        val items = batchViewModel.getCurrentItems()
        val successCount = items.count { it.exportStatus == BatchExportStatus.SUCCESS }
        val failedCount = items.count { it.exportStatus == BatchExportStatus.FAILED }
        val message = if (cancelled) {
            getString(R.string.batch_export_cancelled_message, successCount, failedCount)
        } else {
            getString(R.string.batch_export_summary_message, successCount, failedCount)
        }
        BatchExportSummaryDialog(
            this,
            getString(R.string.batch_export_summary),
            message,
            !cancelled && failedCount == 0,
            failedCount > 0,
            {
                // Only items with an output path are returned.
                setResult(
                    RESULT_OK,
                    Intent().putStringArrayListExtra(
                        EXTRA_OUTPUT_PATHS,
                        ArrayList(items.mapNotNull { it.outputPath })
                    )
                )
                finishAfterSessionCleanup()
            },
            { requestExport(retryFailedOnly = true) }
        ).show()
    }

    /**
     * Copies the original into the private file; a content URI that cannot be opened, a missing
     * file, or an empty copy raises IOException.
     */
    private fun copySourceToPrivate(path: String, destination: File) {
        if (path.startsWith("content://")) {
            contentResolver.openInputStream(Uri.parse(path))?.use { input ->
                destination.outputStream().use { output -> input.copyTo(output) }
            } ?: throw IOException(getString(R.string.batch_source_missing))
        } else {
            val source = File(path)
            if (!source.isFile) throw IOException(getString(R.string.batch_source_missing))
            MediaFileUtils.copyFile(source, destination)
        }
        // An empty copy is treated as a missing source.
        if (!destination.isFile || destination.length() == 0L) {
            throw IOException(getString(R.string.batch_source_missing))
        }
    }

    /**
     * Name is the image prefix, a timestamp down to milliseconds, the batch marker and eight UUID
     * characters, so two exports in the same millisecond still get distinct files.
     */
    private fun createPrivateOriginFile(): File {
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(System.currentTimeMillis())
        val random = UUID.randomUUID().toString().take(8)
        val directory = StorageDirs.privateOriginDir(this)
        return File(directory, "${Config.imgPrefix}${timestamp}_batch_$random${Config.jpgExtension}")
    }

    /**
     * Archives the exported photo's edit (private original copy, watermark and its place) so the
     * photo can be edited again.
     */
    private suspend fun saveEditRecord(
        output: PublishedPhoto,
        visualState: BatchWatermarkVisualState,
        origin: File,
        item: BatchWatermarkItem,
        workTimeText: String
    ) {
        // Saves the placement at the preview size it was measured at, along with the private copy
        // and the item's watermark.
        val record = PhotoWatermark().apply {
            width = visualState.previewWidth
            height = visualState.previewHeight
            watermarkViewWidth = visualState.watermarkWidth
            watermarkViewHeight = visualState.watermarkHeight
            xOffset = visualState.xOffset
            yOffset = visualState.yOffset
            isScale = visualState.isScale
            originPhotoPath = origin.absolutePath
            watermarkInfo = item.watermarkInfo
            watermarkKey = item.watermarkInfo?.key
            customWatermarks = CustomWatermarkManager.loadCustomWatermarks(watermarkKey)
            workTimeStatusText = workTimeText
        }
        // Archived against the published photo so that photo can be reopened for editing.
        PhotoWatermarkArchive.save(this, record, output)
    }

    /**
     * Removes a published photo after a failed or cancelled export.
     */
    private fun deleteSavedOutput(result: PublishedPhoto) {
        // 导出失败或取消时撤回已写入的产物
        runCatching {
            val outputFile = result.file
            // Prefers the output URI, then looks one up by file path, then deletes the file
            // directly; runCatching keeps a cleanup error from replacing the export error.
            val outputUri = result.uri
                ?: outputFile?.let { MediaFileUtils.findImageUri(this, it.absolutePath) }
            if (outputUri != null) {
                contentResolver.delete(outputUri, null, null)
            } else {
                outputFile?.delete()
            }
        }
    }

    /**
     * Rounds to the nearest pixel; for example 8 dp at density 2.75 gives 22.5, which truncates to
     * 22.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Ends the session after cleaning all unreferenced session brand images; repeated calls are
     * ignored.
     */
    internal fun finishAfterSessionCleanup() {
        if (finishingAfterSessionCleanup) return
        finishingAfterSessionCleanup = true
        // 结束前不限修改时间地清理未被引用的会话品牌图片
        lifecycleScope.launch {
            // Long.MAX_VALUE makes every unreferenced image qualify regardless of its modification
            // time; finish runs even if cleanup fails.
            runCatching { clearUnreferencedSessionBrandImages(Long.MAX_VALUE) }
            finish()
        }
    }

    /**
     * Runs in the background and removes only images modified before this session started.
     */
    private fun clearStaleSessionBrandImages() {
        lifecycleScope.launch {
            runCatching { clearUnreferencedSessionBrandImages(sessionStartedAtMillis) }
        }
    }

    /**
     * An image is referenced if it is a session-root path in a saved template, or the value of any
     * photo_template_brand_image_ key in MMKV. If collectSnapshotReferences returns null, nothing is
     * deleted.
     */
    private suspend fun clearUnreferencedSessionBrandImages(modifiedBeforeMillis: Long) {
        // Reads saved templates and MMKV on the IO dispatcher.
        withContext(Dispatchers.IO) {
            // The trailing separator keeps a sibling folder whose name starts the same from
            // matching as inside the session root.
            val sessionRoot = File(filesDir, "pinpai_session_pictures").absolutePath +
                File.separator
            val templateJson = AppDatabase.getInstance(this@BatchWatermarkActivity)
                .watermarkDao()
                .getAll()
                .map { it.json }
            // Nothing is deleted when the template references cannot be collected.
            val imagePaths = PinpaiSessionCleaner.collectSnapshotReferences(templateJson) ?: return@withContext
            val referencedFilePaths = imagePaths.filterTo(LinkedHashSet()) { it.startsWith(sessionRoot) }
            val mmkv = MmkvStore.mmkv
            val keys = mmkv.allKeys() ?: emptyArray()
            // Brand image paths from MMKV are added as they are, without the session-root filter.
            keys
                .filter { it.startsWith("photo_template_brand_image_") }
                .forEach { key ->
                    mmkv.decodeString(key, null)
                        ?.let { imagePath -> referencedFilePaths.add(imagePath) }
                }
            // Files under the session folder that are not in the set and were modified before the
            // cutoff are deleted.
            PinpaiSessionCleaner.deleteStaleSessionPictures(filesDir, referencedFilePaths, modifiedBeforeMillis)
        }
    }

    companion object {
        /**
         * Used both to find an open sheet and to recognise it in the lifecycle callback.
         */
        private const val BATCH_MODIFY_TAG = "batch_modify_dialog"
        const val EXTRA_INITIAL_SELECTED_IMAGE_PATHS = "extra_initial_selected_image_paths"
        const val EXTRA_OUTPUT_PATHS = "extra_batch_watermark_output_paths"
        const val EXTRA_RETURN_SELECTION_RESULT = "extra_return_selection_result"
        const val EXTRA_SELECTED_IMAGES = "extra_selected_images"
        const val EXTRA_SELECTED_IMAGE_PATHS = "extra_selected_image_paths"
        const val EXTRA_SELECTION_MODE = "extra_selection_mode"
        const val MODE_BATCH_WATERMARK = "batch_watermark"
        // 预览容器尚无尺寸时，从内容区高度中预留的顶部间距
        private const val MULTI_PHOTO_PREVIEW_TOP_INSET_DP = 8
        /**
         * Crossfade length in milliseconds, used only for preview loads.
         */
        private const val PREVIEW_CROSSFADE_MS = 120
    }
}
