package com.braviro.photo.watermark_camera.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.braviro.photo.watermark_camera.activity.filterFolderItems
import com.braviro.photo.watermark_camera.model.ImageInfo
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * 相册搜索：按水印文字、文件名或拍摄日期筛选当前相册，以及右上角的操作菜单。
 */
object AlbumSearchOverlay {

    enum class Field(val label: String) { WATERMARK("水印文字"), FILENAME("文件名"), DATE("日期") }

    /** 日期条件：ISO 日期（yyyy-MM-dd），按本地时区比较修改时间所在的日子 */
    class DateFilter(term: String) {
        private val day: LocalDate? = runCatching { LocalDate.parse(term.trim()) }.getOrNull()

        fun matches(timeMillis: Long): Boolean =
            day != null && Instant.ofEpochMilli(timeMillis).atZone(ZoneId.systemDefault()).toLocalDate() == day
    }

    suspend fun filterItems(
        context: Context,
        field: Field,
        query: String,
        folderItems: List<ImageInfo>,
        appPhotoPaths: Set<String>,
        appPhotoFilterEnabled: Boolean,
    ): List<ImageInfo> = filterFolderItems(context, field, query, folderItems, appPhotoPaths, appPhotoFilterEnabled)

    /** 在 anchor 下方列出操作，点中即执行并收起 */
    fun showActions(anchor: View, actions: List<Pair<String, () -> Unit>>): PopupWindow {
        val context = anchor.context
        val density = context.resources.displayMetrics.density
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        val popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        actions.forEach { (label, action) ->
            list.addView(TextView(context).apply {
                text = label
                val pad = (12 * density).toInt()
                setPadding(pad * 2, pad, pad * 2, pad)
                setOnClickListener {
                    popup.dismiss()
                    action()
                }
            })
        }
        popup.showAsDropDown(anchor, 0, 0, Gravity.END)
        return popup
    }

    /** 搜索面板：选字段、输入文字或选日期，确认后回调 onSearch(字段, 文字或 ISO 日期) */
    fun show(
        context: Context,
        description: String,
        initialField: Field,
        initialDate: LocalDate?,
        onSearch: (Field, String) -> Unit,
    ): Dialog {
        val dialog = Dialog(context)
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(context).apply { text = description })
        val input = EditText(context).apply { isSingleLine = true }
        val date = initialDate ?: LocalDate.now()
        val picker = DatePicker(context).apply { updateDate(date.year, date.monthValue - 1, date.dayOfMonth) }
        var field = initialField
        fun render() {
            input.visibility = if (field == Field.DATE) View.GONE else View.VISIBLE
            picker.visibility = if (field == Field.DATE) View.VISIBLE else View.GONE
        }
        val group = RadioGroup(context).apply { orientation = RadioGroup.HORIZONTAL }
        Field.entries.forEach { option ->
            group.addView(RadioButton(context).apply {
                text = option.label
                id = View.generateViewId()
                isChecked = option == initialField
                setOnClickListener { field = option; render() }
            })
        }
        root.addView(group)
        root.addView(input)
        root.addView(picker)
        root.addView(Button(context).apply {
            text = "搜索"
            setOnClickListener {
                val query = if (field == Field.DATE) {
                    LocalDate.of(picker.year, picker.month + 1, picker.dayOfMonth).toString()
                } else input.text.toString().trim()
                if (query.isEmpty()) return@setOnClickListener
                dialog.dismiss()
                onSearch(field, query)
            }
        })
        render()
        dialog.setContentView(root)
        dialog.show()
        return dialog
    }
}
