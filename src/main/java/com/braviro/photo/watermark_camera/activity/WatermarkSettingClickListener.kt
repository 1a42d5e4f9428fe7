/*
 * Opens the watermark settings dialog when a watermark view is clicked, using the edit photo
 * activity's support fragment manager.
 */
package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.fragment.WatermarkSettingDialogFragment
import app.watermark.view.WatermarkView

class WatermarkSettingClickListener(
    private val editPhotoActivity: EditPhotoActivity,
) : WatermarkView.OnViewClickListener {
    override fun onViewClick(view: WatermarkView) {
        if (editPhotoActivity.fragmentManager != null) {
            // A new dialog instance is built on every click.
            WatermarkSettingDialogFragment.newInstance().showDialog(
                editPhotoActivity.supportFragmentManager
            )
        }
    }
}
