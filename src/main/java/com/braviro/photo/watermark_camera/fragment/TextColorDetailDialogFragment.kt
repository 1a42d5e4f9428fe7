/*
 * A bottom sheet for picking the text color of one of three watermark text roles, with all colors
 * read from and written to the activity-scoped WatermarkInfoViewModel. Role tabs set selectedRole,
 * and each tab change or applied color rebuilds a row of choices: a default entry, five fixed
 * swatches and a custom entry. Default and swatch taps go straight to applyColor, which stores the
 * color, posts an empty result under REQUEST_KEY and re-renders. The custom entry opens a color
 * picker after recording the current role and template in pendingRole and pendingTemplate, which
 * survive state saving. The result listener registered in onCreate uses those two fields to decide
 * whether, and to which role, the picked color is applied.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.activityViewModels

import app.binding.DialogTextColorDetailBinding
import app.resources.DrawableRes
import app.style.UiStyles

import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.utils.AndroidUtils
import com.braviro.photo.watermark_camera.utils.WatermarkTextColorScheme
import com.braviro.photo.watermark_camera.utils.WatermarkTextColors
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog

class TextColorDetailDialogFragment : BaseBottomSheetDialogFragment<DialogTextColorDetailBinding>() {


    companion object {
        /**
         * Public so a host can listen for changes, but the bundle sent under this key is always
         * empty, so listeners must re-read the view model to see what changed.
         */
        const val REQUEST_KEY = "text_color_detail_result"
        /**
         * Shared only between this sheet and the picker it opens, so results from other pickers
         * are not picked up by this listener.
         */
        private const val CUSTOM_COLOR_REQUEST_KEY = "text_role_custom_color_result"
        private const val KEY_ROLE = "selected_role"

        /**
         * Only the base class's display keys are passed, and no role is passed, so a fresh sheet
         * always starts on EMPHASIS. Restored state is the only way it opens on another role.
         */
        fun newInstance(): TextColorDetailDialogFragment {
            return TextColorDetailDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(showMaskKey, true)
                    putBoolean(setMaxHeightKey, false)
                    putFloat(setMaxHeightNumKey, 0.33F)
                }
            }
        }
    }

    private val watermarkInfoViewModel: WatermarkInfoViewModel by activityViewModels()
    private var selectedRole: WatermarkTextRole = WatermarkTextRole.EMPHASIS
    /**
     * Set in openCustomColorPicker. Nothing in this class clears them, so they keep the last
     * picker's role and template until the next picker is opened.
     */
    private var pendingRole: WatermarkTextRole? = null
    private var pendingTemplate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A saved name that no longer matches an enum constant makes valueOf throw; runCatching
        // turns that into null, so the role falls back to EMPHASIS instead of crashing.
        selectedRole = savedInstanceState?.getString(KEY_ROLE)
            ?.let { runCatching { WatermarkTextRole.valueOf(it) }.getOrNull() }
            ?: WatermarkTextRole.EMPHASIS
        // Unlike selectedRole, an unreadable or absent saved name leaves pendingRole null, and the
        // listener then falls back to selectedRole.
        pendingRole = savedInstanceState?.getString("pendingRole")
            ?.let { runCatching { WatermarkTextRole.valueOf(it) }.getOrNull() }
        pendingTemplate = savedInstanceState?.getString("pendingTemplate")

        // Registered with this fragment as lifecycle owner on the same manager the picker is shown
        // on. It is registered again on every onCreate, so a result delivered after recreation
        // still arrives.
        parentFragmentManager.setFragmentResultListener(CUSTOM_COLOR_REQUEST_KEY, this) { _, bundle ->
            val currentTemplate = watermarkInfoViewModel.currentInfoData.value?.key
            // Ignore results picked for a template that is no longer the current one
            if (pendingTemplate != null && pendingTemplate != currentTemplate) {
                return@setFragmentResultListener
            }
            val selectedColor = bundle.getInt("selected_color")
            // The pending role wins over the visible tab, so the color lands on the role the
            // picker was opened for even if selectedRole has changed since then.
            applyColor(selectedColor, pendingRole ?: selectedRole)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_ROLE, selectedRole.name)
        // A null name is written as is; on restore getString returns null and the pending role
        // stays unset.
        outState.putString("pendingRole", pendingRole?.name)
        outState.putString("pendingTemplate", pendingTemplate)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.behavior?.apply {
            // With collapsing skipped, dragging the sheet down hides it instead of leaving it at a
            // collapsed height.
            setSkipCollapsed(true)
            setState(3)
        }
    }

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogTextColorDetailBinding {
        return DialogTextColorDetailBinding.inflate(inflater, container, false)
    }

    override fun initData() {
    }

    override fun initListeners() {
        binding.closeLayout.setOnClickListener { dismiss() }
        binding.tvRoleEmphasis.setOnClickListener { selectRole(WatermarkTextRole.EMPHASIS) }
        binding.tvRolePrimary.setOnClickListener { selectRole(WatermarkTextRole.PRIMARY) }
        binding.tvRoleSecondary.setOnClickListener { selectRole(WatermarkTextRole.SECONDARY) }
    }

    override fun initView() {
        binding.root.background = UiStyles.createRoundedBackground(
            requireContext(),
            Color.WHITE,
            24f
        )
        binding.closeIcon.setImageDrawable(UiStyles.createIcon(requireContext(), "close"))
        renderRoleTabs()
        renderColorChoices()
    }

    private fun selectRole(role: WatermarkTextRole) {
        // Re-tapping the active tab does nothing, which avoids rebuilding the whole choice row for
        // no change.
        if (selectedRole == role) return
        selectedRole = role
        renderRoleTabs()
        renderColorChoices()
    }

    private fun renderRoleTabs() {
        updateRoleTab(binding.tvRoleEmphasis, selectedRole == WatermarkTextRole.EMPHASIS)
        updateRoleTab(binding.tvRolePrimary, selectedRole == WatermarkTextRole.PRIMARY)
        updateRoleTab(binding.tvRoleSecondary, selectedRole == WatermarkTextRole.SECONDARY)
    }

    private fun updateRoleTab(view: TextView, selected: Boolean) {
        val context = requireContext()
        view.background = UiStyles.createRoundedBackground(
            context,
            if (selected) Color.parseColor("#F2F4FF") else Color.parseColor("#F4F4F4"),
            8f,
            if (selected) Color.parseColor("#1C43F8") else null
        )
        view.setTextColor(if (selected) Color.parseColor("#1C43F8") else Color.parseColor("#666666"))
        view.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        // The suffix is added only to the selected tab, so screen readers announce which role is
        // active. It is the same marker createChoiceContainer uses.
        view.contentDescription = view.text.toString() + if (selected) "，已选中" else ""
    }

    private fun renderColorChoices() {
        // Each render rebuilds the row from scratch; without clearing, every role switch or
        // applied color would add another seven choices.
        binding.llRoleColorList.removeAllViews()
        // Null, whether from no override or from missing view model data, is what marks the
        // default entry as selected.
        val selectedColor = watermarkInfoViewModel.currentInfoData.value?.textColorForRole(selectedRole)

        addDefaultChoice(selectedColor == null)

        val swatches = listOf(
            Color.WHITE,
            Color.BLACK,
            Color.parseColor("#2D3748"),
            Color.parseColor("#D82424"),
            Color.parseColor("#31579E")
        )
        swatches.forEach {
            addColorChoice(it, selectedColor == it)
        }
        // Custom is marked only for a stored color outside the five swatches. For example, a
        // stored Color.WHITE rings the white swatch, and any other stored color rings the custom
        // entry and fills its circle.
        addCustomChoice(selectedColor, selectedColor != null && selectedColor !in swatches)
    }

    private fun addDefaultChoice(selected: Boolean) {
        val container = createChoiceContainer("默认，跟随当前快捷方案", selected)
        val swatchRoot = FrameLayout(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(dp(40f), dp(40f), Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            background = if (selected) selectedRingDrawable() else null
        }
        val icon = ImageView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(dp(28f), dp(28f), Gravity.CENTER)
            setImageResource(DrawableRes.icon_rotate)
            setPadding(dp(5f), dp(5f), dp(5f), dp(5f))
            background = colorCircleDrawable(Color.WHITE)
            imageTintList = ColorStateList.valueOf(Color.parseColor("#1C43F8"))
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        swatchRoot.addView(icon)
        container.addView(swatchRoot)
        container.addView(TextView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            ).apply { bottomMargin = dp(1f) }
            text = "默认"
            textSize = 10f
            setTextColor(Color.parseColor("#78808F"))
        })
        container.setOnClickListener {
            // Null is passed so the role has no explicit color, which is the state that renders
            // the default entry as selected.
            applyColor(null)
        }
        binding.llRoleColorList.addView(container)
    }

    private fun addColorChoice(color: Int, selected: Boolean) {
        // Masking with 0xFFFFFF drops the alpha byte before formatting. For example, Color.BLACK
        // (0xFF000000) becomes "000000" and Color.WHITE becomes "FFFFFF".
        val hex = String.format("%06X", 0xFFFFFF and color)
        val container = createChoiceContainer("选择 #$hex", selected)
        val swatchRoot = FrameLayout(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(dp(40f), dp(40f), Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            background = if (selected) selectedRingDrawable() else null
        }
        val swatch = View(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(dp(28f), dp(28f), Gravity.CENTER)
            background = colorCircleDrawable(color)
        }
        swatchRoot.addView(swatch)
        container.addView(swatchRoot)
        container.setOnClickListener {
            applyColor(color)
        }
        binding.llRoleColorList.addView(container)
    }

    private fun addCustomChoice(currentColor: Int?, selected: Boolean) {
        val container = createChoiceContainer("自定义任意颜色", selected)
        val swatchRoot = FrameLayout(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(dp(40f), dp(40f), Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            background = if (selected) selectedRingDrawable() else null
        }
        val swatch = View(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(dp(28f), dp(28f), Gravity.CENTER)
            // With no stored color, a fixed placeholder fill is shown under the mixer icon.
            background = colorCircleDrawable(currentColor ?: Color.parseColor("#E9EDFF"))
        }
        swatchRoot.addView(swatch)
        swatchRoot.addView(ImageView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(dp(20f), dp(20f), Gravity.CENTER)
            setImageDrawable(UiStyles.createIcon(requireContext(), "mixer", Color.parseColor("#1C43F8"), 18f))
        })
        container.addView(swatchRoot)
        container.addView(TextView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            ).apply { bottomMargin = dp(1f) }
            text = "自定义"
            textSize = 10f
            setTextColor(if (selected) Color.parseColor("#1C43F8") else Color.parseColor("#666666"))
        })
        container.setOnClickListener {
            // The picker starts at the stored override if there is one. Otherwise it starts at the
            // color the role would resolve to without an override.
            openCustomColorPicker(currentColor ?: currentRoleColor())
        }
        binding.llRoleColorList.addView(container)
    }

    private fun createChoiceContainer(contentDescription: String, selected: Boolean): FrameLayout {
        return FrameLayout(requireContext()).apply {
            // Zero width with weight 1 splits the row evenly among the seven children added per
            // render.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            isClickable = true
            isFocusable = true
            this.contentDescription = contentDescription + if (selected) "，已选中" else ""
        }
    }

    private fun selectedRingDrawable(): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.WHITE)
        setStroke(dp(2f), Color.parseColor("#1C43F8"))
    }

    private fun colorCircleDrawable(color: Int): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
        // Only pure white gets a thin outline, because it would otherwise vanish against the
        // sheet's white background set in initView.
        if (color == Color.WHITE) {
            setStroke(dp(1f), Color.parseColor("#D8DCE3"))
        }
    }

    /**
     * The role defaults to the visible tab. Only the picker listener passes a different one.
     */
    private fun applyColor(color: Int?, role: WatermarkTextRole = selectedRole) {
        watermarkInfoViewModel.setTextColorForRole(role, color)
        // Sent after every change, including re-picking the same color, so the host refreshes even
        // when nothing differs.
        parentFragmentManager.setFragmentResult(REQUEST_KEY, Bundle())
        renderColorChoices()
    }

    private fun openCustomColorPicker(initialColor: Int) {
        pendingRole = selectedRole
        // Keyed by the template's key; if the view model holds no data, this is null and the
        // listener then accepts the result for any template.
        pendingTemplate = watermarkInfoViewModel.currentInfoData.value?.key
        val title = when (selectedRole) {
            WatermarkTextRole.EMPHASIS -> "标题颜色"
            WatermarkTextRole.PRIMARY -> "正文颜色"
            WatermarkTextRole.SECONDARY -> "辅助文字颜色"
        }
        ColorPickerDialogFragment.newInstance(
            initialColor,
            title,
            CUSTOM_COLOR_REQUEST_KEY,
            true
        ).show(parentFragmentManager, "TextRoleColorPicker")
    }

    private fun currentRoleColor(): Int {
        val data = watermarkInfoViewModel.currentInfoData.value
        // An unrecognized or missing scheme key falls back on textColor. A value of 0 selects
        // TEMPLATE and anything else selects LEGACY. With no data at all, data?.textColor is null,
        // which is not 0, so LEGACY is used with a color of 0.
        val scheme = WatermarkTextColorScheme.fromKey(data?.textColorScheme)
            ?: if (data?.textColor == 0) WatermarkTextColorScheme.TEMPLATE else WatermarkTextColorScheme.LEGACY
        return WatermarkTextColors.resolveLegacyColor(scheme, selectedRole, data?.textColor ?: 0)
            ?: when (selectedRole) {
                WatermarkTextRole.EMPHASIS -> Color.parseColor("#1C43F8")
                WatermarkTextRole.PRIMARY -> Color.parseColor("#242733")
                WatermarkTextRole.SECONDARY -> Color.parseColor("#8A8F98")
            }
    }

    private fun dp(value: Float): Int = AndroidUtils.dpToPx(requireContext(), value)

    private fun isLightColor(color: Int): Boolean {
        val luminance = (0.2126 * Color.red(color)) + (0.7152 * Color.green(color)) + (0.0722 * Color.blue(color))
        return luminance >= 170
    }
}
