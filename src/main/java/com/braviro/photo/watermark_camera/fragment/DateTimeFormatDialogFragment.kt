/*
 * Shows a bottom sheet that lists every supported date/time display format, each drawn as a sample
 * of one fixed moment, and returns the chosen format to the parent fragment manager. newInstance
 * packs the current format, the sample time, the digital flag and the display options into the
 * arguments. initView reads them back, builds the rows and marks the current choice. Tapping a row
 * posts a result under the caller's request key, holding either the format's storage value or
 * "keep", and then closes the sheet.
 */
package com.braviro.photo.watermark_camera.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.album.DateFormatAdapter
import app.binding.DialogFragmentDatetimeFormatBinding
import com.braviro.photo.watermark_camera.base.BaseBottomSheetDialogFragment
import com.braviro.photo.watermark_camera.model.watermark.DateTimeDisplayFormat
import com.braviro.photo.watermark_camera.utils.DateFormatHelper
import java.util.Calendar

class DateTimeFormatDialogFragment : BaseBottomSheetDialogFragment<DialogFragmentDatetimeFormatBinding>() {

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogFragmentDatetimeFormatBinding {
        return DialogFragmentDatetimeFormatBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        // The stored string is resolved back to a format here; the lookup gets null if the
        // fragment was built without this argument.
        val selectedFormat = DateFormatHelper.findFormatByStorageValue(
            arguments?.getString(KEY_SELECTED_FORMAT)
        )
        val calendar = Calendar.getInstance().apply {
            // The passed time is used when present; otherwise getLong falls back to the calendar's
            // own current time, so the samples show "now".
            timeInMillis = arguments?.getLong(KEY_TIME_MILLIS, timeInMillis) ?: timeInMillis
        }
        val digital = arguments?.getBoolean(KEY_DIGITAL, false) == true
        val includeKeep = arguments?.getBoolean("includeKeep") == true
        // The optional first row carries a null format, and the click handler turns that null into
        // the "keep" result.
        val keepItems = if (includeKeep) {
            listOf(DateFormatAdapter.Item(null, "不改变每张照片原来的显示格式"))
        } else {
            emptyList()
        }
        // Every sample comes from the same calendar and digital flag, so rows differ only by
        // format; each row shows the joined text of its formatted result.
        val formatItems = keepItems + DateFormatHelper.getSupportedFormats().map { format ->
            DateFormatAdapter.Item(
                format,
                DateFormatHelper.formatCalendar(calendar, digital, format).joined
            )
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val keepSelected = arguments?.getBoolean("keepSelected") == true
        // When keepSelected is set, null is passed as the selection instead of the stored format;
        // null is the same value the keep row carries.
        binding.recyclerView.adapter = DateFormatAdapter(
            formatItems,
            if (keepSelected) null else selectedFormat
        ) { item ->
            val requestKey = arguments?.getString("requestKey") ?: REQUEST_KEY
            // The request key is read when the row is clicked, so a caller that passed its own key
            // to newInstance gets the result there instead of under REQUEST_KEY.
            parentFragmentManager.setFragmentResult(
                requestKey,
                Bundle().apply {
                    // A null item stands for keeping each photo's own format
                    putString(RESULT_FORMAT, item?.storageValue ?: "keep")
                }
            )
            dismiss()
        }
    }

    override fun initData() = Unit

    override fun initListeners() {
        binding.closeLayout.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        const val REQUEST_KEY = "date_time_format_result"
        const val RESULT_FORMAT = "date_time_format"

        private const val KEY_SELECTED_FORMAT = "selected_format"
        private const val KEY_TIME_MILLIS = "time_millis"
        private const val KEY_DIGITAL = "digital"

        fun newInstance(
            selectedFormat: DateTimeDisplayFormat,
            digital: Boolean,
            calendar: Calendar,
            includeKeep: Boolean = false,
            keepSelected: Boolean = false,
            requestKey: String = REQUEST_KEY
        ): DateTimeFormatDialogFragment {
            // The same bundle carries the flags the base sheet reads, a mask and a max-height
            // factor of 0.68, alongside this dialog's own arguments.
            return DateTimeFormatDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("includeKeep", includeKeep)
                    putBoolean("keepSelected", keepSelected)
                    putString("requestKey", requestKey)
                    putBoolean(showMaskKey, true)
                    putBoolean(setMaxHeightKey, true)
                    putFloat(setMaxHeightNumKey, 0.68f)
                    putString(KEY_SELECTED_FORMAT, selectedFormat.storageValue)
                    putBoolean(KEY_DIGITAL, digital)
                    // Only epoch millis are stored, so the caller's calendar time zone is not
                    // kept; initView rebuilds the time in Calendar.getInstance()'s default zone.
                    putLong(KEY_TIME_MILLIS, calendar.timeInMillis)
                }
            }
        }
    }
}
