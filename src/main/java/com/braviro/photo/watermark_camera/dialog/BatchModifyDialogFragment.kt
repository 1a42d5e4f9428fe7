/*
 * Edits a BatchEditDraft in a bottom sheet and redraws the whole editor from the draft after every
 * option change. Preview asks the shared view model for a BatchEditPlan, lists each photo's
 * outcome and starts address lookups. Confirm applies the view model's snapshot and posts an
 * "applied" result with the changed count. Time and coordinate can instead be posted directly as
 * "time" or "coordinate" results, skipping the preview. The draft survives recreation through
 * saved state. plan holds the last built plan and is cleared whenever the editor is shown again.
 * All results go to REQUEST_KEY with the action under KEY_ACTION.
 */
package com.braviro.photo.watermark_camera.dialog

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.binding.DialogBatchModifyBinding
import app.resources.StringRes
import app.style.UiStyles
import com.braviro.photo.watermark_camera.R
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.fragment.DateTimeFormatDialogFragment
import com.braviro.photo.watermark_camera.fragment.DateTimeWheelDialogFragment
import com.braviro.photo.watermark_camera.model.watermark.DateTimeDisplayFormat
import com.braviro.photo.watermark_camera.utils.BatchDuration
import com.braviro.photo.watermark_camera.utils.BatchEditApplier
import com.braviro.photo.watermark_camera.utils.BatchEditDraft
import com.braviro.photo.watermark_camera.utils.BatchEditPlan
import com.braviro.photo.watermark_camera.utils.BatchTimePolicy
import com.braviro.photo.watermark_camera.utils.CoordinateGenerator
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.viewmodel.BatchWatermarkViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 批量修改面板：编辑草稿（时间、时间格式、经纬度、地点、海拔、天气、备注、显隐），预览每张照片的结果，确认后整体应用并交给页面显示撤销。
 * 时间与经纬度也可直接按 BatchTimePolicy / CoordinateGenerator 应用（"time"、"coordinate" 结果）。
 */
class BatchModifyDialogFragment : BaseBottomSheetDialogFragment<DialogBatchModifyBinding>() {

    /**
     * Shared with the host activity, so the plan and snapshot built here are the ones the page
     * later applies.
     */
    private val batchViewModel: BatchWatermarkViewModel by activityViewModels()
    /**
     * The working draft; every input writes into it at once, and onSaveInstanceState keeps it
     * across recreation.
     */
    private lateinit var draft: BatchEditDraft
    /**
     * The last built plan; null while the editor is shown. The preview callback compares it by
     * identity to detect a stale preview.
     */
    private var plan: BatchEditPlan? = null

    override val allowDragDismiss: Boolean = false

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogBatchModifyBinding =
        DialogBatchModifyBinding.inflate(inflater, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments, so unapplied edits survive recreation.
        @Suppress("DEPRECATION")
        // A copy, so choices left unapplied do not change the view model's draft.
        draft = ((savedInstanceState?.getSerializable(KEY_DRAFT) ?: requireArguments().getSerializable(KEY_DRAFT)) as BatchEditDraft)
            .let { it.copy(visibility = it.visibility.toMutableMap()) }
        val arguments = requireArguments()
        // The caller's initial coordinate fills only empty fields, so a draft coordinate wins.
        if (savedInstanceState == null && arguments.containsKey(KEY_LATITUDE) && draft.latitude.isBlank()) {
            draft.latitude = arguments.getDouble(KEY_LATITUDE).toString()
            draft.longitude = arguments.getDouble(KEY_LONGITUDE).toString()
        }
        // A result without the millis key keeps the current start time.
        childFragmentManager.setFragmentResultListener(TIME_REQUEST, this) { _, result ->
            draft.startMillis = result.getLong(DateTimeWheelDialogFragment.RESULT_BATCH_MILLIS, draft.startMillis)
            // If the view is gone, only the draft changes; initView draws it later.
            if (view != null) renderEditor()
        }
        childFragmentManager.setFragmentResultListener(FORMAT_REQUEST, this) { _, result ->
            draft.timeFormat = result.getString(DateTimeFormatDialogFragment.RESULT_FORMAT) ?: "keep"
            if (view != null) renderEditor()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_DRAFT, draft)
    }

    override fun initView() {
        binding.title.text = getString(StringRes.batch_modify_title)
        renderEditor()
    }

    override fun initData() {
    }

    override fun initListeners() {
        binding.btnClose.setOnClickListener { dismiss() }
        binding.btnBack.setOnClickListener { renderEditor() }
        // Reset rebuilds the draft for every current item, not only the previously selected ones.
        binding.btnReset.setOnClickListener {
            draft = batchViewModel.deriveEditDraft(BatchEditDraft(selectedIds = batchViewModel.getCurrentItems().map { it.id }))
            renderEditor()
        }
        // The preview is shown only when buildPlan returns a plan.
        binding.btnPreview.setOnClickListener { buildPlan()?.let(::renderPreview) }
        binding.btnConfirm.setOnClickListener { confirm() }
    }

