/*
 * Shows a two-column grid of watermark templates built from the subclass's getList, marks the one
 * the shared view model reports as selected, and scrolls it into view. catalogItems keeps the full
 * copied catalog, while watermarkList is the mutable list handed to the adapter, and
 * updateCategory refills it in place. When the instance is a WatermarkWorkListFragment, a row of
 * family filter tabs is built, and the chosen family is kept in the saved state bundle.
 * revealSelection sets keepSelectionVisible; size changes of the list honour that flag and a user
 * drag clears it.
 */
package com.braviro.photo.watermark_camera.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.album.WatermarkListAdapter
import app.album.WatermarkWorkListFragment
import app.binding.FragmentWatermarkListBinding
import app.style.UiStyles
import com.braviro.photo.watermark_camera.model.WatermarkListItemInfo
import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateCatalog
import com.braviro.photo.watermark_camera.utils.WatermarkSelector
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel

abstract class WatermarkListFragment : Fragment() {
    lateinit var binding: FragmentWatermarkListBinding
    /**
     * Set by every revealSelection call and cleared when a drag starts; while true, a size change
     * of the list runs revealSelection again.
     */
    private var keepSelectionVisible = false
    /**
     * Last key the observer handled, so the list scrolls only when the selected key changes, not
     * on every emission.
     */
    private var observedSelection: String? = null
    private val watermarkInfoViewModel by activityViewModels<WatermarkInfoViewModel>()
    private var industryFamily = ""
    /**
     * Built once from getList, so every filter pass rebuilds from the full catalog rather than
     * from an already filtered list.
     */
    private val catalogItems by lazy {
        getList().map { WatermarkListItemInfo(it.name, it.imgId, it.watermarkKey) }
    }
    /**
     * The same list object is given to the adapter, so it must be changed in place and never
     * replaced, or the adapter would keep showing the old list.
     */
    val watermarkList by lazy {
        catalogItems.toMutableList()
    }

