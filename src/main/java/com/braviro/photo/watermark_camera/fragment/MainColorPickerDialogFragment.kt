/*
 * A bottom-sheet color picker where the HSV picker, the hex text field and a row of preset
 * swatches all edit one shared draft color. Each input writes `draft` and then calls `render`,
 * which redraws the preview, the swatch check marks, the hex error and the confirm button state.
 * `updatingText` stops the text watcher from treating the code's own `setText` as user typing.
 * `onCreate` must set `draft` before `initView` shows it. The confirm button sends `draft` back as
 * a fragment result under the key given to `newInstance`.
 */
package com.braviro.photo.watermark_camera.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.utils.ColorConverter
import com.braviro.photo.watermark_camera.view.HsvColorPickerView
import app.binding.DialogFragmentMainColorBinding
import kotlin.math.roundToInt

class MainColorPickerDialogFragment : BaseBottomSheetDialogFragment<DialogFragmentMainColorBinding>() {
    /**
     * Holds one check label per palette entry, in palette order, because `render` matches each
     * label to its color by list index.
     */
    private val checks = mutableListOf<TextView>()
    private var draft = Color.BLUE
    /**
     * Stays true only while `render` writes the hex text, so `afterTextChanged` returns early
     * instead of parsing text it did not get from the user.
     */
    private var updatingText = false

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogFragmentMainColorBinding.inflate(inflater, container, false)

    override fun initData() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved draft takes priority over the color passed in, so a configuration change keeps
        // the user's unconfirmed choice.
        draft = savedInstanceState?.getInt(SAVED_DRAFT) ?: requireArguments().getInt(INITIAL_COLOR)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(SAVED_DRAFT, draft)
        super.onSaveInstanceState(outState)
    }

    override fun initView() {
        binding.root.requestFocus()
        binding.colorGrabber.background = shape(Color.rgb(214, 218, 226), 2)
        // Clearing first keeps the labels lined up with palette indices if the view is built
        // again.
        checks.clear()
        palette.forEach { (name, value) ->
            val color = Color.parseColor(value)
            val slot = FrameLayout(requireContext()).apply {
                contentDescription = name
                isFocusable = true
                setOnClickListener { choose(color) }
            }
            val check = TextView(requireContext()).apply {
                gravity = Gravity.CENTER
                textSize = 16f
                setTypeface(null, Typeface.BOLD)
                // Picks a readable check mark color; for example, white at luminance 1.0 gets a
                // black mark and dark swatches get a white one.
                setTextColor(if (Color.luminance(color) > 0.45) Color.BLACK else Color.WHITE)
                background = shape(color, 14, stroke = true)
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            checks += check
            slot.addView(check, FrameLayout.LayoutParams(dp(28), dp(28), Gravity.CENTER))
            binding.presets.addView(slot, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        binding.colorPickerView.setColor(draft)
        render(syncText = true, enabled = true)
    }

    override fun initListeners() {
        binding.cancelColor.setOnClickListener { dismiss() }
        binding.colorPickerView.setOnColorChangedListener {
            draft = it
            render(syncText = true, enabled = true)
        }
        binding.etHexColor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                if (updatingText) return
                val value = s.toString().removePrefix("#")
                // Accepts exactly six hex digits, with or without `#`. For example, "1844F5"
                // updates the draft and the picker, while "1844F" leaves the draft unchanged and
                // disables the button.
                val valid = value.length == 6 && value.all { it in "0123456789abcdefABCDEF" }
                if (valid) {
                    draft = Color.parseColor("#$value")
                    binding.colorPickerView.setColor(draft)
                }
                // `syncText` is false so the field is not rewritten while the user is typing.
                render(syncText = false, enabled = valid)
            }
        })
        binding.etHexColor.setOnEditorActionListener { _, _, _ ->
            if (binding.btnComplete.isEnabled) binding.btnComplete.performClick()
            true
        }
        binding.btnComplete.setOnClickListener {
            // The caller must listen on the same key it passed to `newInstance` and read the color
            // under "selected_color".
            parentFragmentManager.setFragmentResult(requireArguments().getString(RESULT_KEY)!!, Bundle().apply { putInt("selected_color", draft) })
            dismiss()
        }
    }

    companion object {
        private const val INITIAL_COLOR = "color"
        private const val RESULT_KEY = "result"
        private const val SAVED_DRAFT = "draft"
        private val palette = listOf("墨黑" to "#252A34", "白色" to "#FFFFFF", "蓝色" to "#1844F5", "青绿" to "#0E9678", "金黄" to "#F4BD34", "橙色" to "#F47C38", "红色" to "#E44755")

        fun newInstance(color: Int, resultKey: String) = MainColorPickerDialogFragment().apply {
            arguments = Bundle().apply {
                putInt(INITIAL_COLOR, color)
                putString(RESULT_KEY, resultKey)
                // Sets the dim mask, a height cap of 75% and the keyboard handling, passed as
                // argument flags under the base class's keys.
                putBoolean(showMaskKey, true)
                putBoolean(setMaxHeightKey, true)
                putFloat(setMaxHeightNumKey, 0.75f)
                putBoolean(setSoftInputModeKey, true)
                putBoolean(keepActionVisibleAboveImeKey, true)
            }
        }
    }

    private fun choose(color: Int) {
        draft = color
        binding.colorPickerView.setColor(color)
        render(syncText = true, enabled = true)
    }

    private fun render(syncText: Boolean, enabled: Boolean) {
        if (syncText) {
            updatingText = true
            binding.etHexColor.setText(ColorConverter.toHexString(draft))
            updatingText = false
        }
        binding.viewColorPreview.background = shape(draft, 4, stroke = true)
        checks.forEachIndexed { index, view ->
            val selected = Color.parseColor(palette[index].second) == draft
            view.text = if (selected) "✓" else ""
            (view.parent as View).isSelected = selected
        }
        binding.btnComplete.isEnabled = enabled
        // A blue button when a confirm is possible, grey when the hex text is invalid.
        binding.btnComplete.background = shape(if (enabled) Color.rgb(24, 68, 245) else Color.rgb(134, 149, 175), 12)
        binding.tvHexError.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    /**
     * Converts dp to pixels and rounds; for example, 28 dp at density 2.75 gives 77 px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).roundToInt()
    private fun shape(color: Int, radius: Int, stroke: Boolean = false) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = dp(radius).toFloat()
        if (stroke) setStroke(dp(1), Color.rgb(216, 220, 227))
    }
}