    override fun onDestroyView() {
        // Stops address lookups a preview started, so their callbacks no longer arrive.
        batchViewModel.cancelAddressResolution()
        super.onDestroyView()
    }

    /** Builds the plan for the draft; an invalid draft shows the applier's message and gives null. */
    private fun buildPlan(): BatchEditPlan? {
        if (!draft.dirty()) {
            ToastHelper.showCenterToast(requireContext(), "请先选择要修改的内容")
            return null
        }
        return try {
            // Stores the plan so confirm can reuse it without rebuilding.
            batchViewModel.applyEditDraft(draft).also { plan = it }
        } catch (error: IllegalArgumentException) {
            ToastHelper.showCenterToast(requireContext(), error.message ?: "")
            null
        } catch (error: IllegalStateException) {
            ToastHelper.showCenterToast(requireContext(), error.message ?: "")
            null
        } catch (error: ArithmeticException) {
            ToastHelper.showCenterToast(requireContext(), "结果日期超出有效范围")
            null
        }
    }

    private fun confirm() {
        // Reuses the previewed plan or builds one; a null result has already shown its toast.
        val current = plan ?: buildPlan() ?: return
        if (batchViewModel.applySnapshotIfValid()) {
            parentFragmentManager.setFragmentResult(
                REQUEST_KEY,
                Bundle().apply {
                    putString(KEY_ACTION, "applied")
                    // Counts entries that actually change; for example, 5 entries with 3 changed
                    // report 3.
                    putInt("batch_applied_count", current.entries.count { it.hasChanges() })
                }
            )
            dismiss()
            return
        }
        // Pending address statuses explain why the snapshot could not be applied yet.
        val waiting = current.entries.any { it.addressStatus == "待获取" || it.addressStatus == "获取中" }
        ToastHelper.showCenterToast(requireContext(), if (waiting) "地点获取中，请稍候" else "没有可应用的修改")
        // A plan that no longer matches the photos is rebuilt from the draft on the next confirm.
        if (waiting) renderPreview(current) else plan = null
    }

    private fun renderPreview(current: BatchEditPlan) {
        binding.btnBack.visibility = View.VISIBLE
        binding.root.findViewById<View>(R.id.btnBackWord)?.visibility = View.VISIBLE
        binding.btnPreview.visibility = View.GONE
        binding.btnReset.visibility = View.GONE
        val content = binding.content
        content.removeAllViews()
        current.entries.forEachIndexed { index, entry ->
            val lines = mutableListOf("${index + 1}. ${File(entry.before.path).name}")
            if (!entry.hasChanges()) lines += "无变化"
            lines += entry.notes
            // The address line is skipped for entries marked as needing no lookup.
            if (entry.addressStatus != "无需获取") lines += "地点：${entry.addressStatus}"
            content.addView(UiStyles.createLabel(requireContext(), lines.joinToString("\n"), 13f))
        }
        // The footer states how many photos change and that only edit copies are modified.
        binding.footerHint.text = "确认后修改 ${current.entries.count { it.hasChanges() }} 张，仅修改编辑副本"
        // Addresses that follow the final coordinates are fetched now; each answer redraws the list.
        batchViewModel.resolveBatchAddresses(retryFailed = false) {
            // Redraws only while the view exists and this plan is still current; renderEditor
            // nulls plan, which makes late answers ignored.
            if (view != null && plan === current) renderPreview(current)
        }
    }

