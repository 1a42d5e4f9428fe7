/*
 * On each click shows a new WatermarkSettingDialogFragment through the given FragmentManager; with
 * a null manager clicks do nothing.
 */
package com.braviro.photo.watermark_camera.utils

import androidx.fragment.app.FragmentManager
import com.braviro.photo.watermark_camera.fragment.WatermarkSettingDialogFragment
import app.watermark.view.WatermarkView

class WatermarkClickListener(private val fragmentManager: FragmentManager?) :
    WatermarkView.OnViewClickListener {
    override fun onViewClick(view: WatermarkView) {
        fragmentManager?.let {
            WatermarkSettingDialogFragment.newInstance().showDialog(it)
        }
    }
}