    abstract fun getList(): List<WatermarkListItemInfo>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentWatermarkListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Earlier reveal attempts return early while the fragment is not resumed, so resuming
        // retries and sets keepSelectionVisible again.
        revealSelection()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_INDUSTRY_FAMILY, industryFamily)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this is WatermarkWorkListFragment) {
            // Restored before the tabs are built; a saved value that no tab carries falls back to
            // the empty family below.
            industryFamily = savedInstanceState?.getString(KEY_INDUSTRY_FAMILY).orEmpty()
            binding.industryFilters.isVisible = true
            // Pairs of tab title and family id; the empty id means no filtering.
            val families = listOf(
                "全部" to "",
                "工程" to "engineering",
                "物业" to "property",
                "物流" to "logistics",
                "零售" to "retail"
            )
            // Templates that belong to a family in addition to those the catalog assigns to it
            val familyKeys = mapOf(
                "engineering" to setOf(
                    "projectRecord",
                    "projectGl",
                    "xcxs",
                    "engineeringNoObstruction",
                    "shiGongJinDu",
                    "huiYiJiLu"
                ),
                "property" to setOf("wuYeGuanli", "zhiQinXunluo", "zhzf"),
                "retail" to setOf("menDianBaiFang", "keHuBaiFang")
            )
            binding.industryFilterItems.background = UiStyles.roundRectDrawable(requireContext(), 0xffe9eaed.toInt(), 8f)
            families.forEach { (title, family) ->
                binding.industryFilterItems.addView(
                    TextView(requireContext()).apply {
                        text = title
                        textSize = 12f
                        gravity = Gravity.CENTER
                        contentDescription = "工作分类$title"
                        // The family id kept in tag lets updateCategory find the tab to highlight
                        // by comparing it with the chosen family.
                        tag = family
                        isClickable = true
                        isFocusable = true
                        setOnClickListener { updateCategory(familyKeys, family) }
                    },
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                )
            }
            // For example, a saved "logistics" is kept, while any value not among the tab ids
            // becomes "", which shows the whole catalog.
            val selectedFamily = industryFamily.takeIf { selected -> families.any { it.second == selected } }
                ?: ""
            // Runs before the adapter is attached further down, so on this first call it only
            // filters and highlights, and the notify-and-scroll branch is skipped.
            updateCategory(familyKeys, selectedFamily)
        }
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = WatermarkListAdapter(
            requireParentFragment().parentFragmentManager,
            watermarkList, watermarkInfoViewModel, requireActivity()
        )
        binding.recyclerView.clipToPadding = false
        // An extra 20dp of bottom padding (60px at density 3) with clipToPadding off lets the last
        // row scroll clear of the bottom edge; revealSelection leaves this padding out of the
        // visible area.
        binding.recyclerView.setPadding(
            binding.recyclerView.paddingLeft,
            binding.recyclerView.paddingTop,
            binding.recyclerView.paddingRight,
            (20 * binding.recyclerView.resources.displayMetrics.density).toInt()
        )
        // Only a change in width or height counts; a layout that moves the list without resizing
        // it does not reveal again.
        binding.recyclerView.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                if (keepSelectionVisible) revealSelection()
            }
        }
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Once the user drags, automatic revealing stops, so later layout changes do not
                // pull the list back to the selection.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) keepSelectionVisible = false
            }
        })
        var startX = 0f
        var startY = 0f
        // Keeps vertical drags inside the list and lets the parent take horizontal ones
        binding.recyclerView.setOnTouchListener { recyclerView, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    startY = event.y
                    // Claims the gesture on the first touch, so the parent cannot intercept it
                    // before its direction is known.
                    recyclerView.parent?.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = kotlin.math.abs(event.x - startX)
                    val dy = kotlin.math.abs(event.y - startY)
                    // Decides once movement passes the touch slop: dx 5 and dy 30 keep the gesture
                    // in the list, while dx 30 and dy 5 let the parent take it; equal distances
                    // count as vertical.
                    if (maxOf(dx, dy) > ViewConfiguration.get(recyclerView.context).scaledTouchSlop) {
                        recyclerView.parent?.requestDisallowInterceptTouchEvent(dy >= dx)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    recyclerView.parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false leaves the event for RecyclerView's own scrolling and clicks.
            false
        }
        watermarkInfoViewModel.currentInfoData.observe(viewLifecycleOwner) { watermarkInfo ->
            val key = watermarkInfoViewModel.getPendingKeyOrDefault(watermarkInfo?.key)
            // Each position that markSelectedByKey returns is refreshed with a payload instead of
            // a full rebind.
            WatermarkSelector.markSelectedByKey(watermarkList, key).forEach {
                binding.recyclerView.adapter?.notifyItemChanged(it, "watermark_selection_changed")
            }
            if (observedSelection != key) {
                observedSelection = key
                revealSelection()
            }
        }
    }

    /**
     * Keeps every catalog item when family is empty; otherwise an item stays if the catalog's
     * watermarkDomain for its key equals family or its key is in that family's familyKeys set, so
     * "logistics", which has no set, matches by domain alone.
     */
    private fun updateCategory(familyKeys: Map<String, Set<String>>, family: String) {
        industryFamily = family
        watermarkList.clear()
        watermarkList.addAll(
            catalogItems
                .filter { item ->
                    family.isEmpty() || IndustryTemplateCatalog.find(item.watermarkKey)?.watermarkDomain == family || item.watermarkKey in familyKeys[family].orEmpty()
                }
        )
        // Filtering rebuilds from catalogItems, so selection marks are applied again to the new
        // contents.
        watermarkInfoViewModel.getPendingKeyOrDefault(watermarkInfoViewModel.currentInfoData.value?.key)?.let {
            WatermarkSelector.markSelectedByKey(watermarkList, it)
        }
        if (binding.recyclerView.adapter != null) {
            binding.recyclerView.adapter?.notifyDataSetChanged()
            // After jumping to the top, revealSelection scrolls to the selected item only if this
            // family contains it; otherwise the list stays at the top.
            binding.recyclerView.scrollToPosition(0)
            revealSelection()
        }
        for (index in 0 until binding.industryFilterItems.childCount) {
            (binding.industryFilterItems.getChildAt(index) as TextView).apply {
                // Only the tab whose tag equals family gets the selected text colour and
                // background; the others lose theirs.
                isSelected = tag == family
                setTextColor(if (isSelected) 0xff20242c.toInt() else 0xff60646c.toInt())
                background = if (isSelected) UiStyles.roundRectDrawable(requireContext(), -1, 6f) else null
            }
        }
    }

    // Scrolls the selected watermark fully into view before the next draw
    fun revealSelection() {
        keepSelectionVisible = true
        val recyclerView = binding.recyclerView
        // The block runs once at the next pre-draw, so the flag, resumed state and visibility are
        // checked again then, since any of them may have changed after the call.
        recyclerView.doOnPreDraw {
            if (!keepSelectionVisible || !isResumed || !recyclerView.isShown) return@doOnPreDraw
            val key = watermarkInfoViewModel.getPendingKeyOrDefault(watermarkInfoViewModel.currentInfoData.value?.key)
            val position = watermarkList.indexOfFirst { it.watermarkKey == key }
            if (position < 0) return@doOnPreDraw
            val layoutManager = recyclerView.layoutManager as GridLayoutManager
            val target = layoutManager.findViewByPosition(position)
            // An item already fully inside the padded area needs no scroll.
            if (target != null && layoutManager.getDecoratedTop(target) >= recyclerView.paddingTop &&
                layoutManager.getDecoratedBottom(target) <= recyclerView.height - recyclerView.paddingBottom
            ) return@doOnPreDraw
            // Uses the target's height, or the first child's as an estimate when the target is not
            // laid out, and 0 when the list has no children.
            val height = (target ?: recyclerView.getChildAt(0))?.let(layoutManager::getDecoratedMeasuredHeight) ?: 0
            // Offset is min(0, visible height minus item height): a short item is placed at the
            // top, while a 900px item in an 800px area gets -100 so its bottom meets the bottom of
            // the visible area.
            layoutManager.scrollToPositionWithOffset(position, minOf(0, recyclerView.height - recyclerView.paddingTop - recyclerView.paddingBottom - height))
        }
    }

    private companion object { const val KEY_INDUSTRY_FAMILY = "industryFamily" }
}
