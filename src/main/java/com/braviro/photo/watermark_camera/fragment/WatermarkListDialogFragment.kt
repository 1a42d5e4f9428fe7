/*
 * Hosts a bottom-sheet watermark picker with three areas: category pages in a ViewPager2 tied to
 * tabs, a two-column search-results grid that replaces the pages while the query is non-blank, and
 * a row of up to four recently used watermarks. Each text edit runs showMatches, which rebuilds
 * the shared results list, switches which area is visible and then calls showRecent. The recent
 * row is also rebuilt on page changes and when the "recent" preference changes. Selection comes
 * from the activity-scoped view model, whose pending-or-current key is marked in both the grid and
 * the recent row. Listeners added in initListeners are removed in onDestroyView.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.model.WatermarkListItemInfo
import com.braviro.photo.watermark_camera.model.WatermarkSettingStatus
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.WatermarkExporter
import com.braviro.photo.watermark_camera.utils.WatermarkSelector
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel
import com.google.android.material.tabs.TabLayoutMediator
import app.album.WatermarkListAdapter
import app.album.WatermarkPagerAdapter
import app.binding.DialogFragmentMarkwaterListBinding
import app.resources.DrawableRes
import app.style.UiStyles
import kotlin.math.max

/**
 * 水印选择弹窗
 */
