/*
 * Bottom sheet that lets the user choose a color either on a picker view or by typing a hex value.
 * Both inputs write the single selectedColor field, and renderSelectedColor then refreshes the
 * preview circle and, when asked, the hex text. onCreate seeds the color from saved state or
 * arguments before the view exists, and onSaveInstanceState keeps it across recreation. Results go
 * to the parent fragment manager as a fragment result: on every change in immediate mode, and
 * always when the complete button accepts valid hex.
 */
package com.braviro.photo.watermark_camera.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.utils.AndroidUtils
import com.braviro.photo.watermark_camera.utils.ColorConverter
import app.binding.DialogFragmentColorPickerBinding

/**
 * HSV 颜色选择弹窗，支持十六进制颜色值录入。
 */
class ColorPickerDialogFragment :
    BaseBottomSheetDialogFragment<DialogFragmentColorPickerBinding>() {

    /**
     * Current color as packed ARGB; the picker, hex field, preview and published results all read
     * or write it.
     */
    private var selectedColor: Int = Color.BLACK
    /**
     * Set while renderSelectedColor writes the hex field, so afterTextChanged ignores that
     * programmatic edit instead of reparsing it and publishing again.
     */
    private var isUpdatingHex = false
    /**
     * One oval reused as the preview background and recolored on each render.
     */
    private val colorPreviewDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
    }

    companion object {
        /**
         * Default result key, used when no request key argument applies.
         */
        const val REQUEST_KEY = "color_picker_result"
        /**
         * Bundle key under which the chosen ARGB int is delivered.
         */
        const val RESULT_COLOR = "selected_color"

        private const val ARG_CURRENT_COLOR = "current_color"
        private const val ARG_TITLE = "title"
        private const val ARG_REQUEST_KEY = "request_key"
        private const val STATE_SELECTED_COLOR = "selected_color_state"

        /**
         * 创建颜色选择器
         *
         * @param currentColor 当前颜色
         * @param title 弹窗标题
         * @param requestKey 结果回传的请求 key
         * @param immediate 是否颜色变化时实时回传，否则点击确定时回传。
         */
        fun newInstance(
            @ColorInt currentColor: Int,
            title: String,
            requestKey: String,
            immediate: Boolean
        ): ColorPickerDialogFragment {
            // Besides color, title, key and the immediate flag, the arguments set display flags
            // and a height fraction under keys defined outside this class.
            return ColorPickerDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_CURRENT_COLOR, currentColor)
                    putBoolean("immediate", immediate)
                    putString(ARG_TITLE, title)
                    putString(ARG_REQUEST_KEY, requestKey)
                    putBoolean(showMaskKey, true)
                    putBoolean(setMaxHeightKey, true)
                    putFloat(setMaxHeightNumKey, 0.72f)
                    putBoolean(setSoftInputModeKey, true)
                    putBoolean(keepActionVisibleAboveImeKey, true)
                }
            }
        }

        /**
         * Forces the alpha byte to FF and keeps RGB, e.g. 0x00123456 becomes 0xFF123456.
         */
        private fun toOpaque(color: Int): Int = color or 0xFF000000.toInt()
    }

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogFragmentColorPickerBinding {
        return DialogFragmentColorPickerBinding.inflate(inflater, container, false)
    }

    override fun initData() {
    }

    override fun initListeners() {
        binding.closeLayout.setOnClickListener {
            dismiss()
        }

        binding.colorPickerView.setOnColorChangedListener { color ->
            // 保留当前透明度，只替换 RGB 部分
            val alpha = selectedColor ushr 24
            // Example: selectedColor 0x80FF0000 and picker 0xFF00FF00 give 0x8000FF00; ushr avoids
            // sign extension, so alpha reads 0x80, not a negative number.
            selectedColor = (color and 0xFFFFFF) or (alpha shl 24)
            renderSelectedColor(updateHex = true)
            publishImmediateColor()
        }

        binding.etHexColor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (isUpdatingHex) return
                // Partial or invalid text returns quietly, keeping the last valid color; the error
                // shows only on focus loss or completion.
                val parsed = parseColorHex(s?.toString().orEmpty()) ?: return
                binding.tvHexError.visibility = View.GONE
                selectedColor = parsed
                // Keeps the picker in step; the hex field is not rewritten because it already
                // holds the typed text.
                binding.colorPickerView.setColor(parsed)
                renderSelectedColor(updateHex = false)
                publishImmediateColor()
            }
        })
        binding.etHexColor.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                binding.tvHexError.visibility = if (
                    parseColorHex(binding.etHexColor.text.toString()) == null
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
        // Any editor action submits through the complete button; returning true consumes the
        // event.
        binding.etHexColor.setOnEditorActionListener { _, _, _ ->
            binding.btnComplete.performClick()
            true
        }

        binding.btnComplete.setOnClickListener {
            val hexValue = binding.etHexColor.text.toString()
            // Completion reparses the field rather than reading selectedColor; invalid text blocks
            // dismissal and refocuses the field.
            val parsedHex = parseColorHex(hexValue)
            if (parsedHex == null) {
                binding.tvHexError.visibility = View.VISIBLE
                binding.etHexColor.requestFocus()
                return@setOnClickListener
            }
            selectedColor = parsedHex

            // A missing or blank key falls back to REQUEST_KEY.
            val requestKey = arguments?.getString(ARG_REQUEST_KEY).orEmpty().ifBlank {
                REQUEST_KEY
            }
            // Set on parentFragmentManager, so the listener must be registered there under the
            // same key.
            parentFragmentManager.setFragmentResult(
                requestKey,
                Bundle().apply {
                    putInt(RESULT_COLOR, selectedColor)
                }
            )
            dismiss()
        }
    }

    override fun initView() {
        binding.tvTitle.text = arguments?.getString(ARG_TITLE).orEmpty()
            .ifBlank { "选择颜色" }
        binding.viewColorPreview.background = colorPreviewDrawable
        // Pushes the starting color to the picker, then renders with updateHex so the field shows
        // it.
        binding.colorPickerView.setColor(selectedColor)
        renderSelectedColor(updateHex = true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments; the chain falls through only when the bundle is null,
        // since getInt returns 0 for an absent key.
        selectedColor = savedInstanceState?.getInt(STATE_SELECTED_COLOR)
            ?: arguments?.getInt(ARG_CURRENT_COLOR, Color.BLACK)
                    ?: Color.BLACK
        // Immediate mode keeps the caller's alpha; otherwise alpha is forced, e.g. 0x40FF0000
        // becomes 0xFFFF0000.
        if (arguments?.getBoolean("immediate") == true) return

        selectedColor = toOpaque(selectedColor)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_SELECTED_COLOR, selectedColor)
        super.onSaveInstanceState(outState)
    }

    private fun renderSelectedColor(updateHex: Boolean) {
        colorPreviewDrawable.setColor(selectedColor)
        // Redraws the 1dp border together with the fill.
        colorPreviewDrawable.setStroke(dp(1f), Color.parseColor("#D8DCE3"))

        val alpha = selectedColor ushr 24
        // Opaque colors use ColorConverter's format; others use #AARRGGBB, e.g. 0x80FF0000 gives
        // "#80FF0000".
        val hex = if (alpha == 0xFF) {
            ColorConverter.toHexString(selectedColor)
        } else {
            "#%08X".format(selectedColor)
        }
        binding.viewColorPreview.contentDescription = "当前颜色 $hex"

        // Rewrites only when the text differs, avoiding a cursor jump, then puts the caret at the
        // end.
        if (updateHex && binding.etHexColor.text.toString() != hex) {
            isUpdatingHex = true
            binding.etHexColor.setText(hex)
            binding.etHexColor.setSelection(hex.length)
            isUpdatingHex = false
        }

        binding.tvHexError.visibility = View.GONE
    }

    private fun dp(value: Float): Int {
        return AndroidUtils.dpToPx(requireContext(), value)
    }

    private fun parseColorHex(value: String): Int? {
        // Trims whitespace and one leading '#'.
        val normalized = value.trim().removePrefix("#")
        if (normalized.length == 8) {
            if (normalized.all { it.digitToIntOrNull(16) != null }) {
                // Parsed as Long because alpha of 0x80 or more exceeds Int; toInt keeps the bits,
                // so "80FF0000" gives 0x80FF0000.
                val argb = normalized.toLong(16).toInt()
                return argb
            }
            // Other lengths, or eight characters that are not all hex, go to ColorConverter with
            // the untrimmed original text.
            return ColorConverter.parseHexColor(value)
        }
        return ColorConverter.parseHexColor(value)
    }

    private fun publishImmediateColor() {
        // Runs after each picker or hex change, but publishes only in immediate mode.
        if (arguments?.getBoolean("immediate") != true) return

        // Here only a missing key falls back; a blank one is used as is.
        val requestKey = arguments?.getString(ARG_REQUEST_KEY) ?: REQUEST_KEY
        parentFragmentManager.setFragmentResult(
            requestKey,
            Bundle().apply {
                putInt(RESULT_COLOR, selectedColor)
            }
        )
    }
}
