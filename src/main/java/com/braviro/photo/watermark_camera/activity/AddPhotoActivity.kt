/*
 * Lets the user put a watermark on one album photo and save the result as a new photo. onCreate
 * reads the photo URI and loads it with Glide to learn its size and fit the frame. It then starts
 * observing the view model and applies the stored watermark key. Every watermark change goes
 * through one observer, which rebuilds or removes the watermark view, styles it and, only when the
 * key changes, fills in the photo's metadata. Saving first copies the source into the pictures
 * folder and records it in originFilePath, then runs the shared save task and deletes the copy
 * unless that task reports it archived.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.binding.ActivityAddWatermarkPhotoBinding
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
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.AnalyticsTracker
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.PhotoStorage
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.WatermarkViewBinder
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 给相册里任意一张照片加水印：选择水印、预览，保存为一张新的相册照片，
 * 原图的副本留作之后重新编辑（与 EditPhotoActivity 相同的归档）。
 */
class AddPhotoActivity : BaseActivity(), PhotoEditorHost {
    internal lateinit var binding: ActivityAddWatermarkPhotoBinding
    override var watermarkView: WatermarkView2? = null
    override val watermarkInfoViewModel: WatermarkInfoViewModel by viewModels()
    override val photoLayout get() = binding.photoLayout
    override val ivPhoto get() = binding.ivPhoto
    override val isHorizontal = false
    override val canvasToMediaDegrees = 0
    // The copy of the album photo being saved.
    override var originFilePath: String? = null
    override var savingPhoto = false
    private var sourceUri: String? = null
    /**
     * Key of the watermark shown last. The observer compares each new key with it to detect a
     * change, and sets it to the no-watermark key when the watermark is cleared.
     */
    private var lastWatermarkKey: String? = null
    // The shown photo's size; photoLayout is fitted to it.
    private var sourceWidth = 0
    private var sourceHeight = 0

