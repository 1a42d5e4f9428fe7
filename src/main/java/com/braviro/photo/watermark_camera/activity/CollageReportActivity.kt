/*
 * Runs a collage editor screen that shows the chosen photos in a horizontal strip and a live
 * preview, and passes every user action (remove, add, change layout, save, cancel) to
 * CollageReportViewModel. State flows one way: the view model publishes uiState, and one observer
 * redraws buttons, overlays and hints from it and reacts once to each new error or saved URI.
 * Photo picks, layout choices and the storage permission come back through result callbacks. A
 * layout result is applied only when it carries this view model's session id. A successful save
 * hands the saved URI back to the caller and closes the screen.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import album.PhotoAdapter
import album.PhotoCountState
import app.binding.CollageReportBinding
import com.braviro.photo.watermark_camera.R
import app.ui.setupLightStatusBar
import com.braviro.photo.watermark_camera.activity.CollageReportViewModel.SaveStatus
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.AbandonChangeDialog
import com.braviro.photo.watermark_camera.fragment.StitchLayoutDialogFragment
import com.braviro.photo.watermark_camera.utils.PermissionUtils
import com.braviro.photo.watermark_camera.utils.ToastHelper

class CollageReportActivity : BaseActivity() {

    private lateinit var binding: CollageReportBinding
    private val viewModel: CollageReportViewModel by viewModels()
    private lateinit var photoAdapter: PhotoAdapter
    /**
     * Last saved URI already acted on, so a repeated emission carrying the same URI does not
     * toast, set the result and finish a second time.
     */
    private var handledSavedUri: String? = null
    /**
     * Last error text already toasted. It is reset to null once the state has no error, so the
     * same text can be shown again later.
     */
    private var lastShownError: String? = null

    /**
     * A cancelled pick or an empty selection leaves the photo list unchanged.
     */
    private val addPhotosLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        val paths = LocalAlbumActivity.getSelectedImagePaths(result.data)
        if (paths.isNotEmpty()) viewModel.addPhotos(paths)
    }

    /**
     * Launched only when PermissionUtils says the storage permission is needed. A denial ends the
     * attempt with a failure toast, and saving continues only when the permission is granted.
     */
    private val legacyWritePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) viewModel.save(this) else ToastHelper.showCenterToast(this, getString(R.string.collage_save_failed))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLightStatusBar()
        binding = CollageReportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Tapping a photo removes it, but the last one is kept: with one path left, the minimum
        // hint shows instead. A tap before uiState has a value is ignored.
        photoAdapter = PhotoAdapter { path ->
            val state = viewModel.uiState.value ?: return@PhotoAdapter
            if (state.photoPaths.size <= 1) {
                ToastHelper.showCenterToast(this, getString(R.string.collage_minimum_hint))
            } else {
                viewModel.removePhoto(path)
            }
        }
        binding.rvPhotos.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvPhotos.adapter = photoAdapter

        registerLayoutResult()
        bindActions()
        observeState()
        // The initial photos come from the launching intent, read with the same helper that reads
        // picker results.
        viewModel.loadPhotos(LocalAlbumActivity.getSelectedImagePaths(intent))
    }

    private fun bindActions() {
        binding.ivBack.setOnClickListener { handleBack() }
        binding.saveTouchTarget.setOnClickListener { requestSave() }
        binding.btnAddPhoto.setOnClickListener { launchAddPhotos() }
        binding.btnLayout.setOnClickListener {
            val state = viewModel.uiState.value ?: return@setOnClickListener
            // The session id lets registerLayoutResult match the answer to this editor. The count
            // passed is of sourcePaths, not photoPaths.
            StitchLayoutDialogFragment.newEditorInstance(state.layoutOptions, viewModel.sessionId, state.sourcePaths.size).showDialog(supportFragmentManager)
        }
        binding.btnCancelSave.setOnClickListener { confirmCancelSave() }
        // Sends the system back action through the same confirmation flow as the back icon.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBack()
        })
    }

    private fun confirmCancelSave() {
        AbandonChangeDialog(
            this,
            titleText = getString(R.string.collage_confirm_cancel_title),
            contentText = getString(R.string.collage_confirm_cancel_message),
            cancelText = getString(R.string.collage_continue_saving),
            confirmText = getString(R.string.collage_confirm_cancel),
            confirmBackgroundRes = R.drawable.custom_red_button_bg,
            onConfirmAction = { viewModel.cancelSave() }
        ).show()
    }

    /**
     * While Saving, back asks whether to cancel the save. In any other status, including
     * Cancelling, it asks whether to discard the edits, and confirming finishes without setting a
     * result.
     */
    private fun handleBack() {
        val state = viewModel.uiState.value
        if (state?.saveStatus == SaveStatus.Saving) {
            confirmCancelSave()
            return
        }
        AbandonChangeDialog(
            this,
            titleText = getString(R.string.collage_discard_title),
            contentText = getString(R.string.collage_discard_message),
            cancelText = getString(R.string.collage_continue_editing),
            confirmText = getString(R.string.collage_confirm_discard),
            confirmBackgroundRes = R.drawable.custom_red_button_bg,
            onConfirmAction = { finish() }
        ).show()
    }

    private fun launchAddPhotos() {
        val state = viewModel.uiState.value ?: return
        // Photos can be added only while idle. At the cap, for example with 30 paths, a toast
        // shows and the picker does not open. The current paths go to the picker.
        if (state.saveStatus != SaveStatus.Idle) return
        if (state.photoPaths.size >= 30) {
            ToastHelper.showCenterToast(this, getString(R.string.collage_limit_reached))
            return
        }
        addPhotosLauncher.launch(LocalAlbumActivity.createSelectionIntent(this, "collage", state.photoPaths))
    }

    private fun observeState() {
        viewModel.uiState.observe(this) { state ->
            val idle = state.saveStatus == SaveStatus.Idle
            photoAdapter.setItems(state.photoPaths)
            // PhotoCountState decides visibility and enablement from the photo count and the idle
            // flag. A disabled button is drawn at 0.4 alpha.
            val addPhotoState = PhotoCountState.summarize(state.photoPaths.size, idle)
            binding.btnAddPhoto.visibility = if (addPhotoState.isVisible) View.VISIBLE else View.GONE
            binding.btnAddPhoto.isEnabled = addPhotoState.isEnabled
            binding.btnAddPhoto.alpha = if (addPhotoState.isEnabled) 1f else 0.4f

            binding.collagePreview.updateCollage(state.photoPaths, state.layoutOptions, state.layoutPolicy, state.layoutPolicy?.fitCenterPaths.orEmpty())
            binding.sourceProgress.visibility = if (state.showSourceProgress) View.VISIBLE else View.GONE
            // The hint is hidden only when there is at least one photo and no failed source. Its
            // text prefers the source-failure message over the minimum hint.
            binding.tvEditorHint.visibility = if (state.photoPaths.size >= 1 && state.failedSources.isEmpty()) View.GONE else View.VISIBLE
            binding.tvEditorHint.setText(if (state.failedSources.isNotEmpty()) R.string.collage_source_failed else R.string.collage_minimum_hint)

            binding.saveTouchTarget.isEnabled = state.isSaveReady
            binding.saveTouchTarget.alpha = if (state.isSaveReady) 1f else 0.35f
            binding.btnLayout.isEnabled = idle
            binding.btnLayout.alpha = if (binding.btnLayout.isEnabled) 1f else 0.45f

            // The overlay covers both Saving and Cancelling, but the cancel button shows only
            // while Saving. INVISIBLE keeps its space, so the overlay layout does not shift.
            binding.savingOverlay.visibility = if (state.saveStatus == SaveStatus.Saving || state.saveStatus == SaveStatus.Cancelling) View.VISIBLE else View.GONE
            binding.tvSavingProgress.text = when {
                state.saveStatus == SaveStatus.Cancelling -> getString(R.string.collage_cancelling)
                // With savingProgress 3 and savingTotal 10, the progress string is formatted with
                // 3 and 10. A total of 0 falls back to the plain saving text.
                state.savingTotal > 0 -> getString(R.string.collage_saving_progress, state.savingProgress, state.savingTotal)
                else -> getString(R.string.collage_saving)
            }
            binding.btnCancelSave.visibility = if (state.saveStatus == SaveStatus.Saving) View.VISIBLE else View.INVISIBLE

            // Each error and each saved result is handled only once.
            state.errorMessage?.let { error ->
                if (lastShownError != error) {
                    lastShownError = error
                    // Failed sources override the error text, and a blank error falls back to the
                    // generic save-failure message.
                    val message = when {
                        state.failedSources.isNotEmpty() -> getString(R.string.collage_source_failed)
                        error.isNotBlank() -> error
                        else -> getString(R.string.collage_save_failed)
                    }
                    ToastHelper.showCenterToast(this, message)
                }
            } ?: run { lastShownError = null }

            state.savedUri?.let { uriValue ->
                if (uriValue != handledSavedUri) {
                    handledSavedUri = uriValue
                    ToastHelper.showCenterToast(this, getString(R.string.collage_saved))
                    // The saved URI goes back to the caller as the result data before the activity
                    // finishes.
                    setResult(RESULT_OK, Intent().setData(Uri.parse(uriValue)))
                    finish()
                }
            }
        }
    }

    private fun registerLayoutResult() {
        // Results from other editor sessions are dropped, so only the dialog opened with this
        // session id changes the layout.
        supportFragmentManager.setFragmentResultListener("stitch_layout_result", this) { _, result ->
            if (result.getString("result_stitch_session_id").orEmpty() != viewModel.sessionId) return@setFragmentResultListener
            viewModel.applyLayout(StitchLayoutDialogFragment.readOptions(result))
        }
    }

    private fun requestSave() {
        val state = viewModel.uiState.value ?: return
        // Instead of saving, a not-ready state shows why: failed sources or a general not-ready
        // message.
        if (!state.isSaveReady) {
            ToastHelper.showCenterToast(this, if (state.failedSources.isNotEmpty()) getString(R.string.collage_source_failed) else getString(R.string.collage_save_not_ready))
            return
        }
        if (PermissionUtils.needsStoragePermissionRequest(this)) {
            // The actual save then runs from the permission callback, not here.
            legacyWritePermissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        viewModel.save(this)
    }

    companion object
}
