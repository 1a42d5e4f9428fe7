/*
 * Bottom sheet for choosing the watermark's place, driven by the activity-scoped
 * RefreshLocationViewModel. Nearby places fill the list through LocationAdapter, messages show an
 * accuracy notice, and fixes and selections update the city label. Each new selection, except a
 * leftover value present when the sheet opens, is written into the current watermark's location
 * item through WatermarkInfoViewModel. A selection flagged close turns auto-select off and
 * dismisses the sheet. Opening decides auto-select from the address's edit value and starts a
 * BdLocationUtil refresh. Custom places stored by SearchLocationDialogFragment are drawn as cards
 * at view creation and again on each resume.
 */
package com.braviro.photo.watermark_camera.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.album.LocationAdapter
import app.binding.CustomizeLocationItemBinding
import app.binding.LocationDialogBinding
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.model.SelectLocationInfo
import com.braviro.photo.watermark_camera.utils.BdLocationUtil
import com.braviro.photo.watermark_camera.viewmodel.RefreshLocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel

/**
 * 地点面板：附近地点、自定义地点、城市格式与搜索。选中的地点（含城市格式）写入当前水印的地点字段，选中关闭的地点后面板关闭。
 */
class LocationDialogFragment : BaseBottomSheetDialogFragment<LocationDialogBinding>() {

    /**
     * Activity-scoped and handed to LocationAdapter, so the adapter and other sheets of the
     * activity act on the same selection and lists.
     */
    private val refreshLocationViewModel: RefreshLocationViewModel by activityViewModels()
    private val watermarkInfoViewModel: WatermarkInfoViewModel by activityViewModels()

    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): LocationDialogBinding =
        LocationDialogBinding.inflate(inflater, container, false)

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        renderCustomLocations()
    }

    override fun initData() {
        // The selection live data is sticky: a value left from an earlier sheet is shown but not applied again.
        val previous = refreshLocationViewModel.selectionLiveData.value
        // The leftover selection object has its close flag cleared in place before observing
        // starts.
        previous?.close = false
        // True only when a value already exists; the first delivery, which LiveData makes on
        // observe, then only updates the city label.
        var skipSticky = previous != null
        refreshLocationViewModel.selectionLiveData.observe(viewLifecycleOwner) { selection ->
            binding.tvCity.text = selection.city
            // With no leftover value, the first delivery is a new selection and is applied
            // normally.
            if (skipSticky) {
                skipSticky = false
                return@observe
            }
            applySelection(selection)
            // A place the user picked (every pick closes the sheet) stays: later fixes no longer choose one.
            if (selection.close) {
                refreshLocationViewModel.setAutoSelect(false)
                dismiss()
            }
        }
        refreshLocationViewModel.poiListLiveData.observe(viewLifecycleOwner) { list ->
            binding.progressLayout.visibility = View.GONE
            // A new adapter is built for each list; the progress view stays until the first list
            // arrives.
            binding.recyclerView.adapter = LocationAdapter(list, refreshLocationViewModel, watermarkInfoViewModel)
            // An empty list shows the nearby status view over the empty list.
            binding.nearbyStatus.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
        refreshLocationViewModel.messageLiveData.observe(viewLifecycleOwner) { message ->
            binding.locationAccuracyNotice.text = message
            // A null or empty message hides the notice.
            binding.locationAccuracyNotice.visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
        }
        // The fix's city is shown only while nothing is selected; after that, the selection
        // observer owns the label.
        refreshLocationViewModel.locationLiveData.observe(viewLifecycleOwner) { location ->
            if (refreshLocationViewModel.selectionLiveData.value == null) binding.tvCity.text = location.city
        }
        // Shown until poiListLiveData delivers a list.
        binding.progressLayout.visibility = View.VISIBLE
        // A place chosen before (the address's edit value, which the camera keeps while the fix stays near it) holds;
        // without one the fix's nearest place is chosen again.
        refreshLocationViewModel.setAutoSelect(watermarkInfoViewModel.currentInfoData.value?.location?.editValue.isNullOrEmpty())
        // The refresh is handed the view model; the observers above react to what it posts there.
        BdLocationUtil.refresh(requireContext(), refreshLocationViewModel)
    }

    override fun initListeners() {
        binding.closeLayout.setOnClickListener { dismiss() }
        binding.searchLayout.setOnClickListener {
            // Opened on childFragmentManager, so the search sheet is a child of this one.
            SearchLocationDialogFragment.newInstance().showDialog(childFragmentManager)
        }
        binding.locationFormat.setOnClickListener {
            LocationFormatDialogFragment.newInstance().showDialog(childFragmentManager)
        }
    }

    /**
     * Redraws the cards after returning from a child sheet that may have changed the stored list.
     */
    override fun onResume() {
        super.onResume()
        // The search sheet may have added a place to the stored list.
        renderCustomLocations()
    }

    /** Writes the chosen place (with the chosen city format) into the watermark's address field. */
    private fun applySelection(selection: SelectLocationInfo) {
        // Nothing is written when there is no current watermark or it has no location item.
        val info = watermarkInfoViewModel.currentInfoData.value ?: return
        val item = info.location ?: return
        // The address comes from the selection itself, so a chosen city format is already part of
        // the text.
        val address = selection.displayAddress()
        item.value = address
        // Setting editValue too makes it non-empty, so the next opening calls setAutoSelect(false)
        // in initData.
        item.editValue = address
        watermarkInfoViewModel.recordEditedItem(item)
        // The address and the latest fix, which may be null, are stored only when the view model
        // allows persisting.
        if (watermarkInfoViewModel.shouldPersist()) {
            BdLocationUtil.saveAddress(address, refreshLocationViewModel.locationLiveData.value)
        }
        // Published last, after value, editValue and the edited-item record are in place.
        watermarkInfoViewModel.publishInfo(info)
    }

    private fun renderCustomLocations() {
        // Returns when there is no view, since the binding is read below.
        if (view == null) return
        val locations = SearchLocationDialogFragment.loadCustomizeLocations()
        // The cards are rebuilt from scratch on each call, so deleted entries disappear.
        binding.customAddressCards.removeAllViews()
        locations.forEach { text ->
            val card = CustomizeLocationItemBinding.inflate(layoutInflater, binding.customAddressCards, false)
            card.locationText.text = text
            // Tapping a card passes its stored text to the view model with true as the second
            // argument.
            card.container.setOnClickListener { refreshLocationViewModel.updateLocationInfo(text, true) }
            card.deleteLayout.setOnClickListener {
                // Reloads the stored list instead of using the captured one, removes every entry
                // equal to this text (duplicates included), saves the result and redraws.
                SearchLocationDialogFragment.saveCustomizeLocations(
                    SearchLocationDialogFragment.loadCustomizeLocations().filterNot { it == text }
                )
                renderCustomLocations()
            }
            binding.customAddressCards.addView(card.root)
        }
        // Both the scroller and its strip hide together when no custom places are stored.
        val visibility = if (locations.isEmpty()) View.GONE else View.VISIBLE
        binding.customAddressScroller.visibility = visibility
        binding.customAddressStrip.visibility = visibility
    }

    companion object {
        /**
         * The mask is off by default; the max-height flag is always set.
         */
        fun newInstance(showMask: Boolean = false): LocationDialogFragment {
            return LocationDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(showMaskKey, showMask)
                    putBoolean(setMaxHeightKey, true)
                }
            }
        }
    }
}
