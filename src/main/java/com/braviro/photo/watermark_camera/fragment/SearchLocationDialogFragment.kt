/*
 * Shows a bottom-sheet dialog for searching places near the current location or entering a custom
 * place name. Each edit of the search box starts a POI search through SearchLocationViewModel,
 * using the location held by the activity-scoped RefreshLocationViewModel. Results fill a list
 * whose adapter gets that shared view model and this dialog. Confirming the typed text saves it to
 * a short history kept in MMKV, pushes it to the shared view model and closes the dialog.
 */
package com.braviro.photo.watermark_camera.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.album.LocationListAdapter
import app.binding.SearchLocationDialogBinding
import com.baidu.mapapi.model.LatLng
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.viewmodel.RefreshLocationViewModel
import com.braviro.photo.watermark_camera.viewmodel.SearchLocationViewModel

class SearchLocationDialogFragment : BaseBottomSheetDialogFragment<SearchLocationDialogBinding>() {
    override fun createViewBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ) = SearchLocationDialogBinding.inflate(inflater)

    private val searchLocationViewModel: SearchLocationViewModel by viewModels()
    private val refreshLocationViewModel: RefreshLocationViewModel by activityViewModels()

    /**
     * Clears focus and hides the soft keyboard using the root view's window token, so it can be
     * called while the dialog is still showing.
     */
    fun hide() {
        binding.searchInput.clearFocus()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
    }

    override fun initData() {
        // A new adapter is built for every result list. An empty list makes the list INVISIBLE, so
        // its layout space is kept.
        searchLocationViewModel.searchResults.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                binding.recyclerView.visibility = View.VISIBLE
                binding.recyclerView.adapter =
                    LocationListAdapter(it, refreshLocationViewModel, this)
            } else {
                binding.recyclerView.visibility = View.INVISIBLE
            }

        }
    }

    @SuppressLint("ServiceCast")
    override fun initListeners() {
        binding.tvCancel.setOnClickListener {
            dismiss()
        }
        // Non-empty typed text is stored in the custom location history first, then sent to the
        // shared view model before the dialog closes.
        binding.showInputLayout.setOnClickListener {
            val text = binding.searchInput.text.toString()
            if (!TextUtils.isEmpty(text)) {
                addCustomizeLocation(text)
                refreshLocationViewModel.updateLocationInfo(
                    binding.searchInput.text.toString(),
                    true
                )
                dismiss()
            }
        }
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Text that is only whitespace counts as empty and hides the confirm row. The
                // row's label still shows the text as typed, without trimming.
                binding.showInputLayout.visibility= if(TextUtils.isEmpty(s?.trim())) {
                    View.GONE
                }
                else {
                    View.VISIBLE
                }
                binding.tvInput.text = s
                search()
            }
        })
        // This listener is set after the earlier Cancel listener, so it is the one that runs: it
        // hides the keyboard and then dismisses.
        binding.tvCancel.setOnClickListener {
            hide()
            dismiss()
        }
        binding.deleteLayout.setOnClickListener {
            binding.searchInput.text.clear()
        }
        // The search action is consumed and does nothing more, since searching already runs on
        // every text change.
        binding.searchInput.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.searchInput.imeOptions = EditorInfo.IME_ACTION_SEARCH
        binding.searchInput.inputType = InputType.TYPE_CLASS_TEXT
        binding.searchInput.requestFocus()
        // The keyboard is shown 200 ms later. The check stops requireActivity from throwing if the
        // fragment has lost its activity in that time.
        binding.searchInput.postDelayed({
            if (!isDetached && activity != null) {
                val imm =
                    (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                imm.showSoftInput(binding.searchInput, InputMethodManager.SHOW_FORCED)
            }
        }, 200)
    }


    fun search() {
        val keyword = binding.searchInput.text.toString().trim()
        // When no location has been received yet, no search is made and the list keeps its last
        // state.
        val locationInfo = refreshLocationViewModel.locationLiveData.value
        locationInfo?.let { location ->
            searchLocationViewModel.searchPoi(
                LatLng(
                    location.latitude,
                    location.longitude
                ), keyword, location.city
            )
        }
    }

    companion object {
        fun newInstance(): SearchLocationDialogFragment {
            val fragment = SearchLocationDialogFragment()
            val bundle = Bundle()
            // The argument keys come from the base class and ask for a capped-height sheet with a
            // mask.
            bundle.putBoolean(fragment.setMaxHeightKey, true)
            bundle.putBoolean(fragment.showMaskKey, true)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Entries are joined with this separator on save and split by it on load.
         */
        private val split = "_s#p@l&i!t_"
        private const val MAX_CUSTOMIZE_LOCATION_COUNT = 10


        fun addCustomizeLocation(data: String) {
            if (TextUtils.isEmpty(data)) return
            // The new entry goes first, and filterAndLimit keeps the first copy of each value.
            // Re-adding B to [A, B, C] therefore gives [B, A, C]. With ten entries stored, a new
            // one pushes out the oldest.
            saveCustomizeLocations(listOf<String>(data).plus(loadCustomizeLocations()))
        }

        fun loadCustomizeLocations(): MutableList<String> {
            // A missing key gives an empty string, which loads as an empty list.
            val data = MmkvStore.mmkv.decodeString("customizeLocation") ?: ""
            if (TextUtils.isEmpty(data)) return mutableListOf()
            return data.split(this.split).filterAndLimit().toMutableList()
        }

        fun saveCustomizeLocations(list: List<String>) {
            MmkvStore.mmkv.encode("customizeLocation", list.filterAndLimit().joinToString(this.split))
        }

        // Keeps non-empty, distinct entries up to the stored limit
        fun List<String>.filterAndLimit() = filter { it.isNotEmpty() }.distinct().take(MAX_CUSTOMIZE_LOCATION_COUNT)
    }
}