class WatermarkListDialogFragment :
    BaseBottomSheetDialogFragment<DialogFragmentMarkwaterListBinding>() {

    private val watermarkInfoViewModel: WatermarkInfoViewModel by activityViewModels()
    /**
     * The tab mediator indexes this list by page position, so it needs at least as many entries as
     * the pager has pages.
     */
    private val tabNames = listOf("全部", "打卡", "品牌图", "通用", "工作")
    private val discovery by lazy { WatermarkExporter(requireContext()) }
    /**
     * The grid adapter holds this same list. showMatches changes it in place, so it must stay the
     * same instance and not be reassigned.
     */
    private val results = mutableListOf<WatermarkListItemInfo>()
    private lateinit var grid: WatermarkListAdapter
    /**
     * Both are assigned in initListeners, and onDestroyView calls tabs.detach(), so initListeners
     * must run before the view is destroyed.
     */
    private lateinit var tabs: TabLayoutMediator


    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogFragmentMarkwaterListBinding {
        return DialogFragmentMarkwaterListBinding.inflate(inflater, container, false)
    }

    override fun initData() {
    }

    override fun initListeners() {
        binding.searchInput.setPickerTextSize(14f)
        binding.recentTitle.setPickerTextSize(13f)
        binding.closeLayout.setOnClickListener { dismiss() }
        binding.ivNoWatermark.setOnClickListener { watermarkInfoViewModel.resetPendingKey(requireContext()) }
        binding.viewPager.adapter = WatermarkPagerAdapter(this)
        tabs = TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager,
        ) { tab, position -> binding.tabLayout.setTabTitle(tab, tabNames[position]) }
        tabs.attach()

        grid = WatermarkListAdapter(parentFragmentManager, results,watermarkInfoViewModel, requireActivity())
        binding.searchResults.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.searchResults.adapter = grid
        binding.searchResults.clipToPadding = false
        // 用户开始拖动结果列表时，收起输入法并移除搜索框焦点
        binding.searchResults.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // This acts only when a user drag starts while the field has focus, so the
                // scrollToPosition call in showMatches does not hide the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && binding.searchInput.hasFocus()) {
                    requireContext().getSystemService(InputMethodManager::class.java)
                        ?.hideSoftInputFromWindow(binding.searchInput.windowToken, 0)
                    binding.searchInput.clearFocus()
                }
            }
        })
        // 切换分类页时刷新最近使用行
        binding.viewPager.registerOnPageChangeCallback(pageListener)
        // focus 状态同步到搜索框容器
        binding.searchInput.setOnFocusChangeListener { _, hasFocus ->
            binding.searchBox.isActivated = hasFocus
        }
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            // Every edit runs showMatches, including the clear button emptying the field.
            override fun afterTextChanged(s: Editable?) = showMatches()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        binding.clearSearch.setOnClickListener { binding.searchInput.text.clear() }
        // 搜索键收起输入法，但保留筛选结果不变。
        binding.searchInput.setOnEditorActionListener { v, actionId, _ ->
            if (actionId != android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            requireContext().getSystemService(InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(v.windowToken, 0)
            v.clearFocus()
            true
        }

        // markSelectedByKey returns the positions whose state changed, and only those are rebound,
        // with a payload instead of a full refresh.
        watermarkInfoViewModel.currentInfoData.observe(viewLifecycleOwner) { value ->
            val key =
                watermarkInfoViewModel.getPendingKeyOrDefault(value?.key)
            updateRecentSelection(key)
            WatermarkSelector.markSelectedByKey(results, key)
                .forEach { grid.notifyItemChanged(it, "watermark_selection_changed") }
        }
        // This registration is paired with the unregister call in onDestroyView. The listener is a
        // field so the same instance is removed.
        WatermarkExporter.getPrefs(requireContext()).registerOnSharedPreferenceChangeListener(historyListener)
        // The first run makes the clear button, visibility and recent row match the starting text.
        showMatches()
    }

    /**
     * Only the "recent" key triggers a rebuild; changes to other keys in the same preferences are
     * ignored.
     */
    private val historyListener = SharedPreferences.OnSharedPreferenceChangeListener { _, k -> if (k == "recent") showRecent() }
    // 切换分类页后重新决定是否显示最近使用行
    private val pageListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) = showRecent()
    }

    // 最近使用只映射到水印列表中的条目；找不到的历史 key 会被跳过。
    private fun showRecent() {
        // Stored order is kept and keys with no match are dropped before the limit. For example,
        // keys [a, x, b, c, d] where x is not in allWatermarkItems give a, b, c, d.
        val recent = WatermarkExporter.getRecentKeys(requireContext())
            .mapNotNull { key -> Config.allWatermarkItems.firstOrNull { it.watermarkKey == key } }
            .take(4)
        // The row shows only when the query is blank, the first page (position 0) is selected and
        // at least one key resolved.
        val show = binding.searchInput.text.isBlank() && binding.viewPager.currentItem == 0 && recent.isNotEmpty()
        binding.recentRow.isGone = !show
        if (!show) return
        // The row is rebuilt from scratch on each call, so earlier chips are removed first to
        // avoid duplicates.
        binding.recentItems.removeAllViews()
        val density = resources.displayMetrics.density
        // This converts dp to px with rounding. At density 2.75, 8 * 2.75 + 0.5 = 22.5, which
        // truncates to 22 px.
        val pad = (8 * density + .5f).toInt()
        recent.forEach { item ->
            binding.recentItems.addView(TextView(requireContext()).apply {
                text = item.name; setPickerTextSize(13f); gravity = android.view.Gravity.CENTER
                tag = item.watermarkKey; isSingleLine = true
                compoundDrawablePadding = (4 * density + .5f).toInt()
                setBackgroundResource(DrawableRes.picker_recent_bg); setPadding(pad, 0, pad, 0); isFocusable = true
                setOnClickListener { grid.selectWatermark(it, item.watermarkKey); revealCurrentPage() }
            }, LinearLayout.LayoutParams(-2, -1).apply { marginEnd = (4 * density + .5f).toInt() })
        }
        // New chips start unselected, so the current selection is applied again after the row is
        // rebuilt.
        val currentKey = watermarkInfoViewModel.getPendingKeyOrDefault(watermarkInfoViewModel.currentInfoData.value?.key)
        updateRecentSelection(currentKey)
        // 最近使用行滚动回起点
        binding.recentScroll.scrollTo(0, 0)
    }

    // 按当前选中的 key 同步最近使用项的选中状态、文字颜色和勾选图标。
    private fun updateRecentSelection(key: String?) {
        for (i in 0 until binding.recentItems.childCount) {
            val item = binding.recentItems.getChildAt(i) as TextView
            // The tag holds the chip's watermark key, compared by equals. The ARGB literals are
            // written as Long and converted to Int, which gives the negative color ints that
            // setTextColor expects.
            val selected = item.tag == key; val color = (if (selected) 0xFF2847AAL else 0xFF374151L).toInt()
            // Chips already in the correct state are skipped, so unchanged items do not get their
            // drawables reset.
            if (item.isSelected != selected || item.currentTextColor != color) {
                item.isSelected = selected; item.setTextColor(color)
                item.setCompoundDrawablesRelativeWithIntrinsicBounds(if (selected) DrawableRes.picker_check_icon else 0, 0, 0, 0)
            }
        }
    }

    // 以 sp 为单位设置字号，换算使用 applicationContext 的显示参数。
    private fun TextView.setPickerTextSize(sp: Float) {
        // The size is converted to pixels with the application's display metrics and applied as
        // PX, so the TextView does not scale it again with its own context.
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.applicationContext.resources.displayMetrics)
        )
    }

    // 让当前可见的分类页显示已选水印。
    private fun revealCurrentPage() {
        // Only the first resumed WatermarkListFragment child is asked to reveal its selection. If
        // none is resumed, nothing happens.
        childFragmentManager.fragments.mapNotNull { it as? WatermarkListFragment }.find { it.isResumed }?.revealSelection()
    }

    /** 按搜索词筛选水印，并刷新结果列表、分类页与最近使用行的显示状态。 */
    private fun showMatches() {
        val query = binding.searchInput.text.toString()
        val cleanSearch = query.isBlank()
        binding.clearSearch.isVisible = query.isNotEmpty()
        // This is true only when leaving search for browsing. For example, clearing "abc" while
        // the pager is hidden gives true, while typing into an empty field gives false.
        val browseVisibilityChanged = cleanSearch && binding.viewPager.visibility != View.VISIBLE
        binding.viewPager.isVisible = cleanSearch
        binding.tabLayout.isVisible = cleanSearch
        binding.resultsTitle.isGone = cleanSearch
        results.clear()
        if (!cleanSearch) {
            // Matches are copied into new list items, so setting selection flags does not touch
            // the shared Config entries.
            results += discovery.search(Config.allWatermarkItems, query).map {
                WatermarkListItemInfo(it.name, it.imgId, it.watermarkKey)
            }
            WatermarkSelector.markSelectedByKey(
                results,
                watermarkInfoViewModel.getPendingKeyOrDefault(watermarkInfoViewModel.currentInfoData.value?.key),
            )
        }
        // The list contents were replaced, so every item is rebound.
        grid.notifyDataSetChanged()
        binding.searchResults.isVisible = !cleanSearch && results.isNotEmpty()
        binding.searchEmpty.isVisible = !cleanSearch && results.isEmpty()
        // Each new query starts at the top of the results.
        binding.searchResults.scrollToPosition(0)
        showRecent()
        if (browseVisibilityChanged) revealCurrentPage()
    }

    override fun initView() {
        // Open is reported here and Closed in onDestroyView, so the view model sees one pair for
        // each view.
        watermarkInfoViewModel.onSettingStatusChanged(WatermarkSettingStatus.Open)
    }

    override fun onDestroyView() {
        // Cleanup runs before super.onDestroyView() while binding is still reachable. Detaching
        // the tabs and removing the adapter releases the pager's pages.
        WatermarkExporter.getPrefs(requireContext()).unregisterOnSharedPreferenceChangeListener(historyListener)
        binding.viewPager.unregisterOnPageChangeCallback(pageListener)
        tabs.detach()
        binding.viewPager.adapter = null
        watermarkInfoViewModel.onSettingStatusChanged(WatermarkSettingStatus.Closed)
        super.onDestroyView()
    }

    override fun heightAboveIme(maxHeight: Int): Int {
        val activity = requireActivity()
        val visibleHeight = UiStyles.getUsableHeight(activity, Config.opacity)
        val obstructed = max(activity.window.decorView.height - visibleHeight, 0)
        // Worked example: with maxHeight 2000, decor 2400 and usable 2200, obstructed is 200,
        // giving 1800. The floor is 300 dp, which is 900 px at density 3. The result is capped at
        // maxHeight, so a maxHeight of 800 yields 800 even though the floor is larger.
        return max(maxHeight - obstructed, (300 * resources.displayMetrics.density + 0.5f).toInt()).coerceAtMost(maxHeight)
    }

    companion object {
        /**
         * Each flag key is a property of the base class, so the fragment is created first and the
         * arguments bundle is built from its properties.
         */
        fun newInstance() = WatermarkListDialogFragment().also { fragment ->
            fragment.arguments = Bundle().apply {
                putBoolean(fragment.showMaskKey, false)
                putBoolean(fragment.setMaxHeightKey, true)
                putBoolean(fragment.setSoftInputModeKey, true)
                putBoolean(fragment.keepActionVisibleAboveImeKey, true)
            }
        }
    }
}
