/*
 * Manages a batch watermarking session. Selected photo paths are trimmed, de-duplicated and capped
 * at 30, and each becomes an item with its own copy of a baseline watermark built from stored
 * preferences; the list and the selected item are published through LiveData. In original-photo
 * mode, initialize and replaceSelectedPaths queue reverse-geocoding requests on a channel drained
 * by three consumers, and a result is applied only if its token is still the latest for that item.
 * Edits replace items with changed copies and reset their export state; content edits also bump
 * editRevision. A batch edit plan is built by applyEditDraft, can have addresses filled by
 * resolveBatchAddresses, and is committed by applySnapshotIfValid only while draftRevision and
 * each item's revision, key and address state still match; undoBatchModify then restores the saved
 * before states of items not changed since.
 */
package com.braviro.photo.watermark_camera.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.braviro.photo.watermark_camera.model.WatermarkDataFactory
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.batch.BatchExportStatus
import com.braviro.photo.watermark_camera.model.batch.BatchInformationSource
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkItem
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkStateCodec
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkValueMapper
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkVisualState
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.BatchEditApplier
import com.braviro.photo.watermark_camera.utils.BatchEditDraft
import com.braviro.photo.watermark_camera.utils.BatchEditPlan
import com.braviro.photo.watermark_camera.utils.BatchCoordinateOverride
import com.braviro.photo.watermark_camera.utils.BatchOriginalAddressPolicy
import com.braviro.photo.watermark_camera.utils.BatchReverseGeocodeResolver
import com.braviro.photo.watermark_camera.utils.BatchTimePolicy
import com.braviro.photo.watermark_camera.utils.BdLocationUtil
import com.braviro.photo.watermark_camera.utils.BrandStyleStore
import com.braviro.photo.watermark_camera.utils.BuiltInOrderStore
import com.braviro.photo.watermark_camera.utils.CoordinateGenerator
import com.braviro.photo.watermark_camera.utils.CustomWatermarkManager
import com.braviro.photo.watermark_camera.utils.DateParser
import com.braviro.photo.watermark_camera.utils.JsonCodec
import com.braviro.photo.watermark_camera.utils.ListMerger
import com.braviro.photo.watermark_camera.utils.LocationTextFormatter
import com.braviro.photo.watermark_camera.utils.MapFix
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.PhotoMetadataResolver
import com.braviro.photo.watermark_camera.utils.WatermarkAlphaCalculator
import com.braviro.photo.watermark_camera.utils.WatermarkBuiltInOptionPolicy
import com.braviro.photo.watermark_camera.utils.WatermarkScaleUtils
import com.braviro.photo.watermark_camera.utils.WatermarkTextColors
import com.braviro.photo.watermark_camera.utils.WatermarkTextStyle
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * As an AndroidViewModel it outlives configuration changes, and every coroutine it starts,
 * including the three address consumers, is cancelled with viewModelScope when the model is
 * cleared.
 */
class BatchWatermarkViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Fixed once per view model: it is the time written into every watermark in current-info mode,
     * the time handed to the metadata resolver for each path, and the last fallback for draft and
     * override times.
     */
    val createdAtMillis: Long = System.currentTimeMillis()

    private val metadataResolver = PhotoMetadataResolver(application)
    /**
     * Internal, so it is visible within the module; in this class it is only called from
     * processOriginalAddressRequest under a 12-second timeout.
     */
    internal val geocodeResolver = BatchReverseGeocodeResolver(application)

    /**
     * running is set during a build, completed after success and errorMessage after failure;
     * replaceSelectedPaths can set completed and errorMessage together when items survive a failed
     * rebuild.
     */
    data class InitializationState(
        val running: Boolean = false,
        val completed: Boolean = false,
        val errorMessage: String? = null
    )

    /**
     * Each change builds a new list and new item copies rather than changing the published ones,
     * so observers can compare old and new values.
     */
    private val itemsLiveData = MutableLiveData<List<BatchWatermarkItem>>(emptyList())
    val items: LiveData<List<BatchWatermarkItem>> = itemsLiveData

    private val selectedItemLiveData = MutableLiveData<BatchWatermarkItem?>()
    val currentItem: LiveData<BatchWatermarkItem?> = selectedItemLiveData

    /**
     * Item ids are the photo paths. publishItems and updateItem derive currentItem from this id,
     * so it has to be set before a list is published.
     */
    private var selectedItemId: String? = null

    private val initStateLiveData = MutableLiveData(InitializationState())
    val initializationState: LiveData<InitializationState> = initStateLiveData

    /**
     * Chosen by initialize and cleared again if that fails; replaceSelectedPaths does nothing
     * while it is null, and the address methods act only when it is ORIGINAL_PHOTO.
     */
    var informationSource: BatchInformationSource? = null
        private set

    /**
     * Baseline watermark built from stored preferences. Every new item starts from a deep copy of
     * it, and in current-info mode fillWatermarkInfo copies its location, coordinate, weather and
     * altitude values into a switched watermark type.
     */
    private var currentWatermarkInfo: BaseWatermarkInfo? = null

    // ============ Edit mode fields ============
    var editDraft: BatchEditDraft? = null
    /**
     * Batch edit plan from applyEditDraft, held so resolveBatchAddresses can fill in addresses and
     * applySnapshotIfValid can commit it; it is set to null once committed or invalidated.
     */
    var addressSnapshot: BatchEditPlan? = null
        private set
    /**
     * Generation counter for edit plans: applyEditDraft stamps a plan with the current value, and
     * any later increment makes that plan fail the generation check in applySnapshotIfValid.
     */
    internal var draftRevision: Long = 0
    /**
     * The running batch address job, if any; resolveBatchAddresses starts at most one at a time
     * and cancelAddressResolution cancels it.
     */
    private var addressJob: Job? = null

    // ============ Original address resolution (photo mode) ============
    private data class OriginalAddressRequest(
        val itemId: String,
        val gps: PhotoMetadataResolver.GpsCoordinates,
        val requestVersion: Int,
        val token: Long
    )

    /**
     * Unbounded, so trySend does not fail for lack of room and queueing never suspends the caller;
     * the three consumers started in init drain it.
     */
    private val requestChannel = Channel<OriginalAddressRequest>(capacity = Channel.UNLIMITED)
    /**
     * Latest token per item id. A request counts only while its token is still the value stored
     * here, so removing the entry or overwriting it with a newer token makes any in-flight result
     * for that item be ignored.
     */
    private val pendingRequests = mutableMapOf<String, Long>()
    /**
     * Grows by one per request, so every request gets a distinct token; if one item is requested
     * twice with tokens 7 and 8, only the request holding 8 can apply its result.
     */
    private var requestTokenCounter = 0L

    // ============ Last applied batch edit: (before, after, expected revision) per item ============
    private var pendingSnapshots: Map<String,
        Triple<BatchWatermarkItem, BatchWatermarkItem, Long>
    > = emptyMap()

    companion object {
        // Applied by normalizePaths after trimming and de-duplication; paths after the thirtieth
        // are dropped without any error.
        private const val MAX_ITEMS = 30
    }

    /**
     * Three consumers share one channel, so at most three original-address lookups from this queue
     * are in flight at once; each loop ends when viewModelScope is cancelled.
     */
    init {
        // 启动地址解析协程消费者
        repeat(3) {
            viewModelScope.launch {
                for (request in requestChannel) {
                    processOriginalAddressRequest(request)
                }
            }
        }
    }

    /**
     * Builds the items once per session. A call while a build runs, or after a successful build
     * that produced items, is ignored; after a failure, or a success with no items, it builds
     * again.
     */
    fun initialize(selectedPaths: List<String>, source: BatchInformationSource) {
        if (initStateLiveData.value?.running == true) return
        if (initStateLiveData.value?.completed == true && this.items.value.orEmpty().isNotEmpty()) return
        informationSource = source
        initStateLiveData.value = InitializationState(running = true)
        // viewModelScope runs this on the main thread, which LiveData.setValue below needs;
        // buildNewItems suspends while metadata is resolved, and exceptions from the baseline or
        // item build are captured by runCatching.
        viewModelScope.launch {
            val result = runCatching {
                // The baseline is rebuilt here, after informationSource is set, because
                // createBaselineWatermarkInfo reads the source to decide whether to apply the
                // current location.
                currentWatermarkInfo = createBaselineWatermarkInfo()
                buildNewItems(normalizePaths(selectedPaths))
            }
            // On success the first item is selected, the list is published, and then lookups are
            // queued for every item; in current-info mode queueOriginalAddressRequests returns 0
            // at once.
            result.onSuccess { items ->
                selectedItemId = items.firstOrNull()?.id
                // The selection must be set first, because publishItems resolves currentItem from
                // selectedItemId.
                publishItems(items)
                // 照片模式：触发异步地址解析
                queueOriginalAddressRequests(items.map { it.id }.toSet(), retryFailed = false)
                initStateLiveData.value = InitializationState(completed = true)
            }.onFailure { throwable ->
                informationSource = null
                // Source and baseline are both cleared on failure, so a later initialize starts
                // from scratch and replaceSelectedPaths stays disabled until then.
                currentWatermarkInfo = null
                initStateLiveData.value = InitializationState(
                    errorMessage = throwable.message ?: throwable.javaClass.simpleName
                )
            }
        }
    }

    /**
     * True only when a new lookup was queued; retryFailed lets a FAILED item be requested again,
     * while an item without GPS, an unknown id or current-info mode gives false.
     */
    fun retryOriginalAddress(itemId: String): Boolean =
        queueOriginalAddressRequests(setOf(itemId), retryFailed = true) > 0

    /**
     * Replaces an item's original-address state with typed text. It works only in original-photo
     * mode, and input that is empty after trimming is refused with false.
     */
    fun applyManualAddress(itemId: String, address: String): Boolean {
        if (informationSource != BatchInformationSource.ORIGINAL_PHOTO) return false
        val manualAddress = address.trim().ifEmpty { return false }
        // Dropping the token first means a lookup already running for this item is ignored when it
        // returns and cannot overwrite the typed address.
        pendingRequests.remove(itemId)
        var changed = false
        updateItem(itemId) { item ->
            changed = true
            applyManualAddressToItem(manualAddress, item)
        }
        // changed becomes true as soon as the item exists, so false means only a refused input or
        // an unknown id.
        return changed
    }

    /**
     * 返回并发起进行中的地址请求数量。这里故意返回发起数量，
     * 而不是异步返回后真正应用的地址数量。
     */
    fun queueOriginalAddressRequests(itemIds: Set<String>, retryFailed: Boolean): Int {
        // Only items listed in itemIds whose status is PENDING, or FAILED when retryFailed is set,
        // that carry GPS metadata and that the policy says still need resolution get a request;
        // every other item is kept unchanged.
        if (informationSource != BatchInformationSource.ORIGINAL_PHOTO) return 0

        val requests = mutableListOf<OriginalAddressRequest>()
        val updatedItems = getCurrentItems().map { item ->
            val state = item.originalAddressState
            val shouldRequest = item.id in itemIds && (
                state.status == BatchOriginalAddressPolicy.Status.PENDING ||
                    (retryFailed && state.status == BatchOriginalAddressPolicy.Status.FAILED) )
            val gps = item.resolvedMetadata?.gps
            if (!shouldRequest || gps == null) return@map item
            if (!BatchOriginalAddressPolicy.needsResolution(state)) return@map item

            // beginRequest yields the state stored on the item and carried in the request,
            // including the requestVersion later handed to applyResult.
            val nextState = BatchOriginalAddressPolicy.beginRequest(state)
            requestTokenCounter += 1
            // Overwriting the entry makes any earlier request for the same item stale.
            pendingRequests[item.id] = requestTokenCounter
            requests.add(OriginalAddressRequest(item.id, gps, nextState.requestVersion, requestTokenCounter))
            // The info is deep-copied before the mapper writes the new address state into it, so
            // the item still held by observers keeps its old info.
            val watermarkInfo = BatchWatermarkStateCodec.deepCopy(item.watermarkInfo)
            BatchWatermarkValueMapper.applyOriginalAddressState(watermarkInfo, nextState)
            // An address change invalidates an earlier export, so the status returns to PENDING
            // and the output path and error are cleared; the other edit paths here reset the same
            // three fields.
            item.copy(
                watermarkInfo = watermarkInfo,
                originalAddressState = nextState,
                exportStatus = BatchExportStatus.PENDING,
                outputPath = null,
                exportError = null
            )
        }
        // Nothing qualified, so nothing is published and the current list stays as it is.
        if (requests.isEmpty()) return 0
        // The list is published before the requests are sent, so the states carrying the new
        // request versions are already in place when any result is matched.
        publishItems(updatedItems)
        requests.forEach { request ->
            val send = requestChannel.trySend(request)
            // A failed send is handled like a failed lookup: a null address goes through the usual
            // token check and applyResult.
            if (send.isFailure) {
                applyResolvedAddressIfCurrent(request, null)
            }
        }
        return requests.size
    }

    /**
     * Run by a consumer for each dequeued request. A request whose token is no longer current is
     * dropped before any lookup starts.
     */
    private suspend fun processOriginalAddressRequest(request: OriginalAddressRequest) {
        if (pendingRequests[request.itemId] != request.token) return
        val result = try {
            // Each lookup is limited to 12 seconds; a timeout and any other error that is not a
            // cancellation both become a null address.
            withTimeout(12_000) {
                geocodeResolver.resolve(request.gps)
            }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a CancellationException, so this catch must stay
            // before the next one, which rethrows real cancellation so the consumer loop stops
            // with viewModelScope.
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        // The token is checked again inside, because it may have changed while the lookup was
        // suspended.
        applyResolvedAddressIfCurrent(request, result)
    }

    /**
     * Consumes the token, then lets updateItem store the result and bump editRevision if the item
     * changed; an item removed meanwhile is skipped.
     */
    private fun applyResolvedAddressIfCurrent(request: OriginalAddressRequest, address: String?) {
        if (pendingRequests[request.itemId] != request.token) return
        pendingRequests.remove(request.itemId)
        updateItem(request.itemId) { item ->
            applyResolvedAddress(request, address, item)
        }
    }

    private fun applyResolvedAddress(
        request: OriginalAddressRequest,
        address: String?,
        item: BatchWatermarkItem
    ): BatchWatermarkItem {
        // applyResult gets the version the request started with along with the item's current
        // state, which may have moved on since then.
        val nextState = BatchOriginalAddressPolicy.applyResult(
            item.originalAddressState,
            request.requestVersion,
            address
        )
        // An unchanged state returns the same item, so updateItem neither bumps the revision nor
        // publishes.
        if (nextState == item.originalAddressState) return item
        val watermarkInfo = BatchWatermarkStateCodec.deepCopy(item.watermarkInfo)
        BatchWatermarkValueMapper.applyOriginalAddressState(watermarkInfo, nextState)
        return item.copy(
            watermarkInfo = watermarkInfo,
            originalAddressState = nextState,
            exportStatus = BatchExportStatus.PENDING,
            outputPath = null,
            exportError = null
        )
    }

    /**
     * Same copy-and-reset steps as applyResolvedAddress, but the state comes from
     * applyManualAddress, which gets no request version.
     */
    private fun applyManualAddressToItem(
        address: String,
        item: BatchWatermarkItem
    ): BatchWatermarkItem {
        val nextState = BatchOriginalAddressPolicy.applyManualAddress(item.originalAddressState, address)
        val watermarkInfo = BatchWatermarkStateCodec.deepCopy(item.watermarkInfo)
        BatchWatermarkValueMapper.applyOriginalAddressState(watermarkInfo, nextState)
        return item.copy(
            watermarkInfo = watermarkInfo,
            originalAddressState = nextState,
            exportStatus = BatchExportStatus.PENDING,
            outputPath = null,
            exportError = null
        )
    }

    fun hasPendingAddress(): Boolean =
        getCurrentItems().any { it.isOriginalAddressPending }

    /**
     * Builds one item per path, with the path as both id and path, each starting from deepCopy of
     * the baseline. Metadata is resolved for every path in turn in both modes; only photo mode
     * also derives an address state from it.
     */
    private suspend fun buildNewItems(selectedPaths: List<String>): List<BatchWatermarkItem> {
        val source = informationSource ?: throw IllegalArgumentException("Required value was null.")
        // Builds and caches the baseline if none is held yet.
        val baseWatermarkInfo = currentWatermarkInfo ?: createBaselineWatermarkInfo().also {
            currentWatermarkInfo = it
        }
        return selectedPaths.map { path ->
            val watermarkInfo = BatchWatermarkStateCodec.deepCopy(baseWatermarkInfo)
            if (source == BatchInformationSource.ORIGINAL_PHOTO) {
                val metadata = metadataResolver.resolve(path, createdAtMillis)
                // The initial address state depends only on whether the photo has GPS; without
                // GPS, queueOriginalAddressRequests later skips the item.
                val originalAddressState = BatchOriginalAddressPolicy.initialState(metadata.gps != null)
                BatchWatermarkValueMapper.applyOriginalMetadata(watermarkInfo, metadata)
                BatchWatermarkValueMapper.applyOriginalAddressState(watermarkInfo, originalAddressState)
                BatchWatermarkItem(
                    id = path,
                    path = path,
                    watermarkInfo = watermarkInfo,
                    resolvedMetadata = metadata,
                    originalAddressState = originalAddressState
                )
            } else {
                // Read again for each path in current-info mode.
                val currentLocation = BdLocationUtil.getCurrentOrLast()
                // The fix's own coordinate type ("bd09ll", "gcj02ll" or "wgs84ll"); a missing
                // location gives "bd09ll".
                val coordSystem = currentLocation?.let { MapFix.fromBdLocation(it).coordType } ?: "bd09ll"
                // Metadata is resolved in this mode too. Its time is the fallback in
                // deriveEditDraft and updateCurrentWatermark.
                val metadata = metadataResolver.resolve(path, createdAtMillis)
                // Fields whose baseline edit text is not blank count as manual from the start: a
                // stored remark such as Site A adds remark to manualFieldIds, while a blank one
                // adds nothing.
                val manualFieldIds = setOfNotNull(
                    BatchEditApplier.findField(watermarkInfo, "remark")
                        ?.editValue?.takeIf { it.isNotBlank() }?.let { "remark" },
                    watermarkInfo?.location?.editValue?.takeIf { it.isNotBlank() }?.let { "location" },
                    watermarkInfo?.weather?.editValue?.takeIf { it.isNotBlank() }?.let { "weather" },
                    watermarkInfo?.altitude?.editValue?.takeIf { it.isNotBlank() }?.let { "altitude" }
                )
                BatchWatermarkItem(
                    id = path,
                    path = path,
                    watermarkInfo = watermarkInfo,
                    coordinateType = coordSystem,
                    manualFieldIds = manualFieldIds,
                    resolvedMetadata = metadata
                )
            }
        }
    }

    /**
     * Builds the baseline from the stored watermark choice and that watermark's per-key style
     * settings, applies the creation time, and in current-info mode fills in the current location.
     * It reads informationSource, so it must run after that is set.
     */
    private fun createBaselineWatermarkInfo(): BaseWatermarkInfo {
        val key = WatermarkKeyConfig
        val mmkvStore = MmkvStore.mmkv
        // The stored choice defaults to timeLocation, and a stored noWatermark choice is also
        // replaced by timeLocation.
        val selectedKey = mmkvStore.decodeString(
            "waterMark",
            key.timeLocation
        ).takeIf { it != key.noWatermark } ?: key.timeLocation
        // An unknown stored key falls back to timeLocation; only if that lookup also fails does
        // the build throw, which initialize reports as an error.
        val info = key.getWatermarkInfo(selectedKey)
            ?: key.getWatermarkInfo(key.timeLocation)
            ?: throw IllegalArgumentException("Required value was null.")
        info.initData()
        WatermarkBuiltInOptionPolicy.enrich(info)
        BuiltInOrderStore.loadBuiltInOrder(info)
        info.setCheckBoxStatus(info.getWatermarkItemInfoList())
        info.initMaxLength()
        WatermarkDataFactory.dealData(info, true)
        mergeCustomItems(info)
        // Each style setting below is stored under a name ending in this key, so every watermark
        // type keeps its own settings.
        val watermarkKey = info.key
        info.textColor = mmkvStore.decodeInt(
            "watermarkTextColor_$watermarkKey",
            0
        )
        // Text styles are a JSON map read into a mutable map keyed by field; when nothing is
        // stored, the codec is given null.
        info.textStyles = JsonCodec.fromJsonType(
            mmkvStore.decodeString("watermark_text_styles_$watermarkKey", null),
            object :
                TypeToken<MutableMap<String, WatermarkTextStyle>>() {}.type
        )
        // Defaults to merged; coordinateDisplayModeConfigured separately records whether a mode
        // was ever stored.
        info.coordinateDisplayMode = mmkvStore.decodeString(
            "watermark_coordinate_mode_$watermarkKey", "merged"
        ) ?: "merged"
        info.coordinateDisplayModeConfigured = mmkvStore.containsKey(
            "watermark_coordinate_mode_$watermarkKey"
        )
        val schemeKey = "watermarkTextColorScheme_$watermarkKey"
        // Whether a scheme is stored, its name and the legacy single color all go to
        // resolveScheme; textColor is read above first so it can serve as that legacy color.
        info.textColorScheme = WatermarkTextColors.resolveScheme(
            hasStoredScheme = mmkvStore.containsKey(schemeKey),
            storedName = mmkvStore.decodeString(schemeKey, null),
            legacyColor = info.textColor
        ).storageValue
        // Optional colors are null when never stored, instead of the 0 that decodeInt would
        // return.
        info.textColorEmphasis = readStoredColor(
            "watermarkTextColorEmphasis_$watermarkKey"
        )
        info.textColorPrimary = readStoredColor(
            "watermarkTextColorPrimary_$watermarkKey"
        )
        info.textColorSecondary = readStoredColor(
            "watermarkTextColorSecondary_$watermarkKey"
        )
        info.watermarkScale = mmkvStore.decodeFloat(
            "watermarkScale_$watermarkKey", 1f
        )
        // The width ratio defaults to 1 and passes through clampScale, while the scale above is
        // used as stored.
        info.watermarkWidthRatio = WatermarkScaleUtils.clampScale(
            mmkvStore.decodeFloat(
                "watermark_width_$watermarkKey", 1f
            )
        )
        val mainColorKey = "watermarkMainColor_$watermarkKey"
        // mainColor is null unless a value was stored, like the optional text colors.
        info.mainColor = if (mmkvStore.containsKey(mainColorKey)) {
            mmkvStore.decodeInt(mainColorKey)
        } else {
            null
        }
        val backgroundAlphaKey = "watermarkBackgroundAlpha_$watermarkKey"
        // Both whether a value was stored and the value itself, default 50, go to
        // resolveIntensity.
        info.backgroundAlpha = WatermarkAlphaCalculator.INSTANCE.resolveIntensity(
            mmkvStore.containsKey(backgroundAlphaKey),
            mmkvStore.decodeInt(
                backgroundAlphaKey,
                50
            )
        )
        // Authenticity defaults to on only for the sign watermark; its text has a built-in default
        // sentence and is passed through the location formatter.
        info.authenticityEnabled = mmkvStore.decodeBool(
            "watermarkAuthenticityEnabled_$watermarkKey",
            watermarkKey == key.sign
        )
        info.authenticityText = LocationTextFormatter.instance.formatLocation(
            mmkvStore.decodeString(
                "watermarkAuthenticityText_$watermarkKey",
                "极速水印相机确保时间地点不可修改"
            )
        )
        // Applied only when pinPaiTu is non-null.
        info.pinPaiTu?.let { BrandStyleStore.applyStyle(it, watermarkKey) }
        BatchWatermarkValueMapper.applyTime(info, createdAtMillis)
        if (informationSource == BatchInformationSource.CURRENT_INFO) {
            val currentLocation = BdLocationUtil.getCurrentOrLast()
            // Coordinates outside the valid ranges are passed as null, such as a latitude of 91.0
            // or a longitude of -181.0; altitude is passed as the utility returns it.
            BatchWatermarkValueMapper.applyCurrentLocation(
                watermarkInfo = info,
                addressText = currentLocation?.let(BdLocationUtil::formatLocationDisplay),
                addressEditText = BdLocationUtil.getAddress(currentLocation),
                latitude = currentLocation?.latitude?.takeIf { it in -90.0..90.0 },
                longitude = currentLocation?.longitude?.takeIf { it in -180.0..180.0 },
                altitudeMeters = BdLocationUtil.getAltitude()
            )
        }
        return info
    }

    private fun readStoredColor(key: String): Int? {
        val mmkvStore = MmkvStore.mmkv
        return if (mmkvStore.containsKey(key)) mmkvStore.decodeInt(key) else null
    }

    /**
     * Drops any custom items already in the list and appends the current custom definitions for
     * this key, so repeated calls do not duplicate them; each definition becomes a Custom item
     * flagged isCustom with its id, placement and before-option id.
     */
    private fun mergeCustomItems(info: BaseWatermarkInfo) {
        val builtInItems = info.safeItemList().filterNot(WatermarkItemInfo::isCustom)
        val customItems = CustomWatermarkManager.itemsFor(info.key).map { definition ->
            WatermarkItemInfo(
                definition.title,
                definition.content,
                definition.isShow,
                false,
                true,
                true,
                false,
                WatermarkType.Custom
            ).also { item ->
                item.isCustom = true
                item.customId = definition.id
                item.customPlacement = definition.placement
                item.customBeforeOptionId = definition.beforeOptionId
            }
        }
        info.list = (builtInItems + customItems).toTypedArray()
        // Runs on the combined list, so custom items are sanitized together with the built-in
        // ones.
        info.sanitizeItemList()
    }

    /**
     * Trims, drops empty paths, removes duplicates keeping the first, and caps at MAX_ITEMS; for
     * example [ a.jpg, empty, a.jpg, b.jpg] becomes [a.jpg, b.jpg].
     */
    private fun normalizePaths(paths: List<String>): List<String> {
        return paths.asSequence()
            .map(String::trim)
            .filter { it.isNotEmpty() }
            .distinct()
            .take(MAX_ITEMS)
            .toList()
    }

    /**
     * Returns the last published list, or an empty list if none is set.
     */
    fun getCurrentItems(): List<BatchWatermarkItem> = itemsLiveData.value.orEmpty()

    /**
     * Unknown ids are ignored. The unchanged list is published again so currentItem is re-derived
     * for the new selection.
     */
    fun select(itemId: String) {
        val current = getCurrentItems()
        if (current.none { it.id == itemId }) return
        selectedItemId = itemId
        publishItems(current)
    }

    /**
     * Only a real change resets the export state, and unlike content edits it leaves editRevision
     * alone, so it does not invalidate a pending batch plan or undo.
     */
    fun updateCurrentVisualState(visualState: BatchWatermarkVisualState) {
        val itemId = selectedItemId ?: return
        val items = getCurrentItems().map { item ->
            if (item.id == itemId && item.visualState != visualState) {
                item.copy(
                    visualState = visualState,
                    exportStatus = BatchExportStatus.PENDING,
                    outputPath = null,
                    exportError = null
                )
            } else {
                item
            }
        }
        publishItems(items)
    }

    /**
     * Takes info edited for the selected item and returns the deep copy that is stored, or just
     * that copy when nothing is selected. It merges address state and time or coordinate overrides
     * from the old and new info, refills a switched watermark type, and publishes only when
     * something really changed.
     */
    fun updateCurrentWatermark(watermarkInfo: BaseWatermarkInfo?): BaseWatermarkInfo? {
        val updatedInfo = BatchWatermarkStateCodec.deepCopy(watermarkInfo)
        val itemId = selectedItemId ?: return updatedInfo
        val current = getCurrentItems().firstOrNull { it.id == itemId } ?: return updatedInfo
        // Types are compared by key; a different key means the type was switched and
        // fillWatermarkInfo has to rebuild the values.
        val sameWatermark = current.watermarkInfo?.key == updatedInfo?.key

        // --- Original address state sync ---
        val nextAddressState = if (
            informationSource == BatchInformationSource.ORIGINAL_PHOTO && sameWatermark
        ) {
            val oldLocation = buildLocationAddressInput(current.watermarkInfo)
            val newLocation = buildLocationAddressInput(updatedInfo)
            // The address state is merged only when both old and new info have a location field.
            if (oldLocation != null && newLocation != null) {
                BatchOriginalAddressPolicy.mergeLocation(
                    current.originalAddressState,
                    oldLocation,
                    newLocation
                )
            } else {
                current.originalAddressState
            }
        } else {
            current.originalAddressState
        }

        // --- Replay override merging ---
        val nextOverrides: DateParser.Overrides = if (!sameWatermark) {
            // 切换水印类型：沿用当前的时间/坐标覆盖
            DateParser.Overrides(current.batchTimeOverrideMillis, current.batchCoordinateOverride)
        } else {
            val existing = DateParser.Overrides(
                current.batchTimeOverrideMillis,
                current.batchCoordinateOverride
            )
            // Both snapshots prefer edit text over displayed values, so mergeOverrides compares
            // what was typed.
            val old = buildOverrideSnapshot(current.watermarkInfo)
            val new = buildOverrideSnapshot(updatedInfo)
            // 基准时间：resolvedMetadata.time，缺失时用 createdAtMillis
            DateParser.mergeOverrides(
                existing,
                old,
                new,
                fallbackMillis = current.resolvedMetadata?.time?.millis ?: createdAtMillis
            )
        }

        // --- Fill, Preserve & Override waterfall ---
        if (!sameWatermark) {
            fillWatermarkInfo(current, updatedInfo)
        }
        // A changed address state comes from a location edit, so any lookup in flight is dropped
        // and cannot overwrite it, and the new state is written into the info.
        val final = if (nextAddressState != current.originalAddressState) {
            pendingRequests.remove(itemId)
            BatchWatermarkValueMapper.applyOriginalAddressState(updatedInfo, nextAddressState)
            updatedInfo
        } else {
            updatedInfo
        }

        // An equivalent result stores nothing and keeps editRevision, so a no-op save does not
        // invalidate pending plans or undo.
        if (BatchWatermarkStateCodec.equivalent(current.watermarkInfo, final) &&
            nextOverrides.timeMillis == current.batchTimeOverrideMillis &&
            nextOverrides.coordinate == current.batchCoordinateOverride &&
            nextAddressState == current.originalAddressState
        ) {
            return final
        }

        // One revision step per saved edit; applySnapshotIfValid and undoBatchModify compare
        // against it.
        val nextEditRevision = current.editRevision + 1L
        val items = getCurrentItems().map { item ->
            if (item.id == itemId) {
                // Fields whose values differ from the stored info are added to manualFieldIds
                // through toManualFieldId, and existing ids are never removed here; changing only
                // the weather text adds just the id mapped from the weather key.
                val changedFields = BatchEditApplier.buildFieldValueMap(final)
                    .filter { (key, value) ->
                        value != BatchEditApplier.buildFieldValueMap(item.watermarkInfo)[key]
                    }.keys.map(BatchEditApplier::toManualFieldId).toSet()
                item.copy(
                    watermarkInfo = final,
                    editRevision = nextEditRevision,
                    manualFieldIds = item.manualFieldIds + changedFields,
                    originalAddressState = nextAddressState,
                    batchTimeOverrideMillis = nextOverrides.timeMillis,
                    batchCoordinateOverride = nextOverrides.coordinate,
                    exportStatus = BatchExportStatus.PENDING,
                    outputPath = null,
                    exportError = null
                )
            } else {
                item
            }
        }
        publishItems(items)
        return final
    }

    /**
     * Fills new info in place after a type switch: photo metadata in photo mode, otherwise the
     * creation time and the baseline's location, coordinate, weather and altitude values; then the
     * item's overrides and address state are replayed.
     */
    private fun fillWatermarkInfo(
        current: BatchWatermarkItem,
        watermarkInfo: BaseWatermarkInfo?
    ) {
        val info = watermarkInfo ?: return
        if (informationSource == BatchInformationSource.ORIGINAL_PHOTO) {
            current.resolvedMetadata?.let { BatchWatermarkValueMapper.applyOriginalMetadata(info, it) }
        } else {
            BatchWatermarkValueMapper.applyTime(info, createdAtMillis)
            // Each of the four fields is copied only when both the new info and the baseline have
            // it, with value and edit text copied together.
            currentWatermarkInfo?.let { prev ->
                info.location?.let { loc -> prev.location?.let {
                    loc.value = it.value; loc.editValue = it.editValue } }
                info.latitudeLongitude?.let { loc -> prev.latitudeLongitude?.let {
                    loc.value = it.value; loc.editValue = it.editValue } }
                info.weather?.let { loc -> prev.weather?.let {
                    loc.value = it.value; loc.editValue = it.editValue } }
                info.altitude?.let { loc -> prev.altitude?.let {
                    loc.value = it.value; loc.editValue = it.editValue } }
            }
        }
        // Replay existing overrides onto the newly created info
        val replay = DateParser.createReplay(
            timeMillis = current.batchTimeOverrideMillis,
            coordinate = current.batchCoordinateOverride,
            timeApplied = info.dateTime != null || info.calendar != null,
            coordinateApplied = info.latitudeLongitude != null
        )
        // createReplay is told whether the new type has time and coordinate fields; whatever it
        // returns is applied, time first and then coordinates.
        replay.timeMillis?.let { BatchWatermarkValueMapper.applyTime(info, it) }
        replay.coordinate?.let { BatchWatermarkValueMapper.applyCoordinates(info, it.latitude, it.longitude) }

        // Restore address state from current item
        if (informationSource == BatchInformationSource.ORIGINAL_PHOTO) {
            BatchWatermarkValueMapper.applyOriginalAddressState(info, current.originalAddressState)
        }
    }

    /**
     * Removes the item and its lookup token, so a result still in flight is ignored.
     */
    fun remove(itemId: String) {
        val current = getCurrentItems()
        val index = current.indexOfFirst { it.id == itemId }
        if (index < 0) return
        pendingRequests.remove(itemId)
        val updated = current.filterNot { it.id == itemId }
        if (selectedItemId == itemId) {
            // The selection moves to the item now at the removed index, or to the new last item:
            // removing the selected third of three selects the second, and removing the only item
            // leaves nothing selected because getOrNull(-1) is null.
            selectedItemId = updated.getOrNull(index.coerceAtMost(updated.lastIndex))?.id
        }
        publishItems(updated)
    }

    /**
     * Rebuilds the list for a new path selection and keeps existing items with their edits. It
     * does nothing before a source is chosen or while a build runs.
     */
    fun replaceSelectedPaths(selectedPaths: List<String>) {
        informationSource ?: return
        if (initStateLiveData.value?.running == true) return
        initStateLiveData.value = InitializationState(running = true)
        viewModelScope.launch {
            val result = runCatching {
                val normalizedPaths = normalizePaths(selectedPaths)
                val existing = getCurrentItems().mapTo(LinkedHashSet()) { it.path }
                // Paths already listed keep their items and edits; only unseen paths are built.
                val newItems = buildNewItems(normalizedPaths.filterNot { existing.contains(it) })
                ListMerger.mergeByPath(normalizedPaths, getCurrentItems(), newItems, BatchWatermarkItem::path)
            }
            // The old selection survives if its item is still present; otherwise the first item is
            // selected.
            result.onSuccess { items ->
                selectedItemId = selectedItemId?.takeIf { id -> items.any { it.id == id } }
                    ?: items.firstOrNull()?.id
                val keptIds = items.mapTo(LinkedHashSet()) { it.id }
                // Tokens of dropped items are discarded so their lookups are ignored; retainAll on
                // the keys view removes those map entries.
                pendingRequests.keys.retainAll(keptIds)
                publishItems(items)
                // With retryFailed false, only kept items still PENDING with GPS are queued.
                queueOriginalAddressRequests(keptIds, retryFailed = false)
                initStateLiveData.value = InitializationState(completed = true)
            }.onFailure { throwable ->
                initStateLiveData.value = InitializationState(
                    completed = getCurrentItems().isNotEmpty(),
                    errorMessage = throwable.message ?: throwable.javaClass.simpleName
                )
            }
        }
    }

    /**
     * Export progress is stored without bumping editRevision, so it does not invalidate batch
     * plans or undo; an unknown id republishes the list unchanged.
     */
    fun updateExportStatus(itemId: String, status: BatchExportStatus, notes: String?) {
        val updated = getCurrentItems().map { item ->
            if (item.id == itemId) {
                item.copy(exportStatus = status, exportError = notes)
            } else {
                item
            }
        }
        publishItems(updated)
    }

    /**
     * Marks success, stores the output path and clears any error; like updateExportStatus it
     * leaves editRevision alone.
     */
    fun markExported(itemId: String, outputPath: String) {
        val updated = getCurrentItems().map { item ->
            if (item.id == itemId) {
                item.copy(exportStatus = BatchExportStatus.SUCCESS, outputPath = outputPath, exportError = null)
            } else {
                item
            }
        }
        publishItems(updated)
    }

    // ============ Edit Mode ============

    data class BatchTimeApplyResult (
        val appliedCount: Int,
        val skippedCount: Int
    )

    /**
     * BatchTimePolicy decides from supportsBatchTime and the mode which time each item gets. Only
     * items in the plan's applied list change: the time is written, kept as the time override and
     * the revision bumped. Counts come straight from the plan.
     */
    fun applyTime(millis: Long, mode: BatchTimePolicy.Mode): BatchTimeApplyResult {
        val items = getCurrentItems()
        val entries = items.map {
            BatchTimePolicy.Entry(it.id, it.supportsBatchTime())
        }
        val plan = BatchTimePolicy.planBatchTime(entries, millis, mode)
        val timeMap = plan.applied.associate { it.id to it.time }
        val updated = items.map { item ->
            val newTime = timeMap[item.id] ?: return@map item
            val nextInfo = BatchWatermarkStateCodec.deepCopy(item.watermarkInfo)
            BatchWatermarkValueMapper.applyTime(nextInfo, newTime)
            item.copy(
                watermarkInfo = nextInfo,
                editRevision = item.editRevision + 1L,
                batchTimeOverrideMillis = newTime,
                exportStatus = BatchExportStatus.PENDING,
                outputPath = null,
                exportError = null
            )
        }
        publishItems(updated)
        return BatchTimeApplyResult(plan.applied.size, plan.skipped.size)
    }

    data class BatchCoordinateApplyResult(val appliedCount: Int, val skippedCount: Int)

    /**
     * Works like applyTime: CoordinateGenerator plans a coordinate for each item that supports it,
     * with randomEnabled passed through, and only items with an assignment change.
     */
    fun applyCoordinate(
        baseLatitude: Double,
        baseLongitude: Double,
        randomEnabled: Boolean
    ): BatchCoordinateApplyResult {
        val items = getCurrentItems()
        val requests = items.map {
            CoordinateGenerator.Item(it.id, it.supportsBatchCoordinate())
        }
        val plan = CoordinateGenerator.plan(requests, baseLatitude, baseLongitude, randomEnabled)
        val coordMap = plan.assignments.associateBy { it.itemId }
        val updated = items.map { item ->
            val coord = coordMap[item.id] ?: return@map item
            // deepCopy so the original item's info is not mutated
            val nextInfo = BatchWatermarkStateCodec.deepCopy(item.watermarkInfo)
            BatchWatermarkValueMapper.applyCoordinates(nextInfo, coord.latitude, coord.longitude)
            // The coordinate is also stored as an override so updateCurrentWatermark and
            // fillWatermarkInfo replay it.
            item.copy(
                watermarkInfo = nextInfo,
                editRevision = item.editRevision + 1L,
                batchCoordinateOverride = BatchCoordinateOverride(coord.latitude, coord.longitude),
                exportStatus = BatchExportStatus.PENDING,
                outputPath = null,
                exportError = null
            )
        }
        publishItems(updated)
        return BatchCoordinateApplyResult(plan.assignments.size, plan.skippedItemIds.size)
    }

    /**
     * Rebuilds a draft from items that still exist: selected ids are de-duplicated and filtered,
     * and the first left drives time and coordinates. Start time is its time override, then its
     * photo time, then createdAtMillis; with no override and a photo time of 1000, startMillis is
     * 1000.
     */
    fun deriveEditDraft(draft: BatchEditDraft): BatchEditDraft {
        val items = getCurrentItems()
        val byId = items.associateBy { it.id }
        // For example [B, X, B] with X removed becomes [B].
        val validIds = draft.selectedIds.distinct().filter { it in byId }
        val firstId = validIds.firstOrNull()
        val firstItem = firstId?.let { byId[it] }
        // Without a coordinate override, or without any valid selection, latitude, longitude and
        // coordinate type fall back to the given draft.
        val coord = firstItem?.batchCoordinateOverride
        val fallbackTime = firstItem?.batchTimeOverrideMillis
            ?: firstItem?.resolvedMetadata?.time?.millis
            ?: createdAtMillis

        // 以第一个仍存在的选中项为基准生成新草稿，其余字段取默认值
        return BatchEditDraft(
            selectedIds = validIds,
            protectManual = draft.protectManual,
            startMillis = fallbackTime,
            coordinateType = firstItem?.coordinateType ?: draft.coordinateType,
            latitude = coord?.latitude?.toString() ?: draft.latitude,
            longitude = coord?.longitude?.toString() ?: draft.longitude
        )
    }

    /** The draft the batch-modify dialog opens with, derived afresh from the current items. */
    fun batchModifyConfig(): BatchEditDraft {
        ensureEditDraft()
        // ensureEditDraft always assigns a non-null draft, so this does not throw.
        return requireNotNull(editDraft)
    }

    /**
     * Starts a fresh editing session: the address job stops, the revision step invalidates any
     * earlier plan, and the held draft, or one selecting every item, is re-derived from the
     * current items.
     */
    fun ensureEditDraft() {
        cancelAddressResolution()
        draftRevision += 1
        addressSnapshot = null

        val existing = editDraft ?: run {
            val items = getCurrentItems()
            BatchEditDraft(selectedIds = items.map { it.id })
        }
        editDraft = deriveEditDraft(existing)
    }

    /**
     * Stores the draft and builds a plan from the current items stamped with the new revision;
     * nothing is published until applySnapshotIfValid commits it.
     */
    fun applyEditDraft(draft: BatchEditDraft): BatchEditPlan {
        cancelAddressResolution()
        editDraft = draft
        draftRevision += 1
        val plan = BatchEditApplier.applyBatchDraft(getCurrentItems(), draft, draftRevision)
        addressSnapshot = plan
        return plan
    }

    /**
     * Stops the address job and gives every plan entry still waiting or in progress the cancelled
     * status, which keeps the original location; a later resolveBatchAddresses without retry picks
     * those entries up again.
     */
    fun cancelAddressResolution() {
        addressJob?.cancel()
        addressJob = null
        addressSnapshot?.entries?.filter { it.addressStatus in listOf(
            "待获取", "获取中"
        ) }?.forEach { entry ->
            entry.addressStatus = "已取消，保留原地点"
        }
    }

    fun resolveBatchAddresses(
        retryFailed: Boolean,
        onUpdate: () -> Unit
    ) {
        // Returns quietly with no plan or while a job is still active.
        val snapshot = addressSnapshot ?: return
        if (addressJob?.isActive == true) return
        // Retry selects only failed entries; otherwise waiting and cancelled entries are chosen
        // and finished ones are left alone.
        val entries = snapshot.entries.filter { entry ->
            if (retryFailed) {
                entry.addressStatus == "获取失败，可重试"
            } else {
                entry.addressStatus == "待获取" ||
                    entry.addressStatus.startsWith("已取消")
            }
        }

        // Each entry's address is looked up from its final coordinate, at most three at a time.
        addressJob = viewModelScope.launch {
            // The chosen entries, the plan and onUpdate go to the suspending overload of the same
            // name.
            resolveBatchAddresses(entries, snapshot, onUpdate)
        }
    }

    /**
     * Single-step undo of the last committed plan. An item is restored only if its revision still
     * equals the one recorded at commit: committed at revision 5, an address arriving at 6 means
     * it is skipped. Returns the number restored.
     */
    fun undoBatchModify(): Int {
        cancelAddressResolution()
        draftRevision += 1
        addressSnapshot = null

        val immediateAddressRequests = mutableSetOf<String>()
        var applied = 0
        val updated = getCurrentItems().map { item ->
            val snapshot = pendingSnapshots[item.id]?.takeIf {
                item.editRevision == it.third
            } ?: return@map item

            applied++
            val (before, after, _) = snapshot
            // Outside photo mode the before address state is used unchanged.
            var nextAddressState = before.originalAddressState
            val nextInfo = BatchWatermarkStateCodec.deepCopy(before.watermarkInfo).also { mergedInfo ->
                if (informationSource == BatchInformationSource.ORIGINAL_PHOTO) {
                    // The edit left the address alone when request version, coordinate override
                    // and location key all match before and after.
                    val addressFieldUnchanged = before.originalAddressState.requestVersion ==
                        after.originalAddressState.requestVersion &&
                        before.batchCoordinateOverride == after.batchCoordinateOverride &&
                        BatchEditApplier.getLocationKey(before.watermarkInfo?.location) ==
                        BatchEditApplier.getLocationKey(after.watermarkInfo?.location)
                    // In that case the item's current state is kept, since lookups may have
                    // finished after the commit, and showLocation returns to its before value only
                    // if the edit had changed it.
                    nextAddressState = if (addressFieldUnchanged) {
                        val visibilityChanged = before.originalAddressState.showLocation !=
                            after.originalAddressState.showLocation
                        item.originalAddressState.copy(
                            showLocation = (if (visibilityChanged) before else item)
                                .originalAddressState.showLocation
                        )
                    } else {
                        // Otherwise the before state is restored and any current lookup dropped.
                        pendingRequests.remove(item.id)
                        val requiresRefresh = before.originalAddressState.status ==
                            BatchOriginalAddressPolicy.Status.LOADING ||
                            before.originalAddressState.status ==
                            BatchOriginalAddressPolicy.Status.PENDING
                        // A before state that was LOADING or PENDING had no finished address, so
                        // it becomes PENDING with a version one above the highest seen, so before
                        // at 2 and current at 3 gives 4; these items are queued after publishing.
                        if (requiresRefresh) {
                            immediateAddressRequests.add(item.id)
                        }
                        before.originalAddressState.copy(
                            status = if (requiresRefresh) {
                                BatchOriginalAddressPolicy.Status.PENDING
                            } else {
                                before.originalAddressState.status
                            },
                            requestVersion = if (requiresRefresh) {
                                maxOf(
                                    before.originalAddressState.requestVersion,
                                    item.originalAddressState.requestVersion
                                ) + 1
                            } else {
                                before.originalAddressState.requestVersion
                            }
                        )
                    }
                    BatchWatermarkValueMapper.applyOriginalAddressState(mergedInfo, nextAddressState)
                }
            }
            // The before item is restored, but its revision continues from the current one, so
            // revisions only grow.
            before.copy(
                watermarkInfo = nextInfo,
                editRevision = item.editRevision + 1L,
                originalAddressState = nextAddressState,
                exportStatus = BatchExportStatus.PENDING,
                outputPath = null,
                exportError = null
            )
        }

        publishItems(updated)
        // Snapshots are cleared for skipped items too, so a second undo restores nothing.
        pendingSnapshots = emptyMap()
        val draft = editDraft ?: BatchEditDraft(
            selectedIds = getCurrentItems().map { it.id }
        )
        editDraft = deriveEditDraft(draft)
        // Queued after publishing, so the queue reads the restored PENDING states from the list.
        if (immediateAddressRequests.isNotEmpty()) {
            queueOriginalAddressRequests(
                itemIds = immediateAddressRequests,
                retryFailed = true
            )
        }
        return applied
    }

    /**
     * Commits the batch plan only if nothing has moved since it was built, and returns whether it
     * did.
     */
    fun applySnapshotIfValid(): Boolean {
        val snapshot = addressSnapshot ?: return false
        // A plan is valid only for the draft revision it was built for. ensureEditDraft,
        // applyEditDraft and undoBatchModify all move draftRevision on.
        if (snapshot.generation != draftRevision) return false
        // Entries still waiting or in progress block the commit; cancelAddressResolution turns
        // them into cancelled entries, which do not.
        if (snapshot.entries.any { it.addressStatus in listOf(
                "待获取", "获取中"
            ) }) return false
        val currentById = getCurrentItems().associateBy { it.id }
        // When both modes are keep, address-state changes since planning do not reject the plan;
        // those entries are repaired below instead.
        val keepAddressAndCoordinate = snapshot.draft.addressMode == "keep" &&
            snapshot.draft.coordinateMode == "keep"
        // Every entry must still match: its item exists with the same revision and watermark key,
        // and outside the keep case the same address state. One mismatch rejects the whole plan.
        val validEntries = snapshot.entries.all { entry ->
            val before = entry.before
            val currentItem = currentById[before.id]
            val revisionValid = currentItem?.editRevision == before.editRevision
            val keyValid = currentById[before.id]?.watermarkInfo?.key == before.watermarkInfo?.key
            val addressValid = keepAddressAndCoordinate ||
                currentById[before.id]?.originalAddressState == before.originalAddressState
            revisionValid && keyValid && addressValid
        }
        if (!validEntries) return false

        // Entries without changes are dropped; getValue cannot fail because validation required
        // every item to exist.
        val settledEntries = snapshot.entries
            .filter { it.hasChanges() }
            .map { entry ->
                val currentItem = currentById.getValue(entry.before.id)
                // Repair: the planned info gets the current address state, with showLocation from
                // the planned location field when the draft shows or hides location, and the
                // before side becomes a copy of the current item so undo restores the current
                // address.
                if (keepAddressAndCoordinate &&
                    currentItem.originalAddressState != entry.before.originalAddressState) {
                    val repairedInfo = BatchWatermarkStateCodec.deepCopy(
                        entry.after.watermarkInfo
                    )
                    val stateToApply = if (snapshot.draft.visibility["location"] in listOf("show", "hide")) {
                        currentItem.originalAddressState.copy(
                            showLocation = repairedInfo?.location?.isShow ?: currentItem.originalAddressState.showLocation
                        )
                    } else {
                        currentItem.originalAddressState
                    }
                    BatchWatermarkValueMapper.applyOriginalAddressState(repairedInfo, stateToApply)
                    entry.copy(
                        before = currentItem.copy(
                            watermarkInfo = BatchWatermarkStateCodec.deepCopy(currentItem.watermarkInfo)
                        ),
                        after = entry.after.copy(
                            watermarkInfo = repairedInfo,
                            originalAddressState = stateToApply
                        )
                    )
                } else {
                    entry
                }
            }
            .associateBy { it.before.id }
        // With no changes nothing is committed, and the plan and revision stay as they are.
        if (settledEntries.isEmpty()) return false

        cancelAddressResolution()
        draftRevision += 1
        // Undo data: each expected revision is the validated revision plus one, the same value the
        // publish below assigns, so undo works until the item changes again.
        pendingSnapshots = settledEntries.values.associate { entry ->
            entry.before.id to Triple(
                entry.before,
                entry.after,
                entry.before.editRevision + 1L
            )
        }
        // Lookups for items whose address version or coordinate the plan changed are dropped, so
        // results for the old values cannot land.
        settledEntries.values
            .filter {
                it.after.originalAddressState.requestVersion !=
                    it.before.originalAddressState.requestVersion ||
                    it.after.batchCoordinateOverride != it.before.batchCoordinateOverride
            }
            .forEach { pendingRequests.remove(it.before.id) }

        // Committed items take the planned after state with the next revision; all others are
        // kept.
        val allUpdated = getCurrentItems().map { item ->
            settledEntries[item.id]?.after?.copy(
                editRevision = item.editRevision + 1L
            ) ?: item
        }
        publishItems(allUpdated)
        addressSnapshot = null
        // The committed draft is re-derived so the next dialog starts from the new values.
        editDraft = deriveEditDraft(snapshot.draft)
        return true
    }

    // ============ Helpers ============

    private fun buildOverrideSnapshot(watermarkInfo: BaseWatermarkInfo?): DateParser.EditableFields {
        // Date and time switch together: with both edit texts blank, value and value2 are used,
        // while a non-blank edited time alone makes both come from the edit pair.
        val dt = watermarkInfo?.dateTime
        val hasDtEdit = dt != null && (!dt.editValue.isBlank() || !dt.editValue2.isBlank())
        return DateParser.EditableFields(
            dateValue = dt?.let { if (hasDtEdit) it.editValue else it.value },
            timeValue = dt?.let { if (hasDtEdit) it.editValue2 else it.value2 },
            calendarValue = watermarkInfo?.calendar?.let {
                it.editValue.ifBlank { null } ?: it.value
            },
            coordinateValue = watermarkInfo?.latitudeLongitude?.let {
                it.editValue.ifBlank { null } ?: it.value
            }
        )
    }

    private fun buildLocationAddressInput(watermarkInfo: BaseWatermarkInfo?): BatchOriginalAddressPolicy.ResolvedAddress? {
        // No location field means no address input, and updateCurrentWatermark then keeps the
        // existing state.
        val location = watermarkInfo?.location ?: return null
        // Edit text wins over the displayed value when not blank.
        return BatchOriginalAddressPolicy.ResolvedAddress(
            fullAddress = location.editValue.ifBlank { null } ?: location.value,
            showLocation = location.isShow
        )
    }

    /**
     * Replaces one item through transform, bumping its revision on a real change, and updates
     * currentItem only if that item is selected; unknown ids and unchanged results publish
     * nothing.
     */
    private fun updateItem(
        itemId: String,
        transform: (BatchWatermarkItem) -> BatchWatermarkItem
    ) {
        val current = getCurrentItems()
        val index = current.indexOfFirst { it.id == itemId }
        if (index < 0) return

        val item = current[index]
        val updated = transform(item)
        // Any real change bumps editRevision. applySnapshotIfValid and undoBatchModify compare
        // revisions, so an address arriving in the background invalidates a plan or pending
        // restore built before it.
        val withRevision = if (updated != item) {
            updated.copy(editRevision = item.editRevision + 1L)
        } else {
            updated
        }
        if (withRevision == item) return
        val list = current.toMutableList().also { it[index] = withRevision }
        itemsLiveData.value = list
        if (selectedItemId == itemId) {
            selectedItemLiveData.value = withRevision
        }
    }

    private fun publishItems(items: List<BatchWatermarkItem>) {
        // The list is set first, then currentItem is re-resolved against it.
        itemsLiveData.value = items
        // currentItem becomes null when selectedItemId is null or is no longer in the list.
        selectedItemLiveData.value = items.firstOrNull { it.id == selectedItemId }
    }

}
