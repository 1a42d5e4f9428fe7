/*
 * Presents a bottom-sheet editor for one watermark date or time item, with wheel pickers, a
 * free-text manual mode and a history of entered values. It also works as a plain start-time or
 * date picker when built by newBatch, or when the item's optionId is birthDate. initView chooses
 * the flow from the arguments and builds the wheels through setupPickers, which must run before
 * anything reads yearValues or dayValues. The user-change flags set by the wheel listeners and the
 * text watcher decide, in applyManualDateTime and applySelectedDateTime, whether the item keeps a
 * fixed value or goes back to following the current time. Item edits go to the shared
 * WatermarkInfoViewModel, MMKV and callBack, while the batch flow posts a fragment result on
 * parentFragmentManager.
 */
package com.braviro.photo.watermark_camera.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.NumberPicker
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.braviro.photo.watermark_camera.activity.VideoWatermarkActivity
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.DateTimeDisplayFormat
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.BatchTimePolicy
import com.braviro.photo.watermark_camera.utils.BooleanNorCheck
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import app.album.HistoryAdapter
import app.binding.DateTimeWheelDialogBinding
import java.lang.reflect.Field
import java.time.LocalDate
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Hosts both flows in one class; which flow runs is decided by batchStartTime and birthday, both
 * derived on demand from the arguments and the loaded item rather than stored.
 */
class DateTimeWheelDialogFragment : BaseBottomSheetDialogFragment<DateTimeWheelDialogBinding>() {
    /**
     * Scoped to the activity so the edited item list is the one the host screen renders;
     * publishInfo pushes changes back to it.
     */
    private val watermarkInfoViewModel: WatermarkInfoViewModel by activityViewModels()

    override val allowDragDismiss: Boolean = false

    /**
     * The item being edited, deserialized from the "data" argument in initView; it stays null for
     * newBatch, so every use is null-tolerant.
     */
    private var waterMarkItemInfo: WatermarkItemInfo? = null
    /**
     * Position of the item in the host list; passed back through callBack and used by
     * resolveCurrentWatermarkItem as the last fallback.
     */
    private var index: Int = 0
    /**
     * Year behind each yearPicker index; null until setupPickers runs, which editorCalendar and
     * updateFormatControls check before reading the wheels.
     */
    private var yearValues: List<Int>? = null
    /**
     * Day numbers behind each dayPicker index, rebuilt by updateDayPicker whenever year or month
     * changes; index i holds day i + 1.
     */
    private var dayValues: List<Int> = emptyList()
    /**
     * Set while checkFormatCategory checks a radio button from code, so the group's listener does
     * not map the category back to a base format and overwrite a more specific selectedFormat.
     */
    private var ignoreCategoryChange = false
    /**
     * True once the manual text changes outside setManualTextWithoutTracking, including when a
     * history entry is tapped or the field is cleared; it makes the typed text win over the wheel
     * values.
     */
    private var manualTextChangedByUser = false
    private var suppressManualTextTracking = false
    /**
     * Set by every wheel listener; together with manualTextChangedByUser it tells the apply
     * methods that the user picked a value instead of leaving the original.
     */
    private var pickerValueChangedByUser = false
    private var isManualMode = false
    /**
     * Whether the item entered the dialog with an override and autoUpdate false; computed once in
     * initView and passed to neitherTrue when deciding shouldResetToNow.
     */
    private var originallyHadManualOverride = false
    /**
     * Wheel components saved in onSaveInstanceState for the batch and birthday flows, restored in
     * initView after the wheels are rebuilt.
     */
    private var restoredStartComponents: IntArray? = null

    /**
     * Separator used to join history entries into one MMKV string and split them back; an entry
     * containing it would come back as two entries on the next load.
     */
    private val split = "_s#p@l&i!t_"
    private var selectedFormat = DateTimeDisplayFormat.DATE_TIME
    /**
     * History for the manual field, loaded in initView only on the item path;
     * updateHistoryVisibility reads it, so it must be assigned before setRecyclerView or
     * setEditorMode run, and the batch path returns before either is reached.
     */
    private lateinit var currentList: MutableList<String>
    /**
     * Held only as a field, not in arguments, since a lambda cannot go into the Bundle; every call
     * site invokes it with a null-safe call.
     */
    private var callBack: ((Int, WatermarkItemInfo) -> Unit)? = null

