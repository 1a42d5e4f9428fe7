/*
 * Bottom sheet that edits the watermark text style held in the activity-scoped
 * WatermarkInfoViewModel, either for all text (key "*") or for one field picked by its resolved
 * option id. Every control writes through change or setTextStyle on the view model and then calls
 * render, which rebuilds the whole panel from model.currentInfoData, so the views are always
 * derived from the model. selected, colorTarget and colorTemplate survive recreation through the
 * saved-state bundle; the last two carry the field and template across the round trip to
 * ColorPickerDialogFragment, whose result comes back through the child fragment manager. Two
 * BottomSheetDialogs, the object picker and the field colour sheet, are built in code and closed
 * in onDestroyView.
 */
package com.braviro.photo.watermark_camera.fragment

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import app.binding.TextStyleDialogBinding
import app.resources.StyleRes
import app.style.UiStyles
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.WatermarkStyleUtils
import com.braviro.photo.watermark_camera.utils.WatermarkTextColorScheme
import com.braviro.photo.watermark_camera.utils.WatermarkTextColors
import com.braviro.photo.watermark_camera.utils.WatermarkTextStyle
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.math.min

class TextStyleDialogFragment : BaseBottomSheetDialogFragment<TextStyleDialogBinding>() {
    /**
     * Scoped to the activity, so style edits made here land in the same WatermarkInfoViewModel
     * instance the activity holds.
     */
    private val model: WatermarkInfoViewModel by activityViewModels()
    /**
     * Option id of the field being edited, or "*" for all text; render resets it to "*" when the
     * current template has no item with that id.
     */
    private var selected = "*"
    /**
     * Field that a custom picker result is written to; fixed when the custom swatch is tapped, so
     * the result still targets that field even if selected changes while the picker is open.
     */
    private var colorTarget = "*"
    /**
     * Template key captured when the custom picker was opened; null disables the template check in
     * the result listener.
     */
    private var colorTemplate: String? = null
    // Suppresses listener feedback while the views are being refreshed
    private var rendering = false
    /**
     * Kept so a new picker can dismiss the previous one and onDestroyView can close it.
     */
    private var objectPicker: BottomSheetDialog? = null
    /**
     * Held so onDestroyView can dismiss the field colour sheet along with the view.
     */
    private var fieldColorPicker: BottomSheetDialog? = null

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        TextStyleDialogBinding.inflate(inflater, container, false)

