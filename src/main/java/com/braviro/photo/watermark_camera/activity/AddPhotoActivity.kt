package com.braviro.photo.watermark_camera.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.binding.ActivityAddWatermarkPhotoBinding
import app.resources.StringRes
import app.ui.setupPageStatusBar
import app.watermark.view.IndependentBrandLayer
import app.watermark.view.TextStyler
import app.watermark.view.WatermarkInfoView3
import app.watermark.view.WatermarkView
import app.watermark.view.WatermarkView2
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.AbandonChangeDialog
import com.braviro.photo.watermark_camera.fragment.WatermarkListDialogFragment
import com.braviro.photo.watermark_camera.fragment.WatermarkSettingDialogFragment
import com.braviro.photo.watermark_camera.model.PhotoWatermark
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkStateCodec
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.AnalyticsTracker
import com.braviro.photo.watermark_camera.utils.BdLocationUtil
import com.braviro.photo.watermark_camera.utils.CustomWatermarkManager
import com.braviro.photo.watermark_camera.utils.GlideWatermarkUtils
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.PermissionUtils
import com.braviro.photo.watermark_camera.utils.PhotoMetadataResolver
import com.braviro.photo.watermark_camera.utils.PhotoStorage
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.PublishedPhoto
import com.braviro.photo.watermark_camera.utils.SavedMediaIntentFactory
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy
import com.braviro.photo.watermark_camera.utils.WatermarkViewBinder
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import com.bumptech.glide.Glide
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 给相册里任意一张照片加水印：选择水印、预览，保存为一张新的相册照片，
 * 原图的副本留作之后重新编辑（与 EditPhotoActivity 相同的归档）。
 */
class AddPhotoActivity : BaseActivity() {
    internal lateinit var binding: ActivityAddWatermarkPhotoBinding
    internal var watermarkView: WatermarkView2? = null
    internal val watermarkInfoViewModel: WatermarkInfoViewModel by viewModels()
    internal var savingPhoto = false
    private var sourceUri: String? = null
    private var lastWatermarkKey: String? = null