    private fun renderEditor() {
        // Leaving the preview drops the plan and cancels lookups, so a later confirm rebuilds from
        // the edited draft.
        plan = null
        batchViewModel.cancelAddressResolution()
        binding.btnBack.visibility = View.GONE
        binding.root.findViewById<View>(R.id.btnBackWord)?.visibility = View.GONE
        binding.btnPreview.visibility = View.VISIBLE
        binding.btnReset.visibility = View.VISIBLE
        // The footer shows how many photos are selected for the edit.
        binding.footerHint.text = "应用范围：${draft.selectedIds.size} 张"
        val content = binding.content
        content.removeAllViews()

        section(content, "手动修改过的字段")
        // protectManual is a Boolean, carried through the option group as "true" or "false".
        options(content, listOf("true" to "保护", "false" to "覆盖"), draft.protectManual.toString()) {
            draft.protectManual = it.toBoolean()
        }

        section(content, getString(StringRes.batch_modify_time_group))
        options(
            content,
            listOf("keep" to "保持", "same" to getString(StringRes.batch_same_time_short), "fixed" to "固定间隔", "random" to getString(StringRes.batch_random_interval_short)),
            draft.timeMode,
        ) { draft.timeMode = it }
        // The base time picker and interval inputs appear only when time is not kept.
        if (draft.timeMode != "keep") {
            action(content, getString(StringRes.batch_base_time) + "：" + TIME_FORMAT.format(Date(draft.startMillis))) {
                DateTimeWheelDialogFragment.newBatch(draft.startMillis, TIME_REQUEST).showDialog(childFragmentManager)
            }
            when (draft.timeMode) {
                "fixed" -> input(content, "间隔（分钟）", draft.interval.minimum, InputType.TYPE_CLASS_NUMBER) {
                    draft.interval = BatchDuration(minimum = it)
                }
                "random" -> {
                    input(content, "最小间隔（分钟）", draft.minimum.minimum, InputType.TYPE_CLASS_NUMBER) {
                        draft.minimum = BatchDuration(minimum = it)
                    }
                    input(content, "最大间隔（分钟）", draft.maximum.minimum, InputType.TYPE_CLASS_NUMBER) {
                        draft.maximum = BatchDuration(minimum = it)
                    }
                }
            }
            // Only "same" and "random" offer a direct apply; "fixed" goes through preview and
            // confirm.
            if (draft.timeMode == "same" || draft.timeMode == "random") {
                action(content, getString(StringRes.batch_apply_time)) { applyTime() }
            }
        }
        // "keep" or any unknown value matches no entry, so the label shows "保持" and the picker
        // opens on DATE_TIME with keep selected.
        val format = DateTimeDisplayFormat.entries.firstOrNull { it.storageValue == draft.timeFormat }
        action(content, "时间格式：" + (format?.displayName ?: "保持")) {
            DateTimeFormatDialogFragment.newInstance(
                format ?: DateTimeDisplayFormat.DATE_TIME,
                false,
                Calendar.getInstance().apply { timeInMillis = draft.startMillis },
                includeKeep = true,
                keepSelected = format == null,
                requestKey = FORMAT_REQUEST,
            ).showDialog(childFragmentManager)
        }

        // Signed decimals are allowed for coordinates, radii and altitude.
        val decimal = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        section(content, getString(StringRes.batch_modify_coordinate_group))
        options(
            content,
            listOf("keep" to "保持", "same" to "统一", "random" to getString(StringRes.batch_random_coordinate)),
            draft.coordinateMode,
        ) { draft.coordinateMode = it }
        if (draft.coordinateMode != "keep") {
            input(content, getString(StringRes.batch_latitude_hint), draft.latitude, decimal) { draft.latitude = it }
            input(content, getString(StringRes.batch_longitude_hint), draft.longitude, decimal) { draft.longitude = it }
            // Radius bounds matter only for scattered coordinates.
            if (draft.coordinateMode == "random") {
                input(content, "最小半径（米）", draft.coordinateMinimum, decimal) { draft.coordinateMinimum = it }
                input(content, "最大半径（米）", draft.coordinateMaximum, decimal) { draft.coordinateMaximum = it }
            }
            action(content, getString(StringRes.batch_apply_coordinate)) { applyCoordinate() }
        }

        // Each value section shows its text input only in "same" mode.
        valueSection(content, "地点", listOf("keep" to "保持", "same" to "统一", "coordinate" to "按坐标获取"), draft.addressMode, { draft.addressMode = it }, draft.address) {
            draft.address = it
        }
        valueSection(content, "海拔", listOf("keep" to "保持", "same" to "统一", "original" to "原图海拔"), draft.altitudeMode, { draft.altitudeMode = it }, draft.altitude, decimal) {
            draft.altitude = it
        }
        valueSection(content, "天气", listOf("keep" to "保持", "same" to "统一"), draft.weatherMode, { draft.weatherMode = it }, draft.weather) {
            draft.weather = it
        }
        valueSection(content, "备注", listOf("keep" to "保持", "same" to "统一"), draft.remarkMode, { draft.remarkMode = it }, draft.remark) {
            draft.remark = it
        }

        section(content, "显示")
        // One keep/show/hide choice per field. An absent id reads as "keep", and choices go into
        // the draft's own copied map.
        BatchEditApplier.getFieldLabels().forEach { (id, label) ->
            content.addView(UiStyles.createLabel(requireContext(), label, 13f))
            options(content, listOf("keep" to "保持", "show" to "显示", "hide" to "隐藏"), draft.visibility[id] ?: "keep") {
                draft.visibility[id] = it
            }
        }
    }

    /** "same"/"random" time straight through BatchTimePolicy, without the preview. */
    private fun applyTime() {
        val mode = if (draft.timeMode == "same") BatchTimePolicy.Mode.SAME_TIME else BatchTimePolicy.Mode.RANDOM_INTERVAL
        parentFragmentManager.setFragmentResult(
            REQUEST_KEY,
            Bundle().apply {
                putString(KEY_ACTION, "time")
                putString("batch_modify_time_mode", mode.name)
                putLong("batch_modify_time_millis", draft.startMillis)
            }
        )
        dismiss()
    }