    override fun initData() {}
    /**
     * Seek bar progress p maps to size 10 + p (progress 4 is size 14), and only user-driven
     * changes are written, so render setting progress does not feed back. The outline switch has
     * no such flag, so it checks rendering instead. Restoring the font removes only the selected
     * key's style, while restoring the template clears every text style. Touch tracking stops the
     * parent from intercepting, so the sheet does not drag while the slider moves.
     */
    override fun initListeners() = with(binding) { closeLayout.setOnClickListener { dismiss() }; backButton.setOnClickListener { dismiss() }; doneText.setOnClickListener { dismiss() }; styleObjectLayout.setOnClickListener { selectObject() }; restoreFontText.setOnClickListener { model.removeTextStyle(selected); render() }; restoreTemplateText.setOnClickListener { model.clearTextStyles(); render() }; sizeMinusButton.setOnClickListener { step(-1) }; sizePlusButton.setOnClickListener { step(1) }; fontSizeBar.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener { override fun onProgressChanged(s: android.widget.SeekBar?, p: Int, u: Boolean) { if (u) { change { it.copy(size = 10 + p) }; sizeValueText.text = (10 + p).toString() } }; override fun onStartTrackingTouch(s: android.widget.SeekBar?) { s?.parent?.requestDisallowInterceptTouchEvent(true) }; override fun onStopTrackingTouch(s: android.widget.SeekBar?) { s?.parent?.requestDisallowInterceptTouchEvent(false) } }); outlineSwitch.setOnCheckedChangeListener { _, v -> if (!rendering) change { it.copy(outline = v) } }; colorDetailText.setOnClickListener { TextColorDetailDialogFragment.newInstance().showDialog(childFragmentManager) }; styleFieldColorLayout.setOnClickListener { showFieldColors() } }
    /**
     * The plus and minus backgrounds are drawn as circles of radius 15 dp centred in their bounds;
     * render is called last so the controls show the model state once every view is styled.
     */
    override fun initView() { requireContext().let { c -> binding.backButton.setImageDrawable(UiStyles.createIcon(c, "back")); binding.closeIcon.setImageDrawable(UiStyles.createIcon(c, "close")); binding.objectChevron.setImageDrawable(UiStyles.createIcon(c, "chevron", -6183505, 16f)); binding.fieldColorChevron.setImageDrawable(UiStyles.createIcon(c, "chevron", -6183505, 16f)); binding.styleObjectLayout.background=UiStyles.createRoundedBackground(c, Color.WHITE); binding.fontCardLayout.background=UiStyles.createRoundedBackground(c, Color.WHITE); binding.allColorsLayout.background=UiStyles.createRoundedBackground(c, Color.WHITE, 18f); binding.fieldColorCard.background=UiStyles.createRoundedBackground(c, Color.WHITE); binding.doneText.background=UiStyles.createRoundedBackground(c, -14924808, 20f) }; UiStyles.styleSlider(binding.fontSizeBar); UiStyles.styleSwitch(binding.outlineSwitch); listOf(binding.sizeMinusButton to "minus", binding.sizePlusButton to "plus").forEach { (view, icon) -> view.setImageDrawable(UiStyles.createIcon(requireContext(), icon, -7432797, 16f)); view.background = object : Drawable() { private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = -788998 }; override fun draw(canvas: Canvas) = canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), dp(15f).toFloat(), paint); override fun setAlpha(alpha: Int) { paint.alpha = alpha }; override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }; @Suppress("DEPRECATION") override fun getOpacity() = PixelFormat.TRANSLUCENT } }; render() }
    /**
     * The selection is restored, and colorTarget defaults to it. The result listener is registered
     * here rather than with the view, so a picker result delivered after recreation is still
     * caught. It writes selected_color onto colorTarget's stored style, skips the write when the
     * template key no longer matches colorTemplate, and re-renders only when a view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); selected=savedInstanceState?.getString("field")?:"*"; colorTarget=savedInstanceState?.getString("colorTarget")?:selected; colorTemplate=savedInstanceState?.getString("colorTemplate"); childFragmentManager.setFragmentResultListener(COLOR_RESULT, this) { _, result -> val current = model.currentInfoData.value ?: return@setFragmentResultListener; if (colorTemplate == null || current.key == colorTemplate) { val style = current.textStyles?.get(colorTarget) ?: WatermarkTextStyle(); model.setTextStyle(colorTarget, style.copy(color = result.getInt("selected_color"))); if (view != null) render() } } }
    /**
     * Close the object picker and the field colour sheet with the view so their clicks cannot
     * reach the binding after the view is destroyed.
     */
    override fun onDestroyView() { objectPicker?.dismiss(); objectPicker = null; fieldColorPicker?.dismiss(); fieldColorPicker = null; super.onDestroyView() }
    /**
     * A null colorTemplate is stored as null and read back as null, keeping the result listener
     * unguarded after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) { outState.putString("field", selected); outState.putString("colorTarget", colorTarget); outState.putString("colorTemplate", colorTemplate); super.onSaveInstanceState(outState) }

    /**
     * Rebuilds every dynamic part of the panel from the current watermark info; it returns without
     * touching the views when the view model holds no info yet.
     */
    private fun render() {
        val info = model.currentInfoData.value ?: return
        // Held true through the whole rebuild so the outline switch listener ignores the isChecked
        // assignment below.
        rendering = true
        // Falls back to all text when no item resolves to the chosen id, for example after the
        // template changed.
        if (selected != "*" && info.safeItemList().none { WatermarkStyleUtils.resolveOptionId(it) == selected }) selected = "*"
        val selectedItem = info.safeItemList().firstOrNull { WatermarkStyleUtils.resolveOptionId(it) == selected }
        val fieldName = selectedItem?.name ?: "当前字段"
        binding.objectName.text = selectedItem?.name ?: "全部文字"
        binding.styleObjectLayout.contentDescription = "调整对象：${binding.objectName.text}，切换"
        // The displayed values come from mergeStyle for the selection; a missing size shows as 14
        // and sets progress 4.
        val style = WatermarkStyleUtils.mergeStyle(info.textStyles, selected)
        binding.sizeValueText.text = (style.size ?: 14).toString()
        binding.fontSizeBar.progress = (style.size ?: 14) - 10
        binding.outlineSwitch.isChecked = style.outline == true
        binding.weightOptionsLayout.removeAllViews()
        // The option group is recreated on each render. Choosing "template" stores a null weight,
        // so the key holds no weight of its own instead of the literal value.
        binding.weightOptionsLayout.addView(UiStyles.createOptionGroup(requireContext(), listOf("template" to "模板", "regular" to "常规", "bold" to "加粗"), style.weight ?: "template") { value -> change { it.copy(weight = value.takeUnless { item -> item == "template" }) }; render() }, ViewGroup.LayoutParams(-1, -1))
        // Switches between the all-text scheme palette and the single-field colour row.
        val all = selected == "*"
        binding.fontRestoreHint.visibility = if (all) View.GONE else View.VISIBLE
        binding.allColorsLayout.visibility = if (all) View.VISIBLE else View.GONE
        binding.fieldColorsLayout.visibility = if (all) View.GONE else View.VISIBLE
        binding.fieldColorTitle.text = "${fieldName}文字颜色"
        // A field reads as independently coloured only when the displayed style carries a colour.
        binding.fieldColorSubtitle.text = if (style.color != null) "已独立设置 · 仅作用于此字段" else "跟随全部文字配色"
        binding.fieldColorValue.text = style.color?.let(::hex) ?: "跟随"
        binding.fieldColorDot.background = UiStyles.createRoundedBackground(requireContext(), style.color ?: Color.WHITE, 11f, -2301721)
        binding.styleFieldColorLayout.contentDescription = "${fieldName}文字颜色，${binding.fieldColorValue.text}"
        binding.paletteLayout.removeAllViews()
        // When parse returns null, the scheme is LEGACY if a nonzero single textColor is stored
        // and TEMPLATE otherwise.
        val active = WatermarkTextColorScheme.parse(info.textColorScheme) ?: if (info.textColor != 0) WatermarkTextColorScheme.LEGACY else WatermarkTextColorScheme.TEMPLATE
        // One card per entry of schemeOrder, showing previewColors as equal-width bars, the scheme
        // name, and a check badge when the scheme is active. Tapping a card sets the scheme and
        // re-renders. Cards at indices 0 to 2 get an 8 dp end gap and later cards get none.
        WatermarkTextColors.schemeOrder.forEachIndexed { index, scheme -> val selectedScheme = scheme == active; val card = FrameLayout(requireContext()).apply { background = UiStyles.createRoundedBackground(requireContext(), if (selectedScheme) -854785 else -328966, 9f, if (selectedScheme) -14924808 else -2104600); isSelected = selectedScheme; contentDescription = scheme.displayName; isFocusable = true; setOnClickListener { model.setTextColorScheme(scheme); render() } }; card.addView(LinearLayout(requireContext()).apply { WatermarkTextColors.previewColors(scheme).forEach { addView(View(requireContext()).apply { background = UiStyles.createRoundedBackground(requireContext(), it, 2f) }, LinearLayout.LayoutParams(0, dp(12f), 1f).apply { marginEnd = dp(2f) }) } }, FrameLayout.LayoutParams(-1, dp(12f)).apply { leftMargin = dp(7f); rightMargin = dp(7f); topMargin = dp(12f) }); card.addView(UiStyles.createLabel(requireContext(), scheme.displayName, 11f, if (selectedScheme) -14924808 else -10394001).apply { gravity = Gravity.CENTER }, FrameLayout.LayoutParams(-1, dp(22f)).apply { topMargin = dp(29f) }); if (selectedScheme) card.addView(ImageView(requireContext()).apply { setImageDrawable(UiStyles.createIcon(requireContext(), "check", -14924808, 12f)); setPadding(dp(2f), dp(2f), dp(2f), dp(2f)); background = UiStyles.createRoundedBackground(requireContext(), Color.WHITE, 8f, -14924808); importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO }, FrameLayout.LayoutParams(dp(16f), dp(16f), Gravity.TOP or Gravity.END).apply { topMargin = dp(3f); rightMargin = dp(3f) }); binding.paletteLayout.addView(card, LinearLayout.LayoutParams(0, -1, 1f).apply { if (index < 3) { marginEnd = dp(8f) } }) }
        // Counts field entries that own a colour, excluding the "*" entry; with no styles map the
        // count is 0.
        val perFieldCount = info.textStyles?.entries?.count { it.key != "*" && it.value.color != null } ?: 0
        val hintParts = mutableListOf<String>()
        if (all && perFieldCount > 0) hintParts += "保留 ${perFieldCount} 个字段的独立颜色"
        if (all && active == WatermarkTextColorScheme.LEGACY) hintParts += "当前使用旧版单色 ${hex(info.textColor)}，选择方案后切换"
        // Both hint parts appear only in all-text mode and are joined with a full-width semicolon;
        // the hint is hidden when neither applies.
        binding.independentColorHint.text = hintParts.joinToString("；")
        binding.independentColorHint.isVisible = hintParts.isNotEmpty()
        rendering = false
    }
    /**
     * Applies transform to the stored style of the selected key, not the merged one, so only the
     * properties this key already owns plus the change are saved. A key with no entry starts from
     * an empty WatermarkTextStyle.
     */
    private fun change(transform: (WatermarkTextStyle) -> WatermarkTextStyle) = model.setTextStyle(selected, transform(model.currentInfoData.value?.textStyles?.get(selected) ?: WatermarkTextStyle()))
    /**
     * The base size is the merged one, so a step from an inherited size moves from the value on
     * screen. The result is clamped to 10..24: size 14 with delta 1 stores 15, and size 24 with
     * delta 1 stays 24.
     */
    private fun step(delta: Int) { val style = WatermarkStyleUtils.mergeStyle(model.currentInfoData.value?.textStyles, selected); change { it.copy(size = ((style.size ?: 14) + delta).coerceIn(10, 24)) }; render() }
    /**
     * The options are "*" followed by non-picture items with a non-blank option id, one per id,
     * and any open picker is dismissed first. A row tap applies only if the view still exists and
     * the template key still equals the one captured on opening; it then scrolls the panel to the
     * top. The height is the lesser of 58% of the screen and 73 dp plus 54 dp per option, so three
     * options give 235 dp. Reassigning layoutParams makes the new height take effect.
     */
    private fun selectObject() { val watermark = model.currentInfoData.value ?: return; val items = watermark.safeItemList() ?: return; val options = (items.filter { it.watermarkType != WatermarkType.Picture && WatermarkStyleUtils.resolveOptionId(it).isNotBlank() }.distinctBy { WatermarkStyleUtils.resolveOptionId(it) }.map { WatermarkStyleUtils.resolveOptionId(it) to it.name }).let { listOf("*" to "全部文字") + it }; objectPicker?.dismiss(); val templateKey = model.currentInfoData.value?.key; val dialog = BottomSheetDialog(requireContext()).also { objectPicker = it }; val root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; background = UiStyles.createRoundedBackground(context, -657931, 18f) }; val header = FrameLayout(requireContext()); root.addView(header, LinearLayout.LayoutParams(-1, dp(57f))); header.addView(UiStyles.createLabel(requireContext(), "调整对象", 18f, -14670804).apply { gravity = Gravity.CENTER; setTypeface(typeface, Typeface.BOLD) }, FrameLayout.LayoutParams(-1, -1)); header.addView(ImageButton(requireContext()).apply { setImageDrawable(UiStyles.createIcon(context, "close")); setBackgroundColor(Color.TRANSPARENT); contentDescription = "取消"; setPadding(dp(10f), dp(10f), dp(10f), dp(10f)); setOnClickListener { dialog.dismiss() } }, FrameLayout.LayoutParams(dp(44f), dp(44f), Gravity.CENTER_VERTICAL or Gravity.END).apply { rightMargin = dp(10f) }); val scroll = ScrollView(requireContext()); val content = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(16f), 0, dp(16f), dp(16f)) }; scroll.addView(content); root.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f)); options.forEach { (id, name) -> val row = UiStyles.createLabel(requireContext(), if (id == selected) "$name    ✓" else name, 14f, if (id == selected) -14924808 else -14670804).apply { minHeight = dp(48f); gravity = Gravity.CENTER_VERTICAL; setPadding(dp(16f), dp(10f), dp(16f), dp(10f)); background = UiStyles.createRoundedBackground(context, Color.WHITE, 10f); contentDescription = name; isSelected = id == selected; setOnClickListener { dialog.dismiss(); if (view != null && model.currentInfoData.value?.key == templateKey) { selected = id; render(); binding.scrollView.scrollTo(0, 0) } } }; content.addView(row, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(6f) }) }; dialog.setContentView(root); (root.layoutParams as ViewGroup.LayoutParams).height = min((resources.displayMetrics.heightPixels * 0.58f).toInt(), dp(73f + options.size * 54f)); root.layoutParams = root.layoutParams; dialog.show() }

    /**
     * Opens a sheet of six presets plus a custom entry for the selected field. fieldId and
     * templateKey are captured now, so later taps act on that field, and a tap after a template
     * change only closes the sheet.
     */
    private fun showFieldColors() {
        val info = model.currentInfoData.value ?: return
        val fieldId = selected
        val templateKey = info.key
        val item = info.safeItemList().firstOrNull { WatermarkStyleUtils.resolveOptionId(it) == fieldId }
        val current = info.textStyles?.get(fieldId)?.color
        // Index 0 is null, which stores no colour of the field's own, so the field follows the
        // scheme again.
        val presets = listOf<Int?>(null, Color.WHITE, Color.BLACK, -13813944, -2612188, -13543522)
        val dialog = BottomSheetDialog(requireContext(), StyleRes.BottomSheetDialog).also { fieldColorPicker = it }
        val root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; background = UiStyles.createRoundedBackground(requireContext(), Color.WHITE, 24f); setPadding(dp(18f), dp(20f), dp(18f), dp(20f)) }
        val header = LinearLayout(requireContext()).apply { gravity = Gravity.CENTER_VERTICAL }
        header.addView(UiStyles.createLabel(requireContext(), "${item?.name ?: "当前字段"}文字颜色", 17f).apply { setTypeface(typeface, Typeface.BOLD) }, LinearLayout.LayoutParams(0, dp(44f), 1f))
        header.addView(ImageButton(requireContext()).apply { setImageDrawable(UiStyles.createIcon(requireContext(), "close")); setPadding(dp(10f), dp(10f), dp(10f), dp(10f)); setBackgroundColor(Color.TRANSPARENT); contentDescription = "关闭颜色选择"; setOnClickListener { dialog.dismiss() } }, LinearLayout.LayoutParams(dp(44f), dp(44f)))
        root.addView(header)
        root.addView(UiStyles.createLabel(requireContext(), "仅调整「${item?.name ?: "当前字段"}」", 12f, -8879985), LinearLayout.LayoutParams(-1, dp(30f)))
        val palette = LinearLayout(requireContext()).apply { gravity = Gravity.CENTER_VERTICAL }
        val choiceBoxes = mutableListOf<Pair<LinearLayout, FrameLayout>>()
        // Indices 0..5 are the presets, index 6 opens the custom colour picker
        (0..6).forEach { index ->
            val preset = presets.getOrNull(index)
            val option = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER; isClickable = true; isFocusable = true
                contentDescription = if (index == 6) "自定义任意颜色" else listOf("跟随当前配色", "白色", "黑色", "深灰", "暖红", "品牌蓝")[index]
            }
            val swatchBox = FrameLayout(requireContext())
            choiceBoxes += option to swatchBox
            // The custom entry is marked when the field has a colour matching no preset; a null
            // colour matches only index 0.
            val selectedChoice = if (index == 6) current != null && !presets.contains(current) else current == preset
            if (selectedChoice) {
                swatchBox.background = UiStyles.createRoundedBackground(requireContext(), Color.WHITE, 20f, -14924808)
            }
            swatchBox.addView(View(requireContext()).apply {
                background = UiStyles.createRoundedBackground(
                    requireContext(),
                    preset ?: if (index == 6) current ?: -14924808 else -723465,
                    14f,
                    -2104600
                )
            }, FrameLayout.LayoutParams(dp(28f), dp(28f), Gravity.CENTER))
            if (index == 0 || index == 6) {
                swatchBox.addView(ImageView(requireContext()).apply {
                    setImageDrawable(UiStyles.createIcon(requireContext(), if (index == 0) "reset" else "mixer", -14924808, 18f))
                }, FrameLayout.LayoutParams(dp(18f), dp(18f), Gravity.CENTER))
            }
            option.addView(swatchBox, LinearLayout.LayoutParams(dp(40f), dp(40f)))
            option.addView(
                UiStyles.createLabel(
                    requireContext(),
                    if (index == 0) "跟随" else if (index == 6) "自定义" else "",
                    10f,
                    -8879985
                ).apply {
                    gravity = Gravity.CENTER
                },
                LinearLayout.LayoutParams(-1, dp(20f))
            )
            option.setOnClickListener {
                val liveItem = model.currentInfoData.value
                if (liveItem?.key != templateKey) {
                    dialog.dismiss()
                    return@setOnClickListener
                }
                // The target field and template are stored before the picker opens, so the
                // listener registered in onCreate writes to this field even if the sheet or the
                // view is gone by then.
                if (index == 6) {
                    colorTarget = fieldId
                    colorTemplate = templateKey
                    dialog.dismiss()
                    // The picker opens with the field's live colour, or white when the field has
                    // none.
                    ColorPickerDialogFragment.newInstance(
                        model.currentInfoData.value?.textStyles?.get(fieldId)?.color ?: Color.WHITE,
                        "${item?.name}文字颜色",
                        COLOR_RESULT,
                        true
                    ).showDialog(childFragmentManager)
                } else {
                    val currentStyle = model.currentInfoData.value?.textStyles?.get(fieldId) ?: WatermarkTextStyle()
                    model.setTextStyle(fieldId, currentStyle.copy(color = preset))
                    // render refreshes the main panel, and refreshChoices updates the still-open
                    // sheet, which render does not touch.
                    render()
                    refreshChoices(fieldId, choiceBoxes, presets)
                }
            }
            palette.addView(option, LinearLayout.LayoutParams(0, dp(72f), 1f))
        }
        root.addView(palette, LinearLayout.LayoutParams(-1, dp(82f)).apply { topMargin = dp(12f) })
        root.addView(UiStyles.createLabel(requireContext(), "此字段颜色独立保存，不影响其他字段。选色即时生效，关闭保留。", 10f, -8879985).apply { isSingleLine = false; gravity = Gravity.BOTTOM }, LinearLayout.LayoutParams(-1, dp(40f)))
        dialog.setContentView(root)
        // On show, the sheet is fixed at 260 dp, expanded, and it cannot be hidden by dragging.
        dialog.setOnShowListener { dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheet -> sheet.layoutParams.height = dp(260f); BottomSheetBehavior.from(sheet).apply { isFitToContents = true; isHideable = false; state = BottomSheetBehavior.STATE_EXPANDED } } }
        dialog.show()
        // Matches the dialog's system bars to the activity window once the dialog is shown.
        UiStyles.styleSystemBars(dialog.window, requireActivity().window)
        dialog.window?.setDimAmount(0.32f)
    }
    /**
     * Recomputes the highlight of each entry with the same rule used when the sheet was built,
     * from the stored colour of fieldId. For the custom entry it also repaints child 0, the swatch
     * view, with the new colour or the fallback.
     */
    private fun refreshChoices(fieldId: String, choices: List<Pair<LinearLayout, FrameLayout>>, presets: List<Int?>) { val current = model.currentInfoData.value?.textStyles?.get(fieldId)?.color; choices.forEachIndexed { index, (option, box) -> val active = if (index == 6) current != null && !presets.contains(current) else current == presets.getOrNull(index); option.isSelected = active; box.background = if (active) UiStyles.createRoundedBackground(requireContext(), Color.WHITE, 20f, -14924808) else null; if (index == 6) box.getChildAt(0).background = UiStyles.createRoundedBackground(requireContext(), current ?: -14924808, 14f, -2104600) } }
    /**
     * Opaque colours print six hex digits and others print eight, with alpha first: 0xFFFF0000
     * gives "#FF0000", and 0x80FF0000 gives "#80FF0000".
     */
    private fun hex(color: Int) = if (Color.alpha(color) == 255) "#%06X".format(color and 0xFFFFFF) else "#%08X".format(color)
    /**
     * Converts dp to pixels through UiStyles; it calls requireContext, so the fragment must be
     * attached.
     */
    private fun dp(value: Float) = UiStyles.dpToPx(requireContext(), value)
    /**
     * COLOR_RESULT is the request key shared by the custom picker and the listener registered in
     * onCreate. newInstance sets the base class's mask flag to false and its max-height option to
     * 0.58.
     */
    companion object { private const val COLOR_RESULT = "text_field_color_result"; fun newInstance() = TextStyleDialogFragment().apply { arguments = Bundle().apply { putBoolean(showMaskKey, false); putBoolean(setMaxHeightKey, true); putFloat(setMaxHeightNumKey, 0.58f) } } }
}
