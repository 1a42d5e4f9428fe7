/*
 * A bottom sheet for choosing a stitch or collage layout: a column count or a featured-first grid,
 * a target photo count, an optional header text, and whether individual photos are saved. Two
 * factories fill the arguments bundle for the capture flow and for the collage editor. initView
 * reads those arguments back, clamps them, and uses ControlsResolver to decide which rows are
 * visible. Each edit updates the fields and re-renders, then publishCurrentConfig writes the state
 * back into the arguments and posts a fragment result under REQUEST_KEY, tagged with the session
 * id, which the receiver decodes with readConfig or readOptions.
 */
package com.braviro.photo.watermark_camera.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.StitchLayoutDialog
import app.resources.ColorRes
import app.resources.StringRes
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.utils.stitch.CollageLayoutOptions
import com.braviro.photo.watermark_camera.utils.stitch.ControlsResolver
import com.braviro.photo.watermark_camera.utils.stitch.StitchCaptureConfig
import com.braviro.photo.watermark_camera.utils.stitch.StitchLayoutUsage

class StitchLayoutDialogFragment : BaseBottomSheetDialogFragment<StitchLayoutDialog>() {

    companion object {
        /**
         * The listener registered for REQUEST_KEY receives a result on every edit, not only once
         * on close, and RESULT_SESSION_ID lets it match the result to the session or editor that
         * opened the sheet.
         */
        const val REQUEST_KEY = "stitch_layout_result"
        const val RESULT_SESSION_ID = "result_stitch_session_id"

        private const val ARG_COLUMNS = "stitch_columns"
        private const val ARG_TARGET_COUNT = "stitch_target_count"
        private const val ARG_MINIMUM_TARGET_COUNT = "stitch_minimum_target_count"
        private const val ARG_HEADER_ENABLED = "stitch_header_enabled"
        private const val ARG_HEADER_TEXT = "stitch_header_text"
        private const val ARG_SAVE_INDIVIDUAL = "stitch_save_individual"
        private const val ARG_FEATURED = "stitch_featured_first"
        private const val ARG_PHOTO_COUNT = "stitch_featured_photo_count"
        private const val ARG_SESSION_ID = "stitch_session_id"
        private const val ARG_USAGE = "stitch_layout_usage"
        /**
         * Columns range over 1..4 with a default of 2, and the target count ranges over 1..12 with
         * a default of 8.
         */
        private const val MIN_COLUMNS = 1
        private const val MAX_COLUMNS = 4
        private const val DEFAULT_COLUMNS = 2
        private const val MIN_TARGET_COUNT = 1
        private const val MAX_TARGET_COUNT = 12
        private const val DEFAULT_TARGET_COUNT = 8

        private const val DISABLED_ALPHA = 0.35f
        private const val DEFAULT_HEIGHT_RATIO = 0.62f
        /**
         * Result keys are separate from the argument keys, except for the featured flag, which
         * uses ARG_FEATURED in both bundles.
         */
        private const val RESULT_COLUMNS = "result_stitch_columns"
        private const val RESULT_TARGET_COUNT = "result_stitch_target_count"

        private const val RESULT_HEADER_ENABLED = "result_stitch_header_enabled"
        private const val RESULT_HEADER_TEXT = "result_stitch_header_text"
        private const val RESULT_SAVE_INDIVIDUAL = "result_stitch_save_individual"

        fun newInstance(
            config: StitchCaptureConfig,
            sessionId: String,
            minimumTargetCount: Int
        ) = StitchLayoutDialogFragment().apply {
            arguments = Bundle().apply {
                putBoolean(showMaskKey, true)
                putBoolean(setMaxHeightKey, true)
                putFloat(setMaxHeightNumKey, DEFAULT_HEIGHT_RATIO)
                putBoolean(setSoftInputModeKey, true)
                putBoolean(ARG_FEATURED, config.featuredFirst)
                putInt(ARG_COLUMNS, config.columns)
                putInt(ARG_TARGET_COUNT, config.targetCount)
                // Only the minimum is clamped here, so 20 is stored as 12. The target count is
                // clamped later in initView to the range from the minimum to 12.
                putInt(
                    ARG_MINIMUM_TARGET_COUNT,
                    minimumTargetCount.coerceIn(MIN_TARGET_COUNT, MAX_TARGET_COUNT)
                )
                putBoolean(ARG_HEADER_ENABLED, config.headerEnabled)
                putString(ARG_HEADER_TEXT, config.headerText)
                putBoolean(ARG_SAVE_INDIVIDUAL, config.saveIndividualPhotos)
                putString(ARG_SESSION_ID, sessionId)
                // The usage is stored as an enum name and turned back into an enum by name lookup
                // in initView.
                putString(ARG_USAGE, StitchLayoutUsage.Capture.name)
            }
        }

        fun newEditorInstance(
            options: CollageLayoutOptions,
            editorId: String,
            featuredPhotoCount: Int,
        ) = StitchLayoutDialogFragment().apply {
            arguments = Bundle().apply {
                putBoolean(showMaskKey, true)
                putBoolean(setMaxHeightKey, true)
                putFloat(setMaxHeightNumKey, DEFAULT_HEIGHT_RATIO)
                putBoolean(setSoftInputModeKey, true)
                putInt(ARG_COLUMNS, options.columns)
                putBoolean(ARG_FEATURED, options.featuredFirst)
                putInt(ARG_PHOTO_COUNT, featuredPhotoCount)
                // In the editor the target count and its minimum are both fixed at 1, and saving
                // individual photos is off.
                putInt(ARG_TARGET_COUNT, MIN_TARGET_COUNT)
                putInt(ARG_MINIMUM_TARGET_COUNT, MIN_TARGET_COUNT)
                putBoolean(ARG_HEADER_ENABLED, options.headerEnabled)
                putString(ARG_HEADER_TEXT, options.displayHeaderText)
                putBoolean(ARG_SAVE_INDIVIDUAL, false)
                putString(ARG_SESSION_ID, editorId)
                // If no StitchLayoutUsage entry has this name, initView falls back to Capture.
                putString(ARG_USAGE, "CollageEditor")
            }
        }

        /**
         * Missing keys fall back to 2 columns, 8 photos, and header and saving off. Unlike
         * readOptions, this method does not clamp the columns itself.
         */
        fun readConfig(result: Bundle): StitchCaptureConfig = StitchCaptureConfig.create(
            columns = result.getInt(RESULT_COLUMNS, DEFAULT_COLUMNS),
            targetCount = result.getInt(RESULT_TARGET_COUNT, DEFAULT_TARGET_COUNT),
            headerEnabled = result.getBoolean(RESULT_HEADER_ENABLED, false),
            headerText = result.getString(RESULT_HEADER_TEXT).orEmpty(),
            saveIndividualPhotos = result.getBoolean(RESULT_SAVE_INDIVIDUAL, false),
            featuredFirst = result.getBoolean(ARG_FEATURED, false),
        )

        /**
         * The column count is clamped to 1..4, so a stored 0 becomes 1 and a stored 6 becomes 4.
         */
        fun readOptions(result: Bundle): CollageLayoutOptions = CollageLayoutOptions(
            columns = result.getInt(RESULT_COLUMNS, DEFAULT_COLUMNS).coerceIn(MIN_COLUMNS, MAX_COLUMNS),
            headerEnabled = result.getBoolean(RESULT_HEADER_ENABLED, false),
            headerText = result.getString(RESULT_HEADER_TEXT).orEmpty(),
            featuredFirst = result.getBoolean(ARG_FEATURED, false),
        )
    }

