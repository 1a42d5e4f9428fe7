/*
 * Bottom sheet that edits the current watermark held in the activity-scoped
 * WatermarkInfoViewModel. initData observes currentInfoData: null dismisses the sheet. A new key
 * rebuilds the built-in rows, the custom rows and the main-color job, while every emission,
 * including re-publishes of the same key, resyncs the controls. Controls, child sheets opened on
 * childFragmentManager and drag reordering write through view-model setters. Custom-option changes
 * go through publishCustoms, which updates the preview list, publishes and redraws. Drag
 * reordering tracks one row in draggingRow, moves it live inside its container and stores the
 * order when the drag ends.
 */
package com.braviro.photo.watermark_camera.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.binding.WatermarkSettingDialogBinding
import app.style.UiStyles
import app.watermark.item.AddressWatermarkView
import app.watermark.item.AltitudeWatermarkView
import app.watermark.item.AzimuthWatermarkView
import app.watermark.item.CustomWatermarkView
import app.watermark.item.EmptyWatermarkView
import app.watermark.item.FormattedWatermarkView
import app.watermark.item.LatitudeLongitudeWatermarkView
import app.watermark.item.PlaceholderWatermarkView
import app.watermark.item.WeatherWatermarkView
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.model.WatermarkSettingStatus
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkType
import com.braviro.photo.watermark_camera.utils.BuiltInOrderStore
import com.braviro.photo.watermark_camera.utils.CustomWatermarkManager
import com.braviro.photo.watermark_camera.utils.ScaleCalculator
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderRule
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.WatermarkScaleUtils
import com.braviro.photo.watermark_camera.utils.WatermarkTextColorScheme
import com.braviro.photo.watermark_camera.viewmodel.LocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import watermark.LocationWatermarkView
import watermark.WatermarkItemView
import kotlin.jvm.internal.Ref

/**
 * 水印设置面板：字段开关与编辑、自定义选项、排序、文字样式与颜色、主色、尺寸、宽度、背景透明度、防伪文案、位置二维码。
 * 所有修改经 [watermarkInfoViewModel] 写入并发布，子面板都在 childFragmentManager 上打开，结果也在那里接收。
 */
class WatermarkSettingDialogFragment : BaseBottomSheetDialogFragment<WatermarkSettingDialogBinding>() {

    val watermarkInfoViewModel: WatermarkInfoViewModel by activityViewModels()
    /**
     * Fragment-scoped, unlike activityLocationViewModel below; location rows in renderItems
     * receive both.
     */
    private val locationViewModel: LocationViewModel by viewModels()
    private val activityLocationViewModel: LocationViewModel by activityViewModels()

