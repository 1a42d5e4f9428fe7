/*
 * Flow collector that shows the fragment's main-color row for each true value and sets it to GONE,
 * dropping it from layout, for each false value.
 */
package com.braviro.photo.watermark_camera.fragment

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class MainColorVisibilityCollector(private val fragment: WatermarkSettingDialogFragment) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        setMainColorVisible(value)
    }

    suspend fun setMainColorVisible(available: Boolean) {
        fragment.binding.mainColorRow.visibility = if (available) View.VISIBLE else View.GONE
    }

}