    companion object {

        private const val ARG_BATCH_INITIAL_MILLIS = "batchInitialMillis"
        private const val ARG_BATCH_RESULT_KEY = "batchResultKey"
        const val RESULT_BATCH_MILLIS = "millis"

        /**
         * Builds the item editor: the item travels serialized under "data" and its position under
         * "index", and the three base-class flags named by showMaskKey, setSoftInputModeKey and
         * keepActionVisibleAboveImeKey are switched on.
         */
        fun newInstance(
            watermarkInfoViewModel: WatermarkInfoViewModel,
            index: Int,
            waterMarkItemInfo: WatermarkItemInfo,
            callBack: (Int, WatermarkItemInfo) -> Unit
        ): DateTimeWheelDialogFragment {
            return DateTimeWheelDialogFragment().apply {
                this.callBack = callBack
                val args = Bundle()
                args.putInt("index", index)
                args.putSerializable("data", waterMarkItemInfo)
                args.putBoolean(showMaskKey, true)
                args.putBoolean(setSoftInputModeKey, true)
                args.putBoolean(keepActionVisibleAboveImeKey, true)
                arguments = args
            }
        }

        /**
         * Builds the standalone picker; storing ARG_BATCH_INITIAL_MILLIS is what makes
         * batchStartTime true, and the result is posted under requestKey when the user confirms.
         */
        fun newBatch(initialMillis: Long, requestKey: String): DateTimeWheelDialogFragment {
            return DateTimeWheelDialogFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_BATCH_INITIAL_MILLIS, initialMillis)
                    putString(ARG_BATCH_RESULT_KEY, requestKey)
                    putBoolean(showMaskKey, true)
                }
            }
        }
    }

    override fun createViewBinding(
        inflater: LayoutInflater,
        group: ViewGroup?
    ): DateTimeWheelDialogBinding = DateTimeWheelDialogBinding.inflate(inflater)

    /**
     * Reads the arguments, then takes one of two paths: the batch or birthday path shows only the
     * wheels and returns early, while the item path also sets up the format controls, history and
     * editor mode.
     */
    override fun initView() {
        waterMarkItemInfo =
            arguments?.getSerializable("data") as? WatermarkItemInfo
        index = arguments?.getInt("index") ?: 0

        if (batchStartTime || birthday) {
            // Birthday and album date need only a date; the batch start time uses the format with
            // seconds.
            selectedFormat = if (birthday || albumDate) DateTimeDisplayFormat.DATE_ONLY else DateTimeDisplayFormat.DATE_TIME_SECONDS
            binding.tvTitle.text = when {
                albumDate -> "选择日期"
                birthday -> waterMarkItemInfo?.name
                else -> "选择起始时间"
            }
            setupPickers()
            // Restores saved wheel positions in year, month, day order, since the day range
            // depends on the year and month; a year no longer in yearValues falls back to index 0.
            restoredStartComponents?.takeIf { it.size == 6 }?.let { values ->
                binding.dateWheels.yearPicker.value =
                    yearValues!!.indexOf(values[0]).takeIf { it >= 0 } ?: 0
                binding.dateWheels.monthPicker.value = values[1]
                // Passing the saved day rebuilds dayValues for the restored month and clamps the
                // day to its length, e.g. day 31 restored into a 30-day month selects 30.
                updateDayPicker(values[2])
                binding.hourPicker.value = values[3]
                binding.minutePicker.value = values[4]
                binding.secondPicker.value = values[5]
            }
            updateFormatControls()
            binding.tvEditName.visibility = View.GONE
            binding.tvSwitchInputMode.visibility = View.GONE
            binding.rgDateTimeFormat.visibility = View.GONE
            binding.formatSelectorLayout.visibility = View.GONE
            binding.manualContainer.visibility = View.GONE
            binding.wheelContainer.visibility = View.VISIBLE
            return
        }

        // Only an item holding an override that is not auto-updating counts as originally fixed;
        // this decides later whether an untouched dialog resets the item to the current time.
        originallyHadManualOverride = waterMarkItemInfo?.hasDateTimeOverride() == true &&
                waterMarkItemInfo?.autoUpdate == false

        binding.tvTitle.text = waterMarkItemInfo?.name ?: "时间"
        binding.tvEditName.visibility = if (waterMarkItemInfo?.isCustom == true) View.GONE else View.VISIBLE
        selectedFormat = DateFormatHelper.findFormatByStorageValue(waterMarkItemInfo?.dateTimeFormat)
        checkFormatCategory(selectedFormat)
        setupPickers()
        updateFormatControls()
        // Assigned before setRecyclerView and setEditorMode, both of which read it through
        // updateHistoryVisibility.
        currentList = getHistoryList()
        setRecyclerView()
        // includeCurrentValue fills the manual field with the item's current content when the
        // dialog opens in manual mode.
        setEditorMode(loadInitialMode(), includeCurrentValue = true)
    }

    override fun initData() {
    }

    override fun initListeners() {
        // Receives the format chosen in DateTimeFormatDialogFragment, which is shown on
        // childFragmentManager, hence the child manager here.
        childFragmentManager.setFragmentResultListener(
            "date_time_format_result",
            viewLifecycleOwner
        ) { _, result ->
            selectFormat(
                DateFormatHelper.findFormatByStorageValue(
                    result.getString("date_time_format")
                )
            )
        }
        binding.closeLayout.setOnClickListener { dismiss() }
        // Toggling stores the new mode under dateTimeInputMode so the next dialog opens in it; the
        // current value is copied into the field only when switching to manual, and the keyboard
        // is hidden when leaving it.
        binding.tvSwitchInputMode.setOnClickListener {
            val targetManual = !isManualMode
            if (!targetManual) hideManualInputIme()
            MmkvStore.mmkv
                .encode("dateTimeInputMode", if (targetManual) "manual" else "wheel")
            setEditorMode(targetManual, includeCurrentValue = targetManual)
        }
        // Clearing goes through setText without suppression, so an emptied field counts as a user
        // edit.
        binding.tvClear.setOnClickListener { binding.etManualInput.setText("") }
        binding.etManualInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (!suppressManualTextTracking) manualTextChangedByUser = true
            }
        })
        // Maps the checked radio button to the base format of its category; programmatic checks
        // are filtered out by ignoreCategoryChange.
        binding.rgDateTimeFormat.setOnCheckedChangeListener { _, checkedId ->
            if (ignoreCategoryChange) return@setOnCheckedChangeListener
            selectFormat(
                when (checkedId) {
                    binding.rbDateOnly.id -> DateTimeDisplayFormat.DATE_ONLY
                    binding.rbTimeOnly.id -> DateTimeDisplayFormat.TIME_ONLY
                    else -> DateTimeDisplayFormat.DATE_TIME
                }
            )
        }
        // Passes editorCalendar so the format list previews the value currently in the editor,
        // whether typed or picked.
        binding.formatSelectorLayout.setOnClickListener {
            DateTimeFormatDialogFragment.newInstance(
                selectedFormat,
                watermarkInfoViewModel.currentInfoData.value?.isDigital == true,
                editorCalendar()
            ).showDialog(childFragmentManager)
        }
        binding.tvEditName.setOnClickListener {
            val dialog = EditWatermarkNameDialogFragment.newInstance(
                waterMarkItemInfo?.name ?: ""
            )
            // Renames only when the view model has a current watermark with a non-empty key; the
            // name is stored in MMKV when shouldPersist allows, then copied to the matching item
            // of the published info and sent through callBack.
            dialog.onNameChanged = onNameChanged@{ newName ->
                val info = watermarkInfoViewModel.currentInfoData.value
                val currentWaterMarkKey = info?.key
                val item = waterMarkItemInfo ?: return@onNameChanged
                if (currentWaterMarkKey.isNullOrEmpty()) return@onNameChanged
                // originalName 首次编辑前快照
                if (item.originalName.isEmpty()) {
                    item.originalName = item.name
                }
                val nameKey = item.getMmkvNameKey(currentWaterMarkKey)
                if (nameKey.isNotEmpty() && watermarkInfoViewModel.shouldPersist()) {
                    MmkvStore.mmkv.encode(nameKey, newName)
                }
                item.name = newName
                val current = watermarkInfoViewModel.currentInfoData.value
                current?.let { originInfo ->
                    resolveCurrentWatermarkItem(originInfo)?.let {
                        it.name = newName
                        if (it.originalName.isEmpty()) {
                            it.originalName = item.originalName
                        }
                    }
                    watermarkInfoViewModel.publishInfo(originInfo)
                }
                binding.tvTitle.text = newName
                callBack?.invoke(index, item)
            }
            // Uses the deprecated fragmentManager and does nothing if it is null.
            dialog.show(fragmentManager ?: return@setOnClickListener, "EditWatermarkName")
        }
        binding.btnComplete.setOnClickListener {
            onCompleteClick()
        }
    }

    /**
     * Dispatches by flow: birthday writes the item directly, batch posts a fragment result, and
     * the item path applies either the typed text or the wheel values.
     */
    private fun onCompleteClick() {

        if (birthday) {
            val info = watermarkInfoViewModel.currentInfoData.value ?: return
            val item = info.safeItemList().firstOrNull { it.optionId == "birthDate" } ?: return
            val values = selectedStartComponents()
            // Calendar months are 0-based while LocalDate months are 1-based, so month index 4
            // becomes month 5; toString yields the ISO form yyyy-MM-dd, which currentCalendar
            // parses back on the next open.
            val date = LocalDate.of(values[0], values[1] + 1, values[2]).toString()
            item.value = date
            item.editValue = date
            if (watermarkInfoViewModel.shouldPersist()) {
                // Stored under the item's value key for the current watermark, then recorded and
                // published so the host redraws.
                MmkvStore.mmkv.encode(item.getMmkvValueKey(info.key), date)
            }
            watermarkInfoViewModel.recordEditedItem(item)
            callBack?.invoke(index, item)
            watermarkInfoViewModel.publishInfo(info)
            dismiss()
            return
        }

        if (batchStartTime) {
            val values = selectedStartComponents()
            // The album date variant returns an ISO date string under "date" instead of epoch
            // millis.
            if (albumDate) {
                val date = LocalDate.of(values[0], values[1] + 1, values[2]).toString()
                parentFragmentManager.setFragmentResult(
                    requireArguments().getString(ARG_BATCH_RESULT_KEY)!!,
                    Bundle().apply { putString("date", date) }
                )
                dismiss()
                return
            }

            // An IllegalArgumentException from toEpochMillis keeps the dialog open with a toast so
            // the user can pick again; no result is posted in that case.
            val millis = try {
                BatchTimePolicy.toEpochMillis(
                    values[0],
                    values[1],
                    values[2],
                    values[3],
                    values[4],
                    values[5]
                )
            } catch (_: IllegalArgumentException) {
                ToastHelper.showCenterToast(requireContext(), "当前时区不存在该时间，请重新选择")
                return
            }
            parentFragmentManager.setFragmentResult(
                requireArguments().getString(ARG_BATCH_RESULT_KEY)!!,
                Bundle().apply { putLong(RESULT_BATCH_MILLIS, millis) }
            )
            dismiss()
            return
        }

        if (isManualMode) applyManualDateTime() else applySelectedDateTime()
    }

    /**
     * Switches the visible editor; with manual and includeCurrentValue, the field is filled from
     * the wheels if the user moved them, otherwise from the item's stored content, and the fill
     * does not count as a user edit.
     */
    private fun setEditorMode(manual: Boolean, includeCurrentValue: Boolean = false) {
        isManualMode = manual
        binding.tvSwitchInputMode.text = if (manual) "切换为滚动输入" else "切换为手动输入"
        binding.wheelContainer.visibility = if (manual) View.GONE else View.VISIBLE
        updateHistoryVisibility()
        if (manual && includeCurrentValue) {
            // Reset so the freshly filled text is not treated as typed.
            manualTextChangedByUser = false
            val text = if (pickerValueChangedByUser) {
                DateFormatHelper.formatCalendar(
                    selectedPickerCalendar(),
                    watermarkInfoViewModel.currentInfoData.value?.isDigital == true,
                    selectedFormat
                ).joined
            } else {
                currentDateTimeContent()
            }
            setManualTextWithoutTracking(text)
        }
        updateFormatControls()
    }

    /**
     * Manual is the default when no mode was ever stored.
     */
    private fun loadInitialMode(): Boolean {
        return MmkvStore.mmkv.decodeString("dateTimeInputMode", "manual") == "manual"
    }

    /**
     * Hides the keyboard through both the insets controller and InputMethodManager and drops
     * focus, so it does not stay up over the wheel view.
     */
    private fun hideManualInputIme() {
        ViewCompat.getWindowInsetsController(binding.root)
            ?.hide(WindowInsetsCompat.Type.ime())
        (binding.etManualInput.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as? InputMethodManager)
            ?.hideSoftInputFromWindow(binding.etManualInput.windowToken, 0)
        binding.etManualInput.clearFocus()
    }

    /**
     * Converts the editor content to the new format: the old value is read under the old
     * selectedFormat before it changes, then re-rendered under the new one.
     */
    private fun selectFormat(newFormat: DateTimeDisplayFormat) {
        // Same format: only re-sync the radio group and preview, leaving the text untouched.
        if (newFormat == selectedFormat) {
            checkFormatCategory(newFormat)
            updateFormatControls()
            return
        }
        val useDigitalTime = watermarkInfoViewModel.currentInfoData.value?.isDigital == true
        val oldCalendar = editorCalendar()
        val oldResolved = if (isManualMode) {
            DateFormatHelper.parseAndFormat(binding.etManualInput.text?.toString().orEmpty(), useDigitalTime, selectedFormat)
        } else {
            DateFormatHelper.formatCalendar(oldCalendar, useDigitalTime, selectedFormat)
        }
        selectedFormat = newFormat
        checkFormatCategory(selectedFormat)
        if (isManualMode) {
            // Untouched text on an item with a saved instant is rebuilt from the calendar;
            // otherwise the date and time parsed from the old text are handed to
            // resolveDisplayValues together with oldCalendar.
            val manualValues = if (!manualTextChangedByUser && waterMarkItemInfo?.dateTimeInstantMillis != null) {
                DateFormatHelper.formatCalendar(oldCalendar, useDigitalTime, selectedFormat)
            } else {
                DateFormatHelper.resolveDisplayValues(
                    oldResolved.date,
                    oldResolved.time,
                    useDigitalTime,
                    selectedFormat,
                    oldCalendar
                )
            }
            setManualTextWithoutTracking(manualValues.joined)
        }
        updateFormatControls()
    }

    private fun checkFormatCategory(format: DateTimeDisplayFormat) {
        val checkedId = when (format.category) {
            DateTimeDisplayFormat.Category.DATE_TIME -> binding.rbDateTime.id
            DateTimeDisplayFormat.Category.DATE_ONLY -> binding.rbDateOnly.id
            DateTimeDisplayFormat.Category.TIME_ONLY -> binding.rbTimeOnly.id
        }
        // The flag brackets the programmatic check; RadioGroup.check calls the listener
        // synchronously, so clearing the flag right after is enough.
        ignoreCategoryChange = true
        binding.rgDateTimeFormat.check(checkedId)
        ignoreCategoryChange = false
    }

    /**
     * Resolves the final value in priority order: reset to now, then the typed text, then the
     * wheels or saved instant, then the text as a last resort.
     */
    private fun applyManualDateTime() {
        val input = binding.etManualInput.text?.toString()?.trim().orEmpty()
        val useDigitalTime = watermarkInfoViewModel.currentInfoData.value?.isDigital == true
        // neitherTrue receives the original-override flag and whether the user changed anything;
        // its result decides whether the item goes back to following the current time.
        val shouldResetToNow = BooleanNorCheck.INSTANCE.neitherTrue(
            originallyHadManualOverride,
            manualTextChangedByUser || pickerValueChangedByUser
        )
        val resolved = when {
            shouldResetToNow -> DateFormatHelper.formatNow(useDigitalTime, selectedFormat.storageValue)
            manualTextChangedByUser -> DateFormatHelper.parseAndFormat(input, useDigitalTime, selectedFormat)
            pickerValueChangedByUser || waterMarkItemInfo?.dateTimeInstantMillis != null -> {
                DateFormatHelper.formatCalendar(editorCalendar(), useDigitalTime, selectedFormat)
            }
            else -> DateFormatHelper.parseAndFormat(input, useDigitalTime, selectedFormat)
        }
        val content = resolved.joined
        // Only values the user actually chose enter the history.
        if (manualTextChangedByUser || pickerValueChangedByUser) rememberTime(content)
        if (watermarkInfoViewModel.shouldPersist()) {
            // A reset stores no fixed value, but the format is still persisted.
            if (!shouldResetToNow) {
                MmkvStore.mmkv
                    .encode(watermarkInfoViewModel.mmkvValueKeyFor(waterMarkItemInfo), content)
            }
            persistSelectedFormat()
        }
        watermarkInfoViewModel.currentInfoData.value?.let { info ->
            resolveCurrentWatermarkItem(info)?.let {
                it.dateTimeFormat = selectedFormat.storageValue
                it.value = resolved.date
                it.value2 = resolved.time
                it.autoUpdate = shouldResetToNow
                // The exact instant is kept only when the value came from the wheels or an
                // existing instant rather than from typed text, which is kept only as formatted
                // strings.
                it.dateTimeInstantMillis = if (
                    !shouldResetToNow &&
                    !manualTextChangedByUser &&
                    (it.dateTimeInstantMillis != null || pickerValueChangedByUser)
                ) {
                    editorCalendar().timeInMillis
                } else {
                    null
                }
                // Empty edit values mark the item as having no user override.
                it.editValue = if (shouldResetToNow) "" else resolved.date
                it.editValue2 = if (shouldResetToNow) "" else resolved.time
                callBack?.invoke(index, it)
            }
            watermarkInfoViewModel.publishInfo(info)
        }
        dismiss()
    }

    /**
     * Wheel counterpart of applyManualDateTime: the reset decision uses only the original override
     * and wheel changes, and when not resetting the picked calendar becomes both the formatted
     * value and the stored instant.
     */
    private fun applySelectedDateTime() {
        val useDigitalTime = watermarkInfoViewModel.currentInfoData.value?.isDigital == true
        val shouldResetToNow = BooleanNorCheck.INSTANCE.neitherTrue(originallyHadManualOverride, pickerValueChangedByUser)
        val resolved = if (shouldResetToNow) {
            DateFormatHelper.formatNow(useDigitalTime, selectedFormat.storageValue)
        } else {
            DateFormatHelper.formatCalendar(selectedPickerCalendar(), useDigitalTime, selectedFormat)
        }
        val content = resolved.joined
        if (pickerValueChangedByUser) rememberTime(content)
        if (watermarkInfoViewModel.shouldPersist()) {
            if (!shouldResetToNow) {
                MmkvStore.mmkv
                    .encode(watermarkInfoViewModel.mmkvValueKeyFor(waterMarkItemInfo), content)
            }
            persistSelectedFormat()
        }
        watermarkInfoViewModel.currentInfoData.value?.let { info ->
            resolveCurrentWatermarkItem(info)?.let {
                it.dateTimeFormat = selectedFormat.storageValue
                it.value = resolved.date
                it.value2 = resolved.time
                it.autoUpdate = shouldResetToNow
                it.dateTimeInstantMillis = if (shouldResetToNow) null else selectedPickerCalendar().timeInMillis
                it.editValue = if (shouldResetToNow) "" else resolved.date
                it.editValue2 = if (shouldResetToNow) "" else resolved.time
                callBack?.invoke(index, it)
            }
            watermarkInfoViewModel.publishInfo(info)
        }
        dismiss()
    }

    /**
     * Writes the chosen format under the item's format key for the current watermark; an empty
     * key, e.g. with no item, skips the write.
     */
    private fun persistSelectedFormat() {
        val currentWaterMarkKey = watermarkInfoViewModel.currentInfoData.value?.key
        val key = waterMarkItemInfo?.getMmkvDateTimeFormatKey(currentWaterMarkKey).orEmpty()
        if (key.isNotEmpty()) {
            MmkvStore.mmkv.encode(key, selectedFormat.storageValue)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupPickers() {
        val calendar = currentCalendar()
        val currentYear = calendar.get(Calendar.YEAR)
        val useDigitalTime = watermarkInfoViewModel.currentInfoData.value?.isDigital == true
        // Year range: batch and birthday reach back to 1900 (or the current year if earlier),
        // batch goes up to 9999, birthday a century ahead, and the item editor spans 50 years
        // either side, so the current year sits at index 50.
        val minYear = when {
            batchStartTime || birthday -> minOf(1900, currentYear)
            else -> currentYear - 50
        }
        val maxYear = when {
            batchStartTime -> 9999
            birthday -> maxOf(LocalDate.now().year + 100, currentYear)
            else -> currentYear + 50
        }
        yearValues = (minYear..maxYear).toList()
        configure(
            binding.dateWheels.yearPicker,
            buildRangeValues(minYear, maxYear, "年"),
            yearValues!!.indexOf(currentYear).coerceAtLeast(0)
        )
        configure(
            binding.dateWheels.monthPicker,
            buildRangeValues(1, 12, "月"),
            calendar.get(Calendar.MONTH)
        )
        configure(
            binding.hourPicker,
            buildRangeValues(0, 23, "时"),
            calendar.get(Calendar.HOUR_OF_DAY)
        )
        configure(
            binding.minutePicker,
            buildRangeValues(0, 59, "分"),
            calendar.get(Calendar.MINUTE)
        )
        configure(
            binding.secondPicker,
            buildSecondValues(),
            calendar.get(Calendar.SECOND)
        )
        // Provisional; updateFormatControls, called after setupPickers in both paths, sets the
        // final second-wheel visibility.
        binding.secondPicker.visibility = if (useDigitalTime) View.VISIBLE else View.GONE

        // Year and month changes rebuild the day list so a 28-day February never offers day 30.
        val dayUpdater = NumberPicker.OnValueChangeListener { _, _, _ ->
            pickerValueChangedByUser = true
            updateDayPicker()
        }
        binding.dateWheels.yearPicker.setOnValueChangedListener(dayUpdater)
        binding.dateWheels.monthPicker.setOnValueChangedListener(dayUpdater)
        // Run after the year and month wheels hold their values, since updateDayPicker reads them.
        updateDayPicker(calendar.get(Calendar.DAY_OF_MONTH))
        binding.dateWheels.dayPicker.setOnValueChangedListener { _, _, _ ->
            pickerValueChangedByUser = true
        }

        val touchListener = NumberPicker.OnValueChangeListener { _, _, _ ->
            pickerValueChangedByUser = true
        }
        binding.hourPicker.setOnValueChangedListener(touchListener)
        binding.minutePicker.setOnValueChangedListener(touchListener)
        binding.secondPicker.setOnValueChangedListener(touchListener)
    }

    /**
     * Rebuilds dayValues for the selected year and month and keeps the chosen day where possible,
     * e.g. day 31 in January moved to February of a non-leap year becomes 28.
     */
    private fun updateDayPicker(preferredDay: Int? = null) {
        val year = yearValues!![binding.dateWheels.yearPicker.value]
        val month = binding.dateWheels.monthPicker.value
        val calendar = newEditorCalendar()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        // Setting day 1 before getActualMaximum keeps a leftover day such as 31 from rolling the
        // lenient calendar into the next month and reporting that month's length.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Without a preferred day, the day currently shown is kept, read through the old dayValues
        // before they are replaced; 1 if none.
        val currentDay = preferredDay ?: dayValues.getOrNull(binding.dateWheels.dayPicker.value) ?: 1
        dayValues = (1..maxDay).toList()
        configure(
            binding.dateWheels.dayPicker,
            dayValues.map { String.format(Locale.getDefault(), "%02d日", it) },
            currentDay.coerceIn(1, maxDay) - 1
        )
    }

    /**
     * Reconfigures a picker for a new value list; displayedValues is cleared first so the old
     * array is not checked against the new min and max while they change.
     */
    private fun configure(picker: NumberPicker, values: List<String>, selectedIndex: Int) {
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = values.lastIndex
        picker.displayedValues = values.toTypedArray()
        // Clamped because callers may pass an index beyond a shorter list.
        picker.value = selectedIndex.coerceIn(0, values.lastIndex)
        picker.wrapSelectorWheel = false
        // Blocking descendant focus keeps the picker's inner EditText from taking focus, so
        // tapping a value does not start text entry.
        picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        picker.lockTextSizeDp(16f)
    }

    /**
     * Sets the inner EditText size, then the paint used to draw the wheel rows, so both render at
     * the same dp size.
     */
    private fun NumberPicker.lockTextSizeDp(sizeDp: Float) {
        for (i in 0 until childCount) {
            (getChildAt(i) as? EditText)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp)
        }

        // 通过反射同步滚轮画笔字号，失败时忽略
        runCatching {
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                sizeDp,
                resources.displayMetrics
            )
            val field: Field = NumberPicker::class.java.getDeclaredField("mSelectorWheelPaint")
            field.isAccessible = true
            val selectorPaint = field.get(this) as? Paint
            selectorPaint?.textSize = px
            invalidate()
        }
    }


    /**
     * Initial calendar per flow: birthday parses the stored ISO date, falling back to today on a
     * blank or unparsable value; batch uses the passed millis; an item with an override uses its
     * instant; otherwise the stored date and time strings are parsed.
     */
    private fun currentCalendar(): Calendar {
        if (birthday) {
            val field = requireNotNull(waterMarkItemInfo)
            val date = runCatching {
                LocalDate.parse(field.editValue.ifBlank { field.value })
            }.getOrElse { LocalDate.now() }
            // Only year, month and day are set; the time fields keep the moment the calendar was
            // created.
            return newEditorCalendar().apply { set(date.year, date.monthValue - 1, date.dayOfMonth) }
        }
        if (batchStartTime) {
            return newEditorCalendar().apply {
                timeInMillis = requireArguments().getLong(ARG_BATCH_INITIAL_MILLIS)
            }
        }
        waterMarkItemInfo?.dateTimeInstantMillis?.takeIf { waterMarkItemInfo?.hasDateTimeOverride() == true }?.let {
            return newEditorCalendar().apply { timeInMillis = it }
        }
        return DateFormatHelper.parseCalendar(currentDateValue(), currentTimeValue())
    }

    /**
     * Locale.ROOT makes the batch and birthday calendars Gregorian whatever the device locale, so
     * YEAR matches the numbers in yearValues.
     */
    private fun newEditorCalendar(): Calendar = Calendar.getInstance(
        TimeZone.getDefault(),
        if (batchStartTime || birthday) Locale.ROOT else Locale.getDefault()
    )

    /**
     * Shows the wheels and hint the selected format needs and refreshes the preview; the preview
     * reads the wheels once setupPickers has filled yearValues and dayValues, otherwise
     * currentCalendar.
     */
    private fun updateFormatControls() {
        val showsDate = selectedFormat.usesDatePicker
        val showsTime = selectedFormat.usesTimePicker
        val useDigitalTime = watermarkInfoViewModel.currentInfoData.value?.isDigital == true
        binding.dateWheels.root.visibility = if (showsDate) View.VISIBLE else View.GONE
        binding.dateTimeDivider.visibility = if (showsDate && showsTime) View.VISIBLE else View.GONE
        binding.hourPicker.visibility = if (showsTime) View.VISIBLE else View.GONE
        binding.minutePicker.visibility = if (showsTime) View.VISIBLE else View.GONE
        // Seconds show for any format using the time wheels when the watermark is digital or the
        // format itself shows seconds.
        binding.secondPicker.visibility =
            if (showsTime && (useDigitalTime || selectedFormat.showsSeconds)) View.VISIBLE else View.GONE
        binding.etManualInput.hint = when (selectedFormat.category) {
            DateTimeDisplayFormat.Category.DATE_ONLY -> "请输入年月日"
            DateTimeDisplayFormat.Category.TIME_ONLY -> "请输入时间"
            DateTimeDisplayFormat.Category.DATE_TIME -> "请输入日期和时间"
        }

        val previewTime = if (yearValues != null && dayValues.isNotEmpty()) {
            selectedPickerCalendar()
        } else {
            currentCalendar()
        }
        binding.tvSelectedFormat.text = DateFormatHelper.formatCalendar(
            previewTime,
            useDigitalTime,
            selectedFormat
        ).joined
    }

    /**
     * The value currently in the editor: the wheel calendar, or in manual mode the parsed text
     * laid over it, unless the text is untouched and the wheels or a saved instant already hold
     * the value.
     */
    private fun editorCalendar(): Calendar {
        var calendar = if (yearValues != null && dayValues.isNotEmpty()) {
            selectedPickerCalendar()
        } else {
            currentCalendar()
        }
        if (isManualMode) {
            // 未手动改动文本时，沿用滚轮或已保存的时间
            if (!manualTextChangedByUser &&
                (pickerValueChangedByUser || waterMarkItemInfo?.dateTimeInstantMillis != null)
            ) {
                return calendar
            }
            val resolved = DateFormatHelper.parseAndFormat(
                binding.etManualInput.text?.toString().orEmpty(),
                watermarkInfoViewModel.currentInfoData.value?.isDigital == true,
                selectedFormat
            )
            // The wheel calendar is passed to parseCalendar as the base.
            calendar = DateFormatHelper.parseCalendar(resolved.date, resolved.time, calendar)
        }
        return calendar
    }

    /**
     * Reads every wheel, hidden ones included, into a calendar with zero milliseconds; requires
     * setupPickers to have run.
     */
    private fun selectedPickerCalendar(): Calendar = newEditorCalendar().apply {
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.YEAR, yearValues!![binding.dateWheels.yearPicker.value])
        set(Calendar.MONTH, binding.dateWheels.monthPicker.value)
        set(Calendar.DAY_OF_MONTH, dayValues[binding.dateWheels.dayPicker.value])
        set(Calendar.HOUR_OF_DAY, binding.hourPicker.value)
        set(Calendar.MINUTE, binding.minutePicker.value)
        set(Calendar.SECOND, binding.secondPicker.value)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Raw wheel values as year, 0-based month, day, hour, minute, second; this order is what
     * onSaveInstanceState stores and initView restores.
     */
    private fun selectedStartComponents(): IntArray = intArrayOf(
        yearValues!![binding.dateWheels.yearPicker.value],
        binding.dateWheels.monthPicker.value,
        dayValues[binding.dateWheels.dayPicker.value],
        binding.hourPicker.value,
        binding.minutePicker.value,
        binding.secondPicker.value
    )

    /**
     * Text for the manual field when the wheels are untouched: the override instant formatted in a
     * default calendar, or the stored date and time strings reformatted.
     */
    private fun currentDateTimeContent(): String {
        val useDigitalTime = watermarkInfoViewModel.currentInfoData.value?.isDigital == true
        val instant = waterMarkItemInfo?.dateTimeInstantMillis
            ?.takeIf { waterMarkItemInfo?.hasDateTimeOverride() == true }
        return if (instant != null) {
            val calendar = Calendar.getInstance().apply { timeInMillis = instant }
            DateFormatHelper.formatCalendar(calendar, useDigitalTime, selectedFormat).joined
        } else {
            DateFormatHelper.resolveDisplayValues(
                currentDateValue(),
                currentTimeValue(),
                useDigitalTime,
                selectedFormat
            ).joined
        }
    }

    /**
     * The edited value wins over the original when non-empty; currentTimeValue applies the same
     * rule to the time.
     */
    private fun currentDateValue(): String {
        val item = waterMarkItemInfo ?: return ""
        return if (TextUtils.isEmpty(item.editValue)) item.value else item.editValue
    }

    private fun currentTimeValue(): String {
        val item = waterMarkItemInfo ?: return ""
        return if (TextUtils.isEmpty(item.editValue2)) item.value2 else item.editValue2
    }

    /**
     * Writes text without marking it as a user edit and moves the cursor to the end; relies on the
     * TextWatcher running synchronously inside setText.
     */
    private fun setManualTextWithoutTracking(text: String) {
        suppressManualTextTracking = true
        binding.etManualInput.setText(text)
        binding.etManualInput.setSelection(binding.etManualInput.text?.length ?: 0)
        suppressManualTextTracking = false
    }

    /**
     * Rebuilds the history list and hides it when empty; tapping an entry switches to manual mode
     * and loads it, deleting removes it, saves and rebuilds.
     */
    private fun setRecyclerView() {
        updateHistoryVisibility()
        val recyclerView = binding.manualHistoryRecyclerView
        if (currentList.isEmpty()) {
            recyclerView.visibility = View.GONE
            return
        }
        recyclerView.visibility = View.VISIBLE
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = HistoryAdapter(
            currentList,
            { index ->
                val useDigitalTime =
                    watermarkInfoViewModel.currentInfoData.value?.isDigital == true
                val resolved = DateFormatHelper.parseAndFormat(
                    currentList[index],
                    useDigitalTime,
                    selectedFormat
                )
                // Called without includeCurrentValue so it does not overwrite the entry about to
                // be set.
                if (!isManualMode) setEditorMode(manual = true)
                // Not suppressed, so the chosen entry counts as typed text when the dialog
                // completes.
                binding.etManualInput.setText(resolved.joined)

                binding.scrollView.smoothScrollTo(
                    0,
                    binding.manualContainer.top
                )

                binding.etManualInput.setSelection(binding.etManualInput.text?.length ?: 0)
            },
            { index ->
                currentList.removeAt(index)
                saveHistoryList()
                setRecyclerView()
            }
        )
    }

    /**
     * In the video watermark screen the manual container also shows whenever history exists,
     * keeping history reachable in wheel mode; the input panel itself shows only in manual mode.
     */
    private fun updateHistoryVisibility() {
        val manualViewVisible = activity is VideoWatermarkActivity && currentList.isNotEmpty()
        binding.manualContainer.visibility = if (isManualMode || manualViewVisible) View.VISIBLE else View.GONE
        binding.manualInputPanel.visibility = if (isManualMode) View.VISIBLE else View.GONE
    }

    /**
     * Moves content to the front, dropping an equal older entry, e.g. [B, A] plus A gives [A, B].
     */
    private fun rememberTime(content: String) {
        if (content.isBlank()) return
        currentList.removeAll { it == content }
        currentList.add(0, content)
        saveHistoryList()
    }

    private fun getHistoryList(): MutableList<String> {
        val key = getHistoryListKey()
        return if (!key.isNullOrEmpty()) {
            // An empty stored string yields an empty list rather than one blank entry from split.
            val res = MmkvStore.mmkv.decodeString(key, "")
            if (res?.isNotEmpty() == true) {
                res.split(split).toMutableList()
            } else {
                arrayListOf()
            }
        } else {
            arrayListOf()
        }
    }


    private fun saveHistoryList() {
        // Batch mode outside edit mode keeps history in memory only.
        if (watermarkInfoViewModel.isBatchMode && !watermarkInfoViewModel.isEditMode) return
        val key = getHistoryListKey()
        if (key.isNullOrEmpty()) return
        // Only one entry is dropped, which keeps the list at 20 because rememberTime adds one at a
        // time: 21 entries become 20.
        if (currentList.size > 20) currentList.removeAt(currentList.size - 1)
        MmkvStore.mmkv.encode(key, currentList.joinToString(split))
    }

    /**
     * Years print unpadded; other units are zero-padded to two digits in the default locale, e.g.
     * 5 with the hour suffix gives 05 plus that suffix.
     */
    private fun buildRangeValues(start: Int, end: Int, suffix: String): List<String> =
        (start..end).map { value ->
            if (suffix == "年") "$value$suffix" else String.format(
                Locale.getDefault(),
                "%02d%s",
                value,
                suffix
            )
        }

    /**
     * True only when the caller put a true albumDate argument; it matters only together with
     * batchStartTime.
     */
    private val albumDate get() = arguments?.getBoolean("albumDate") == true

    private val birthday get() = waterMarkItemInfo?.optionId == "birthDate"

    /**
     * 时间历史记录列表的存储 Key
     */
    private fun getHistoryListKey(): String? {
        return watermarkInfoViewModel.mmkvHistoryKeyFor(waterMarkItemInfo)
    }

    /**
     * 判断是否为批量选择的时间
     */
    private val batchStartTime get() = arguments?.containsKey(ARG_BATCH_INITIAL_MILLIS) == true

    private fun buildSecondValues(): List<String> = buildRangeValues(0, 59, "秒")

    /**
     * Finds the item to update in the published info: first the same object, then one with the
     * same non-blank optionId, then the one at index; null if none matches.
     */
    private fun resolveCurrentWatermarkItem(info: BaseWatermarkInfo): WatermarkItemInfo? {
        val items = info.getWatermarkItemInfoList(!watermarkInfoViewModel.isBatchMode)
        val original = waterMarkItemInfo
        items.firstOrNull { it === original }?.let { return it }
        val optionId = original?.optionId?.takeIf { it.isNotBlank() }
        items.firstOrNull { optionId != null && it.optionId == optionId }?.let { return it }
        return items.getOrNull(index)
    }

    /**
     * Captures saved wheel components before initView reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoredStartComponents = savedInstanceState?.getIntArray("batchStartComponents")
    }

    /**
     * Saves only when the wheels have been built, so selectedStartComponents has indices to read.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if ((batchStartTime || birthday) && yearValues != null && dayValues.isNotEmpty()) {
            outState.putIntArray("batchStartComponents", selectedStartComponents())
        }
        super.onSaveInstanceState(outState)
    }

}
