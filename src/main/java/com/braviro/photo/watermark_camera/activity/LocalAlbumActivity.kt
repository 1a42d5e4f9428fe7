/*
 * Shows the device's local photos, plus videos in plain browsing, grouped into folders in a
 * three-column date-headed grid. It also runs a multi-select mode for collage, batch watermark or
 * share, or for returning picked paths to a caller. Data flows from a permission check to
 * loadLocalImages, which asks the view model to load. The observed state reaches renderLoadState,
 * which merges system-picker documents, groups items into folders and picks a folder index.
 * renderSelectedFolder then applies search and the app-photo filter, and showFolder hands the
 * result to the adapter. folders, selectedFolderIndex, searchTerm, appPhotoFilterEnabled and
 * selectionPolicy are shared across these steps and round-trip through onSaveInstanceState and
 * onCreate. restoreSelectionLaunchState must run before any permission check, because the required
 * permissions depend on selectionMode.
 */
package com.braviro.photo.watermark_camera.activity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.database.sqlite.SQLiteException
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.AlbumAdapter
import app.album.FolderAdapter
import app.binding.ActivityLocalAlbumBinding
import app.resources.LayoutRes
import app.resources.StringRes
import app.resources.ViewIds
import app.style.DialogHelper
import app.ui.setupPageStatusBar
import com.bumptech.glide.Glide
import com.braviro.photo.watermark_camera.R
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.model.ImageInfo
import com.braviro.photo.watermark_camera.utils.AlbumDiagnostic
import com.braviro.photo.watermark_camera.utils.AlbumFolderGrouper
import com.braviro.photo.watermark_camera.utils.AlbumFolderGrouper.AlbumFolder
import com.braviro.photo.watermark_camera.utils.BooleanIdentity
import com.braviro.photo.watermark_camera.utils.FileUriProvider
import com.braviro.photo.watermark_camera.utils.LocalAlbumAppPhotoFilterPolicy
import com.braviro.photo.watermark_camera.utils.LocalAlbumSelectionPolicy
import com.braviro.photo.watermark_camera.utils.MediaLoadState
import com.braviro.photo.watermark_camera.utils.PermissionUtils
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.PositionMath
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.view.AlbumSearchOverlay
import com.braviro.photo.watermark_camera.viewmodel.LocalImageViewModel
import androidx.activity.result.contract.ActivityResultContracts
import java.time.LocalDate
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Local display that supports normal browsing and explicit result-returning selection.
 */