    // 处理存储权限请求结果
    private val requestWriteStoragePermissionLauncher = storagePermissionLauncher { savePhoto() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        watermarkInfoViewModel.isLocationEnabled = true
        binding = ActivityAddWatermarkPhotoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupPageStatusBar()
        // The URI arrives as the string extra set by createIntent. A missing or empty one closes
        // the activity before anything is loaded or observed.
        sourceUri = intent.getStringExtra(EXTRA_URI)
        val source = sourceUri
        if (TextUtils.isEmpty(source)) {
            finish()
            return
        }
        // The listener only reads the decoded drawable's intrinsic size. Returning false from both
        // callbacks leaves Glide to show the result or handle the failure in its usual way.
        Glide.with(this).load(Uri.parse(source)).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) = false
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                sourceWidth = resource.intrinsicWidth
                sourceHeight = resource.intrinsicHeight
                // Posting runs the fit later on the UI thread, and the check skips it when the
                // activity has been destroyed by then.
                binding.contentLayout.post { if (!isDestroyed) fitPhoto() }
                return false
            }
        }).into(binding.ivPhoto)
        observeWatermarkInfo()
        setListener()
        // Starts with the watermark last chosen on the camera.
        watermarkInfoViewModel.applyWatermark(this, MmkvStore.mmkv.decodeString("waterMark", WatermarkKeyConfig.timeLocation))
    }

    private fun observeWatermarkInfo() {
        watermarkInfoViewModel.currentInfoData.observe(this) { info ->
            IndependentBrandLayer.updateBrandLayer(binding.photoLayout, info)
            // The fit is redone on every change because fitPhotoLayout also takes the current
            // watermark key. A cleared watermark passes a null key.
            binding.contentLayout.post { if (!isDestroyed) fitPhoto() }
            if (info == null) {
                watermarkView?.let { binding.photoLayout.removeView(it) }
                watermarkView = null
                // Storing the no-watermark key makes the next chosen watermark count as changed,
                // so its metadata is applied again.
                lastWatermarkKey = WatermarkKeyConfig.noWatermark
                binding.tvXcTakePhoto.visibility = View.GONE
                return@observe
            }
            // lastWatermarkKey still holds the previous key here. For example, with "A" stored,
            // choosing "A" again gives false and skips the metadata step, while choosing "B" gives
            // true.
            val changed = info.key != lastWatermarkKey
            // bindView gets the existing view and the previous key, so it can decide whether to
            // reuse the view or replace it.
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
            fillManualLocation(info)
            TextStyler.applyToWatermark(info, binding.tvXcTakePhoto, binding.bgWatermark, binding.tvWorkTimeStatus)
            // The photo's own camera parameters and GPS go into a newly chosen watermark.
            if (changed) sourceUri?.let { lifecycleScope.launch { applyResolvedMetadata(it, info) } }
            lastWatermarkKey = info.key
        }
        // Alpha changes go to whichever watermark view is current. Nothing is touched while the
        // watermark is cleared.
        watermarkInfoViewModel.colorRoleData.observe(this) { role -> watermarkView?.scheduleAlpha(role!!) }
    }

    // As the photo editor does: the frame takes the photo's shape, so the watermark sits on the photo.
    private fun fitPhoto() = fitPhotoLayout(binding.contentLayout, sourceWidth, sourceHeight, watermarkInfoViewModel.currentInfoData.value?.key)

    private fun setListener() {
        binding.ivBack.setOnClickListener { onFinish() }
        // The system back action takes the same path as the back button, so leaving always passes
        // through onFinish's check.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onFinish()
        })
        binding.llAdd.setOnClickListener {
            WatermarkListDialogFragment.newInstance().showDialog(supportFragmentManager)
        }
        binding.saveLayout.setOnClickListener {
            AnalyticsTracker.trackAlbumAdd(this, watermarkInfoViewModel.currentInfoData.value?.key, false)
            // onSaveClick receives the permission launcher, whose result callback also calls
            // savePhoto, as well as the direct save function.
            onSaveClick(requestWriteStoragePermissionLauncher, ::savePhoto)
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

    private fun savePhoto() = savePhotoWith(::savePhotoInBackground)

    /**
     * Copies the album photo into the app's pictures folder (the original kept for re-editing),
     * then saves it as the photo editor does. A copy that ends up unarchived is deleted.
     */
    private suspend fun savePhotoInBackground(frozenInfo: BaseWatermarkInfo?, touchWasBlocked: Boolean, touchFlag: Int) {
        // When the copy fails, the save stops here. The toast and the touch restore run on the
        // main thread under NonCancellable, so they still happen if the coroutine was cancelled.
        val original = copySource() ?: return withContext(NonCancellable + Dispatchers.Main.immediate) {
            ToastHelper.showCenterToast(this@AddPhotoActivity, "保存失败，请检查原照片和存储空间")
            restoreTouchState(touchWasBlocked, touchFlag)
        }
        originFilePath = original.absolutePath
        var archived = false
        try {
            // run() reports whether the copy was archived. If it throws or the coroutine is
            // cancelled, archived stays false.
            archived = EditPhotoActivitySavePhotoTask(frozenInfo, this, touchWasBlocked, touchFlag).run()
        } finally {
            // This runs in finally, so the copy is removed after a false result, an exception or a
            // cancellation alike.
            if (!archived) original.delete()
        }
    }

    /** The source photo copied as it is; null when it cannot be read or written. */
    private fun copySource(): File? = runCatching {
        // The name carries the current time in milliseconds, so saves made in different
        // milliseconds write different files.
        val target = File(PhotoStorage.getPicturesDir(this), "ADD_${System.currentTimeMillis()}.jpg")
        // A null stream fails the !! and, like any read or write error, makes the whole call
        // return null. A failed write deletes the partly written target and then rethrows, so no
        // partial copy is left behind. sourceUri is non-empty here because onCreate finishes the
        // activity without one.
        contentResolver.openInputStream(Uri.parse(sourceUri))!!.use { input ->
            runCatching { target.outputStream().use { input.copyTo(it) } }.onFailure { target.delete() }.getOrThrow()
        }
        target
    }.getOrNull()

    companion object {
        private const val EXTRA_URI = "uri"

        // The URI travels as a string, which onCreate turns back into a Uri with Uri.parse.
        fun createIntent(context: Context, uri: String): Intent =
            Intent(context, AddPhotoActivity::class.java).putExtra(EXTRA_URI, uri)
    }
}