    /**
     * These fields are the working copy of the layout. The header on/off state, the header text
     * and the save-individual state live only in their views.
     */
    private var selectedColumns = DEFAULT_COLUMNS
    private var targetCount = DEFAULT_TARGET_COUNT
    private var minimumTargetCount = MIN_TARGET_COUNT
    private var featuredFirst = false
    private var usage: StitchLayoutUsage = StitchLayoutUsage.Capture

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = StitchLayoutDialog.inflate(inflater, container, false)

    override fun initView() {
        usage = arguments?.getString(ARG_USAGE)?.let { name ->
            StitchLayoutUsage.entries.firstOrNull { it.name == name }
        } ?: StitchLayoutUsage.Capture
        selectedColumns = arguments?.getInt(
            ARG_COLUMNS,
            DEFAULT_COLUMNS
        )?.coerceIn(MIN_COLUMNS, MAX_COLUMNS) ?: DEFAULT_COLUMNS
        // The minimum must be read before targetCount, because it sets the lower bound of that
        // clamp. For example, a minimum of 5 and a stored count of 3 give a count of 5.
        minimumTargetCount = arguments?.getInt(
            ARG_MINIMUM_TARGET_COUNT,
            MIN_TARGET_COUNT
        )?.coerceIn(MIN_TARGET_COUNT, MAX_TARGET_COUNT) ?: MIN_TARGET_COUNT
        targetCount = arguments?.getInt(ARG_TARGET_COUNT, DEFAULT_TARGET_COUNT)
            ?.coerceIn(minimumTargetCount, MAX_TARGET_COUNT) ?: DEFAULT_TARGET_COUNT
        featuredFirst = arguments?.getBoolean(ARG_FEATURED) ?: false

        // The preview grids are fixed. The featured preview uses 4 columns, matching the
        // MAX_COLUMNS that the featured option selects.
        binding.previewFeatured.columns = 4
        binding.previewFeatured.featuredFirst = true
        binding.previewSingle.columns = 1
        binding.previewDouble.columns = 2
        binding.previewTriple.columns = 3
        binding.previewQuadruple.columns = 4

        binding.switchHeader.isChecked = arguments?.getBoolean(ARG_HEADER_ENABLED, false) ?: false
        // A blank stored header is replaced with the default header string, so the field never
        // opens empty.
        binding.etHeaderText.setText(
            arguments?.getString(ARG_HEADER_TEXT).orEmpty().ifBlank {
                getString(StringRes.stitch_default_header)
            }
        )
        binding.switchSaveIndividual.isChecked =
            arguments?.getBoolean(ARG_SAVE_INDIVIDUAL, false) ?: false
        // Hidden rows still keep their values, and publishCurrentConfig still sends them.
        val controls = ControlsResolver.resolve(usage)
        binding.targetCountOption.isVisible = controls.showTargetCount
        binding.saveIndividualOption.isVisible = controls.showSaveIndividualPhotos
        renderColumnSelection()
        renderTargetCount()
        renderHeaderEditor()
    }