    // 处理存储权限请求结果
    private val requestWriteStoragePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                savePhoto()
            } else {
                ToastHelper.showCenterToast(this, "需要存储权限才能保存照片")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        watermarkInfoViewModel.isLocationEnabled = true
        binding = ActivityAddWatermarkPhotoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupPageStatusBar()
        sourceUri = intent.getStringExtra(EXTRA_URI)
        val source = sourceUri
        if (TextUtils.isEmpty(source)) {
            finish()
            return
        }
        Glide.with(this).load(Uri.parse(source)).into(binding.ivPhoto)
        observeWatermarkInfo()
        setListener()
        // Starts with the watermark last chosen on the camera.
        watermarkInfoViewModel.applyWatermark(this, MmkvStore.mmkv.decodeString("waterMark", WatermarkKeyConfig.timeLocation))
    }

    private fun observeWatermarkInfo() {
        watermarkInfoViewModel.currentInfoData.observe(this) { info ->
            IndependentBrandLayer.updateBrandLayer(binding.photoLayout, info)
            if (info == null) {
                watermarkView?.let { binding.photoLayout.removeView(it) }
                watermarkView = null
                lastWatermarkKey = WatermarkKeyConfig.noWatermark
                binding.tvXcTakePhoto.visibility = View.GONE
                return@observe
            }
            val changed = info.key != lastWatermarkKey
            watermarkView = WatermarkViewBinder.bindView(
                existingView = watermarkView,
                it = info,
                previousKey = lastWatermarkKey,
                params = null,
                photoLayout = binding.photoLayout,
                manager = supportFragmentManager,
                tvXcTakePhoto = binding.tvXcTakePhoto
            ) {}
            (watermarkView as? WatermarkInfoView3)?.photoEditorMode = true
            // Every tap on the watermark opens its settings sheet.
            watermarkView?.setOnViewClickListener(object : WatermarkView.OnViewClickListener {
                override fun onViewClick(view: WatermarkView) {
                    WatermarkSettingDialogFragment.newInstance().showDialog(supportFragmentManager)
                }
            })
            if (info.location?.editValue.isNullOrEmpty()) {
                val manualLocation = BdLocationUtil.getAddress(BdLocationUtil.getCurrentOrLast())
                if (!TextUtils.isEmpty(manualLocation)) {
                    info.location?.editValue = manualLocation!!
                    watermarkView?.setData(info)
                }
            }
            TextStyler.applyToWatermark(info, binding.tvXcTakePhoto, binding.bgWatermark, binding.tvWorkTimeStatus)
            // The photo's own camera parameters and GPS go into a newly chosen watermark.
            if (changed) sourceUri?.let { lifecycleScope.launch { applyResolvedMetadata(it, info) } }
            lastWatermarkKey = info.key
        }
        watermarkInfoViewModel.colorRoleData.observe(this) { role -> watermarkView?.scheduleAlpha(role!!) }
    }

    private fun setListener() {
        binding.ivBack.setOnClickListener { onFinish() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onFinish()
        })
        binding.llAdd.setOnClickListener {
            WatermarkListDialogFragment.newInstance().showDialog(supportFragmentManager)
        }
        binding.saveLayout.setOnClickListener {
            if (savingPhoto) return@setOnClickListener
            AnalyticsTracker.trackSaveClick(this, watermarkInfoViewModel.currentInfoData.value?.key, false)
            if (PermissionUtils.needsStoragePermissionRequest(this)) {
                requestWriteStoragePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                savePhoto()
            }
        }
    }

    // Leaving with a watermark on the photo asks whether to drop it.
    private fun onFinish() {
        if (watermarkInfoViewModel.currentInfoData.value != null) {
            AbandonChangeDialog(this) { finish() }.show()
        } else {
            finish()
        }
    }

    private fun savePhoto() {
        if (savingPhoto || isFinishing) return
        if (watermarkView != null && !watermarkView!!.validateInput()) return
        val savedInfo = watermarkInfoViewModel.currentInfoData.value
        val watermarkInfo = BatchWatermarkStateCodec.deepCopy(savedInfo) ?: savedInfo
        // 保存期间屏蔽窗口触摸。
        val touchFlag = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        val notTouchableEnabled = (window.attributes.flags and touchFlag) != 0
        savingPhoto = true
        if (!notTouchableEnabled) {
            window.addFlags(touchFlag)
        }
        lifecycleScope.launch(Dispatchers.IO) {
            savePhotoInBackground(watermarkInfo, notTouchableEnabled, touchFlag)
        }
    }

    /**
     * Copies the album photo into the app's pictures folder (the original kept for re-editing),
     * renders the watermark onto it, publishes the result and archives the watermark. A copy that
     * ends up unarchived is deleted.
     */
    private suspend fun savePhotoInBackground(frozenInfo: BaseWatermarkInfo?, touchWasBlocked: Boolean, touchFlag: Int) {
        val unarchivedCopy = Ref.ObjectRef<File?>()
        try {
            val original = copySource() ?: run {
                withContext(Dispatchers.Main) { showCopyFailedToast() }
                return
            }
            unarchivedCopy.element = original
            val includeBorder = WatermarkTemplatePolicy.isBorderTemplate(frozenInfo?.key)
            val renderedPhoto = try {
                GlideWatermarkUtils.renderOriginalPhoto(
                    targetView = binding.photoLayout,
                    imageView = binding.ivPhoto,
                    originPath = original.absolutePath,
                    isHorizontal = false,
                    includeBorder = includeBorder,
                    watermarkInfo = frozenInfo,
                    canvasToMediaDegrees = 0
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.w("AddPhotoActivity", "Unable to render original photo", e)
                withContext(Dispatchers.Main) { showRenderFailedToast() }
                return
            }
            val originalBitmap = renderedPhoto.bitmap
            var observedPublishedUri: Uri? = null
            val savedFile = GlideWatermarkUtils.saveWatermarkedBitmap(
                context = this,
                originalBitmap = originalBitmap,
                originalFileName = original.name,
                height = renderedPhoto.photoHeight.takeIf { includeBorder },
                appendTimestamp = true,
                originPhotoSize = original.length(),
                canvasToMediaDegrees = 0,
                sourcePath = original.absolutePath,
                onPublishedUri = { uri -> observedPublishedUri = uri }
            )
            if (!originalBitmap.isRecycled) originalBitmap.recycle()
            val publication = PublishedPhoto(file = savedFile, uri = observedPublishedUri)
            var historySaved = false
            // Without a published URI nothing is archived.
            if (publication.uri != null) {
                val photoWatermark = PhotoWatermark()
                photoWatermark.width = binding.ivPhoto.width
                photoWatermark.height = binding.ivPhoto.height
                watermarkView?.let { view ->
                    photoWatermark.scale = view.isEditScaling
                    photoWatermark.watermarkViewWidth = view.scaledWatermarkWidth
                    photoWatermark.watermarkViewHeight = view.scaledWatermarkHeight
                    photoWatermark.xOffset = view.left
                    photoWatermark.yOffset = view.visualTop.toInt()
                }
                photoWatermark.originPhotoPath = original.absolutePath
                photoWatermark.watermarkInfo = frozenInfo
                photoWatermark.watermarkKey = frozenInfo?.key
                photoWatermark.customWatermarks = CustomWatermarkManager.loadCustomWatermarks(photoWatermark.watermarkKey)
                historySaved = savePublishedToHistory(photoWatermark, publication, unarchivedCopy)
            }
            withContext(Dispatchers.Main.immediate) { finishSavedPhoto(publication, historySaved) }
        } finally {
            withContext(NonCancellable + Dispatchers.IO) { unarchivedCopy.element?.delete() }
            withContext(NonCancellable + Dispatchers.Main.immediate) { restoreTouch(touchWasBlocked, touchFlag) }
        }
    }

    /** The source photo copied as it is; null when it cannot be read or written. */
    private fun copySource(): File? = runCatching {
        val target = File(PhotoStorage.getPicturesDir(this), "ADD_${System.currentTimeMillis()}.jpg")
        contentResolver.openInputStream(Uri.parse(sourceUri))!!.use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
        target
    }.getOrNull()

    companion object {
        private const val EXTRA_URI = "uri"

        fun createIntent(context: Context, uri: String): Intent =
            Intent(context, AddPhotoActivity::class.java).putExtra(EXTRA_URI, uri)
    }
}

