/*
 * Shows three selectable direction rows, marks the stored direction when the screen opens and
 * saves a new direction on each tap. Every tap persists the choice first and then redraws all rows
 * through the local display function.
 */
package com.braviro.photo.watermark_camera.activity

import android.os.Bundle
import android.view.View
import app.binding.WatermarkDirectionLayout
import app.ui.setupPageStatusBar
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy

/**
 * Lets the user pick the watermark direction for captures; the choice is stored in MMKV.
 */
class WatermarkDirectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPageStatusBar()

        val binding = WatermarkDirectionLayout.inflate(layoutInflater)
        setContentView(binding.root)
        binding.closeLayout.setOnClickListener { finish() }

        // The order of these rows must match Direction.entries, because display compares indexes
        // with ordinals and the click handler looks up entries by index.
        val rows = listOf(
            binding.autoRow to binding.autoCheck,
            binding.portraitRow to binding.portraitCheck,
            binding.landscapeRow to binding.landscapeCheck,
        )
        val store = MmkvStore.mmkv
        fun display(direction: WatermarkPositionPolicy.Direction) {
            // Only the row whose index equals the direction's ordinal is selected and shows its
            // check. For example, ordinal 2 selects the third row and hides the other two checks.
            rows.forEachIndexed { index, (row, checkbox) ->
                row.isSelected = index == direction.ordinal
                checkbox.visibility = if (row.isSelected) View.VISIBLE else View.GONE
            }
        }
        // When the key has never been written, decodeString returns null and fromName decides the
        // initial direction.
        val current = WatermarkPositionPolicy.Direction.fromName(
            store.decodeString("captureWatermarkDirection", null),
        )
        display(current)
        rows.forEachIndexed { index, (row, _) ->
            row.setOnClickListener {
                val direction = WatermarkPositionPolicy.Direction.entries[index]
                // The direction is stored by name, not ordinal, and is read back through fromName
                // the next time the screen opens.
                store.encode("captureWatermarkDirection", direction.name)
                display(direction)
            }
        }
    }
}