    /** Base coordinate (optionally scattered) straight through CoordinateGenerator, without the preview. */
    private fun applyCoordinate() {
        // Trimmed and range-checked; for example, " 31.2 " passes and "91" is rejected.
        val latitude = draft.latitude.trim().toDoubleOrNull()?.takeIf { it in -90.0..90.0 }
        if (latitude == null) {
            ToastHelper.showCenterToast(requireContext(), getString(StringRes.batch_invalid_latitude))
            return
        }
        val longitude = draft.longitude.trim().toDoubleOrNull()?.takeIf { it in -180.0..180.0 }
        if (longitude == null) {
            ToastHelper.showCenterToast(requireContext(), getString(StringRes.batch_invalid_longitude))
            return
        }
        parentFragmentManager.setFragmentResult(
            REQUEST_KEY,
            Bundle().apply {
                putString(KEY_ACTION, "coordinate")
                putDouble("batch_modify_latitude", latitude)
                putDouble("batch_modify_longitude", longitude)
                // Only a flag for scattering is sent; the radius inputs are not posted.
                putBoolean("batch_modify_random_coordinate", draft.coordinateMode == "random")
            }
        )
        dismiss()
    }

    private fun section(parent: LinearLayout, title: String) {
        parent.addView(
            UiStyles.createLabel(requireContext(), title, 15f).apply {
                setPadding(0, UiStyles.dp(context, 14f), 0, UiStyles.dp(context, 6f))
            }
        )
    }

    /**
     * Every choice redraws the editor, so inputs that depend on the mode appear or vanish at once.
     */
    private fun options(parent: LinearLayout, options: List<Pair<String, String>>, selected: String, change: (String) -> Unit) {
        parent.addView(
            UiStyles.createOptionGroup(requireContext(), options, selected) { change(it); renderEditor() },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(requireContext(), 36f)),
        )
    }

    private fun valueSection(
        parent: LinearLayout,
        title: String,
        modes: List<Pair<String, String>>,
        mode: String,
        changeMode: (String) -> Unit,
        value: String,
        type: Int = InputType.TYPE_CLASS_TEXT,
        changeValue: (String) -> Unit,
    ) {
        section(parent, title)
        options(parent, modes, mode, changeMode)
        // The value field reuses the section title as its hint.
        if (mode == "same") input(parent, title, value, type, changeValue)
    }

    /**
     * A clickable blue label, already added to parent when returned.
     */
    private fun action(parent: LinearLayout, text: String, click: () -> Unit): TextView =
        UiStyles.createLabel(requireContext(), text, 14f, 0xFF1C43F8.toInt()).apply {
            setPadding(0, UiStyles.dp(context, 8f), 0, UiStyles.dp(context, 8f))
            setOnClickListener { click() }
            parent.addView(this)
        }

    /**
     * Every keystroke writes back into the draft, so the full redraws triggered by option changes
     * keep typed text.
     */
    private fun input(parent: LinearLayout, hint: String, value: String, type: Int, change: (String) -> Unit): EditText =
        EditText(requireContext()).apply {
            this.hint = hint
            inputType = type
            setText(value)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                // A null Editable is written as "".
                override fun afterTextChanged(s: Editable?) = change(s?.toString().orEmpty())
            })
            parent.addView(this)
        }

    companion object {
        const val REQUEST_KEY = "batch_modify_request"
        private const val KEY_ACTION = "batch_modify_action"
        private const val KEY_DRAFT = "batch_modify_draft"
        private const val KEY_LATITUDE = "batch_modify_initial_latitude"
        private const val KEY_LONGITUDE = "batch_modify_initial_longitude"
        private const val TIME_REQUEST = "batch_modify_time_pick"
        private const val FORMAT_REQUEST = "batch_modify_format_pick"
        /**
         * Formats the base time label shown in the editor.
         */
        private val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

        /**
         * The draft travels serialized in the arguments; the initial coordinate is optional, and
         * the remaining flags are base-sheet display options.
         */
        internal fun newInstance(draft: BatchEditDraft, initialLngLat: CoordinateGenerator.Coordinate?): BatchModifyDialogFragment {
            return BatchModifyDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_DRAFT, draft)
                    initialLngLat?.let {
                        putDouble(KEY_LATITUDE, it.latitude)
                        putDouble(KEY_LONGITUDE, it.longitude)
                    }
                    putBoolean(showMaskKey, true)
                    putBoolean(setMaxHeightKey, true)
                    putFloat(setMaxHeightNumKey, 0.8f)
                    putBoolean(setSoftInputModeKey, true)
                }
            }
        }
    }
}