internal suspend fun AddPhotoActivity.applyResolvedMetadata(
    original: String,
    info: BaseWatermarkInfo
) {
    val metadata =
        PhotoMetadataResolver(this@applyResolvedMetadata)
            .resolve(original, System.currentTimeMillis())
    // Resolving suspends. If the shown info was replaced in the meantime, the result is dropped
    // instead of writing stale metadata.
    if (watermarkInfoViewModel.currentInfoData.value !== info) return
    watermarkInfoViewModel.applyCameraParameters(info, metadata.cameraParameters)
    // With no GPS data, the coordinates become an empty string.
    info.latitudeLongitude?.value = metadata.gps?.formatCoordinates().orEmpty()
    watermarkView?.setData(info)
}

internal fun AddPhotoActivity.finishSavedPhoto(publication: PublishedPhoto, historySaved: Boolean) {
    // A null path means publishing failed, and the activity stays open.
    if (publication.path != null) {
        setResult(
            Activity.RESULT_OK,
            SavedMediaIntentFactory.buildSavedMediaIntent(
                publication.file?.absolutePath,
                publication.uri,
                publication.file?.name,
                false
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

/**
 * If touch was already blocked, the flag stays set. savingPhoto is always reset.
 */
internal fun AddPhotoActivity.restoreTouch(touchWasBlocked: Boolean, touchFlag: Int) {
    if (!touchWasBlocked) {
        window.clearFlags(touchFlag)
    }
    savingPhoto = false
}

internal suspend fun AddPhotoActivity.savePublishedToHistory(
    photoWatermark: PhotoWatermark,
    publication: PublishedPhoto,
    unarchivedCopy: Ref.ObjectRef<File?>
): Boolean {
    // Once archived, the copy is no longer unarchived, so the shared ref is cleared. On failure,
    // the ref keeps the file.
    return PhotoWatermarkArchive.trySavePublished(
        context = this@savePublishedToHistory,
        watermark = photoWatermark,
        published = publication
    ).also { archived ->
        if (archived) unarchivedCopy.element = null
    }
}

/**
 * Shows a centered failure toast without closing the activity.
 */
internal fun AddPhotoActivity.showCopyFailedToast() {
    ToastHelper.showCenterToast(this@showCopyFailedToast, "保存失败，请检查原照片和存储空间")
}

/**
 * Shows a centered failure toast and never calls finish.
 */
internal fun AddPhotoActivity.showRenderFailedToast() {
    ToastHelper.showCenterToast(this, "原图处理失败，请检查照片和可用内存后重试")
}
