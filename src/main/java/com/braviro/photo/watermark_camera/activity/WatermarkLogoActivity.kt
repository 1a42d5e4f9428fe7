/*
 * Lets the user pick one watermark logo from a catalog and edit the title, subtitle and footer
 * text of custom entries. onCreate builds one WatermarkLogo per entry of Config.logoResIds and
 * splits them into a default grid and a custom grid that share the same model objects. Edits flow
 * from the text watchers through saveFields into LogoConfigStore, then back into the model and the
 * custom grid. The selection lives in selectedIndex and is mirrored under "logoIndex" in
 * MmkvStore; commitInput must run before it changes.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.BaseInputConnection
import androidx.recyclerview.widget.GridLayoutManager
import app.album.WatermarkLogoAdapter
import app.binding.WatermarkLogoBinding
import app.ui.StatusBarHelper
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.DisplayLogoDialog
import com.braviro.photo.watermark_camera.model.WatermarkLogo
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.GraphemeTextUtils
import com.braviro.photo.watermark_camera.utils.LogoConfigStore
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.OrientationMapper

//水印选择
class WatermarkLogoActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, WatermarkLogoActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Full catalog in catalog order; both adapters hold filtered lists of these same objects, so
     * flag changes made here reach either grid after a notify.
     */
    private val watermarks = mutableListOf<WatermarkLogo>()
    private lateinit var defaultAdapter: WatermarkLogoAdapter
    private lateinit var customAdapter: WatermarkLogoAdapter

    /**
     * Catalog index of the current logo; it is -1 after the dialog callback, which matches no
     * entry, so nothing shows as selected.
     */
    private var selectedIndex: Int = 0
    /**
     * True while loadFields writes into the edit texts, so the watchers and saveFields ignore
     * those programmatic changes.
     */
    private var loadingFields = false
    private lateinit var binding: WatermarkLogoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WatermarkLogoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Scrolling is posted so it runs after layout, bringing the bottom of the custom style
        // card into view when the keyboard appears.
        StatusBarHelper.setupPageStatusBar(this, true) { imeVisible, _ ->
            if (imeVisible) {
                binding.contentScroll.post {
                    binding.contentScroll.smoothScrollTo(0, binding.customStyleCard.bottom)
                }
            }
        }

        val mmkv = MmkvStore.mmkv
        selectedIndex = mmkv.decodeInt("logoIndex", 0)
        Config.logoResIds.forEachIndexed { index, drawableId ->
            val logoText = LogoConfigStore.loadLogo(index)
            val isCustom = OrientationMapper.isReversedOrientation(index)
            watermarks.add(
                WatermarkLogo(
                    index,
                    if (isCustom) null else drawableId,
                    index < 4,
                    index == selectedIndex,
                    isCustom,
                    logoText.title,
                    logoText.subtitle,
                    logoText.footer
                )
            )
        }

        defaultAdapter = WatermarkLogoAdapter(watermarks.filter { !it.isCustom }, ::onLogoSelected)
        customAdapter = WatermarkLogoAdapter(watermarks.filter { it.isCustom }, ::onLogoSelected)
        binding.defaultWatermarkList.layoutManager = GridLayoutManager(this, 3)
        binding.defaultWatermarkList.adapter = defaultAdapter
        binding.customWatermarkList.layoutManager = GridLayoutManager(this, 3)
        binding.customWatermarkList.adapter = customAdapter

        loadFields()
        // Each watcher knows its field by position: 0 is the title, 1 the subtitle, 2 the footer.
        listOf(binding.titleEditText, binding.subtitleEditText, binding.footerEditText).forEachIndexed { index, edit ->
            edit.filters = emptyArray()
            edit.isSingleLine = true
            edit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (loadingFields || s == null) return
                    // Text still being composed by the input method is left alone, so partial
                    // characters are neither trimmed nor saved; commitInput later removes the
                    // spans and saves.
                    if (GraphemeTextUtils.hasComposingSpan(s)) return
                    // The title allows fewer characters than the other lines
                    val maxGraphemes = if (index == 0) 16 else 24
                    GraphemeTextUtils.trimToGraphemeLimit(s, maxGraphemes)
                    saveFields()
                }
            })
        }

        // One global flag, not stored per logo, defaulting to off.
        binding.authenticitySwitch.isChecked = mmkv.decodeBool(
            "officialLogoAuthenticityEnabled",
            false
        )
        binding.authenticitySwitch.setOnCheckedChangeListener { _, checked ->
            mmkv.encode("officialLogoAuthenticityEnabled", checked)
        }
        binding.closeText.setOnClickListener {
            // The dialog's callback selects index -1, which clears the selection in both grids.
            DisplayLogoDialog(this) {
                onLogoSelected(-1)
            }.show()
        }
        binding.closeLayout.setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        // Flattens any text still in composition and stores it before the screen leaves the
        // foreground.
        commitInput()
        super.onPause()
    }

    private fun commitInput() {
        listOf(binding.titleEditText, binding.subtitleEditText, binding.footerEditText).forEach { edit ->
            edit.clearFocus()
            BaseInputConnection.removeComposingSpans(edit.text)
        }
        saveFields()
    }

    fun onLogoSelected(selectedIndex: Int) {
        // Must run before selectedIndex changes, so the fields are saved under the logo being left
        // rather than the new one.
        commitInput()
        this.selectedIndex = selectedIndex
        MmkvStore.mmkv.encode("logoIndex", selectedIndex)
        watermarks.forEach { it.isSelected = it.catalogIndex == selectedIndex }
        // Reloading also sets the visibility of the authenticity row and the footer field for the
        // new index.
        loadFields()
        defaultAdapter.notifyDataSetChanged()
        customAdapter.notifyDataSetChanged()
    }

    private fun loadFields() {
        loadingFields = true
        val config = LogoConfigStore.loadLogo(selectedIndex)
        binding.titleEditText.setText(config.title)
        binding.subtitleEditText.setText(config.subtitle)
        binding.footerEditText.setText(config.footer)
        // Only custom logos show the authenticity row, and only indices above 5 show a footer,
        // e.g. index 5 hides it and index 6 shows it.
        binding.authenticitySettingLayout.visibility = if (OrientationMapper.isReversedOrientation(selectedIndex)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.footerEditText.visibility = if (selectedIndex > 5) View.VISIBLE else View.GONE
        loadingFields = false
    }

    private fun saveFields() {
        // Default logos are never written, and the loading guard stops setText in loadFields from
        // saving back.
        if (loadingFields || !OrientationMapper.isReversedOrientation(selectedIndex)) return
        val logoFields = listOf(binding.titleEditText, binding.subtitleEditText, binding.footerEditText)
        // If any field is mid-composition, the whole save is skipped, so the three stored lines
        // are written together.
        if (logoFields.any { GraphemeTextUtils.hasComposingSpan(it.text) }) return
        LogoConfigStore.saveLogo(
            selectedIndex,
            binding.titleEditText.text.toString(),
            binding.subtitleEditText.text.toString(),
            binding.footerEditText.text.toString()
        )
        // Reads back what the store kept, so the model holds the stored values and not the raw
        // field text.
        val savedConfig = LogoConfigStore.loadLogo(selectedIndex)
        watermarks.first { it.catalogIndex == selectedIndex }.apply {
            customTitle = savedConfig.title
            customSubtitle = savedConfig.subtitle
            customFooter = savedConfig.footer
        }
        // The adapter position is the catalog index minus 5; for example, catalog index 7
        // refreshes row 2 of the custom grid.
        customAdapter.notifyItemChanged(selectedIndex - 5)
    }

}
