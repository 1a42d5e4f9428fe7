/*
 * Lets the user reorder a watermark's fields in a bottom sheet and hands the result back to the
 * parent fragment. The fields are built-in options and custom items. Edits go to a draft and to
 * the customs list. The draft comes from saved state or from BatchWatermarkStateCodec.deepCopy of
 * the view model's current info. The fragment never writes to the view model; its only output is
 * the RESULT bundle set when Done is tapped. render() rebuilds the whole list from the draft,
 * groups entries with groupFor, and attaches long-press drag sources and per-group drop targets. A
 * drop or a quick move calls move(), which rewrites the draft and customs, and then render() runs
 * again.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.ClipData
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.DragEvent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.fragment.app.activityViewModels

import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkStateCodec
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.OrderEntry
import com.braviro.photo.watermark_camera.utils.PlacementResolver
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderGroup
import com.braviro.photo.watermark_camera.utils.WatermarkItemOrderMode
import com.braviro.photo.watermark_camera.utils.WatermarkItemSorter
import com.braviro.photo.watermark_camera.utils.WatermarkOrderUtils
import com.braviro.photo.watermark_camera.utils.toJson
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel

import app.binding.WatermarkOrderBinding
import app.resources.DrawableRes
import app.style.UiStyles

/**
 * Callers create it through newInstance and listen for RESULT on the parent fragment manager.
 */
