/*
 * Lets the user choose how many watermark photos to keep from five fixed rows. The chosen row
 * index is stored in MMKV under "maxPhotoNumberIndex" and restored in onCreate, and it decides
 * which row shows the selected icon and colour. Picking a different row first asks for
 * confirmation. Only on confirm does applySelection store the index, update Config.maxPhotoNumber
 * and reload the watermark photos.
 */
package com.braviro.photo.watermark_camera.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.binding.PhotoKeepSettingBinding
import app.resources.ColorRes
import app.resources.DrawableRes
import app.ui.setupPageStatusBar
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.ConfirmPhotoKeepDialog
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.MmkvStore

class PhotoKeepSettingActivity : BaseActivity() {
    private lateinit var binding: PhotoKeepSettingBinding
    /**
     * Row index 0 to 4, matching the click handlers and the arrays in refreshSelectedView; it
     * defaults to 0 when nothing is stored.
     */
    private var currentIndex = 0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPageStatusBar()
        binding = PhotoKeepSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        currentIndex = MmkvStore.mmkv.decodeInt("maxPhotoNumberIndex", 0)
        refreshSelectedView()

        binding.closeLayout.setOnClickListener { finish() }

        binding.itemKeepAllLayout.setOnClickListener { onItemClick(0) }
        binding.itemKeep100Layout.setOnClickListener { onItemClick(1) }
        binding.itemKeep500Layout.setOnClickListener { onItemClick(2) }
        binding.itemKeep1000Layout.setOnClickListener { onItemClick(3) }
        binding.itemKeep2000Layout.setOnClickListener { onItemClick(4) }
    }

    private fun onItemClick(index: Int) {
        // Tapping the row that is already selected opens no dialog.
        if (index == currentIndex) {
            return
        }
        val dialog = ConfirmPhotoKeepDialog(this)
        dialog.setOnDialogActionListener(object : ConfirmPhotoKeepDialog.Listener {
            override fun onConfirm() {
                applySelection(index)
            }

            // Cancelling leaves the index, the stored value and the views unchanged.
            override fun onCancel() = Unit
        })
        dialog.show()
    }

    private fun applySelection(index: Int) {
        currentIndex = index
        MmkvStore.mmkv.encode("maxPhotoNumberIndex", index)
        val options = Config.photoNumberOptions
        // The index looks up Config.photoNumberOptions. If the list has no entry there, for
        // example index 4 in a four-item list, the limit becomes Integer.MAX_VALUE.
        Config.maxPhotoNumber = options.getOrElse(index) { Integer.MAX_VALUE }
        // This runs after maxPhotoNumber is set, so the reload sees the new limit.
        Config.getAllWatermarkPhoto(this, lifecycleScope)
        refreshSelectedView()
    }

    private fun refreshSelectedView() {
        val icons = arrayOf(
            binding.ivKeepAll, binding.ivKeep100,
            binding.ivKeep500, binding.ivKeep1000, binding.ivKeep2000
        )
        val titles = arrayOf(
            binding.tvKeepAllTitle, binding.tvKeep100Title,
            binding.tvKeep500Title, binding.tvKeep1000Title,
            binding.tvKeep2000Title
        )
        // Every row is repainted, so the previous choice loses its highlight. A stored index
        // outside 0..4 highlights no row.
        for (i in icons.indices) {
            if (i == currentIndex) {
                icons[i].setBackgroundResource(DrawableRes.icon_selected)
                titles[i].setTextColor(resources.getColor(ColorRes.color_1844F5))
            } else {
                // Resource ID 0 clears the background.
                icons[i].setBackgroundResource(0)
                titles[i].setTextColor(resources.getColor(android.R.color.black))
            }
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PhotoKeepSettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
