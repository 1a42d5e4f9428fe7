/*
 * Shows a bottom sheet for choosing how the location text appears in a watermark. It lists formats
 * built from the current location and marks the selected one. The selection is one of three: a
 * custom format, a hide-city choice stored as -1 under "locationFormatIndex" in MMKV, or a stored
 * format index. When the host is VideoWatermarkActivity, the custom selection is read from the
 * watermark info's location edit value, and a saved custom format is passed on to the parent as
 * VIDEO_ADDRESS_SAVED. Saving a custom format, hiding the city and the adapter's callback each
 * dismiss the sheet.
 */
package com.braviro.photo.watermark_camera.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.album.LocationFormatAdapter
import app.binding.LocationFormatDialogBinding
import com.braviro.photo.watermark_camera.activity.VideoWatermarkActivity
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.utils.LocationFormatHistory
import com.braviro.photo.watermark_camera.utils.LocationFormatter
import com.braviro.photo.watermark_camera.utils.LocationTextFormatter2
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.viewmodel.RefreshLocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.WatermarkInfoViewModel

class LocationFormatDialogFragment : BaseBottomSheetDialogFragment<LocationFormatDialogBinding>() {
    private val refreshLocationViewModel by activityViewModels<RefreshLocationViewModel>()
    private val watermarkModel:WatermarkInfoViewModel by activityViewModels()
    /**
     * Checked on each access against the current host activity, so it must only be read while
     * attached.
     */
    private val videoEditor: Boolean
        get() = activity is VideoWatermarkActivity
    override fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): LocationFormatDialogBinding {
        return LocationFormatDialogBinding.inflate(inflater)
    }

    /**
     * Returns the selected city only when a custom format is active, or null when there is no
     * selected city. In the video editor, the city counts as chosen when the location edit value
     * equals it or starts with it plus "·". For example, city "Paris" matches "Paris·Louvre" but
     * not "Parisian".
     */
    private fun selectedCustomText(): String? {
        if (!videoEditor) {
            return LocationFormatHistory.getCustomFormatIfSelected()
        }
        val info = watermarkModel.currentInfoData.value
        val selected = info?.location?.editValue.orEmpty()
        val city = refreshLocationViewModel.selectedCity ?: return null
        return if (selected == city || selected.startsWith("$city·")) city else null
    }

    override fun initData() {
    }

    override fun initListeners() {
        binding.customLayout.setOnClickListener {
            val info = refreshLocationViewModel.selectionLiveData.value
            // Prefills the custom editor in order: the active custom text, then the current
            // selection's city, then an empty string in the video editor or the last custom text
            // otherwise.
            val text = selectedCustomText()
                ?: info?.city
                ?: if (videoEditor) "" else LocationFormatHistory.getCustomText()
            val dialog = CustomAddressFormatDialogFragment.newInstance(text)
            dialog.showDialog(parentFragmentManager)
        }
        binding.closeLayout.setOnClickListener {
            dismiss()
        }
        binding.notShowCityLayout.setOnClickListener {
            val info = refreshLocationViewModel.selectionLiveData.value
            val defaultText = info?.city
            // Pending requests are cancelled before the city is cleared. The -1 stored next is
            // what initView reads as the hide-city choice.
            refreshLocationViewModel.cancelRequests()
            refreshLocationViewModel.updateCity("", false)
            MmkvStore.mmkv.encode("locationFormatIndex",-1)
            dismiss()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Bound to this view's lifecycle, so the listener stops when the view is destroyed.
        // Forwarding happens before dismiss so the parent still gets the bundle.
        parentFragmentManager.setFragmentResultListener(
            "custom-address-format-saved",
            viewLifecycleOwner
        ) { _, result ->
            if (videoEditor) {
                parentFragmentManager.setFragmentResult(VIDEO_ADDRESS_SAVED, result)
            }
            dismiss()
        }
        val customText = selectedCustomText()
        binding.tvCustom.text = customText?.let { "自定义：$it" } ?: "自定义"
        binding.ivCustomSelected.isVisible = customText != null
        // Getting -2 means no index was ever stored. Only a stored -1 with no active custom format
        // shows the hide-city check.
        binding.ivNoShowCity.isVisible = customText == null &&
            MmkvStore.mmkv.decodeInt("locationFormatIndex", -2) == -1
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The list is rebuilt on each location update. customText was captured once above, so a
        // custom selection keeps index -3 for this view's life.
        refreshLocationViewModel.locationLiveData.observe(viewLifecycleOwner) { value ->
            // -3 marks a custom format as the selected one
            val selectedFormatIndex = if (customText != null) {
                -3
            } else {
                MmkvStore.mmkv.decodeInt("locationFormatIndex", -2)
            }
            val data = LocationFormatter.toLocationFormats(
                LocationTextFormatter2.buildParts(value!!),
                selectedFormatIndex
            )
            binding.ivNoShowCity.isVisible = selectedFormatIndex == -1
            binding.recyclerView.adapter = LocationFormatAdapter(
                data,
                refreshLocationViewModel
            ) {
                // The hide-city check is cleared because choosing a listed format replaces that
                // choice.
                binding.ivNoShowCity.isVisible = false
                dismiss()
            }
        }
    }

    companion object {
        const val VIDEO_ADDRESS_SAVED = "video-address-format-saved"

        /**
         * Fills the base class's argument keys: mask shown, height capped, and 0.55f as the cap
         * value.
         */
        fun newInstance(): LocationFormatDialogFragment {
            val dialog = LocationFormatDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean(dialog.showMaskKey, true)
            bundle.putBoolean(dialog.setMaxHeightKey, true)
            bundle.putFloat(dialog.setMaxHeightNumKey, 0.55f)
            dialog.arguments = bundle
            return dialog
        }
    }


}