class WatermarkOrderDialogFragment : BaseBottomSheetDialogFragment<WatermarkOrderBinding>() {
    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): WatermarkOrderBinding {
        return WatermarkOrderBinding.inflate(inflater, container, false)
    }

    /**
     * Shared with the activity; read only in initView, and only when no saved draft exists.
     */
    private val model: WatermarkInfoViewModel by activityViewModels()
    /**
     * Working list of custom items whose order after move() is the order returned on Done; move()
     * also sets placement and beforeOptionId on these items in place.
     */
    private val customs = mutableListOf<CustomWatermarkItem>()
    /**
     * Built-in options are reordered on this object through WatermarkOrderUtils; while it is null,
     * move, quickMove and render all return without doing anything.
     */
    private var draft: BaseWatermarkInfo? = null
    /**
     * Kept from onCreate because the binding and views are only used later, in initView.
     */
    private var restoredDraft: Bundle? = null
    /**
     * -1 scrolls up, 1 scrolls down and 0 means idle; only updateEdgeScroll sets a non-zero value.
     */
    private var edgeDirection = 0

    // Keeps scrolling while a dragged row is held near the top or bottom edge.
    private val edgeScroll = object : Runnable {
        override fun run() {
            // The loop ends by not re-posting itself once the direction is reset or the view is
            // gone.
            if (edgeDirection == 0 || view == null) return
            // Each tick moves 8dp, and with the 24ms delay that is roughly 330dp per second.
            binding.scrollView.scrollBy(0, edgeDirection * dp(8))
            binding.scrollView.postDelayed(this, 24)
        }
    }

    private val UI: UiStyles
        get() = UiStyles

    override val allowDragDismiss: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoredDraft = savedInstanceState
    }

    override fun initData() {
    }

    override fun initView() {
        // A saved draft takes priority over the view model so that unsaved edits survive
        // recreation. If draftJson is absent or getWatermarkInfo yields null, the view model's
        // current info is used instead.
        draft = restoredDraft?.getString("draftJson")?.let {
            WatermarkKeyConfig.getWatermarkInfo(restoredDraft?.getString("draftKey"), it)
        } ?: BatchWatermarkStateCodec.deepCopy(model.currentInfoData.value)
        // Saved customs take priority over the arguments; a missing value or one that is not an
        // ArrayList gives an empty list.
        @Suppress("UNCHECKED_CAST")
        val savedCustoms = (
            restoredDraft?.getSerializable("draftCustoms")
                ?: arguments?.getSerializable(ARG_CUSTOMS)
            ) as? ArrayList<CustomWatermarkItem>
        // Cleared first so a repeated initView call does not duplicate items.
        customs.clear()
        customs.addAll((savedCustoms ?: emptyList()).map(CustomWatermarkItem::copy))
        binding.cancelButton.setImageDrawable(UI.createIcon(requireContext(), "back"))
        binding.closeButton.setImageDrawable(UI.createIcon(requireContext(), "close"))
        binding.done.background = UI.createRoundedBackground(requireContext(), -0xE3BC08, 22f)
        render()
    }

    override fun initListeners() {
        // The action sheet reports to this fragment's child manager. Index 1, its second choice,
        // moves the item to the footer; any other index moves it to the top of content or flow. A
        // token that matches no custom id is ignored.
        childFragmentManager.setFragmentResultListener(
            "order_move",
            viewLifecycleOwner
        ) { _, args ->
            customs.find { it.id == args.getString("token") }?.let {
                quickMove(it, args.getInt("index") == 1)
            }
        }
        binding.cancelButton.setOnClickListener { dismiss() }
        binding.closeButton.setOnClickListener { dismiss() }
        // Only drags started by rows here carry a String localState, so other drags never start
        // edge scrolling.
        binding.scrollView.onDragDispatched = { event ->
            if (event.localState is String) when (event.action) {
                DragEvent.ACTION_DRAG_LOCATION -> updateEdgeScroll(event.y)
                DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED -> stopEdgeScroll()
            }
        }
        // Done is the only path that posts a result; back and close dismiss the sheet and the
        // draft is discarded.
        binding.done.setOnClickListener {
            parentFragmentManager.setFragmentResult(
                RESULT,
                Bundle().apply {
                    putSerializable("customs", ArrayList(customs))
                    // With a null draft an empty built-in order is sent.
                    putStringArrayList("builtIn", ArrayList(draft?.builtInOptionOrder ?: emptyList()))
                }
            )
            dismiss()
        }
    }

    /**
     * Moves the entry named by key (an optionId, or CUSTOM_PREFIX plus a custom id) to targetIndex
     * in target and writes the new arrangement into the draft and customs. It returns without
     * changes when the key is unknown, the entry has no group, or the cross-group move is not
     * allowed. targetIndex counts rows as currently shown, including the moved row when it stays
     * in the same group.
     */
    private fun move(
        key: String,
        target: WatermarkItemOrderGroup,
        targetIndex: Int
    ) {
        val info = draft ?: return
        val entries = WatermarkItemSorter.mergeCustomItems(info, customs)
        val moved = entries.firstOrNull { entry ->
            when (entry) {
                is OrderEntry.OptionEntry -> entry.optionId == key
                is OrderEntry.CustomEntry -> "${CUSTOM_PREFIX}${entry.item.id}" == key
            }
        } ?: return
        val source = groupFor(info, moved) ?: return
        val sectionGroups = setOf(
            WatermarkItemOrderGroup.CONTENT,
            WatermarkItemOrderGroup.FOOTER
        )
        val columns = setOf(
            WatermarkItemOrderGroup.LEFT_COLUMN,
            WatermarkItemOrderGroup.RIGHT_COLUMN
        )
        // Custom entries may cross between CONTENT, FOOTER and FLOW, but only for reserved keys.
        // Built-in options may cross only between CONTENT and FOOTER, and only in SECTIONED mode.
        // The column groups accept moves only from within the same group.
        val canCross = source != target && when {
            moved is OrderEntry.CustomEntry ->
                PlacementResolver.isReservedKey(info.key) &&
                    source in sectionGroups + WatermarkItemOrderGroup.FLOW &&
                    target in sectionGroups + WatermarkItemOrderGroup.FLOW
            else ->
                WatermarkOrderUtils.findOrderMode(info.key) ==
                    WatermarkItemOrderMode.SECTIONED &&
                    source in sectionGroups &&
                    target in sectionGroups
        }
        if (source != target && !canCross) return

        // Built from the same merged list and grouping that render uses, so indices match the rows
        // on screen; fixed entries fall under the null key.
        val layout = entries.groupBy { groupFor(info, it) }.mapValues { it.value.toMutableList() }.toMutableMap()
        val sourceEntries = layout[source] ?: return
        val sourceIndex = sourceEntries.indexOf(moved)
        if (sourceIndex < 0) return
        sourceEntries.removeAt(sourceIndex)
        val targetEntries = layout.getOrPut(target) { mutableListOf() }
        // Removing the row first shifts later rows up by one. Example: rows A,B,C with A (index 0)
        // dropped at slot 2 leaves B,C after removal, then A is inserted at 2-1=1, giving B,A,C.
        val adjustedIndex = if (source == target && sourceIndex < targetIndex) 1 else 0
        // Clamped so that a slot past the end appends.
        val index = (targetIndex - adjustedIndex).coerceIn(0, targetEntries.size)
        targetEntries.add(index, moved)

        if (moved is OrderEntry.OptionEntry) {
            if (WatermarkOrderUtils.findOrderMode(info.key) == WatermarkItemOrderMode.SECTIONED) {
                // A move inside a column sends only the two column lists, and anything else sends
                // only CONTENT and FOOTER. Each list holds built-in option ids in display order,
                // with custom entries left out.
                val sectionTargets = if (source in columns) columns else sectionGroups
                val sections = sectionTargets.associateWith { sectionGroup ->
                    layout[sectionGroup].orEmpty().filterIsInstance<OrderEntry.OptionEntry>()
                        .map(OrderEntry.OptionEntry::optionId)
                }
                // If applySections rejects the layout, the method stops here, so custom anchors
                // and custom order stay as they were.
                if (!WatermarkOrderUtils.applySections(info, sections)) return
            } else {
                // moveOption takes a position among built-in options only, so custom rows before
                // the insertion point are not counted. Example: target C1,O1,C2,O2 with insertion
                // at 3 gives take(3)=C1,O1,C2 and builtInIndex 1.
                val builtInIndex = targetEntries.take(index).count { it is OrderEntry.OptionEntry }
                WatermarkOrderUtils.moveOption(info, key, builtInIndex)
            }
        } else if (moved is OrderEntry.CustomEntry && source != target) {
            // Only footer or content is recorded, so a move into FLOW also stores "content".
            moved.item.placement = if (target == WatermarkItemOrderGroup.FOOTER) "footer" else "content"
        }

        // Anchor each custom item to the built-in option that follows it in its group.
        layout.values.forEach { groupEntries ->
            var lastKey: String? = null
            // Walking the group backwards leaves lastKey holding the nearest option after each
            // custom entry; customs after the group's last option get null.
            groupEntries.asReversed().forEach { entry ->
                when (entry) {
                    is OrderEntry.OptionEntry -> lastKey = entry.optionId
                    is OrderEntry.CustomEntry -> entry.item.beforeOptionId = lastKey
                }
            }
        }

        // Custom items are re-listed group by group in display order; the column and fixed groups
        // are not included.
        val newOrder = listOf(
            WatermarkItemOrderGroup.FLOW,
            WatermarkItemOrderGroup.CONTENT,
            WatermarkItemOrderGroup.FOOTER
        ).flatMap { itemGroup -> layout[itemGroup].orEmpty().filterIsInstance<OrderEntry.CustomEntry>().map { it.item } }
        // Replaced only when every custom was collected; if the counts differ, the previous order
        // is kept instead of dropping items.
        if (newOrder.size == customs.size) {
            customs.clear()
            customs.addAll(newOrder)
        }
    }

    /**
     * Built-in options take their group from locateItem, which may return null for fixed items.
     * For custom entries, a FOOTER placement from placementOf wins; otherwise FLOW-mode keys give
     * FLOW and all other keys give CONTENT. Customs therefore never land in a column or in the
     * null group.
     */
    private fun groupFor(info: BaseWatermarkInfo, entry: OrderEntry): WatermarkItemOrderGroup? = when (entry) {
        is OrderEntry.OptionEntry -> WatermarkOrderUtils.locateItem(info, entry.info)?.group
        is OrderEntry.CustomEntry -> {
            if (WatermarkItemSorter.placementOf(info.key, entry.item) == CustomWatermarkPlacement.FOOTER) {
                WatermarkItemOrderGroup.FOOTER
            } else if (WatermarkOrderUtils.findOrderMode(info.key) == WatermarkItemOrderMode.FLOW) {
                WatermarkItemOrderGroup.FLOW
            } else {
                WatermarkItemOrderGroup.CONTENT
            }
        }
    }

    /**
     * Discards and rebuilds every view and listener on each call, so draft and customs are the
     * only state; the views hold none of their own.
     */
    private fun render() {
        val info = draft ?: return
        // Any running auto-scroll belongs to views that are about to be removed.
        stopEdgeScroll()
        binding.content.removeAllViews()
        // The hint is picked by key and order mode. engineeringNoObstruction has its own text,
        // FLOW mode has two texts split by whether the key is reserved, and sectioned layouts use
        // the default.
        binding.content.addView(
            label(
                when {
                    info.key == WatermarkKeyConfig.engineeringNoObstruction ->
                        "按住拖动手柄调整同一区域的顺序。"
                    WatermarkOrderUtils.findOrderMode(info.key) == WatermarkItemOrderMode.FLOW &&
                        PlacementResolver.isReservedKey(info.key) ->
                        "自定义字段可跨分区；按住拖动手柄调整顺序。"
                    WatermarkOrderUtils.findOrderMode(info.key) == WatermarkItemOrderMode.FLOW ->
                        "按住拖动手柄调整字段顺序。"
                    else -> "拖动可跨分区；也可点更多直接移到内容区顶部。"
                },
                true
            )
        )
        val grouped = WatermarkItemSorter.mergeCustomItems(info, customs).groupBy { groupFor(info, it) }
        // A null group holds the fixed items that cannot be reordered.
        val order = listOf(
            null,
            WatermarkItemOrderGroup.FLOW,
            WatermarkItemOrderGroup.CONTENT,
            WatermarkItemOrderGroup.FOOTER,
            WatermarkItemOrderGroup.LEFT_COLUMN,
            WatermarkItemOrderGroup.RIGHT_COLUMN
        )
        // Groups are drawn in this fixed sequence, whatever order entries have in the merged list.
        order.forEach { group ->
            val entries = grouped[group].orEmpty()
            // These three flags keep an empty group on screen so it can still take a drop.
            // explicitFooter covers CONTENT and FOOTER in SECTIONED mode. explicitColumn covers
            // columns in SECTIONED mode when either column has entries. explicitFlowFooter covers,
            // for reserved keys, the groups a custom item can be moved into.
            val explicitFooter = WatermarkOrderUtils.findOrderMode(info.key) == WatermarkItemOrderMode.SECTIONED &&
                (group == WatermarkItemOrderGroup.CONTENT || group == WatermarkItemOrderGroup.FOOTER)
            val explicitColumn = WatermarkOrderUtils.findOrderMode(info.key) == WatermarkItemOrderMode.SECTIONED &&
                (
                    group == WatermarkItemOrderGroup.LEFT_COLUMN ||
                        group == WatermarkItemOrderGroup.RIGHT_COLUMN
                    ) &&
                (
                    grouped.containsKey(WatermarkItemOrderGroup.LEFT_COLUMN) ||
                        grouped.containsKey(WatermarkItemOrderGroup.RIGHT_COLUMN)
                )
            val explicitFlowFooter = PlacementResolver.isReservedKey(info.key) &&
                (
                    group == WatermarkItemOrderGroup.FOOTER ||
                        (
                            group == WatermarkItemOrderGroup.CONTENT &&
                                WatermarkOrderUtils.findOrderMode(info.key) !=
                                WatermarkItemOrderMode.FLOW
                            ) ||
                        (
                            group == WatermarkItemOrderGroup.FLOW &&
                                WatermarkOrderUtils.findOrderMode(info.key) ==
                                WatermarkItemOrderMode.FLOW
                            )
                    )
            if (entries.isEmpty() && !explicitFooter && !explicitColumn && !explicitFlowFooter) return@forEach
            // An empty CONTENT or FOOTER is still hidden for keys that are not reserved,
            // overriding explicitFooter.
            if (entries.isEmpty() &&
                (group == WatermarkItemOrderGroup.CONTENT || group == WatermarkItemOrderGroup.FOOTER) &&
                !PlacementResolver.isReservedKey(info.key)
            ) return@forEach
            // Fixed entries collapse into one locked summary row with no tag and no drag or drop
            // listener, so it cannot be dragged or dropped on.
            if (group == null) {
                binding.content.addView(
                    LinearLayout(requireContext()).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(dp(14), 0, dp(14), 0)
                        background = UI.createRoundedBackground(context, -0x16120D, 10f)
                        addView(
                            ImageView(requireContext()).apply {
                                setImageDrawable(UI.createIcon(context, "lock", -0x877F71, 16f))
                            },
                            LinearLayout.LayoutParams(dp(16), dp(16))
                        )
                        // Only built-in names are joined; the PIN_PAI_TU option shows a fixed
                        // label instead of its own name.
                        val names = entries.mapNotNull { entry ->
                            (entry as? OrderEntry.OptionEntry)?.info?.let {
                                if (it.optionId == PIN_PAI_TU) "品牌图" else it.name
                            }
                        }.joinToString("、")
                        addView(
                            UI.createLabel(requireContext(), names, 12f, -0x877F71).apply {
                                isSingleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                            },
                            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                                leftMargin = dp(8)
                                rightMargin = dp(8)
                            }
                        )
                        addView(UI.createLabel(requireContext(), "固定", 10f, -0x877F71))
                    },
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(42)).apply {
                        bottomMargin = dp(7)
                    }
                )
                return@forEach
            }
            val box = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                minimumHeight = dp(46)
            }
            box.addView(
                label(
                    when (group) {
                        null -> "固定标题"
                        WatermarkItemOrderGroup.FOOTER -> "补充区"
                        WatermarkItemOrderGroup.LEFT_COLUMN -> "左侧区域"
                        WatermarkItemOrderGroup.RIGHT_COLUMN -> "右侧区域"
                        else -> "内容区"
                    },
                    true
                )
            )
            // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
            binding.content.addView(box, LinearLayout.LayoutParams(-1, -2))
            entries.forEach { entry ->
                val custom = (entry as? OrderEntry.CustomEntry)?.item
                val option = (entry as? OrderEntry.OptionEntry)?.info
                val key = custom?.let { "$CUSTOM_PREFIX${it.id}" } ?: option?.optionId.orEmpty()
                val name = custom?.title ?: option?.name.orEmpty()
                val row = LinearLayout(requireContext()).apply {
                    // The tag marks this view as a row for the drop slot count, and it holds the
                    // same key used as the drag's localState and passed to move().
                    tag = key
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(dp(14), 0, dp(9), 0)
                    background = UI.createRoundedBackground(context, -1, 10f)
                    addView(
                        LinearLayout(requireContext()).apply {
                            orientation = LinearLayout.VERTICAL
                            addView(
                                LinearLayout(requireContext()).apply {
                                    gravity = Gravity.CENTER_VERTICAL
                                    addView(
                                        UI.createLabel(requireContext(), name, 13f),
                                        LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                                    )
                                    if (custom != null) {
                                        addView(
                                            UI.createLabel(requireContext(), "自定义", 10f, -0x877F71).apply {
                                                gravity = Gravity.CENTER
                                                setPadding(dp(6), dp(3), dp(6), dp(3))
                                                background = UI.createRoundedBackground(context, -0xF0D09, 5f)
                                            }
                                        )
                                    }
                                }
                            )
                            // The subtitle uses a custom item's content; for an option it uses
                            // editValue, or value when editValue is blank. Hidden entries get a
                            // prefix.
                            addView(
                                UI.createLabel(
                                    requireContext(),
                                    (
                                        custom?.content
                                            ?: option?.let { opt -> opt.editValue.ifBlank { opt.value } }
                                            ?: ""
                                        ).let {
                                        if ((custom?.isShow == false) || option?.isShow == false) {
                                            "已隐藏 · $it"
                                        } else {
                                            it
                                        }
                                    },
                                    11f,
                                    -0x756D62
                                ).apply {
                                    isSingleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                },
                                LinearLayout.LayoutParams(-1, dp(20)).apply { topMargin = dp(3) }
                            )
                        },
                        LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    )
                }
                val more = ImageButton(requireContext()).apply {
                    setImageDrawable(UI.createIcon(context, "dots", -0x746A5A, 18f))
                    setPadding(dp(7), dp(9), dp(7), dp(9))
                    setBackgroundColor(Color.TRANSPARENT)
                    contentDescription = "$name · 移动到分区"
                }
                // The more button, row click and accessibility actions exist only for custom items
                // under reserved keys, the same condition under which move() lets customs change
                // group.
                if (custom != null && PlacementResolver.isReservedKey(info.key)) row.addView(
                    more,
                    LinearLayout.LayoutParams(dp(32), dp(44))
                )
                val drag = ImageView(requireContext()).apply {
                    setImageDrawable(UI.createIcon(context, "drag", -0x746A5A, 18f))
                    setPadding(dp(7), dp(9), dp(7), dp(9))
                    contentDescription = "$name · 拖动排序"
                }
                row.addView(drag, LinearLayout.LayoutParams(dp(32), dp(44)))
                box.addView(
                    row,
                    LinearLayout.LayoutParams(-1, dp(60)).apply { bottomMargin = dp(7) }
                )
                val sourceKey = key
                // The key is both the clip text and the localState; the drop targets and the
                // scroll view react only to a String localState.
                val startDrag = View.OnLongClickListener {
                    row.startDragAndDrop(
                        ClipData.newPlainText("order", sourceKey),
                        View.DragShadowBuilder(row),
                        sourceKey,
                        0
                    )
                }
                row.setOnLongClickListener(startDrag)
                drag.setOnLongClickListener(startDrag)
                val customItem = custom
                // Built-in rows, and every row under a non-reserved key, stop here with drag
                // support only.
                if (customItem == null || !PlacementResolver.isReservedKey(info.key)) return@forEach
                // The custom id is the token that the order_move listener matches against customs.
                val open = {
                    WatermarkActionSheetFragment.newInstance(
                        name,
                        listOf("移到内容区顶部", "移到补充区"),
                        "order_move",
                        customItem.id
                    ).show(childFragmentManager, "order-move")
                }
                row.setOnClickListener { open() }
                more.setOnClickListener { open() }
                ViewCompat.addAccessibilityAction(row, "移到内容区顶部") { _, _ -> quickMove(customItem, false); true }
                ViewCompat.addAccessibilityAction(row, "移到补充区") { _, _ -> quickMove(customItem, true); true }
            }
            // Returning false for a drag without a String localState stops this box from receiving
            // further events of that drag; every other event returns true so the box can accept
            // the drop.
            box.setOnDragListener { _, event ->
                val token = event.localState as? String ?: return@setOnDragListener false
                when (event.action) {
                    DragEvent.ACTION_DROP -> {
                        stopEdgeScroll()
                        // Drop position is the number of rows whose middle lies above the pointer.
                        val slot = box.children.count { it.tag is String && event.y > it.top + it.height / 2 }
                        move(token, group, slot)
                        box.setBackgroundColor(Color.TRANSPARENT)
                        // Runs even when move rejected the drop, so the screen always matches the
                        // draft.
                        render()
                    }
                    DragEvent.ACTION_DRAG_ENDED -> {
                        stopEdgeScroll()
                        box.setBackgroundColor(Color.TRANSPARENT)
                    }
                    DragEvent.ACTION_DRAG_ENTERED -> box.setBackgroundColor(-0x161201)
                    DragEvent.ACTION_DRAG_EXITED -> box.setBackgroundColor(Color.TRANSPARENT)
                }
                true
            }
        }
    }

    /**
     * Sends a custom item to the first slot of FOOTER, or otherwise of FLOW for FLOW-mode keys and
     * CONTENT for all other keys, then redraws. Because it goes through move(), the same
     * cross-group rules apply, and a disallowed move leaves everything unchanged.
     */
    private fun quickMove(item: CustomWatermarkItem, footer: Boolean) {
        val info = draft ?: return
        move(
            "$CUSTOM_PREFIX${item.id}",
            when {
                footer -> WatermarkItemOrderGroup.FOOTER
                WatermarkOrderUtils.findOrderMode(info.key) == WatermarkItemOrderMode.FLOW ->
                    WatermarkItemOrderGroup.FLOW
                else -> WatermarkItemOrderGroup.CONTENT
            },
            0
        )
        render()
    }

    /**
     * Bands 50dp high at the top and bottom of the scroll view start auto-scroll. Example: a
     * height of 1000px at density 2 gives dp(50)=100, so y=40 scrolls up, y=950 scrolls down and
     * y=500 stops.
     */
    private fun updateEdgeScroll(y: Float) {
        val newDirection = when {
            y < dp(50) -> -1
            y > binding.scrollView.height - dp(50) -> 1
            else -> 0
        }
        // Returning when the direction is unchanged means the runnable is never posted twice.
        if (newDirection == edgeDirection) return
        stopEdgeScroll()
        edgeDirection = newDirection
        if (newDirection != 0) binding.scrollView.post(edgeScroll)
    }

    /**
     * Can be called while idle; it only clears the direction and any pending tick.
     */
    private fun stopEdgeScroll() {
        edgeDirection = 0
        binding.scrollView.removeCallbacks(edgeScroll)
    }

    /**
     * Section labels are smaller, grey and have no background; plain labels get the
     * white_16_corner_bg drawable and a taller minimum height.
     */
    private fun label(text: String, section: Boolean = false) = TextView(requireContext()).apply {
        this.text = text
        textSize = if (section) 12f else 14f
        setTextColor(if (section) -7829368 else Color.parseColor("#333333"))
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(14), 0, dp(14), 0)
        minHeight = dp(if (section) 34 else 50)
        if (!section) setBackgroundResource(DrawableRes.white_16_corner_bg)
    }

    /**
     * Truncates rather than rounds: 7dp at density 2.75 is 19.25, which becomes 19px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    /**
     * Removes any pending scroll tick and drops the drag callback, so the scroll view keeps no
     * lambda pointing at this fragment once its views are gone.
     */
    override fun onDestroyView() {
        stopEdgeScroll()
        binding.scrollView.onDragDispatched = null
        super.onDestroyView()
    }

    /**
     * Saves the draft as key plus JSON, the pair initView passes to WatermarkKeyConfig. Customs go
     * under their own key so they take priority over the arguments on restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("draftKey", draft?.key)
        outState.putString("draftJson", draft?.toJson())
        outState.putSerializable("draftCustoms", ArrayList(customs.map(CustomWatermarkItem::copy)))
    }

    companion object {
        /**
         * Request key the parent listens on; the result bundle holds the custom list under
         * "customs" and the built-in order under "builtIn".
         */
        const val RESULT = "watermark_order_result"
        private const val ARG_CUSTOMS = "customs"
        /**
         * Keeps custom keys apart from built-in option ids in row tags, drag data and move().
         */
        private const val CUSTOM_PREFIX = "custom:"
        private const val PIN_PAI_TU = "pinPaiTu"

        /**
         * Stores copies of the customs in the arguments, together with three display settings
         * keyed by the base class's key properties.
         */
        fun newInstance(customs: List<CustomWatermarkItem>): WatermarkOrderDialogFragment {
            val fragment = WatermarkOrderDialogFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(ARG_CUSTOMS, ArrayList(customs.map(CustomWatermarkItem::copy)))
                putBoolean(fragment.showMaskKey, false)
                putBoolean(fragment.setMaxHeightKey, true)
                putFloat(fragment.setMaxHeightNumKey, 0.58f)
            }
            return fragment
        }
    }
}