    /** 当前面板展示的自定义选项，顺序即显示顺序。 */
    private var customs = mutableListOf<CustomWatermarkItem>()
    /** 已建好行的水印 key；同一水印的重新发布只刷新控件状态，不重建行。 */
    private var renderedKey: String? = null
    /**
     * Collects main-color visibility for the rendered watermark and is replaced whenever the key
     * changes.
     */
    private var mainColorJob: Job? = null
    /**
     * The row being dragged; while it is non-null, a second drag is refused.
     */
    private var draggingRow: WatermarkItemView? = null

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): WatermarkSettingDialogBinding =
        WatermarkSettingDialogBinding.inflate(inflater, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so results from sheets that outlive a view recreation still arrive.
        childFragmentManager.setFragmentResultListener(MAIN_COLOR_RESULT, this) { _, result ->
            watermarkInfoViewModel.setMainColor(result.getInt("selected_color"))
        }
        // The authenticity text is applied only when the result carries one.
        childFragmentManager.setFragmentResultListener(EditAuthenticityDialogFragment.REQUEST_KEY, this) { _, result ->
            result.getString(EditAuthenticityDialogFragment.RESULT_TEXT)?.let(watermarkInfoViewModel::setAuthenticityText)
        }
        // The payload is ignored; the color options are redrawn from the current watermark, and
        // only while a view exists.
        childFragmentManager.setFragmentResultListener(TextColorDetailDialogFragment.REQUEST_KEY, this) { _, _ ->
            watermarkInfoViewModel.currentInfoData.value?.let { if (view != null) renderTextColors(it) }
        }
        childFragmentManager.setFragmentResultListener(WatermarkOrderDialogFragment.RESULT, this) { _, result ->
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val newCustoms = result.getSerializable("customs") as? ArrayList<CustomWatermarkItem>
            val builtIn = result.getStringArrayList("builtIn")
            // Applied before the null check on info, so the built-in order is set even without a
            // current watermark.
            watermarkInfoViewModel.setBuiltInOptionOrder(builtIn)
            val info = watermarkInfoViewModel.currentInfoData.value ?: return@setFragmentResultListener
            if (newCustoms != null) customs = newCustoms.toMutableList()
            // The built-in order is always stored when persisting, but customs are rewritten only
            // when the result carried a new list.
            if (watermarkInfoViewModel.shouldPersist()) {
                BuiltInOrderStore.saveBuiltInOrder(info)
                if (newCustoms != null) saveCustoms(info.key)
            }
            publishCustoms(info)
        }
    }

    override fun initView() {
        // Width progress runs 0..80 and renderControls labels it progress + 60, so 60%..140%:
        // progress 40 shows 100%.
        binding.watermarkWidthSeekBar.max = 80
        // Size progress 0..100 is converted to a scale by ScaleCalculator in both directions.
        binding.watermarkSizeSeekBar.max = 100
        binding.backgroundAlphaSeekBar.max = 100
    }

    override fun initData() {
        // Paired with Closed in onDestroyView, so the status follows the view's lifetime.
        watermarkInfoViewModel.onSettingStatusChanged(WatermarkSettingStatus.Open)
        watermarkInfoViewModel.currentInfoData.observe(viewLifecycleOwner) { info ->
            if (info == null) {
                dismiss()
                return@observe
            }
            // renderedKey is reset in onDestroyView, so a recreated view always rebuilds its rows.
            if (info.key != renderedKey) {
                renderedKey = info.key
                // The watermark's preview list, when present, wins over stored items; either way
                // it is copied so edits here work on this panel's own list.
                customs = (info.customWatermarkPreview ?: CustomWatermarkManager.getItems(info.key)).toMutableList()
                renderItems(info)
                renderCustomItems(info)
                // The old job is cancelled before a new one starts; both run in the view lifecycle
                // scope, so they also stop with the view.
                mainColorJob?.cancel()
                mainColorJob = viewLifecycleOwner.lifecycleScope.launch { collectMainColorVisibility(info) }
            }
            // Runs on every emission, so changes made by setters show up without rebuilding rows.
            renderControls(info)
        }
    }

    override fun onDestroyView() {
        watermarkInfoViewModel.onSettingStatusChanged(WatermarkSettingStatus.Closed)
        // The job itself is cancelled with the view lifecycle scope; only the reference is dropped
        // here.
        mainColorJob = null
        renderedKey = null
        draggingRow = null
        super.onDestroyView()
    }

    override fun initListeners() {
        binding.closeLayout.setOnClickListener { dismiss() }
        binding.addCustomLayout.setOnClickListener {
            AddCustomOptionDialogFragment.newInstance().also(::listenCustomEdits).showDialog(childFragmentManager)
        }
        binding.orderText.setOnClickListener {
            WatermarkOrderDialogFragment.newInstance(customs).showDialog(childFragmentManager)
        }
        binding.textStyleText.setOnClickListener {
            TextStyleDialogFragment.newInstance().showDialog(childFragmentManager)
        }
        binding.textColorDetailText.setOnClickListener {
            TextColorDetailDialogFragment.newInstance().showDialog(childFragmentManager)
        }
        // One listener serves both the swatch row and the edit button; white is passed when no
        // main color is set.
        val pickMainColor = View.OnClickListener {
            val info = watermarkInfoViewModel.currentInfoData.value ?: return@OnClickListener
            MainColorPickerDialogFragment.newInstance(info.mainColor ?: Color.WHITE, MAIN_COLOR_RESULT)
                .showDialog(childFragmentManager)
        }
        binding.pickMainColorLayout.setOnClickListener(pickMainColor)
        binding.editMainColor.setOnClickListener(pickMainColor)
        // Null clears the main color, which hides this reset button in renderControls.
        binding.resetMainColor.setOnClickListener { watermarkInfoViewModel.setMainColor(null) }
        binding.authenticityLayout.setOnClickListener {
            val info = watermarkInfoViewModel.currentInfoData.value ?: return@setOnClickListener
            EditAuthenticityDialogFragment.newInstance(info.authenticityText).showDialog(childFragmentManager)
        }
        // renderControls sets isChecked from code, which fires this listener; the comparison keeps
        // that from writing the same value back.
        binding.switchAuthenticity.setOnCheckedChangeListener { _, checked ->
            if (watermarkInfoViewModel.currentInfoData.value?.authenticityEnabled != checked) {
                watermarkInfoViewModel.setAuthenticityEnabled(checked)
            }
        }
        binding.switchLocationQr.setOnCheckedChangeListener { _, checked ->
            if (watermarkInfoViewModel.currentInfoData.value?.locationQrEnabled != checked) {
                watermarkInfoViewModel.setLocationQrEnabled(checked)
            }
        }
        binding.watermarkWidthSeekBar.setOnSeekBarChangeListener(
            WatermarkSeekBarListener(Ref.FloatRef(), this, WatermarkScaleUtils)
        )
        binding.watermarkSizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label rounds the scale to a percent: a scale of 1.25 shows "125%".
                val scale = ScaleCalculator.instance.progressToScale(progress)
                binding.watermarkSizeValue.text = "${Math.round(scale * 100)}%"
                // Dragging previews the scale; only the release stores it.
                if (fromUser) watermarkInfoViewModel.setWatermarkScale(scale)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Stops the parent from taking over the touch while the thumb is dragged.
                seekBar?.parent?.requestDisallowInterceptTouchEvent(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.parent?.requestDisallowInterceptTouchEvent(false)
                // Stores the released value; 50 is used when the SeekBar is null.
                watermarkInfoViewModel.setWatermarkScaleAndSave(
                    ScaleCalculator.instance.progressToScale(seekBar?.progress ?: 50)
                )
            }
        })
        binding.backgroundAlphaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label is the raw progress, 0..100.
                binding.backgroundAlphaValue.text = "$progress%"
                // Dragging previews the alpha; only the release stores and publishes it.
                if (fromUser) watermarkInfoViewModel.setBackgroundAlphaValue(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seekBar?.parent?.requestDisallowInterceptTouchEvent(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.parent?.requestDisallowInterceptTouchEvent(false)
                // Stores and publishes the released alpha; 50 is used when the SeekBar is null.
                watermarkInfoViewModel.setBackgroundAlpha(seekBar?.progress ?: 50)
            }
        })
    }

    /** 按钮、滑块、开关跟随当前水印；设置值不经用户操作，所以不会回写。 */
    private fun renderControls(info: BaseWatermarkInfo) {
        // The width ratio is turned into progress and the label adds 60 to match the 60%..140%
        // range set in initView.
        binding.watermarkWidthSeekBar.progress = WatermarkScaleUtils.scaleToPercent(info.watermarkWidthRatio)
        binding.watermarkWidthValue.text = "${binding.watermarkWidthSeekBar.progress + 60}%"
        binding.watermarkSizeSeekBar.progress = ScaleCalculator.instance.scaleToProgress(info.watermarkScale)
        // The label uses the clamped scale, so it agrees with the SeekBar position even when the
        // stored scale is out of range.
        binding.watermarkSizeValue.text = "${Math.round(ScaleCalculator.instance.clampScale(info.watermarkScale) * 100)}%"
        binding.backgroundAlphaSeekBar.progress = info.backgroundAlpha
        binding.backgroundAlphaValue.text = "${info.backgroundAlpha}%"
        binding.switchAuthenticity.isChecked = info.authenticityEnabled
        binding.authenticityText.text = info.authenticityText
        binding.switchLocationQr.isChecked = info.locationQrEnabled
        // The QR row is shown only when the watermark has a location item.
        binding.locationQrRow.visibility = if (info.location != null) View.VISIBLE else View.GONE
        // The swatch shows white when no main color is set, matching the default the picker opens
        // with.
        binding.mainColorSwatch.background =
            UiStyles.createRoundedBackground(requireContext(), info.mainColor ?: Color.WHITE, 6f, 0xFFD8DCE3.toInt())
        // The reset button appears only when a main color is set.
        binding.resetMainColor.visibility = if (info.mainColor != null) View.VISIBLE else View.GONE
        renderTextColors(info)
    }

    /** 文字配色方案：选中项写入视图模型。 */
    private fun renderTextColors(info: BaseWatermarkInfo) {
        // The four schemes offered, in display order.
        val schemes = listOf(
            WatermarkTextColorScheme.TEMPLATE,
            WatermarkTextColorScheme.CLEAR_WHITE,
            WatermarkTextColorScheme.DEEP,
            WatermarkTextColorScheme.BRAND_BLUE,
        )
        // The group is rebuilt on each call, which happens on every emission and on each
        // text-color result.
        binding.colorListLayout.removeAllViews()
        // An empty stored scheme selects TEMPLATE; a picked value that matches no scheme is
        // ignored.
        binding.colorListLayout.addView(
            UiStyles.createOptionGroup(
                requireContext(),
                schemes.map { it.storageValue to it.displayName },
                info.textColorScheme.ifEmpty { WatermarkTextColorScheme.TEMPLATE.storageValue },
            ) { value ->
                schemes.firstOrNull { it.storageValue == value }?.let(watermarkInfoViewModel::setTextColorScheme)
            },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(requireContext(), 36f)),
        )
        // The hint shows when the watermark has its own per-role text colors.
        binding.textColorHintText.visibility = if (info.hasCustomTextRoleColors()) View.VISIBLE else View.GONE
    }

    /** 内置字段行：按字段类型建行，自定义字段另列。 */
    private fun renderItems(info: BaseWatermarkInfo) {
        // Custom items are filtered out, so the index counts built-in rows only: for [Time, custom
        // A, Location], Location gets index 1.
        binding.contentLayout.removeAllViews()
        info.getWatermarkItemInfoList().filterNot { it.isCustom }.forEachIndexed { index, item ->
            val row = createItemView(item).bind(info.key, index, item)
            // locateItem gives the row its order rule, and drags started from built-in rows go to
            // contentLayout.
            row.configureReorder(WatermarkOrderUtils.locateItem(info, item), ::startOptionOrderDrag)
            if (row is LocationWatermarkView) {
                // Location rows observe both view models for the view's lifetime.
                row.observeLocation(locationViewModel, activityLocationViewModel, viewLifecycleOwner)
            }
            binding.contentLayout.addView(row)
        }
    }

    private fun createItemView(item: WatermarkItemInfo): WatermarkItemView {
        val context = requireContext()
        val manager = childFragmentManager
        // Types without a dedicated view fall back to EmptyWatermarkView.
        return when (item.watermarkType) {
            WatermarkType.Location -> AddressWatermarkView(context, watermarkInfoViewModel, manager)
            WatermarkType.LatitudeLongitude -> LatitudeLongitudeWatermarkView(context, watermarkInfoViewModel, manager)
            WatermarkType.Altitude -> AltitudeWatermarkView(context, watermarkInfoViewModel, manager)
            WatermarkType.Weather -> WeatherWatermarkView(context, watermarkInfoViewModel, manager)
            WatermarkType.Azimuth -> AzimuthWatermarkView(context, watermarkInfoViewModel, manager)
            WatermarkType.DateTime -> FormattedWatermarkView(context, watermarkInfoViewModel, manager)
            WatermarkType.Picture -> PlaceholderWatermarkView(context, watermarkInfoViewModel, manager)
            else -> EmptyWatermarkView(context, watermarkInfoViewModel, manager)
        }
    }

    private fun renderCustomItems(info: BaseWatermarkInfo) {
        binding.customContentLayout.removeAllViews()
        customs.forEachIndexed { index, custom ->
            val row = CustomWatermarkView(requireContext(), watermarkInfoViewModel, childFragmentManager)
            // A WatermarkItemInfo is built from the custom item and marked isCustom with its
            // customId, so the row binds like the built-in rows.
            val item = WatermarkItemInfo(name = custom.title, value = custom.content, isShow = custom.isShow, autoGet = false, watermarkType = WatermarkType.Custom)
                .apply { isCustom = true; customId = custom.id }
            row.bind(info.key, index, item)
            row.setCustomItem(custom)
            row.onEditCustomItem = { item ->
                AddCustomOptionDialogFragment.newEditInstance(item).also(::listenCustomEdits).showDialog(childFragmentManager)
            }
            // Storage is updated only when persisting; publishCustoms then publishes and redraws
            // in both cases.
            row.setCheckBoxListener {
                val current = watermarkInfoViewModel.currentInfoData.value ?: return@setCheckBoxListener
                if (watermarkInfoViewModel.shouldPersist()) CustomWatermarkManager.updateItem(current.key, custom)
                publishCustoms(current)
            }
            // Custom rows have no order group; they move only among themselves.
            row.configureReorder(WatermarkItemOrderRule(custom.id, null, movable = true), ::startCustomOptionOrderDrag)
            binding.customContentLayout.addView(row)
        }
    }

    /** The add/edit sheet saves to CustomWatermarkManager itself; this keeps the panel and the watermark in step. */
    private fun listenCustomEdits(dialog: AddCustomOptionDialogFragment) {
        // An edit whose id is in the list replaces that entry in place; anything else, including
        // an edit with an unknown id, is appended.
        dialog.onCompleted = { item, isEdit ->
            val index = customs.indexOfFirst { it.id == item.id }
            if (isEdit && index >= 0) customs[index] = item else customs.add(item)
            watermarkInfoViewModel.currentInfoData.value?.let(::publishCustoms)
        }
        // Removes every entry with this id, then publishes.
        dialog.onDeleted = { id ->
            customs.removeAll { it.id == id }
            watermarkInfoViewModel.currentInfoData.value?.let(::publishCustoms)
        }
    }

    private fun publishCustoms(info: BaseWatermarkInfo) {
        // The preview list is replaced only when the watermark already has one, and it receives a
        // copy of customs.
        if (info.customWatermarkPreview != null) info.customWatermarkPreview = customs.toMutableList()
        // Custom items are merged into the watermark only when location is enabled.
        if (watermarkInfoViewModel.isLocationEnabled) watermarkInfoViewModel.mergeCustomItems(info)
        watermarkInfoViewModel.publishInfo(info)
        // Rows are redrawn only while a view exists, since result listeners and sheet callbacks
        // can call this.
        if (view != null) {
            renderItems(info)
            renderCustomItems(info)
        }
    }

    /** CustomWatermarkManager keeps items in insertion order, so a new order is written back item by item. */
    private fun saveCustoms(key: String) {
        // Deletes every stored item, then re-adds in panel order: stored [A, B] with customs [B,
        // A] ends stored as [B, A].
        CustomWatermarkManager.getItems(key).forEach { CustomWatermarkManager.deleteItem(key, it.id) }
        customs.forEach { CustomWatermarkManager.addItem(key, it) }
    }

    /**
     * Each entry point drags inside its own container, so built-in and custom rows never mix.
     */
    fun startOptionOrderDrag(view: WatermarkItemView): Boolean = startRowDrag(view, binding.contentLayout)

    fun startCustomOptionOrderDrag(view: WatermarkItemView): Boolean = startRowDrag(view, binding.customContentLayout)

    private fun startRowDrag(row: WatermarkItemView, parent: LinearLayout): Boolean {
        // Refused while another row is dragging; the caller gets false.
        if (draggingRow != null) return false
        draggingRow = row
        setContentReorderActive(true)
        // The drag listener is attached to the container only for this drag and removed in
        // finishRowDrag.
        parent.setOnDragListener { _, event -> onRowDrag(parent, event) }
        // Dims the source row while its shadow is dragged.
        row.alpha = 0.4f
        // The row is the local state that onRowDrag checks; if the drag cannot start, the state is
        // restored with nothing moved.
        if (row.startDragAndDrop(null, View.DragShadowBuilder(row), row, 0)) return true
        finishRowDrag(parent, false)
        return false
    }

    private fun onRowDrag(parent: LinearLayout, event: DragEvent): Boolean {
        val row = draggingRow ?: return false
        // Events from drags whose local state is not this row are rejected.
        if (event.localState !== row) return false
        when (event.action) {
            DragEvent.ACTION_DRAG_LOCATION -> {
                // The row follows the finger: it takes the slot of the row under the drag point.
                val rows = parent.children.filterIsInstance<WatermarkItemView>().toList()
                // The listener sits on the container, so the y coordinate is in its coordinates:
                // for rows at 0..100 and 100..200, y = 150 picks the second row; points in no row
                // are ignored.
                val target = rows.firstOrNull { event.y >= it.top && event.y < it.bottom } ?: return true
                if (target !== row) {
                    // The index is taken before removal, so the row takes the target's slot both
                    // ways: moving from 0 to a target at 2 ends at 2 after the target, moving from
                    // 2 to a target at 0 ends at 0 before it.
                    val targetIndex = parent.indexOfChild(target)
                    parent.removeView(row)
                    parent.addView(row, targetIndex)
                }
            }
            // The drag end finishes with moved = true whatever the drop result, so the layout
            // order at that moment is stored.
            DragEvent.ACTION_DRAG_ENDED -> finishRowDrag(parent, true)
        }
        return true
    }

    private fun finishRowDrag(parent: LinearLayout, moved: Boolean) {
        // Returns when the drag is already finished, as after a failed start.
        val row = draggingRow ?: return
        draggingRow = null
        row.alpha = 1f
        parent.setOnDragListener(null)
        setContentReorderActive(false)
        if (!moved) return
        // The container decides which order is stored.
        if (parent === binding.contentLayout) moveDraggedOptionItem(row) else moveDraggedCustomOptionItem()
    }

    /** Moves the dragged built-in field within its group to where it was dropped, then stores the order. */
    private fun moveDraggedOptionItem(row: WatermarkItemView) {
        val info = watermarkInfoViewModel.currentInfoData.value ?: return
        val item = row.currentItemInfo()
        // A row with no group gives empty group ids, so targetIndex is -1 and only the redraw
        // below happens.
        val group = WatermarkOrderUtils.locateItem(info, item)?.group
        val groupIds = group?.let { WatermarkOrderUtils.getOptionIds(info, it) }.orEmpty()
        // The new index counts only rows of the same group: with group [a, b, c] and layout a, x,
        // c, b, the order is [a, c, b] and b moves to index 2.
        val newOrder = binding.contentLayout.children.filterIsInstance<WatermarkItemView>()
            .map { it.currentItemInfo().optionId }
            .filter { it in groupIds }
            .toList()
        val targetIndex = newOrder.indexOf(item.optionId)
        // Stored only when applyOptionValue reports a change and persisting is allowed.
        if (targetIndex >= 0 && watermarkInfoViewModel.applyOptionValue(item.optionId, targetIndex) &&
            watermarkInfoViewModel.shouldPersist()
        ) {
            BuiltInOrderStore.saveBuiltInOrder(info)
        }
        // Rows are rebuilt from the watermark in every case, replacing the live-moved layout.
        renderItems(info)
    }

    private fun moveDraggedCustomOptionItem() {
        val info = watermarkInfoViewModel.currentInfoData.value ?: return
        // The custom rows' ids are read in their current layout order.
        val order = binding.customContentLayout.children.filterIsInstance<CustomWatermarkView>()
            .map { it.getCustomItem().id }
            .toList()
        // Stable sort by layout position; an id missing from the layout gets -1 and moves to the
        // front.
        customs.sortBy { order.indexOf(it.id) }
        if (watermarkInfoViewModel.shouldPersist()) saveCustoms(info.key)
        publishCustoms(info)
    }

    companion object {
        /**
         * Shared by the picker request and the result listener in onCreate.
         */
        private const val MAIN_COLOR_RESULT = "watermark_setting_main_color"

        /**
         * The mask is off by default; the sheet height uses 0.58f under setMaxHeightNumKey.
         */
        fun newInstance(showMask: Boolean = false): WatermarkSettingDialogFragment {
            return WatermarkSettingDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(showMaskKey, showMask)
                    putBoolean(setMaxHeightKey, true)
                    putFloat(setMaxHeightNumKey, 0.58f)
                }
            }
        }
    }
}
