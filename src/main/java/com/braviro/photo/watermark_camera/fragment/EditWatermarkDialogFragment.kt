/*
 * Shows a bottom-sheet editor for the text of one watermark item and applies the edit to the
 * template held by the shared view model. newInstance decides the sheet height from the item and
 * its saved history and stores the item and its index in the arguments; initView reads them back
 * and loads the history list. initData sets input limits, preset options and, for the combined
 * coordinate item, the coordinate controls; initListeners wires history, renaming and the complete
 * button. On complete the text is moved to the front of the MMKV-backed history, persisted when
 * the view model allows it, written into the matching template item by type, and reported through
 * the callback. currentList is lateinit and is only assigned by setRecyclerView, so it must run
 * before any history click or complete press.
 */
package com.braviro.photo.watermark_camera.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.album.HistoryAdapter
import app.binding.EditMarkwaterDialogBinding
import app.style.UiStyles
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.IndustryWatermark
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.CoordinateFormatter
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.TimeText
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel

/**
 * This is a [BottomSheetDialogFragment] that provides functionality to edit watermarks.
 */
class EditWatermarkDialogFragment :
    BaseBottomSheetDialogFragment<EditMarkwaterDialogBinding>() {

    /** Invoked with the item's index and the edited item after a change. */
    private var callBack: ((Int, WatermarkItemInfo) -> Unit)? = null

    /** The coordinate formatting mode (null if coordinates are not present). */
    private var coordinateMode: String? = null

    /** The current list of user input history. */
    private lateinit var currentList: MutableList<String>

    /** The watermark entry information. */
    private var waterMarkItemInfo: WatermarkItemInfo? = null
        set(value) {
            field = value
        }

    /** The shared ViewModel containing watermark information. */
    private val watermarkInfoViewModel: WatermarkInfoViewModel by activityViewModels()

    /** The index of the item within its group. */
    private var index: Int? = 0

    /** The delimiter used to separate user input history items. */
    private val split = "_s#p@l&i!t_"

    /** Whether to display latitude (if present) */
    private var latitudeShown = true

    /** Whether to display longitude (if present) */
    private var longitudeShown = true

    /**
     * Creates the ViewBinding.
     *
     * @param inflater The LayoutInflater.
     * @param container The container view.
     * @return The EditMarkwaterDialogBinding instance.
     */
    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = EditMarkwaterDialogBinding.inflate(inflater)


    /**
     * True only when the view model's current template has key "cameraParameterStrip" and the
     * item's optionId is one of IndustryWatermark.cameraParameterIds. For these items the editor
     * shows value as a hint, edits editValue, and complete leaves value untouched.
     */
    private fun currentTemplateIsCameraParameter(
        item: WatermarkItemInfo?
    ): Boolean {
        val info = watermarkInfoViewModel.currentInfoData.value
        return info?.key == "cameraParameterStrip" &&
            IndustryWatermark.cameraParameterIds.contains(item?.optionId)
    }


    /** Post-processes the input text (e.g., replacing Chinese colons with English colons for date/time). */
    private fun dealContent(content: String): String {
        val watermarkItemInfo = waterMarkItemInfo
        // Only DateTime items are changed: each fullwidth colon becomes an ASCII colon, so "12：30"
        // becomes "12:30", which the time splitting on complete can then read. Other types are
        // returned unchanged.
        return if (watermarkItemInfo?.watermarkType == WatermarkType.DateTime && content.contains("\uFF1A")) {
            content.replace("\uFF1A", ":")
        } else {
            content
        }
    }


    /**
     * Retrieves the history list from MMKV for the currently selected watermark entry.
     *
     * @return The mutable list of history strings.
     */
    private fun getHistoryList(): MutableList<String> {
        // TextUtils.isEmpty also covers a null key, so items without a history key get a fresh
        // empty list and MMKV is not read.
        if (TextUtils.isEmpty(getHistoryListKey())) {
            return mutableListOf<String>()
        }
        val historyContent = MmkvStore.mmkv.decodeString(getHistoryListKey(), "")
        return if (!historyContent.isNullOrEmpty()) {
            // History is stored as one string joined with split, so "a" + split + "b" reads back
            // as ["a", "b"]; a missing or empty stored value gives an empty list.
            historyContent.split(split).toMutableList()
        } else {
            mutableListOf()
        }
    }
    /** Renders latitude/longitude display mode and independent-field switches. */
    private fun renderCoordinateControls() {
        // The method rebuilds itself whenever a mode is picked, so old rows are cleared first;
        // without this each pick would stack another mode row and switch pair.
        binding.coordinateControls.removeAllViews()
        val context = requireContext()
        val modeRow = UiStyles.createOptionGroup(
            context,
            listOf(
                "merged" to "合并一行",
                "lines" to "分开两行",
                "independent" to "独立字段"
            ),
            coordinateMode
        ) { mode ->
            coordinateMode = mode
            // Re-rendering after a pick is what adds or removes the latitude/longitude switch rows
            // for the new mode.
            renderCoordinateControls()
        }
        binding.coordinateControls.addView(
            modeRow,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                UiStyles.dpToPx(requireContext(), 35f)
            )
        )
        // Switch rows appear only for "lines" and "independent"; in "merged" only the mode row and
        // note are shown.
        if (coordinateMode != "merged") {
            listOf(
                "纬度" to true,
                "经度" to false
            ).forEach { (label, latitude) ->
                val row = LinearLayout(requireContext()).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
                row.addView(UiStyles.createLabel(requireContext(), label), LinearLayout.LayoutParams(
                    0,
                    UiStyles.dpToPx(requireContext(), 47f),
                    1f
                ))
                val switch = SwitchCompat(requireContext())
                UiStyles.styleSwitch(switch)
                switch.contentDescription = "$label · 显示"
                // When the template's latitudeLongitude item has canOff == false the switches are
                // disabled, and complete also forces both fields visible, so the flags cannot hide
                // them.
                val locationOptionLocked =
                    watermarkInfoViewModel.currentInfoData.value
                        ?.latitudeLongitude
                        ?.canOff == false
                switch.isEnabled = !locationOptionLocked
                switch.isChecked = if (latitude) latitudeShown else longitudeShown
                // Toggling only changes the local flags; they reach the template's
                // latitude/longitude fields only when complete is pressed.
                switch.setOnCheckedChangeListener { _, checked ->
                    if (latitude) latitudeShown = checked else longitudeShown = checked
                }
                row.addView(
                    switch,
                    LinearLayout.LayoutParams(
                        UiStyles.dpToPx(requireContext(), 36f),
                        UiStyles.dpToPx(requireContext(), 44f)
                    )
                )
                binding.coordinateControls.addView(row)
            }
        }
        refreshCoordinateNote()
    }

    /** Keeps the coordinate note in sync as the user types in the merged editor. */
    internal fun refreshCoordinateNote() {
        // coordinateMode is set only for the latitudeLongitude item, and InputTextWatcher calls
        // this on every text change, so all other items return here.
        if (coordinateMode == null) return
        val current = binding.inputField.text.toString()
        // If the current text cannot be parsed as coordinates the note says it will be shown
        // merged but can still be saved; otherwise it says the display is derived from the same
        // coordinates.
        binding.coordinateNote.text = if (CoordinateFormatter.parseCoordinates(current) == null) {
            "当前原文无法识别，暂以合并形式展示；原文仍可保存。"
        } else {
            "同一份坐标派生显示，不改变定位来源。"
        }
    }

    /**
     * Finds the template item this dialog edits. The item read from the arguments need not be the
     * instance held by the template, so identity is tried first, then a non-blank optionId, then
     * the position.
     */
    private fun resolveCurrentWatermarkItem(
        info: BaseWatermarkInfo
    ): WatermarkItemInfo? {
        val hideTimeWhenAutoTimeOff = !watermarkInfoViewModel.isLocationEnabled
        // The list depends on the view model's location flag, so the index fallback is relative to
        // this filtered list, not the full item set.
        val items = info.getWatermarkItemInfoList(hideTimeWhenAutoTimeOff)
        val selected = waterMarkItemInfo

        // Prefer the same instance, then a matching optionId, then the index.
        items.firstOrNull { it === selected }?.let { return it }

        if (selected != null) {
            selected.optionId?.takeIf { it.isNotBlank() }?.let { optionId ->
                items.firstOrNull { it.optionId == optionId }?.let { return it }
            }
        }

        // A null index becomes -1, and getOrNull returns null for it or for any index past the
        // end, so callers skip the update.
        return items.getOrNull(index ?: -1)
    }

    /**
     * Saves the current history list to MMKV.
     * If there are more than 20 items, the last (oldest) one is removed.
     */
    private fun saveHistoryList() {
        // A null key returns at once; an empty key returns on the next check, so nothing is
        // written for items without history.
        val key = getHistoryListKey() ?: return
        if (TextUtils.isEmpty(key)) return

        // Only one entry is dropped per save, which keeps the cap because complete adds one entry
        // at a time: 20 entries plus a new one gives 21, and the oldest (last) is removed back to
        // 20.
        if (currentList.size > 20) {
            currentList.removeAt(currentList.size - 1)
        }

        val text = currentList.joinToString(split)
        MmkvStore.mmkv.encode(key, text)
    }

    /** Initializes the RecyclerView for user input history. */
    private fun setRecyclerView() {
        // Reloads from MMKV, replacing currentList, so after a delete or clear the list and a new
        // adapter are rebuilt from what was actually saved.
        currentList = getHistoryList()
        val recyclerView = binding.historyList
        // With no history the list is hidden and no adapter is set.
        if (currentList.isEmpty()) {
            recyclerView.visibility = View.GONE
            return
        } else {
            recyclerView.visibility = View.VISIBLE
        }
        val linearLayoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = linearLayoutManager
        // Entries of the combined latitudeLongitude item cannot be deleted one by one; the flag is
        // passed to HistoryAdapter.
        val canDelete = waterMarkItemInfo?.optionId != "latitudeLongitude"
        val adapter = HistoryAdapter(currentList, { position ->
            val selectText = currentList[position]
            // A picked entry goes through dealContent like typed text, and the sheet scrolls back
            // to the top where the input sits.
            binding.inputField.setText(dealContent(selectText))
            binding.scrollView.smoothScrollTo(0, 0)
        }, { position ->
            currentList.removeAt(position)
            saveHistoryList()
            setRecyclerView()
        }, canDelete)
        recyclerView.adapter = adapter
    }

    /**
     * Retrieves the unique key for the history list in MMKV for the current watermark entry.
     *
     * @return The unique MMKV key for the history list.
     */
    fun getHistoryListKey(): String? {
        // The key comes from the view model for the current item and may be null, which callers
        // treat as "no history".
        return watermarkInfoViewModel.mmkvHistoryKeyFor(waterMarkItemInfo)
    }

    /**
     * Retrieves the unique key for the current value in MMKV for the current watermark entry.
     *
     * @return The unique MMKV key for the current value.
     */
    fun getValueKey(): String? {
        // May be null like the history key; complete uses it to write or remove the item's
        // persisted value.
        return watermarkInfoViewModel.mmkvValueKeyFor(waterMarkItemInfo)
    }

    /** Initializes data and sets up the input field based on the watermark entry type. */
    override fun initData() {
        binding.titleText.text = waterMarkItemInfo?.name

        val info = waterMarkItemInfo
        // The length limit and preset options apply only to items with a non-empty storageId.
        if (info != null && info.storageId.isNotEmpty()) {

            // Limit the maximum input length.
            binding.inputField.filters =
                arrayOf<InputFilter>(
                    LengthFilter(info.maxCharacters)
                )

            // If predefined options exist (e.g., weather), create buttons for them.
            if (info.inputOptions.isNotEmpty()) {
                // Each preset option becomes a tappable label in one rounded vertical container.
                val container = android.widget.LinearLayout(requireContext()).apply {
                    orientation = android.widget.LinearLayout.VERTICAL
                    background = UiStyles.createRoundedBackground(context, -1, 12f)
                }
                for (t in info.inputOptions) {
                    val option = UiStyles.createLabel(requireContext(), t, 14f).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(
                            UiStyles.dpToPx(context, 16f),
                            UiStyles.dpToPx(context, 6f),
                            UiStyles.dpToPx(context, 16f),
                            UiStyles.dpToPx(context, 6f)
                        )
                        minHeight = UiStyles.dpToPx(context, 44f)
                        // Tapping an option replaces the text and moves the cursor to its end.
                        setOnClickListener {
                            binding.inputField.setText(t)
                            binding.inputField.setSelection(binding.inputField.length())
                        }
                    }
                    container.addView(option)
                }
                val params = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = UiStyles.dpToPx(requireContext(), 8f) }
                // Inserted at position 1 of editorHost, directly after its first child.
                binding.editorHost.addView(container, 1, params)
            }
        }

        val tmp = watermarkInfoViewModel.currentInfoData.value
        if (waterMarkItemInfo?.optionId == "latitudeLongitude") {
            // Without a stored mode the editor starts in "merged".
            coordinateMode = tmp?.coordinateDisplayMode ?: "merged"
            // Each flag prefers its own field's isShow, falls back to the combined item's isShow,
            // then to true.
            latitudeShown = tmp?.latitudeField?.isShow ?: tmp?.latitudeLongitude?.isShow ?: true
            longitudeShown = tmp?.longitudeField?.isShow ?: tmp?.latitudeLongitude?.isShow ?: true
            binding.coordinateSection.visibility = android.view.View.VISIBLE
            renderCoordinateControls()
            // Replaces any filter set above, so the combined coordinate text is limited to 100
            // characters.
            binding.inputField.filters = arrayOf(LengthFilter(100))
        }

        // Disable editing for latitude and longitude fields.
        val locationIds = listOf("latitude", "longitude")
        // The separate latitude and longitude items are made read-only: no key input, no soft
        // keyboard, no clear button, plus a note placed after editorHost's first child.
        if (waterMarkItemInfo?.optionId in locationIds) {
            binding.inputField.keyListener = null
            binding.inputField.showSoftInputOnFocus = false
            binding.cleanText.visibility = View.GONE
            binding.editorHost.addView(android.widget.TextView(requireContext()).apply {
                text = "数值由原经纬度派生；请到原字段修改原文。"
                textSize = 11f
            }, 1, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    /** Sets up listeners for buttons and text fields. */
    override fun initListeners() {
        val currentInfo = waterMarkItemInfo
        // Clearing empties the shared list, writes the empty history and reloads, which hides the
        // list.
        binding.clearHistory.setOnClickListener {
            currentList.clear()
            saveHistoryList()
            setRecyclerView()
        }

        binding.closeLayout.setOnClickListener { dismiss() }

        // Custom items cannot be renamed here; only non-custom items get the rename action.
        if (currentInfo?.isCustom == true) {
            binding.editNameText.visibility = View.GONE
        } else {
            binding.editNameText.visibility = View.VISIBLE
            binding.editNameText.setOnClickListener {
                val name = currentInfo?.name ?: ""
                val dialog = EditWatermarkNameDialogFragment.newInstance(name)
                dialog.onNameChanged = onNameChanged@{ newName ->
                    val info = watermarkInfoViewModel.currentInfoData.value
                    val templateKey = info?.key
                    val selected = waterMarkItemInfo

                    if (selected != null && templateKey != null && templateKey.isNotEmpty()) {
                        // originalName is filled only on the first rename, so later renames keep
                        // the first name.
                        if (selected.originalName.isEmpty()) {
                            selected.originalName = selected.name
                        }
                        val nameKey = selected.getMmkvNameKey(templateKey)
                        // The name is stored under a template-scoped key, and only when the view
                        // model allows persistence; the in-memory rename happens either way.
                        if (nameKey.isNotEmpty() && watermarkInfoViewModel.shouldPersist()) {
                            MmkvStore.mmkv.encode(nameKey, newName)
                        }
                        selected.name = newName

                        // Also rename the matching item of the current template and publish it.
                        val data = watermarkInfoViewModel.currentInfoData.value
                        if (data != null) {
                            // The template's own item may be a different instance from selected,
                            // so it is renamed too before the template is published.
                            resolveCurrentWatermarkItem(data)?.let { currentItem ->
                                currentItem.name = newName
                                if (currentItem.originalName.isEmpty()) {
                                    currentItem.originalName = selected.originalName
                                }
                            }
                            watermarkInfoViewModel.publishInfo(data)
                        }
                        binding.titleText.text = newName

                        // Renaming only happens when an item and a non-empty template key exist;
                        // the callback then gets the index, or 0 if it is null.
                        callBack?.invoke(index ?: 0, selected)
                    }
                }
                fragmentManager?.let { dialog.show(it, "EditWatermarkName") }
            }
        }

        binding.completeButton.setOnClickListener {
            // Do nothing if latitude or longitude was selected.
            if (waterMarkItemInfo?.optionId in listOf("latitude", "longitude")) {
                dismiss()
                return@setOnClickListener
            }

            var newValue = dealContent(binding.inputField.text.toString())
            // Empty text is not added to history, but it is still persisted and applied below.
            if (!TextUtils.isEmpty(newValue)) {
                // Remove any duplicates from history.
                if (currentList.contains(newValue)) {
                    currentList.remove(newValue)
                }
                currentList.add(0, newValue)
                saveHistoryList()
            }

            // Save only when the view model allows local persistence.
            if (watermarkInfoViewModel.shouldPersist()) {
                MmkvStore.mmkv.encode(getValueKey(), newValue)
            }

            val tmp = watermarkInfoViewModel.currentInfoData.value
            if (tmp != null) {
                val selectedItem = resolveCurrentWatermarkItem(tmp)
                if (selectedItem != null) {
                    // Every matched item except camera parameters first gets the new text as
                    // value; the branches below then refine it by item type.
                    if (!currentTemplateIsCameraParameter(selectedItem)) {
                        selectedItem.value = newValue
                    }
                    val isDateTimeItem =
                        selectedItem == tmp.dateTime
                    if (isDateTimeItem) {
                        // The date/time item is split into date and time parts, with the auto
                        // variant for digital templates; both value and editValue pairs receive
                        // them.
                        val (date, time) =
                            if (tmp.isDigital) TimeText.splitTimeSuffixAuto(newValue)
                            else TimeText.splitTimeSuffix(newValue)
                        selectedItem.value = date
                        selectedItem.value2 = time
                        selectedItem.editValue = date
                        selectedItem.editValue2 = time
                    } else if (currentTemplateIsCameraParameter(selectedItem)) {
                        selectedItem.editValue = newValue
                    } else if (selectedItem == tmp.calendar) {
                        // Calendar items update both fields.
                        selectedItem.value = newValue
                        selectedItem.editValue = newValue
                    } else if (selectedItem == tmp.workTime) {
                        // Work time keeps its text only in editValue: value is cleared and any
                        // persisted value is removed.
                        selectedItem.value = ""
                        selectedItem.editValue = newValue
                        if (watermarkInfoViewModel.shouldPersist()) {
                            MmkvStore.mmkv.removeValueForKey(getValueKey())
                        }
                    } else if (selectedItem == tmp.latitudeLongitude ||
                        selectedItem == tmp.altitude || selectedItem == tmp.weather) {
                        // These items edit editValue only.
                        selectedItem.editValue = newValue
                    }
                    watermarkInfoViewModel.recordEditedItem(selectedItem)
                    // index cannot be null here because initView assigns it with a 0 fallback.
                    callBack?.invoke(index!!, selectedItem)
                }
                // Only the coordinate editor reaches this branch; it also runs when no template
                // item was matched.
                if (coordinateMode != null) {
                    val item = tmp.latitudeLongitude
                    // Missing latitude/longitude fields are created and stored on the template, so
                    // later edits reuse the same objects.
                    val lat = tmp.latitudeField ?: WatermarkItemInfo(
                        "纬度",
                        isShow = latitudeShown
                    ).also { tmp.latitudeField = it }
                    val lon = tmp.longitudeField ?: WatermarkItemInfo(
                        "经度",
                        isShow = longitudeShown
                    ).also { tmp.longitudeField = it }
                    lat.optionId = "latitude"
                    lon.optionId = "longitude"
                    lat.isShow = latitudeShown
                    lon.isShow = longitudeShown
                    // When the combined item cannot be turned off, both fields are shown whatever
                    // the switches say.
                    if (item?.canOff == false) {
                        lat.isShow = true
                        lon.isShow = true
                    }
                    // In this branch the mode is handed to setCoordinateDisplayMode and
                    // publishInfo is not called here; other items publish the template directly.
                    watermarkInfoViewModel.setCoordinateDisplayMode(coordinateMode!!)
                } else {
                    watermarkInfoViewModel.publishInfo(tmp)
                }
            }
            dismiss()
        }

        // Set up the Text Changed Listener to show character count.
        binding.inputField.addTextChangedListener(InputTextWatcher(binding, this))
        // Set up the click listener to clear the input text.
        binding.cleanText.setOnClickListener { binding.inputField.setText("") }

        // Populate the initial value from the watermark item.
        val item = waterMarkItemInfo
        // Date/time shows value and value2 joined by a space, so "A" and "B" appear as "A B";
        // complete splits this text back.
        val inputValue: String? = if (item?.watermarkType == WatermarkType.DateTime) {
            "${item?.value} ${item?.value2}"
        } else if (currentTemplateIsCameraParameter(item)) {
            // Camera parameters show the automatic value as a hint and edit editValue, matching
            // what complete writes.
            if (!item?.value.isNullOrBlank()) binding.inputField.setHint(item?.value)
            item?.editValue
        } else {
            item?.value
        }
        binding.inputField.setText(inputValue)
    }

    /** Initializes the view, retrieves arguments, and sets styles. */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The item and index come from the arguments set in newInstance.
        waterMarkItemInfo = arguments?.getSerializable("data") as WatermarkItemInfo?
        index = arguments?.getInt("index") ?: 0
        binding.completeButton.background =
            UiStyles.createRoundedBackground(requireContext(), -14924808, 22f)
        binding.closeIcon.setImageDrawable(UiStyles.createIcon(requireContext(), "close"))

        // This is the call that first assigns currentList, which the history and complete
        // listeners rely on.
        setRecyclerView()
    }

    companion object {
        /**
         * Creates a new instance of the EditWatermarkDialogFragment with the given arguments.
         *
         * @return The new EditWatermarkDialogFragment instance.
         */
        fun newInstance(
            watermarkInfoViewModel: WatermarkInfoViewModel,
            index: Int,
            waterMarkItemInfo: WatermarkItemInfo,
            callBack: (Int, WatermarkItemInfo) -> Unit
        ): EditWatermarkDialogFragment {
            // The history key, not the value key, is read here, so isValueNotEmpty means the item
            // already has saved history.
            val mmkvKey = watermarkInfoViewModel.mmkvHistoryKeyFor(waterMarkItemInfo)
            var mmkvValue =
                if (mmkvKey.isNullOrEmpty()) {
                    ""
                } else {
                    MmkvStore.mmkv.decodeString(mmkvKey, "")
                }

            val isValueNotEmpty = !mmkvValue.isNullOrEmpty()

            val fragment = EditWatermarkDialogFragment()
            fragment.callBack = callBack
            val args = Bundle()
            args.putInt("index", index)
            args.putSerializable("data", waterMarkItemInfo)
            args.putBoolean(fragment.showMaskKey, true)
            args.putBoolean(fragment.setSoftInputModeKey, true)
            args.putBoolean(fragment.keepActionVisibleAboveImeKey, true)

            // location editor needs extra height for controls
            val requiresExtraHeight =
                isValueNotEmpty ||
                    waterMarkItemInfo.inputOptions.isNotEmpty() ||
                    waterMarkItemInfo.optionId == "latitudeLongitude"
            // A taller sheet is requested when history exists, preset options exist, or the item
            // is the combined coordinate item.
            if (requiresExtraHeight) {
                args.putBoolean(fragment.setMaxHeightKey, true)
                val maxHeight =
                    if (waterMarkItemInfo.optionId == "latitudeLongitude") 0.58f else 0.7f
                args.putFloat(fragment.setMaxHeightNumKey, maxHeight)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