class LocalAlbumActivity : BaseActivity() {
    /**
     * Single-document picker used outside selection mode. A cancelled pick delivers null and is
     * ignored; a picked uri goes to openSystemMedia, which decides whether it can be opened.
     */
    private val systemDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        openSystemMedia(uri ?: return@registerForActivityResult)
    }

    /**
     * Documents picked through the system picker in selection mode, keyed by uri string. Insertion
     * order is kept, so renderLoadState lists them ahead of album items in the order they were
     * picked. The map is written to saved state and read back in restoreSelectionLaunchState.
     */
    private val systemItems = LinkedHashMap<String, ImageInfo>()
    /**
     * Next synthetic ID for a system document. It counts down, and each use post-decrements (-1,
     * then -2, then -3), so document items get negative IDs that are distinct from one another.
     */
    private var nextDocumentId = -1L

    /**
     * Multi-document picker used while a selection policy exists. An empty list means the user
     * cancelled, so nothing is added.
     */
    private val systemDocuments = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isEmpty()) return@registerForActivityResult
        addSystemPhotos(uris)
    }

    /**
     * The outcome is decided by re-checking hasRequiredReadPermissions, not by reading the grants
     * map, which is only logged. On grant, the load is deferred to schedulePermissionRecovery so
     * it runs once the activity is resumed and focused. On denial, the permission panel is shown
     * and recovery stays pending for a later grant made in settings.
     */
    private val readImagesPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        DialogHelper.dismissAll()
        val granted = hasRequiredReadPermissions()
        AlbumDiagnostic.recordEvent(
            this,
            "album_permission_result",
            "grants=${grants.entries.joinToString(",") { "${it.key.substringAfterLast('.')}=${it.value}" }} requiredGranted=$granted"
        )
        AlbumDiagnostic.recordPermissions(this, "permission_callback")
        if (granted) {
            permissionRecoveryPending = true
            schedulePermissionRecovery()
        } else {
            lastKnownReadPermissionGranted = false
            permissionRecoveryPending = true
            showPermissionRequired()
        }
    }

    /**
     * Any return from the detail screen reloads the album. Setting restoreReturnAnchor lets
     * restoreAlbumPosition scroll back to the item remembered in handleMediaPreview when the
     * reload's Content state arrives.
     */
    private val detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        detailOpen = false
        restoreReturnAnchor = true
        loadLocalImages()
    }

    /**
     * Reloads only when the editor reports RESULT_OK; a cancelled editor leaves the current list
     * as it is.
     */
    private val editorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) loadLocalImages()
    }

    private val localImageViewModel: LocalImageViewModel by viewModels()
    private lateinit var binding: ActivityLocalAlbumBinding
    private lateinit var localAlbumAdapter: AlbumAdapter
    private lateinit var folderAdapter: FolderAdapter
    /**
     * Folders built from the last Content state. selectedFolderIndex indexes into this list and
     * may be out of range after a refresh, so readers go through getOrNull.
     */
    private var folders: List<AlbumFolder> = emptyList()
    private var selectedFolderIndex = 0
    private var openedFromPhotoDetail = false
    private var searchSheet: Dialog? = null
    private var lastSearchDay: LocalDate? = null
    private var hasShownInitialFolder = false
    private var detailOpen = false
    private var restoredFolderPath: String? = null
    private var restoreReturnAnchor = false
    private var returnAnchorPath: String? = null
    private var returnAnchorPosition = 0
    private var returnAnchorOffset = 0
    /**
     * This flag and permissionRecoveryPending together decide in reconcileReadPermissionAndLoad
     * whether a grant or a revocation needs handling.
     */
    private var lastKnownReadPermissionGranted = false
    private var permissionRecoveryPending = false
    /**
     * True only while a non-empty folder list is shown. It gates the app-photo filter button in
     * updateAppPhotoFilterUi.
     */
    private var hasLoadedAlbumContent = false
    private var searchJob: Job? = null
    private var draggingFastScroll = false
    /**
     * Last position whose thumbnails were preloaded, or -1 for none. Resetting it lets the same
     * target preload again after the list changes.
     */
    private var lastFastScrollTargetPosition = -1
    private var appPhotoFilterEnabled = false
    private var appPhotoPaths: Set<String> = emptySet()
    private var selectionMode: LocalAlbumSelectionPolicy.Mode? = null
    private var selectionPolicy: LocalAlbumSelectionPolicy? = null
    private var selectionLaunchedFromIntent = false
    private var returnSelectionResult = false
    /**
     * Paths to preselect. They are applied once, against the first loaded item list, by
     * applyPendingInitialSelection.
     */
    private var pendingInitialSelectionPaths: List<String> = emptyList()
    private var initialSelectionApplied = false
    /**
     * Converts dp to pixels and rounds to nearest. For example, 10dp at density 2.75 gives 27.5 +
     * 0.5 = 28 after truncation.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()
    var isBrandImagePicker = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Result from the date picker. It switches the search field to DATE and runs the search
        // with the returned date string.
        supportFragmentManager.setFragmentResultListener(
            "album-search-date",
            this
        ) { _, bundle ->
            bundle.getString("date")?.let {
                searchField = AlbumSearchOverlay.Field.DATE
                search(it)
            }
        }

        setupPageStatusBar()
        binding = ActivityLocalAlbumBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both launch flags come from the intent on every creation, not from saved state.
        openedFromPhotoDetail = intent.getBooleanExtra("return_to_caller_on_back", false)
        isBrandImagePicker = intent.getBooleanExtra(EXTRA_PICK_IMAGE_ONLY, false)
        // Must run before the permission checks below, since requiresMixedMediaReadPermission
        // reads selectionMode and isBrandImagePicker.
        restoreSelectionLaunchState(savedInstanceState)
        // The watermark archive index is prepared only for plain browsing. A SQLite failure is
        // logged and browsing continues without it.
        if (!isBrandImagePicker && selectionMode == null) {
            lifecycleScope.launch {
                try {
                    PhotoWatermarkArchive.prepareSearchIndex(applicationContext)
                } catch (exception: SQLiteException) {
                    Log.w("LocalAlbum", "Archive index preparation failed", exception)
                }
            }
        }
        // Restores the scroll anchor saved in onSaveInstanceState. restoreReturnAnchor becomes
        // true only when an anchor path was saved, so a fresh start never restores a position.
        detailOpen = savedInstanceState?.getBoolean("detailOpen") ?: false
        restoredFolderPath = savedInstanceState?.getString("returnFolderPath")
        returnAnchorPath = savedInstanceState?.getString("returnAnchorPath")
        returnAnchorPosition = savedInstanceState?.getInt("returnAnchorPosition") ?: 0
        returnAnchorOffset = savedInstanceState?.getInt("returnAnchorOffset") ?: 0
        restoreReturnAnchor = returnAnchorPath != null
        AlbumDiagnostic.recordEvent(
            this,
            "album_activity_create",
            "restored=${savedInstanceState != null} openedFromDetail=$openedFromPhotoDetail brandPicker=$isBrandImagePicker selectionMode=${selectionMode?.wireValue}"
        )
        AlbumDiagnostic.recordPermissions(this, "album_create")

        binding.selectionSystemDocument.setOnClickListener { launchSystemDocument() }
        binding.btnSystemDocument.setOnClickListener { launchSystemDocument() }
        binding.albumClearSearch.setOnClickListener { search("") }
        binding.albumSearch.setOnClickListener { showSearch() }
        binding.albumActions.setOnClickListener { showAlbumActions() }
        binding.ivBack.setOnClickListener { handleBackAction() }
        binding.tvSelectionCancel.setOnClickListener { handleBackAction() }
        binding.entryCollageReport.setOnClickListener { enterSelectionMode(LocalAlbumSelectionPolicy.Mode.COLLAGE) }
        binding.entryBatchWatermark.setOnClickListener { enterSelectionMode(LocalAlbumSelectionPolicy.Mode.BATCH_WATERMARK) }
        binding.btnSelectionDone.setOnClickListener { completeSelection() }
        binding.appPhotoFilterButton.setOnClickListener { toggleAppPhotoFilter() }
        binding.btnAlbumSettings.setOnClickListener { openApplicationSettings() }
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackAction()
                }
            }
        )
        // Taps open a preview, select one item or select a whole date group. Which of these
        // applies is decided inside handleMediaPreview and the selection toggles.
        localAlbumAdapter = AlbumAdapter(
            onPreview = { handleMediaPreview(it) },
            onToggleSelection = { toggleMediaSelection(it) },
            onToggleDateSelection = { toggleDateSelection(it) }
        )

        // Folder popup click. It switches folder, re-renders from the top and closes the popup.
        folderAdapter = FolderAdapter {
            val folder = folders.getOrNull(it)
            AlbumDiagnostic.recordEvent(this, "album_folder_selected", "index=$it name=${folder?.name} path=${folders.getOrNull(it)?.path}")
            selectedFolderIndex = it
            renderSelectedFolder(resetScroll = true)
            folderPopupWindow?.dismiss()
        }
        // Three columns. Date headers span all three so each date starts on its own row.
        val layoutManager = GridLayoutManager(this, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (localAlbumAdapter.isDateHeader(position)) 3 else 1
            }
        }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = localAlbumAdapter
        setupFastScroll(layoutManager)
        binding.albumSelectorLayout.setOnClickListener { showAlbumFolderMenu() }
        localImageViewModel.state.observe(this) { renderLoadState(it) }
        // The search field is restored by ordinal. No saved state reads ordinal 0, and an
        // out-of-range ordinal falls back to WATERMARK.
        searchField = AlbumSearchOverlay.Field.entries
            .getOrNull(savedInstanceState?.getInt("albumSearchField") ?: 0)
            ?: AlbumSearchOverlay.Field.WATERMARK
        // Only a non-empty saved term triggers a search. It runs before any content is loaded, so
        // the first Content state renders through the search path.
        savedInstanceState?.getString("albumSearch")?.takeIf { it.isNotEmpty() }?.let {
            search(it) // Restore list-filtering mode.
        }
        updateSelectionUi()
        // Remembers the permission state at creation so reconcileReadPermissionAndLoad can detect
        // a later change.
        lastKnownReadPermissionGranted = hasRequiredReadPermissions()
        if (lastKnownReadPermissionGranted) loadLocalImages()
        else {
            permissionRecoveryPending = true
            showPermissionRequired()
            // Recovery is marked pending before asking, so a grant made later through settings
            // still triggers a load on resume.
            requestReadAlbumPermissionWithDisclosure()
        }
    }

    /**
     * Shows the app's disclosure first. The system permission request is launched only from the
     * disclosure's callback.
     */
    private fun requestReadAlbumPermissionWithDisclosure() {
        AlbumDiagnostic.recordEvent(this, "album_permission_request", "permissions=${getRequiredReadPermissions().joinToString(",")}")
        DialogHelper.showPermissionDisclosure(
            activity = this,
            title1 = getString(StringRes.storage_permission_text1),
            title2 = getString(StringRes.storage_permission_text2),
            anchorView = binding.topBarLayout
        ) {
            readImagesPermissionLauncher.launch(getRequiredReadPermissions())
        }
    }

    /**
     * Resume covers returning from the settings screen, where permission may have been granted or
     * revoked.
     */
    override fun onResume() {
        super.onResume()
        AlbumDiagnostic.recordPermissions(this, "album_resume")
        schedulePermissionRecovery()
    }

    /**
     * Focus changes are checked as well, because schedulePermissionRecovery acts only when the
     * window has focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) schedulePermissionRecovery()
    }

    /**
     * Central renderer for view-model states. It is also called directly after system picks or
     * leaving selection mode, with the current state or Empty.
     */
    internal fun renderLoadState(state: MediaLoadState) {
        // System-picker documents take part only in selection mode; plain browsing ignores them.
        val pendingSystemSelections = if (selectionMode == null) {
            emptyList()
        } else {
            systemItems.values.toList()
        }
        // With picked documents present, any non-Content state is replaced by an empty Content, so
        // the picks stay visible even while loading, empty, failed or without permission. The
        // recursive call does not loop, because a Content state fails this condition.
        if (pendingSystemSelections.isNotEmpty() && state !is MediaLoadState.Content) {
            renderLoadState(
                MediaLoadState.Content(
                    items = emptyList()
                )
            )
            return
        }

        when (state) {
            MediaLoadState.Idle -> {
                AlbumDiagnostic.recordEvent(this, "album_load_state", "state=idle")
            }

            MediaLoadState.Loading -> {
                AlbumDiagnostic.recordEvent(this, "album_load_state", "state=loading")
                hasLoadedAlbumContent = false
                updateAppPhotoFilterUi()
                showAlbumFeedback(StringRes.album_loading, progressVisible = true)
            }

            is MediaLoadState.Content -> {
                AlbumDiagnostic.recordEvent(this, "album_load_state", "state=content items=${state.items.size} appItems=${state.appMediaItems.size}")
                // The brand image picker drops videos. Otherwise picked documents come first and
                // distinctBy keeps the first item per ID. An album item reused by buildSystemItem
                // shares its album ID, so it appears once, in the picked position.
                val currentItems = if (isBrandImagePicker) {
                    state.items.filterNot { it.isVideo }
                } else {
                    (pendingSystemSelections + state.items).distinctBy { it.id }
                }
                appPhotoPaths = LocalAlbumAppPhotoFilterPolicy.appPhotoPaths(state.appMediaItems)
                // The filter cannot stay on when no app photos remain, since toggling it back
                // would be refused.
                if (appPhotoFilterEnabled && appPhotoPaths.isEmpty()) appPhotoFilterEnabled = false
                if (currentItems.isEmpty()) {
                    hasLoadedAlbumContent = false
                    updateAppPhotoFilterUi()
                    clearDisplayedAlbum()
                    showAlbumFeedback(StringRes.album_empty, progressVisible = false, actionTextRes = StringRes.album_retry)
                } else {
                    // The previous folders and index are captured before regrouping so the same
                    // folder can be found again by path.
                    val previousFolders = folders
                    val previousFolderIndex = selectedFolderIndex
                    // The initial selection is applied before reconciling, so preselected paths
                    // are matched against the freshly merged list.
                    if (state.isContent) applyPendingInitialSelection(currentItems)
                    reconcileSelectionWithAvailable(currentItems)
                    folders = AlbumFolderGrouper.groupByFolder(currentItems)
                    selectedFolderIndex = resolveFolderIndexAfterRefresh(
                        previousFolders = previousFolders,
                        previousFolderIndex = previousFolderIndex,
                        currentFolders = folders
                    )
                    // A folder path saved in state takes precedence once; it falls back to index 0
                    // if missing, then is cleared so later refreshes use path tracking.
                    restoredFolderPath?.let { path ->
                        selectedFolderIndex = folders.indexOfFirst { it.path == path }.takeIf { it >= 0 } ?: 0
                        restoredFolderPath = null
                    }
                    hasLoadedAlbumContent = true
                    // Scrolls to the top only on the first display and only when no return anchor
                    // is waiting; otherwise restoreAlbumPosition positions the list.
                    renderSelectedFolder(resetScroll = !hasShownInitialFolder && !restoreReturnAnchor)
                    restoreAlbumPosition()
                    hasShownInitialFolder = true
                    updateSelectionUi()
                }
            }

            // Everything depending on loaded items is reset. A one-shot initial selection is
            // consumed against an empty list, so its paths are dropped.
            MediaLoadState.Empty -> {
                AlbumDiagnostic.recordEvent(this, "album_load_state", "state=empty")
                hasLoadedAlbumContent = false
                appPhotoFilterEnabled = false
                appPhotoPaths = emptySet()
                updateAppPhotoFilterUi()
                applyPendingInitialSelection(emptyList())
                reconcileSelectionWithAvailable(emptyList())
                updateSelectionUi()
                clearDisplayedAlbum()
                showAlbumFeedback(StringRes.album_empty, progressVisible = false, actionTextRes = StringRes.album_retry)
            }

            is MediaLoadState.Error -> {
                AlbumDiagnostic.recordError(this, "album_load_state_error", state.cause)
                hasLoadedAlbumContent = false
                updateAppPhotoFilterUi()
                clearDisplayedAlbum()
                showAlbumFeedback(StringRes.album_load_failed, progressVisible = false, actionTextRes = StringRes.album_retry)
            }
        }
    }

    /**
     * Cancels any running search first, so stale results cannot overwrite a newer render. Without
     * a query, the app-photo filter is applied synchronously. With a query, the list is cleared, a
     * spinner is shown and the match runs on Dispatchers.Default. Folder items, query and filter
     * values are captured before launch, so changes made during the search don't affect it.
     */
    private fun renderSelectedFolder(resetScroll: Boolean) {
        searchJob?.cancel()
        val folder = folders.getOrNull(selectedFolderIndex)
        val folderItems = folder?.items ?: emptyList()
        val query = searchTerm
        val appPhotoOnly = appPhotoFilterEnabled
        val appPhotos = appPhotoPaths
        binding.albumSearch.visibility = when {
            selectionMode != null -> View.INVISIBLE
            query.isEmpty() -> View.VISIBLE
            else -> View.INVISIBLE
        }
        // The search word label is looked up by ID and may be absent from the layout; its
        // visibility mirrors the search button.
        findViewById<View>(R.id.albumSearchWord)?.visibility = binding.albumSearch.visibility
        binding.albumClearSearch.visibility = when {
            selectionMode != null -> View.GONE
            query.isEmpty() -> View.GONE
            else -> View.VISIBLE
        }
        if (query.isEmpty()) {
            val filteredItems = LocalAlbumAppPhotoFilterPolicy.filterByAppPhotoPaths(
                folderItems = folderItems,
                appPhotoPaths = appPhotos,
                filterEnabled = appPhotoOnly
            )
            renderSelectedFolderDisplay(resetScroll, query, appPhotoOnly, filteredItems)
            return
        }
        // Local copy so the coroutine uses the field current at launch, even if the property
        // changes while the query runs.
        val searchField = searchField
        showFolder(emptyList(), resetVisibleList = false)
        showAlbumFeedback(StringRes.album_search_running, progressVisible = true)
        searchJob = lifecycleScope.launch {
            try {
                val items = withContext(Dispatchers.Default) {
                    queryMatchingItems(searchField, query, folderItems, appPhotos, appPhotoOnly)
                }
                renderSelectedFolderDisplay(resetScroll, query, appPhotoOnly, items)
            } catch (exception: SQLException) {
                Log.w("AlbumSearch", "Could not read the local watermark archive", exception)
                showAlbumFeedback(StringRes.album_search_failed, progressVisible = false, actionTextRes = StringRes.album_retry)
            }
        }
    }

    private suspend fun queryMatchingItems(
        field: AlbumSearchOverlay.Field,
        query: String,
        folderItems: List<ImageInfo>,
        appPhotos: Set<String>,
        appPhotoOnly: Boolean
    ): List<ImageInfo> {
        return AlbumSearchOverlay.filterItems(
            context = this,
            field = field,
            query = query,
            folderItems = folderItems,
            appPhotoPaths = appPhotos,
            appPhotoFilterEnabled = appPhotoOnly,
        )
    }

    /**
     * Puts the result on screen and picks the feedback. An empty search result is reported before
     * an empty filtered folder, and any non-empty result hides the panel.
     */
    private fun renderSelectedFolderDisplay(
        resetScroll: Boolean,
        query: String,
        appPhotoOnly: Boolean,
        filteredItems: List<ImageInfo>,
    ) {
        showFolder(filteredItems, resetVisibleList = resetScroll)
        if (query.isNotEmpty() && filteredItems.isEmpty()) {
            showAlbumFeedback(StringRes.album_search_empty, progressVisible = false, actionTextRes = StringRes.album_clear_search)
        } else if (appPhotoOnly && filteredItems.isEmpty()) {
            showAlbumFeedback(StringRes.album_filter_folder_empty, progressVisible = false)
        } else {
            hideAlbumFeedback()
        }
        updateAppPhotoFilterUi()
    }

    /**
     * The filter button is hidden until content is loaded and always for the brand picker. The
     * checkbox and button selection both mirror appPhotoFilterEnabled.
     */
    private fun updateAppPhotoFilterUi() {
        binding.appPhotoFilterButton.visibility = when {
            !hasLoadedAlbumContent -> View.GONE
            isBrandImagePicker -> View.GONE
            else -> View.VISIBLE
        }
        binding.appPhotoFilterCheckBox.isChecked = appPhotoFilterEnabled
        binding.appPhotoFilterButton.isSelected = appPhotoFilterEnabled
    }

    /**
     * Turning the filter on is refused with a toast when no app photos are known; turning it off
     * is always allowed.
     */
    private fun toggleAppPhotoFilter() {
        if (!appPhotoFilterEnabled && appPhotoPaths.isEmpty()) {
            ToastHelper.showCenterToast(this, getString(StringRes.album_filter_app_photos_empty))
            return
        }
        appPhotoFilterEnabled = !appPhotoFilterEnabled
        renderSelectedFolder(resetScroll = true)
    }

    /**
     * One-shot. Each pending path is matched by exact path, and unmatched paths are dropped
     * without notice. For example, pending [a, b] with only a loaded selects a and loses b. The
     * flag is set even when no policy change happens.
     */
    private fun applyPendingInitialSelection(items: List<ImageInfo>) {
        val policy = selectionPolicy ?: return
        if (initialSelectionApplied) return
        val itemsByPath = items.associateBy { it.path }
        pendingInitialSelectionPaths.forEach { path ->
            itemsByPath[path]?.let { policy.add(it) }
        }
        initialSelectionApplied = true
    }

    private fun reconcileSelectionWithAvailable(items: List<ImageInfo>) {
        selectionPolicy?.reconcileAvailableItems(items)
    }

    /**
     * A fully selected date group is cleared. Otherwise the code counts unselected non-video items
     * and compares them with how many toggleAll added. For example, 5 selectable with room for 3
     * gives added = 3 < 5, so the limit toast is shown.
     */
    internal fun toggleDateSelection(items: List<ImageInfo>) {
        val policy = selectionPolicy ?: return
        if (policy.isFullySelected(items)) {
            policy.deselect(items)
        } else {
            val selectableCount = items.count { !it.isVideo && !policy.isSelected(it.id) }
            val added = policy.toggleAll(items)
            if (added < selectableCount) showSelectionLimit(policy)
        }
        updateSelectionUi()
    }

    /**
     * Tapping a selected item removes it. Adding may be refused by the policy, for the limit or
     * for a video, and each refusal gets its own toast.
     */
    internal fun toggleMediaSelection(info: ImageInfo) {
        val policy = selectionPolicy ?: return
        if (policy.isSelected(info.id)) {
            policy.remove(info.id)
        } else {
            when (policy.add(info)) {
                LocalAlbumSelectionPolicy.AddResult.LIMIT_REACHED -> showSelectionLimit(policy)
                LocalAlbumSelectionPolicy.AddResult.VIDEO_REJECTED -> ToastHelper.showCenterToast(
                    this,
                    getString(StringRes.album_selection_video_disabled)
                )
                else -> Unit
            }
        }
        updateSelectionUi()
    }

    /**
     * Selection started from the album UI. It does not return a result, has nothing to preselect,
     * and marks the initial selection as done so no later load applies old paths.
     */
    private fun enterSelectionMode(mode: LocalAlbumSelectionPolicy.Mode) {
        selectionMode = mode
        selectionPolicy = LocalAlbumSelectionPolicy(mode)
        selectionLaunchedFromIntent = false
        returnSelectionResult = false
        pendingInitialSelectionPaths = emptyList()
        initialSelectionApplied = true
        updateSelectionUi()
    }

    /**
     * Picked documents are cleared before re-rendering, so they drop out of the merged list. The
     * current view-model state is re-rendered, or the permission panel is shown when the narrower
     * selection-mode permission no longer suffices.
     */
    private fun exitSelectionMode() {
        systemItems.clear()
        selectionMode = null
        selectionPolicy = null
        selectionLaunchedFromIntent = false
        returnSelectionResult = false
        pendingInitialSelectionPaths = emptyList()
        initialSelectionApplied = false
        if (hasRequiredReadPermissions()) renderLoadState(localImageViewModel.state.value ?: MediaLoadState.Empty)
        else showPermissionRequired()
        updateSelectionUi()
    }

    /**
     * Requires an active mode, a policy and canComplete. Paths are taken in selection order,
     * skipping empty paths and capping at selectionLimit. They are then returned to the caller,
     * shared, or sent to the collage or batch activity by class name with read grants for content
     * URIs.
     */
    private fun completeSelection() {
        val mode = selectionMode ?: return
        val policy = selectionPolicy ?: return
        if (!policy.canComplete) return
        val selectedPaths = ArrayList(
            policy.getSelectedImages().asSequence()
                .filter { it.path.isNotEmpty() }
                .take(policy.selectionLimit)
                .map { it.path }
                .toList()
        )
        if (returnSelectionResult) {
            Intent().putStringArrayListExtra(EXTRA_SELECTED_IMAGE_PATHS, selectedPaths).grantReadToContentUris(selectedPaths).let { intent ->
                setResult(RESULT_OK, intent)
                finish()
            }
            return
        }
        // Sharing hands over the selected items themselves rather than the capped path list.
        if (mode == LocalAlbumSelectionPolicy.Mode.SHARE) {
            sharePhotos(policy.getSelectedImages())
            return
        }

        val targetActivity = when (mode) {
            LocalAlbumSelectionPolicy.Mode.COLLAGE -> COLLAGE_ACTIVITY_CLASS
            LocalAlbumSelectionPolicy.Mode.BATCH_WATERMARK -> BATCH_WATERMARK_ACTIVITY_CLASS
            LocalAlbumSelectionPolicy.Mode.SHARE -> return
        }
        // The same list goes in as both the selected and the initial-selection extra for the
        // target activity.
        val intent = Intent()
            .setClassName(this, targetActivity)
            .putExtra(EXTRA_SELECTION_MODE, mode.wireValue)
            .putStringArrayListExtra(EXTRA_SELECTED_IMAGE_PATHS, selectedPaths)
            .putStringArrayListExtra(EXTRA_INITIAL_SELECTED_IMAGE_PATHS, selectedPaths)
            .grantReadToContentUris(selectedPaths)
        // Any launch failure, such as an unresolvable class name, becomes a toast instead of a
        // crash.
        runCatching { editorLauncher.launch(intent) }
            .onFailure {
                ToastHelper.showCenterToast(
                    this,
                    getString(StringRes.album_selection_target_unavailable)
                )
            }
    }

    /**
     * All or nothing: if any selected item fails to resolve to a URI, nothing is shared. A single
     * item uses ACTION_SEND and several use ACTION_SEND_MULTIPLE. The ClipData carries every URI
     * so FLAG_GRANT_READ_URI_PERMISSION covers each one.
     */
    private fun sharePhotos(items: List<ImageInfo>) {
        val uris = ArrayList<Uri>()
        items.forEach { item ->
            val source = item.contentUri ?: item.path
            FileUriProvider.resolveMediaUri(this, source, item.contentUri)?.let(uris::add)
        }
        val shareUris = ArrayList(uris)
        if (shareUris.size != items.size || shareUris.isEmpty()) {
            ToastHelper.showCenterToast(this, "部分照片已无法访问")
            return
        }
        val intent = Intent(if (shareUris.size == 1) Intent.ACTION_SEND else Intent.ACTION_SEND_MULTIPLE).apply {
            type = "image/*"
            if (shareUris.size == 1) putExtra(Intent.EXTRA_STREAM, shareUris.first())
            else putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris)
            clipData = ClipData.newRawUri("照片", shareUris.first()).also { data ->
                shareUris.drop(1).forEach { data.addItem(ClipData.Item(it)) }
            }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, "分享照片"))
    }

    private fun Intent.grantReadToContentUris(selectedPaths: List<String>): Intent = apply {
        val uris = selectedPaths
            .filter { it.startsWith("content://") }
            .map(Uri::parse)
        // Explicitly grant read access only for the final selected set.
        if (uris.isNotEmpty()) {
            clipData = ClipData.newRawUri("照片", uris.first()).also { data ->
                uris.drop(1).forEach { data.addItem(ClipData.Item(it)) }
            }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    private fun updateSelectionUi() {
        // Returns early if called before onCreate has created the adapter.
        if (!::localAlbumAdapter.isInitialized) return
        val mode = selectionMode
        val policy = selectionPolicy
        val selecting = mode != null && policy != null
        binding.albumFeatureEntries.visibility = if (isBrandImagePicker || selecting) View.GONE else View.VISIBLE
        binding.albumSearch.visibility = when {
            selecting -> View.INVISIBLE
            searchTerm.isEmpty() -> View.VISIBLE
            else -> View.INVISIBLE
        }
        findViewById<View>(R.id.albumSearchWord)?.visibility = binding.albumSearch.visibility
        binding.albumClearSearch.visibility = when {
            selecting -> View.GONE
            searchTerm.isEmpty() -> View.GONE
            else -> View.VISIBLE
        }
        (binding.albumSelectorLayout.layoutParams as RelativeLayout.LayoutParams).apply {
            // In selection mode the folder selector sits left of the system-document button;
            // otherwise it sits left of the search button.
            addRule(RelativeLayout.START_OF, if (selecting) ViewIds.selectionSystemDocument else ViewIds.albumSearch)
        }.also { binding.albumSelectorLayout.layoutParams = it }
        updateSystemPickerEntries()
        binding.albumActions.visibility = if (selecting) View.GONE else View.VISIBLE
        binding.tvSelectionCancel.visibility = if (selecting) View.VISIBLE else View.GONE
        binding.albumSelectionBottomBar.visibility = if (selecting) View.VISIBLE else View.GONE
        // The adapter's selection state is pushed on every UI update so checkmarks follow the
        // policy.
        localAlbumAdapter.setSelection(selecting, policy?.getSelectedImages() ?: emptyList())
        if (selecting && policy != null) {
            binding.tvSelectionHint.text = getString(
                StringRes.album_selection_limit_reached,
                policy.selectionLimit
            )
            binding.btnSelectionDone.text = getString(
                if (mode == LocalAlbumSelectionPolicy.Mode.COLLAGE) StringRes.album_selection_collage_action
                else StringRes.album_selection_batch_action,
                policy.getSelectedImages().size
            )
            // Share mode replaces the label set just above.
            if (mode == LocalAlbumSelectionPolicy.Mode.SHARE) binding.btnSelectionDone.text = "分享 (${policy.getSelectedImages().size})"
            binding.btnSelectionDone.isEnabled = policy.canComplete
            binding.btnSelectionDone.alpha = if (policy.canComplete) 1f else 0.4f
        }
    }

    /**
     * The in-bar picker button shows only while selecting. The feedback-panel picker button shows
     * only outside selection and only when the current feedback message offers it.
     */
    private fun updateSystemPickerEntries() {
        val selecting = selectionMode != null
        binding.selectionSystemDocument.visibility = if (selecting) View.VISIBLE else View.GONE
        binding.btnSystemDocument.visibility = when {
            !feedbackOffersSystemPicker -> View.GONE
            selecting -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * Saved state overrides the intent for mode, launch origin, return flag and pending paths. The
     * intent counts only on first creation, for example when a selection intent with no saved
     * state sets selectionLaunchedFromIntent from the presence of a valid mode.
     */
    private fun restoreSelectionLaunchState(savedInstanceState: Bundle?) {
        val launchedMode = LocalAlbumSelectionPolicy.Mode.fromWireValue(intent.getStringExtra(EXTRA_SELECTION_MODE))
        val savedMode = savedInstanceState?.getString(STATE_SELECTION_MODE)
        selectionMode = if (savedInstanceState == null) launchedMode
        else LocalAlbumSelectionPolicy.Mode.fromWireValue(savedMode)
        selectionPolicy = selectionMode?.let(::LocalAlbumSelectionPolicy)
        selectionLaunchedFromIntent = savedInstanceState?.getBoolean(STATE_SELECTION_LAUNCHED_FROM_INTENT) ?: (launchedMode != null)
        returnSelectionResult = savedInstanceState?.getBoolean(STATE_RETURN_SELECTION_RESULT)
            ?: intent.getBooleanExtra(EXTRA_RETURN_SELECTION_RESULT, false)
        pendingInitialSelectionPaths = savedInstanceState?.getStringArrayList(STATE_SELECTED_IMAGE_PATHS)
            ?: intent.getStringArrayListExtra(EXTRA_INITIAL_SELECTED_IMAGE_PATHS)
            ?: emptyList()

        (savedInstanceState?.getSerializable("selectedSystemDocuments") as? Map<*, *>)?.forEach {
            if (it.key is String && it.value is ImageInfo) systemItems[it.key as String] = it.value as ImageInfo
        }
        // Places the counter below every restored ID. For example, restored IDs -1 and -4 give
        // min(-1, -5) = -5, and no restored items give min(-1, -1) = -1.
        nextDocumentId = minOf(-1L, (systemItems.values.minOfOrNull { it.id } ?: 0L) - 1L)
        pendingInitialSelectionPaths
            .filter { it.startsWith("content://") && it !in systemItems }
            .forEach { path ->
                systemItems[path] = ImageInfo(
                    nextDocumentId--,
                    path,
                    Uri.parse(path).lastPathSegment.orEmpty(),
                    0L,
                    0L,
                    0,
                    0,
                    false,
                    contentUri = path
                )
            }
        selectedFolderIndex = savedInstanceState?.getInt(STATE_SELECTED_FOLDER_INDEX) ?: 0
        appPhotoFilterEnabled = savedInstanceState?.getBoolean(STATE_APP_PHOTO_FILTER_ENABLED, false) ?: false
    }

    /**
     * Plain browsing needs image and video access; the brand picker and selection modes need only
     * the image permission tier.
     */
    private fun requiresMixedMediaReadPermission(): Boolean {
        return !isBrandImagePicker && selectionMode == null
    }

    private fun getRequiredReadPermissions(): Array<String> {
        return if (requiresMixedMediaReadPermission()) {
            PermissionUtils.getRequiredPermissions(this)
        } else {
            arrayOf(PermissionUtils.getPermissionTier(this))
        }
    }

    private fun hasRequiredReadPermissions(): Boolean {
        return if (requiresMixedMediaReadPermission()) {
            PermissionUtils.hasAllRequiredPermissions(this)
        } else {
            PermissionUtils.hasPermissionTierGranted(this)
        }
    }

    /**
     * Posting defers the check until after the current message, and the check then runs only when
     * the activity is resumed and has window focus.
     */
    private fun schedulePermissionRecovery() {
        // Re-checks the permission only once the activity is resumed and focused.
        binding.root.post {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && hasWindowFocus()) {
                reconcileReadPermissionAndLoad()
            }
        }
    }

    /**
     * Loads when permission is granted and was previously missing or a recovery is pending. Shows
     * the panel when a previously held permission was revoked. A steady state in either direction
     * does nothing.
     */
    private fun reconcileReadPermissionAndLoad() {
        val granted = hasRequiredReadPermissions()
        when {
            granted && (!lastKnownReadPermissionGranted || permissionRecoveryPending) -> {
                lastKnownReadPermissionGranted = true
                permissionRecoveryPending = false
                loadLocalImages()
            }
            !granted && lastKnownReadPermissionGranted -> {
                lastKnownReadPermissionGranted = false
                permissionRecoveryPending = true
                showPermissionRequired()
            }
        }
    }

    /**
     * Re-checks permission on every call, so a stale caller cannot start a load without access.
     */
    private fun loadLocalImages() {
        AlbumDiagnostic.recordEvent(this, "album_load_requested", "requiredGranted=${hasRequiredReadPermissions()} includeVideos=${requiresMixedMediaReadPermission()}")
        if (!hasRequiredReadPermissions()) {
            lastKnownReadPermissionGranted = false
            permissionRecoveryPending = true
            showPermissionRequired()
            return
        }
        // Image picking and selection modes load images only; plain browsing also includes videos.
        localImageViewModel.getAllImagesSortedByTime(this, includeVideos = requiresMixedMediaReadPermission())
    }

    /**
     * Retry action. It reloads when permission is held, otherwise shows the panel and asks again
     * through the disclosure.
     */
    private fun requestOrReloadAlbum() {
        if (hasRequiredReadPermissions()) {
            lastKnownReadPermissionGranted = true
            permissionRecoveryPending = false
            loadLocalImages()
        } else {
            lastKnownReadPermissionGranted = false
            permissionRecoveryPending = true
            showPermissionRequired()
            requestReadAlbumPermissionWithDisclosure()
        }
    }

    /**
     * While picked documents exist in selection mode, the permission panel is not shown; an empty
     * Content keeps those picks usable.
     */
    private fun showPermissionRequired() {
        if (selectionMode != null && systemItems.isNotEmpty()) {
            renderLoadState(
                MediaLoadState.Content(
                    items = emptyList()
                )
            )
            return
        }
        hasLoadedAlbumContent = false
        updateAppPhotoFilterUi()
        clearDisplayedAlbum()
        showAlbumFeedback(
            messageRes = StringRes.album_permission_required,
            progressVisible = false,
            actionTextRes = StringRes.album_grant_permission,
            settingsVisible = true
        )
    }

    /**
     * Closes any previous menu. Multi-photo share is offered except in the brand picker; the
     * system-picker entry is always offered.
     */
    private fun showAlbumActions() {
        actionsPopup?.dismiss()
        val actions = mutableListOf<Pair<String, () -> Unit>>()
        if (!isBrandImagePicker) actions += "多图分享" to { enterSelectionMode(LocalAlbumSelectionPolicy.Mode.SHARE) }
        actions += "从系统选择" to { launchSystemDocument() }
        actionsPopup = AlbumSearchOverlay.showActions(binding.albumActions, actions)
    }

    /**
     * With a selection policy, several images can be picked at once. Otherwise one item is picked,
     * with videos allowed except in the brand picker. A device without a document picker gets a
     * toast.
     */
    private fun launchSystemDocument() {
        try {
            if (selectionPolicy != null) systemDocuments.launch(arrayOf("image/*"))
            else systemDocument.launch(if (isBrandImagePicker) arrayOf("image/*") else arrayOf("image/*", "video/*"))
        } catch (_: ActivityNotFoundException) {
            ToastHelper.showCenterToast(this, "当前系统未提供文件选择器")
        }
    }

    /**
     * Builds an item for each distinct URI, reusing known ones. It aborts if the selection policy
     * is replaced while it awaits IO, since the identity checks run before and after each build.
     * Unreadable URIs are skipped and reported once. On reaching the limit it stops, and the URI
     * that hit the limit is not stored.
     */
    private fun addSystemPhotos(uris: List<Uri>) = lifecycleScope.launch {
        val policy = selectionPolicy ?: return@launch
        // Cached album images let picked URIs reuse album entries instead of creating synthetic
        // ones.
        val cachedLocalItems = localImageViewModel.imageList.value
            .orEmpty()
            .filterNot(ImageInfo::isVideo)
        val cachedByUri = cachedLocalItems.associateBy(ImageInfo::contentUri)
        val cachedById = cachedLocalItems.associateBy(ImageInfo::id)
        var hasInvalidSelection = false
        for (uri in uris.distinct()) {
            if (selectionPolicy !== policy) return@launch
            val item = systemItems[uri.toString()] ?: withContext(Dispatchers.IO) {
                buildSystemItem(uri, cachedByUri, cachedById)
            }
            if (selectionPolicy !== policy) return@launch
            if (item == null) {
                hasInvalidSelection = true
                continue
            }
            if (policy.add(item) == LocalAlbumSelectionPolicy.AddResult.LIMIT_REACHED) {
                showSelectionLimit(policy)
                break
            }
            systemItems[uri.toString()] = item
        }
        // With picks present, the view is reset to folder 0, unfiltered and unsearched. searchTerm
        // is assigned directly, so the renderLoadState call below does the re-render.
        if (systemItems.isNotEmpty()) {
            selectedFolderIndex = 0
            appPhotoFilterEnabled = false
            searchTerm = ""
        }
        if (hasInvalidSelection) {
            ToastHelper.showCenterToast(this@LocalAlbumActivity, "部分照片无法读取")
        }
        renderLoadState(localImageViewModel.state.value ?: MediaLoadState.Empty)
        updateSelectionUi()
    }

    private fun buildSystemItem(
        uri: Uri,
        cachedByUri: Map<String?, ImageInfo>,
        cachedById: Map<Long, ImageInfo>
    ): ImageInfo? {
        // Prefer an entry already loaded from the local album; otherwise describe the document
        // with a synthetic negative ID when it is a readable image.
        cachedByUri[uri.toString()]?.let { return it }
        uri.lastPathSegment?.toLongOrNull()?.let { id -> cachedById[id]?.let { return it } }
        if (!mediaType(uri).startsWith("image/") || !readableImage(uri)) return null
        val path = uri.toString()
        return ImageInfo(
            nextDocumentId--,
            path,
            uri.lastPathSegment.orEmpty(),
            0L,
            0L,
            0,
            0,
            false,
            contentUri = path
        )
    }

    private fun showSelectionLimit(policy: LocalAlbumSelectionPolicy) {
        ToastHelper.showCenterToast(
            this,
            getString(StringRes.album_selection_limit_reached, policy.selectionLimit)
        )
    }

    /**
     * Also cancels any search, so a pending result cannot repopulate the cleared list.
     */
    private fun clearDisplayedAlbum() {
        folders = emptyList()
        selectedFolderIndex = 0
        searchJob?.cancel()
        showFolder(emptyList(), resetVisibleList = false)
    }

    /**
     * Shows the status panel with a message, an optional spinner, a retry button and a settings
     * button. The retry click is routed by the message in showAlbumFeedbackAction. The fast-scroll
     * handle is hidden while the panel shows.
     */
    private fun showAlbumFeedback(
        messageRes: Int,
        progressVisible: Boolean = false,
        actionTextRes: Int? = null,
        settingsVisible: Boolean = false
    ) {
        hideFastScroll()
        binding.albumStatePanel.visibility = View.VISIBLE
        binding.albumLoadingProgress.visibility = if (progressVisible) View.VISIBLE else View.GONE
        binding.tvEmpty.visibility = View.VISIBLE
        binding.tvEmpty.setText(messageRes)
        binding.btnAlbumRetry.visibility = if (actionTextRes != null) View.VISIBLE else View.GONE
        if (actionTextRes != null) binding.btnAlbumRetry.setText(actionTextRes)
        binding.btnAlbumRetry.setOnClickListener { showAlbumFeedbackAction(messageRes) }
        // The system picker is offered only for the empty, load-failed and permission-required
        // messages, as an alternative route to photos.
        feedbackOffersSystemPicker = messageRes == StringRes.album_empty || messageRes == StringRes.album_load_failed || messageRes == StringRes.album_permission_required
        updateSystemPickerEntries()
        binding.btnAlbumSettings.visibility = when {
            !settingsVisible -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * Set by showAlbumFeedback and cleared by hideAlbumFeedback; updateSystemPickerEntries reads
     * it.
     */
    private var feedbackOffersSystemPicker = false

    private fun hideAlbumFeedback() {
        feedbackOffersSystemPicker = false
        updateSystemPickerEntries()
        binding.albumStatePanel.visibility = View.GONE
        binding.albumLoadingProgress.visibility = View.GONE
        binding.btnAlbumRetry.visibility = View.GONE
        binding.btnAlbumSettings.visibility = View.GONE
    }

    /**
     * An empty search clears the query, a failed search re-runs it, and every other message
     * reloads or re-requests permission.
     */
    private fun showAlbumFeedbackAction(messageRes: Int) {
        when (messageRes) {
            StringRes.album_search_empty -> search("")
            StringRes.album_search_failed -> renderSelectedFolder(resetScroll = true)
            else -> requestOrReloadAlbum()
        }
    }

    /**
     * Marks recovery pending so returning from settings reloads through
     * reconcileReadPermissionAndLoad even if permission was already known as granted.
     */
    private fun openApplicationSettings() {
        permissionRecoveryPending = true
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        )
        startActivity(intent)
    }

    private fun showAlbumFolderMenu() {
        // No menu with one folder or none; the title arrow is hidden in that case too.
        if (folders.size <= 1) return
        val contentView = LayoutInflater.from(this).inflate(
            LayoutRes.popup_local_album_folders,
            null
        )
        val recyclerView = contentView.requireViewById<RecyclerView>(ViewIds.rvAlbumFolders)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = folderAdapter
        folderAdapter.setFolders(folders, selectedFolderIndex)
        // Height is 82dp per folder, capped at three fifths of the screen. For example, 10 folders
        // at density 3 want 2460px, and a 2400px screen caps this at 1440px.
        val maxHeight = resources.displayMetrics.heightPixels * 3 / 5
        val preferredHeight = folders.size * dp(82)
        val popup = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            min(preferredHeight, maxHeight),
            true
        ).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            elevation = dp(6).toFloat()
        }
        folderPopupWindow = popup
        popup.showAsDropDown(binding.topBarLayout)
    }

    private var searchField = AlbumSearchOverlay.Field.WATERMARK
    private var searchTerm = ""
    private var actionsPopup: PopupWindow? = null
    private var folderPopupWindow: PopupWindow? = null

    /**
     * Every search restarts from the top of the selected folder.
     */
    private fun search(term: String) {
        searchTerm = term
        renderSelectedFolder(resetScroll = true)
    }

    /**
     * With a term active, the search button clears it instead of opening the sheet. For DATE
     * searches the query goes through LocalDate.parse, so it must be in ISO yyyy-MM-dd form or
     * parsing throws.
     */
    private fun showSearch() {
        if (searchTerm.isNotEmpty()) return search("")
        val folder = folders.getOrNull(selectedFolderIndex)
        val folderName = folder?.name ?: "当前相册"
        val description = "在「$folderName」${if (appPhotoFilterEnabled) "的本应用水印照片中" else "中"}查找。水印文字仅匹配本机保存的记录。"
        searchSheet = AlbumSearchOverlay.show(
            context = this,
            description = description,
            initialField = searchField,
            initialDate = lastSearchDay,
            onSearch = { field, query ->
                searchField = field
                if (field == AlbumSearchOverlay.Field.DATE) lastSearchDay = LocalDate.parse(query)
                search(query)
            }
        )
    }

    /**
     * Dragging the handle cancels any pending hide and scrolls directly. Release hides the date
     * label and schedules the handle to hide. Ordinary vertical scrolling shows the handle
     * briefly, but not while it is being dragged.
     */
    private fun setupFastScroll(layoutManager: GridLayoutManager) {
        binding.fastScrollHandle.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    draggingFastScroll = true
                    binding.recyclerView.removeCallbacks(hideFastScrollRunnable)
                    binding.fastScrollHandle.visibility = View.VISIBLE
                    scrollByFastHandle(event.rawY)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    scrollByFastHandle(event.rawY)
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    draggingFastScroll = false
                    hideFastScrollDateLabel()
                    scheduleHideFastScroll()
                    true
                }
                else -> false
            }
        }
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0 && !draggingFastScroll) showFastScrollTemporarily(layoutManager)
            }
        })
    }

    /**
     * Checked again when it runs, so a drag that started after scheduling keeps the handle
     * visible.
     */
    private val hideFastScrollRunnable = Runnable {
        if (!draggingFastScroll) {
            binding.fastScrollHandle.visibility = View.GONE
            hideFastScrollDateLabel()
        }
    }

    /**
     * Converts the touch to recycler coordinates and maps it to an adapter index. The index moves
     * to the nearest non-header, and the list scrolls so that item sits at the top. The handle is
     * centred on the finger and clamped to the track. For example, a 1000px list with a 58px
     * handle has a 942px track, and a touch at 20 gives 20 - 29 = -9, clamped to 0.
     */
    private fun scrollByFastHandle(rawY: Float) {
        if (localAlbumAdapter.itemCount <= 0) {
            hideFastScrollDateLabel()
            return
        }
        val recyclerY = touchYInRecycler(rawY)
        val rawTarget = PositionMath.offsetToIndex(
            binding.recyclerView.height,
            fastHandleHeight(),
            recyclerY, localAlbumAdapter.itemCount)
        val target = PositionMath.findNearestSelectable(rawTarget, localAlbumAdapter.itemCount, localAlbumAdapter::isDateHeader)
        if (target != RecyclerView.NO_POSITION) {
            (binding.recyclerView.layoutManager as? GridLayoutManager)
                ?.scrollToPositionWithOffset(target, 0)
                ?: binding.recyclerView.scrollToPosition(target)
            localAlbumAdapter.getDateTitle(target)?.let { dateTitle ->
                binding.fastScrollDateLabel.text = dateTitle
                binding.fastScrollDateLabel.visibility = View.VISIBLE
            } ?: hideFastScrollDateLabel()
            preloadFastScrollTarget(target)
        } else {
            hideFastScrollDateLabel()
        }
        val handleTop = (recyclerY - fastHandleHeight() / 2f).roundToInt()
            .coerceIn(0, fastHandleTrackHeight())
        updateFastHandleTop(handleTop)
    }

    // Preloads the thumbnails around the fast-scroll target.
    private fun preloadFastScrollTarget(centerPosition: Int) {
        if (centerPosition == lastFastScrollTargetPosition) return
        lastFastScrollTargetPosition = centerPosition
        localAlbumAdapter.getNearbyImages(centerPosition, 18).forEach { image ->
            Glide.with(this).load(image.thumbnailSource).centerCrop().preload(dp(120), dp(120))
        }
    }

    /**
     * Raw screen Y minus the list's on-screen top.
     */
    private fun touchYInRecycler(rawY: Float): Float {
        val location = IntArray(2)
        binding.recyclerView.getLocationOnScreen(location)
        return rawY - location[1]
    }

    private fun scheduleHideFastScroll() {
        binding.recyclerView.removeCallbacks(hideFastScrollRunnable)
        binding.recyclerView.postDelayed(hideFastScrollRunnable, FAST_SCROLL_HIDE_DELAY_MS)
    }

    /**
     * Lists of 30 items or fewer get no handle. Otherwise the handle is placed from the first
     * visible position and hidden after the delay.
     */
    private fun showFastScrollTemporarily(layoutManager: GridLayoutManager) {
        if (localAlbumAdapter.itemCount <= MIN_FAST_SCROLL_ITEMS) {
            hideFastScroll()
            return
        }
        val firstVisible = layoutManager.findFirstVisibleItemPosition().coerceAtLeast(0)
        updateFastHandleTop(
            PositionMath.progressToIndex(
                binding.recyclerView.height,
                fastHandleHeight(),
                firstVisible,
                localAlbumAdapter.itemCount)
        )
        binding.fastScrollHandle.visibility = View.VISIBLE
        scheduleHideFastScroll()
    }

    private fun hideFastScroll() {
        binding.recyclerView.removeCallbacks(hideFastScrollRunnable)
        binding.fastScrollHandle.visibility = View.GONE
        hideFastScrollDateLabel()
    }

    private fun hideFastScrollDateLabel() {
        binding.fastScrollDateLabel.visibility = View.GONE
    }

    /**
     * The handle's top margin is clamped to the track. The label is centred vertically on the
     * handle and clamped inside the list. For example, top 100 with a 58px handle and 36px label
     * puts the label at 100 + 11 = 111.
     */
    private fun updateFastHandleTop(top: Int) {
        val availableHeight = fastHandleTrackHeight()
        val safeTop = top.coerceIn(0, availableHeight)

        val handleParams = binding.fastScrollHandle.layoutParams as FrameLayout.LayoutParams
        handleParams.gravity = Gravity.TOP or Gravity.END
        handleParams.topMargin = safeTop
        binding.fastScrollHandle.layoutParams = handleParams

        val labelParams = binding.fastScrollDateLabel.layoutParams as FrameLayout.LayoutParams
        // Before the label is laid out its height reads 0, so 36dp is assumed.
        val labelHeight = binding.fastScrollDateLabel.height.takeIf { it > 0 } ?: dp(36)
        labelParams.gravity = Gravity.TOP or Gravity.END
        labelParams.topMargin = (safeTop + (fastHandleHeight() - labelHeight) / 2)
            .coerceIn(0, (binding.recyclerView.height - labelHeight).coerceAtLeast(0))
        binding.fastScrollDateLabel.layoutParams = labelParams
    }

    /**
     * The range the handle's top can move in; never negative, even before layout.
     */
    private fun fastHandleTrackHeight(): Int {
        return (binding.recyclerView.height - fastHandleHeight()).coerceAtLeast(0)
    }

    /**
     * Falls back to 58dp until the handle has been measured.
     */
    private fun fastHandleHeight(): Int {
        return binding.fastScrollHandle.height.takeIf { it > 0 } ?: dp(58)
    }

    /**
     * Clears the preload marker so the next fast-scroll target preloads again.
     */
    private fun resetAlbumScrollToTop() {
        lastFastScrollTargetPosition = -1
        binding.recyclerView.scrollToPosition(0)
    }

    /**
     * Updates the title and pushes items and the current selection to the adapter. An active
     * search replaces the title with the search term. Scrolls to the top when asked, and hides the
     * fast-scroll handle after every re-render.
     */
    private fun showFolder(items: List<ImageInfo>, resetVisibleList: Boolean) {
        val folder = folders.getOrNull(selectedFolderIndex)
        AlbumDiagnostic.recordEvent(
            this,
            "album_folder_rendered",
            "index=$selectedFolderIndex name=${folder?.name} path=${folder?.path} rawItems=${folder?.items?.size ?: 0} visibleItems=${items.size} appFilter=$appPhotoFilterEnabled resetScroll=$resetVisibleList"
        )
        val selectedName = when {
            // In the brand picker, a folder without a path is titled as all images; elsewhere a
            // missing folder or name is titled as all photos.
            isBrandImagePicker && folder?.path == null -> "所有图片"
            folder == null -> "所有照片"
            else -> folder.name ?: "所有照片"
        }
        binding.tvAlbumTitle.text = selectedName
        if (searchTerm.isNotEmpty()) binding.tvAlbumTitle.text = "搜索 · $searchTerm"
        binding.tvAlbumArrow.visibility = if (folders.size > 1) View.VISIBLE else View.GONE
        localAlbumAdapter.setItems(items, true)
        localAlbumAdapter.setSelection(
            enabled = selectionPolicy != null,
            selectedItems = selectionPolicy?.getSelectedImages() ?: emptyList()
        )
        if (resetVisibleList) resetAlbumScrollToTop()
        hideFastScroll()
    }

    /**
     * One-shot, and skipped while the list is empty so the anchor survives until items arrive. The
     * saved path is preferred; otherwise the saved position is used, clamped to the list, and the
     * saved pixel offset is reapplied.
     */
    private fun restoreAlbumPosition() {
        if (!restoreReturnAnchor) return
        if (localAlbumAdapter.itemCount == 0) return
        val anchoredPosition = returnAnchorPath
            ?.let(localAlbumAdapter::indexOfPath)
            ?.takeIf { it >= 0 }
        val position = anchoredPosition ?: returnAnchorPosition.coerceIn(0, localAlbumAdapter.itemCount - 1)
        val layoutManager = binding.recyclerView.layoutManager as GridLayoutManager
        layoutManager.scrollToPositionWithOffset(position, returnAnchorOffset)
        restoreReturnAnchor = false
    }

    /**
     * Anchors on the given path, else the first image at or after the first visible row, skipping
     * headers, else the first visible row. The offset is 0 if that row's view is not laid out.
     */
    private fun rememberReturnAnchor(returnToItemPath: String? = null) {
        val layoutManager = binding.recyclerView.layoutManager as GridLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition().coerceAtLeast(0)
        val resolvedPosition = returnToItemPath
            ?.let(localAlbumAdapter::indexOfPath)
            ?.takeIf { it >= 0 }
            ?: (firstVisible until localAlbumAdapter.itemCount)
                .firstOrNull { localAlbumAdapter.getImageInfo(it) != null }
            ?: firstVisible
        val anchoredItem = localAlbumAdapter.getImageInfo(resolvedPosition)
        returnAnchorPath = returnToItemPath ?: anchoredItem?.path
        returnAnchorPosition = resolvedPosition
        val top = layoutManager.findViewByPosition(resolvedPosition)?.top ?: 0
        // Retain the content position instead of the screen edge.
        returnAnchorOffset = top - binding.recyclerView.paddingTop
    }

    /**
     * Keeps the same folder across reloads by path, and falls back to 0 whenever it cannot be
     * matched. With no previous folders, as after a restore, the saved index is kept if still in
     * range.
     */
    private fun resolveFolderIndexAfterRefresh(
        previousFolders: List<AlbumFolder>,
        previousFolderIndex: Int,
        currentFolders: List<AlbumFolder>
    ): Int {
        if (currentFolders.isEmpty()) return 0
        if (previousFolders.isEmpty()) {
            return if (previousFolderIndex in currentFolders.indices) previousFolderIndex else 0
        }
        val previousFolder = previousFolders.getOrNull(previousFolderIndex) ?: return 0
        val previousPath = previousFolder.path ?: return 0
        return currentFolders.indexOfFirst { it.path == previousPath }.takeIf { it >= 0 } ?: 0
    }

    /**
     * Resolves type and readability on the IO dispatcher. It stops if the activity is finishing or
     * destroyed by then. The document URI with a read grant is returned to the brand picker's
     * caller, or opened in the detail screen through editorLauncher.
     */
    private fun openSystemMedia(uri: Uri) = lifecycleScope.launch {
        val destinationIntent = withContext(Dispatchers.IO) {
            buildDestinationIntent(uri)
        }
        if (isFinishing || isDestroyed) return@launch
        if (destinationIntent == null) {
            ToastHelper.showCenterToast(this@LocalAlbumActivity, "无法读取此媒体文件")
            return@launch
        }
        destinationIntent.setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (isBrandImagePicker) {
            setResult(RESULT_OK, destinationIntent)
            finish()
        } else {
            try {
                editorLauncher.launch(destinationIntent)
            } catch (_: SecurityException) {
                // A document whose granted access has lapsed surfaces as SecurityException at
                // launch.
                ToastHelper.showCenterToast(this@LocalAlbumActivity, "文件访问权限已失效，请重新选择")
            }
        }
    }

    /**
     * Selection mode opens a preview, the brand picker returns the item, and plain browsing
     * remembers the tapped item as the return anchor before opening its detail.
     */
    internal fun handleMediaPreview(info: ImageInfo) {
        AlbumDiagnostic.recordEvent(this, "album_media_clicked", AlbumDiagnostic.describeMedia(info))
        when {
            selectionPolicy != null -> startActivity(
                LocalAlbumSelectionPreviewActivity.createIntent(this, info)
            )
            isBrandImagePicker -> returnSelectedImage(info)
            else -> {
                rememberReturnAnchor(info.path)
                detailOpen = true
                val detailIntent = PhotoDetailActivity.createDetailIntent(this, info.path)
                detailLauncher.launch(detailIntent)
            }
        }
    }

    // Runs off the main thread; yields null when the document is neither a readable image nor a video.
    private fun buildDestinationIntent(uri: Uri): Intent? {
        val type = mediaType(uri)
        return when {
            type.startsWith("image/") && readableImage(uri) -> Intent(this, PhotoDetailActivity::class.java)
            // Videos are not decode-checked; the brand picker never accepts them.
            type.startsWith("video/") && !isBrandImagePicker -> Intent(this, PhotoDetailActivity::class.java)
            else -> null
        }
    }

    // Decodes only the bounds to check that the image is readable.
    private fun readableImage(uri: Uri): Boolean {
        return runCatching {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            contentResolver.openInputStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, options)
            }
            // An unopenable or undecodable stream leaves non-positive dimensions, and any
            // exception also yields false.
            options.outWidth > 0 &&
                    options.outHeight > 0
        }.getOrDefault(false)
    }

    /**
     * Uses the resolver's type unless it is blank or generic binary. Otherwise the display name's
     * extension is mapped through MimeTypeMap, for example IMG.JPG gives jpg and then image/jpeg.
     * An empty string means the type is unknown.
     */
    private fun mediaType(uri: Uri): String {
        return runCatching { contentResolver.getType(uri) }
            .getOrNull()
            .takeUnless { it.isNullOrBlank() || it == "application/octet-stream" }
            ?: PhotoWatermarkArchive.displayName(this, uri.toString())
                ?.substringAfterLast('.', "")
                ?.lowercase(Locale.ROOT)
                ?.let(MimeTypeMap.getSingleton()::getMimeTypeFromExtension)
                .orEmpty()
    }

    /**
     * The result carries both the path and a MediaStore images URI built from the item's ID.
     * Videos are ignored and the activity stays open.
     */
    private fun returnSelectedImage(info: ImageInfo) {
        if (info.isVideo) return
        val result = Intent().apply {
            putExtra(EXTRA_SELECTED_IMAGE_PATH, info.path)
            data = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                info.id
            )
        }
        setResult(RESULT_OK, result)
        finish()
    }

    /**
     * Outside selection, back finishes. Selection launched by an intent cancels back to the
     * caller; selection entered from the album UI returns to browsing.
     */
    private fun handleBackAction() {
        val policy = selectionPolicy
        if (policy == null) {
            finish()
            return
        }
        if (selectionLaunchedFromIntent) {
            setResult(RESULT_CANCELED)
            finish()
        } else {
            exitSelectionMode()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The anchor is captured here only when none is already held, so an anchor set when
        // opening detail or one awaiting restore is not overwritten.
        if (!detailOpen && !restoreReturnAnchor) rememberReturnAnchor()
        outState.putBoolean("detailOpen", detailOpen)
        // A folder path still waiting to be applied is saved in preference to the current folder.
        outState.putString("returnFolderPath", restoredFolderPath ?: folders.getOrNull(selectedFolderIndex)?.path)
        outState.putString("returnAnchorPath", returnAnchorPath)
        outState.putInt("returnAnchorPosition", returnAnchorPosition)
        outState.putInt("returnAnchorOffset", returnAnchorOffset)
        outState.putSerializable("selectedSystemDocuments", LinkedHashMap(systemItems))
        selectionMode?.let { outState.putString(STATE_SELECTION_MODE, it.wireValue) }
        // If the initial selection has not been applied yet, the pending paths are saved so they
        // are not lost before the first load.
        val selectedPaths = if (!initialSelectionApplied && pendingInitialSelectionPaths.isNotEmpty()) {
            pendingInitialSelectionPaths
        } else {
            selectionPolicy?.getSelectedImages().orEmpty().map(ImageInfo::path)
        }
        outState.putStringArrayList(
            STATE_SELECTED_IMAGE_PATHS,
            ArrayList(selectedPaths)
        )
        outState.putBoolean(STATE_SELECTION_LAUNCHED_FROM_INTENT, selectionLaunchedFromIntent)
        outState.putBoolean(STATE_RETURN_SELECTION_RESULT, returnSelectionResult)
        outState.putInt(STATE_SELECTED_FOLDER_INDEX, selectedFolderIndex)
        outState.putBoolean(STATE_APP_PHOTO_FILTER_ENABLED, appPhotoFilterEnabled)
        outState.putInt("albumSearchField", searchField.ordinal)
        outState.putString("albumSearch", searchTerm)
        super.onSaveInstanceState(outState)
    }

    /**
     * Ends any drag and hides the handle, since a drag cannot continue across stop, then schedules
     * the diagnostic flush.
     */
    override fun onStop() {
        draggingFastScroll = false
        hideFastScroll()
        AlbumDiagnostic.recordEvent(this, "album_activity_stop")
        AlbumDiagnostic.scheduleFlush(this)
        super.onStop()
    }

    /**
     * Dismisses every popup and dialog this activity may own and removes the pending hide callback
     * before the views go away.
     */
    override fun onDestroy() {
        searchSheet?.dismiss()
        actionsPopup?.dismiss()
        folderPopupWindow?.dismiss()
        DialogHelper.dismissAll()
        binding.recyclerView.removeCallbacks(hideFastScrollRunnable)

        super.onDestroy()
    }

    companion object {
        const val EXTRA_PICK_IMAGE_ONLY = "pick_image_only"
        const val EXTRA_SELECTED_IMAGE_PATH = "selected_image_path"
        const val EXTRA_SELECTION_MODE = "extra_selection_mode"
        const val EXTRA_SELECTED_IMAGE_PATHS = "extra_selected_image_paths"
        const val EXTRA_INITIAL_SELECTED_IMAGE_PATHS = "extra_initial_selected_image_paths"
        const val EXTRA_RETURN_SELECTION_RESULT = "extra_return_selection_result"
        const val MODE_COLLAGE = "collage"
        const val MODE_BATCH_WATERMARK = "batch_watermark"
        private const val STATE_SELECTION_MODE = "state_selection_mode"
        private const val STATE_SELECTED_IMAGE_PATHS = "state_selected_image_paths"
        private const val STATE_SELECTION_LAUNCHED_FROM_INTENT = "state_selection_launched_from_intent"
        private const val STATE_RETURN_SELECTION_RESULT = "state_return_selection_result"
        private const val STATE_SELECTED_FOLDER_INDEX = "state_selected_folder_index"
        private const val STATE_APP_PHOTO_FILTER_ENABLED = "state_app_photo_filter_enabled"
        private const val COLLAGE_ACTIVITY_CLASS = "com.braviro.photo.watermark_camera.activity.CollageReportActivity"
        private const val BATCH_WATERMARK_ACTIVITY_CLASS = "com.braviro.photo.watermark_camera.activity.BatchWatermarkActivity"
        private const val FAST_SCROLL_HIDE_DELAY_MS = 900L
        private const val MIN_FAST_SCROLL_ITEMS = 30

        fun createPickImageIntent(context: Context): Intent {
            return Intent(context, LocalAlbumActivity::class.java)
                .putExtra(EXTRA_PICK_IMAGE_ONLY, true)
        }

        /**
         * Selection intents built here return their result to the caller by default.
         */
        fun createSelectionIntent(context: Context, mode: String, initialSelectedImagePaths: List<String>): Intent {
            return createSelectionIntentWithResult(context, mode, initialSelectedImagePaths, returnSelectionResult = true)
        }

        fun createSelectionIntentWithResult(
            context: Context,
            mode: String,
            initialSelectedImagePaths: List<String>,
            returnSelectionResult: Boolean
        ): Intent {
            // Throws IllegalArgumentException for a mode string the policy does not recognise,
            // before any intent is built.
            require(LocalAlbumSelectionPolicy.Mode.fromWireValue(mode) != null) {
                "Unsupported local album selection mode: $mode"
            }
            return Intent(context, LocalAlbumActivity::class.java)
                .putExtra(EXTRA_SELECTION_MODE, mode)
                .putStringArrayListExtra(
                    EXTRA_INITIAL_SELECTED_IMAGE_PATHS,
                    ArrayList(initialSelectedImagePaths)
                )
                .putExtra(EXTRA_RETURN_SELECTION_RESULT, returnSelectionResult)
        }

        /**
         * Empty list when there is no result intent or no paths extra.
         */
        fun getSelectedImagePaths(result: Intent?): List<String> {
            return result?.getStringArrayListExtra(EXTRA_SELECTED_IMAGE_PATHS).orEmpty()
        }

        fun startReturningToCaller(context: Context, returnToCallerOnBack: Boolean = false) {
            context.startActivity(Intent(context, LocalAlbumActivity::class.java).putExtra("return_to_caller_on_back", BooleanIdentity.passThrough(returnToCallerOnBack)))
        }
    }
}
