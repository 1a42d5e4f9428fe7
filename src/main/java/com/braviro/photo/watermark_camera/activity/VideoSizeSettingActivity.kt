/*
 * Shows a two-option video size screen where the choice switches the record mode in
 * RecordModeStore. Tapping an option highlights it through setSizeView and writes the mode at
 * once. On creation, the current RecordModeStore mode decides which option starts highlighted.
 */
package com.braviro.photo.watermark_camera.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.binding.VideoSizeSettingBinding
import app.resources.ColorRes
import app.resources.DrawableRes
import app.ui.setupPageStatusBar
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.utils.RecordModeStore

class VideoSizeSettingActivity:BaseActivity() {


    companion object {
        fun start(context: Context) {
            val intent = Intent(context, com.braviro.photo.watermark_camera.activity.VideoSizeSettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: VideoSizeSettingBinding


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupPageStatusBar()
        binding = VideoSizeSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.closeLayout.setOnClickListener {
            finish()
        }

        binding.veryHighLayout.setOnClickListener {
            setSizeView(0)
            RecordModeStore.enableRecordMode()

        }

        binding.highLayout.setOnClickListener {
            setSizeView(1)
            RecordModeStore.disableRecordMode()

        }
        // Default mode maps to the high row (index 1), which is the same state that tapping
        // highLayout leaves through disableRecordMode. Any other mode shows the very-high row.
        if (RecordModeStore.isDefaultMode()){
            setSizeView(1)
        }else{
            setSizeView(0)
        }


        binding.closeLayout.setOnClickListener {
            finish()
        }

    }

    /**
     * Index 0 is the very-high row and 1 the high row in both arrays. The chosen row gets the blue
     * title and the selected icon, and every other row is grey with its background cleared. An
     * index outside 0..1 therefore clears both rows.
     */
    private fun setSizeView(index: Int) {
        val titleViews = arrayOf(binding.tvVeryHighTitle, binding.tvHighTitle)
        val selectViews = arrayOf(binding.ivVeryHigh, binding.ivHigh)
        for (i in selectViews.indices) {
            if (i == index) {
                titleViews[i].setTextColor(resources.getColor(ColorRes.color_1844F5))
                selectViews[i].setBackgroundResource(DrawableRes.icon_selected)
            } else {
                titleViews[i].setTextColor(resources.getColor(ColorRes.color_999999))
                selectViews[i].setBackgroundResource(0)
            }
        }
    }
}
