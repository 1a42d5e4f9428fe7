/*
 * Lets the user pick one of three photo size rows and stores the chosen index under
 * defaultSizeIndex, the key SettingActivity reads for its size label. onCreate normalizes the
 * stored index, highlights it through setSizeView, and fills each row's text from StandardSizes
 * when that entry exists. Every tap calls setSizeView, which saves the index first and then
 * recolors all three rows.
 */
package com.braviro.photo.watermark_camera.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.binding.ActivitySizeSettingBinding
import app.resources.ColorRes
import app.resources.DrawableRes
import app.ui.StatusBarHelper
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.utils.ImageSizeUtils
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.StandardSizes

class SizeSettingActivity : BaseActivity() {
    private lateinit var binding: ActivitySizeSettingBinding

    companion object {
        fun launch(cxt: Context) {
            val intent = Intent(cxt, SizeSettingActivity::class.java)
            cxt.startActivity(intent)
        }
    }

    /**
     * Persists the index, then gives the matching row the highlight color and selected icon and
     * clears the other two. An index outside 0..2 is still stored but highlights no row.
     */
    private fun setSizeView(index: Int) {
        MmkvStore.mmkv.encode("defaultSizeIndex", index)
        val tvs = arrayOf(binding.tvVeryHighTitle, binding.tvHighTitle, binding.tvMiddleTitle)
        val ivs = arrayOf(binding.ivVeryHigh, binding.ivHigh, binding.ivMiddle)
        for (i in 0 until 3) {
            if (i == index) {
                tvs[i].setTextColor(resources.getColor(ColorRes.color_1844F5))
                ivs[i].setBackgroundResource(DrawableRes.icon_selected)
            } else {
                tvs[i].setTextColor(resources.getColor(ColorRes.color_999999))
                ivs[i].setBackgroundResource(0)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置统一的界面状态栏样式
        StatusBarHelper.setupPageStatusBar(this)
        binding = ActivitySizeSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.closeLayout.setOnClickListener { finish() }
        val supportedSizes = StandardSizes.getStandardSizes(null, 0, 0)
        // Normalized the same way as in SettingActivity, with default 1. Passing the result to
        // setSizeView also writes the normalized value back to storage.
        val defaultSizeIndex = ImageSizeUtils.normalizeOrientation(
            MmkvStore.mmkv.decodeInt("defaultSizeIndex", 1),
            supportedSizes.size,
        )
        setSizeView(defaultSizeIndex)
        // Row positions 0, 1 and 2 map to the first three StandardSizes entries, in list order.
        binding.veryHighLayout.setOnClickListener {
            setSizeView(0)
        }

        binding.highLayout.setOnClickListener {
            setSizeView(1)
        }

        binding.middleLayout.setOnClickListener {
            setSizeView(2)
        }

        // Rows are filled by position, so a list of two entries leaves the third row's text
        // unchanged. getOrNull skips any index past the end.
        if (supportedSizes.isNotEmpty()) {
            supportedSizes.getOrNull(0)?.let {
                binding.tvVeryHigh.text = "${it.width}*${it.height} ${it.size}"
            }
            supportedSizes.getOrNull(1)?.let {
                binding.tvHigh.text = "${it.width}*${it.height} ${it.size}"
            }
            supportedSizes.getOrNull(2)?.let {
                binding.tvMiddle.text = "${it.width}*${it.height} ${it.size}"
            }
        }
        binding.closeLayout.setOnClickListener { finish() }
    }
}