    override fun initData() = Unit

    override fun initListeners() {
        // Featured mode always forces 4 columns. renderColumnSelection tells it apart from the
        // plain 4-column option by the featuredFirst flag.
        binding.featuredFirst.setOnClickListener {
            featuredFirst = true
            selectedColumns = MAX_COLUMNS
            renderColumnSelection()
            renderTargetCount()
            publishCurrentConfig()
        }

        binding.closeLayout.setOnClickListener {
            dismiss()
        }

        bindColumnOption(binding.optionSingle, 1)
        bindColumnOption(binding.optionDouble, 2)
        bindColumnOption(binding.optionTriple, 3)
        bindColumnOption(binding.optionQuadruple, 4)

        binding.btnDecrease.setOnClickListener {
            // This guard mirrors the enabled state set in renderTargetCount. With a minimum of 3
            // and a count of 3, a click does nothing.
            if (targetCount > minimumTargetCount) {
                targetCount--
                renderTargetCount()
                publishCurrentConfig()
            }
        }

        binding.btnIncrease.setOnClickListener {
            if (targetCount < MAX_TARGET_COUNT) {
                targetCount++
                renderTargetCount()
                publishCurrentConfig()
            }
        }

        // This listener runs for direct toggles and for toggles made by the headerOption row. It
        // shows or hides the text input and then publishes.
        binding.switchHeader.setOnCheckedChangeListener { _, _ ->
            renderHeaderEditor()
            publishCurrentConfig()
        }

        // Flipping the switch fires its change listener, so publishing happens there rather than
        // here.
        binding.headerOption.setOnClickListener {
            binding.switchHeader.isChecked = !binding.switchHeader.isChecked
        }

        binding.etHeaderText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // A new result is published after every text edit, including each keystroke.
            override fun afterTextChanged(s: Editable?) {
                publishCurrentConfig()
            }
        })

        binding.switchSaveIndividual.setOnCheckedChangeListener { _, _ ->
            publishCurrentConfig()
        }

        // As with the header row, the publish comes from the switch's own listener.
        binding.saveIndividualOption.setOnClickListener {
            binding.switchSaveIndividual.isChecked = !binding.switchSaveIndividual.isChecked
        }
    }

    private fun bindColumnOption(view: View, columns: Int) {
        view.setOnClickListener {
            // Clicking the option that is already selected does nothing, unless featured mode is
            // on. For example, clicking the 4-column option while featured leaves columns at 4,
            // clears featured mode and publishes.
            if (selectedColumns == columns && !featuredFirst) return@setOnClickListener
            featuredFirst = false
            selectedColumns = columns
            renderColumnSelection()
            publishCurrentConfig()
        }
    }

    // Stores the current choice in the arguments and sends it to the parent as a fragment result.
    private fun publishCurrentConfig() {
        // Surrounding whitespace is trimmed, and blank text becomes the default header. So this
        // method never sends an empty header, even when the header switch is off.
        val headerText = binding.etHeaderText.text?.toString()?.trim().orEmpty()
            .ifBlank { getString(StringRes.stitch_default_header) }
        // Writing the state back into the arguments means initView, which reads the same keys,
        // restores the latest choices if the fragment is recreated.
        arguments?.apply {
            putBoolean(ARG_FEATURED, featuredFirst)
            putInt(ARG_COLUMNS, selectedColumns)
            putInt(ARG_TARGET_COUNT, targetCount)
            putBoolean(ARG_HEADER_ENABLED, binding.switchHeader.isChecked)
            putString(ARG_HEADER_TEXT, headerText)
            putBoolean(ARG_SAVE_INDIVIDUAL, binding.switchSaveIndividual.isChecked)
        }

        parentFragmentManager.setFragmentResult(
            REQUEST_KEY,
            Bundle().apply {
                // This is null if no session id was passed in the arguments.
                putString(RESULT_SESSION_ID, arguments?.getString(ARG_SESSION_ID))
                putInt(RESULT_COLUMNS, selectedColumns)
                // The featured flag is stored under ARG_FEATURED, which is the key both readConfig
                // and readOptions look up.
                putBoolean(ARG_FEATURED, featuredFirst)
                putInt(RESULT_TARGET_COUNT, targetCount)
                putBoolean(RESULT_HEADER_ENABLED, binding.switchHeader.isChecked)
                putString(RESULT_HEADER_TEXT, headerText)
                putBoolean(RESULT_SAVE_INDIVIDUAL, binding.switchSaveIndividual.isChecked)
            }
        )
    }

    /**
     * Featured mode and the plain 4-column option share selectedColumns == 4, so both of them
     * check featuredFirst to decide which one is highlighted.
     */
    private fun renderColumnSelection() {
        val selectedColor = requireContext().getColor(ColorRes.custom_blue)
        val unselectedColor = requireContext().getColor(ColorRes.text_unselected)
        binding.previewSingle.optionSelected = selectedColumns == 1
        binding.previewDouble.optionSelected = selectedColumns == 2
        binding.previewTriple.optionSelected = selectedColumns == 3
        binding.previewQuadruple.optionSelected = selectedColumns == 4 && !featuredFirst
        binding.tvSingle.setTextColor(if (selectedColumns == 1) selectedColor else unselectedColor)
        binding.tvDouble.setTextColor(if (selectedColumns == 2) selectedColor else unselectedColor)
        binding.tvTriple.setTextColor(if (selectedColumns == 3) selectedColor else unselectedColor)
        binding.tvQuadruple.setTextColor(
            if (selectedColumns == 4 && !featuredFirst) selectedColor else unselectedColor
        )
        binding.previewFeatured.optionSelected = featuredFirst
        binding.featuredFirst.isSelected = featuredFirst
        binding.tvFeatured.setTextColor(if (featuredFirst) selectedColor else unselectedColor)
        // The featured hint is hidden on every render.
        binding.featuredHint.isVisible = false
    }

    private fun renderTargetCount() {
        binding.tvTargetCount.text = targetCount.toString()
        // The buttons turn off at the bounds and fade to DISABLED_ALPHA. For example, a count of
        // 12 disables the increase button, and a count equal to the minimum disables the decrease
        // button.
        binding.btnDecrease.isEnabled = targetCount > minimumTargetCount
        binding.btnIncrease.isEnabled = targetCount < MAX_TARGET_COUNT
        binding.btnDecrease.alpha = if (binding.btnDecrease.isEnabled) 1f else DISABLED_ALPHA
        binding.btnIncrease.alpha = if (binding.btnIncrease.isEnabled) 1f else DISABLED_ALPHA
    }

    private fun renderHeaderEditor() {
        // The text input is visible only while the header switch is on, but its text is kept and
        // published either way.
        binding.headerInputContainer.isVisible = binding.switchHeader.isChecked
    }
}
