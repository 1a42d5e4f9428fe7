/*
 * Builds a 456x240 preview bitmap for an industry watermark template key and keeps up to 16 of
 * them in an LruCache. An IndustryWatermark is filled from the template definition, and each item
 * gets a visibility and a sample value. An IndustryWatermarkView is then laid out offscreen at its
 * natural size. Its content is drawn scaled into a dark card with rounded corners.
 */
package app.watermark.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateDesigns
import com.braviro.photo.watermark_camera.model.watermark.IndustryWatermark
import com.braviro.photo.watermark_camera.utils.Config
import kotlin.math.min

object IndustryThumbnailRenderer {
    fun renderThumbnail(context: Context, key: String): Bitmap {
        // A cached key returns the same Bitmap instance to every caller.
        thumbnailCache.get(key)?.let { return it }
        val info = IndustryWatermark(key)
        // Templates numbered above 16 are filled from their thumbnail data
        val thumbnailData = info.definition.code.toInt() > 16
        if (thumbnailData) info.initThumbnailData() else info.initData()
        info.customWatermarkPreview = mutableListOf()
        val inspectionSheet = IndustryTemplateDesigns.forKey(key).industrySymbol == "inspectionSheet"
        val workTemplate = info.definition
        val values = mapOf(
            "quantity" to "48箱", "receivedQuantity" to "48箱", "headcount" to "18人",
            "temperature" to "4.8°C", "reading" to "0.42MPa",
            "measuredQuantity" to "12.5m³", "damagedQuantity" to "3件"
        )
        val nonInspectionValues = mapOf(
            "birthDate" to "2026.11.07", "babyName" to "宝宝", "growthNote" to "第一次看落叶",
            "weather" to "晴 18°C", "starSign" to "天蝎宝宝", "cameraModel" to "相机 01",
            "captureStamp" to "2026.11.08 09:41", "aperture" to "f/1.9", "shutter" to "1/400",
            "sensitivity" to "ISO100", "latitudeLongitude" to "31.23°N,121.47°E",
            "pinPaiTu" to "", "inspector" to "王晨", "subject" to "公共区域",
            "inspectionContent" to "设备正常", "constructionArea" to "一号楼",
            "workContent" to "现场检查", "constructionContent" to "巡查作业面",
            "photographer" to "王晨"
        )
        // Takes the first visible fields, in declaration order, that are neither fixed nor
        // location: two when the template has no quantity field, otherwise one, since the quantity
        // field is shown on its own.
        val selected = workTemplate.fields.filter { it.visible && it.id !in workTemplate.fixed && it.id != "location" }
            .take(if (workTemplate.quantityFieldKey == null) 2 else 1).map { it.id }.toSet()
        // first throws if an item's optionId has no matching field in the definition.
        info.safeItemList().forEach { item ->
            val field = workTemplate.fields.first { it.id == item.optionId }
            // Templates filled from thumbnail data, other than inspection sheets, keep each
            // field's declared visibility; the rest show only title, dateTime, location, the
            // quantity field and the selected fields.
            item.isShow = if (thumbnailData && !inspectionSheet) {
                field.visible
            } else {
                item.optionId == workTemplate.quantityFieldKey || item.optionId in selected ||
                    item.optionId in listOf("title", "dateTime", "location")
            }
            item.name = field.label
            // Edit values are cleared so the view shows the sample value set below.
            item.editValue = ""
            item.editValue2 = ""
            item.value2 = ""
            item.dateTimeInstantMillis = null
            item.value = when (item.optionId) {
                "pinPaiTu" -> Config.extractTemplateImage(context, key)?.absolutePath ?: ""
                "title" -> if (thumbnailData && field.defaultValue.isNotBlank()) field.defaultValue else workTemplate.displayName
                "dateTime" -> "2026.11.08"
                "location" -> "北京市海淀区·办公大厦"
                else -> if (thumbnailData) {
                    // Thumbnail-data templates fall back from the sample map to the field default,
                    // then to the first option, then to a fixed placeholder.
                    nonInspectionValues[item.optionId] ?: field.defaultValue.ifBlank {
                        field.options.firstOrNull() ?: "现场记录"
                    }
                } else {
                    // Other templates fall back from the sample map to the first option, then to
                    // text built from the label when it contains the marker, otherwise to a
                    // placeholder.
                    values[item.optionId] ?: field.options.firstOrNull()
                        ?: if (field.label.contains("名称")) "示例" + field.label.substringAfter("名称") else "现场记录"
                }
            }
            // The date item also gets a sample time, copied into the edit fields so the rendered
            // date and time are fixed.
            if (item.optionId == "dateTime") {
                item.value2 = "09:41"
                item.editValue = item.value
                item.editValue2 = item.value2
            }
        }
        val view = IndustryWatermarkView(context, key).apply {
            compactAttendanceThumbnail = key == "attendancePunch"
            useEmbeddedCustomWatermarkItems = true
            setData(info)
            applyTemplateLayout(info)
            // UNSPECIFIED lets the view take its natural size, and the layout call gives children
            // real bounds for the width lookups below.
            measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, measuredWidth, measuredHeight)
        }
        val contentView = view.findViewWithTag<View>("industry-compact-surface")
        val cardView = view.findViewWithTag<ViewGroup>("industry-card")
        // For attendancePunch the width is the rightmost child edge in the card, at least 1, e.g.
        // edges 120 and 300 give 300.
        val contentWidth = if (key == "attendancePunch" && cardView != null && cardView.childCount > 0) {
            (0 until cardView.childCount).maxOf { index -> cardView.getChildAt(index).right }.coerceAtLeast(1)
        } else contentView?.width ?: (view.width - view.paddingLeft - view.paddingRight)
        val contentHeight = view.height - view.paddingTop - view.paddingBottom
        val frameWidth = 456
        val frameHeight = 240
        val bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The clip is set before the fill, so the bitmap's corners outside the rounded rectangle
        // stay transparent.
        val clipPath = Path().apply { addRoundRect(RectF(0f, 0f, frameWidth.toFloat(), frameHeight.toFloat()), 32f, 32f, Path.Direction.CW) }
        clipPath.let { canvas.clipPath(it) }
        canvas.drawColor(Color.rgb(0x24, 0x27, 0x31))
        // A 24 px margin on each side leaves a 408x192 target.
        val targetWidth = frameWidth - 48f
        val targetHeight = frameHeight - 48f
        // E.g. 600x200 content gives scale min(0.68, 0.96) = 0.68, so the content is drawn at
        // 408x136 and offset by (24, 52).
        val scale = min(targetWidth / contentWidth, targetHeight / contentHeight)
        canvas.translate((frameWidth - contentWidth * scale) / 2f, (frameHeight - contentHeight * scale) / 2f)
        canvas.scale(scale, scale)
        // Shifting by the padding places the content area, not the padding, at the scaled origin.
        canvas.translate(-view.paddingLeft.toFloat(), -view.paddingTop.toFloat())
        view.draw(canvas)
        thumbnailCache.put(key, bitmap)
        return bitmap
    }

    private val thumbnailCache = LruCache<String, Bitmap>(16)
}
