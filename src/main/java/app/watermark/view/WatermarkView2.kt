package app.watermark.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.CustomWatermarkInsertion
import com.braviro.photo.watermark_camera.utils.CustomWatermarkItemCopier
import com.braviro.photo.watermark_camera.utils.CustomWatermarkManager
import com.braviro.photo.watermark_camera.utils.CustomWatermarkPlacement
import com.braviro.photo.watermark_camera.utils.ToastHelper
import com.braviro.photo.watermark_camera.utils.WatermarkAlphaCalculator
import com.braviro.photo.watermark_camera.utils.WatermarkItemSorter
import com.braviro.photo.watermark_camera.utils.WatermarkStyleUtils
import com.braviro.photo.watermark_camera.utils.WatermarkTextColors
import com.braviro.photo.watermark_camera.utils.WatermarkTextRole
import java.util.WeakHashMap

/**
 * 模板水印基类：持有模板的 binding、当前水印信息与缩放，
 * 并记录各条目对应的文本控件，以便局部刷新与按文本角色改色。
 */
abstract class WatermarkView2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WatermarkView(context, attrs, defStyleAttr) {

    /** 一个条目与显示它的控件；nameView 为空表示只刷新值 */
    private class ItemText(
        val nameView: TextView?,
        val valueView: TextView,
        val item: WatermarkItemInfo,
        val label: String?,
        val onUpdate: ((WatermarkItemInfo) -> Unit)?,
    )

    private val itemTexts = mutableListOf<ItemText>()
    /** 参与改色的文本控件，值为显式角色（null 时按控件 id 与字号推断） */
    private val colorTargets = LinkedHashMap<TextView, WatermarkTextRole?>()
    private val originalColors = WeakHashMap<TextView, Int>()
    /** setLabeledText 写入的标签，刷新时沿用同一格式 */
    private val labels = HashMap<TextView, String>()
    /** 背景透明度强度（0–100，50 为模板原样），下一帧作用到各背景 */
    private var backgroundIntensity = 50
    private val originalAlphas = WeakHashMap<Drawable, Int>()
    private val alphaRunnable = Runnable {
        applyBackgroundAlpha(binding.root)
        // 控件此时已各就其位，按最终的背景重新取色
        colorTargets.keys.forEach(::applyColor)
    }

    /** 是否使用水印信息里内嵌的自定义条目（缩略图、批量等离线渲染） */
    var useEmbeddedCustomWatermarkItems: Boolean = false

    /** 当前绑定的水印信息 */
    var watermarkInfo: BaseWatermarkInfo? = null
        private set

    /** 是否处于照片编辑模式（批量、编辑页） */
    open var photoEditorMode: Boolean = false

    val binding: ViewBinding = createBinding()

    abstract fun createBinding(): ViewBinding

    open fun isCustomLayout(): Boolean = false

    /** 绑定数据；子类先调用 super 再重建各自的控件 */
    open fun setData(waterMarkInfo: BaseWatermarkInfo) {
        watermarkInfo = waterMarkInfo
        itemTexts.clear()
        colorTargets.clear()
        labels.clear()
        scheduleAlpha(waterMarkInfo.backgroundAlpha)
    }

    fun isCurrentInfo(info: BaseWatermarkInfo?): Boolean = info != null && info === watermarkInfo

    // ── 文本 ──

    private fun displayValue(value: String?, editValue: String?): String? =
        if (editValue.isNullOrEmpty()) value else editValue

    /** 显示编辑值（为空时取原值），并纳入改色 */
    fun setTextWithColorTarget(textView: TextView, value: String?, editValue: String?) {
        textView.text = displayValue(value, editValue)
        trackTextViews(textView)
    }

    fun setPairText(nameView: TextView, valueView: TextView, name: String?, value: String?, editValue: String?) {
        nameView.text = name
        setTextWithColorTarget(valueView, value, editValue)
        trackTextViews(nameView)
    }

    /** "名称：值"，名称为空时只显示值 */
    fun setLabeledText(textView: TextView, name: String?, value: String?, editValue: String?) {
        val shown = displayValue(value, editValue).orEmpty()
        if (name.isNullOrEmpty()) {
            labels.remove(textView)
            textView.text = shown
        } else {
            labels[textView] = name
            textView.text = "$name：$shown"
        }
        trackTextViews(textView)
    }

    /** 自定义条目：名称（可带冒号）与内容分两个控件 */
    fun setTextWithCustomItem(nameView: TextView, valueView: TextView, item: CustomWatermarkItem, withColon: Boolean = false) {
        nameView.text = if (withColon) "${item.title}:" else item.title
        valueView.text = item.content
        tagTextField(nameView, item)
        tagTextField(valueView, item)
        trackTextViews(nameView, valueView)
    }

    /** 自定义条目写在一个控件里 */
    fun setTextWithItem(textView: TextView, item: CustomWatermarkItem) {
        textView.text = if (item.title.isEmpty()) item.content else "${item.title}：${item.content}"
        tagTextField(textView, item)
        trackTextViews(textView)
    }

    fun tagTextField(textView: TextView, item: CustomWatermarkItem) {
        textView.setTag(ViewIds.watermark_text_field_tag, item.id)
        textView.setTag(ViewIds.custom_watermark_tag, true)
        applyFieldStyle(textView, item.id)
    }

    private fun applyFieldStyle(textView: TextView, field: String) {
        val styles = watermarkInfo?.textStyles ?: return
        TextStyler.applyStyle(textView, WatermarkStyleUtils.mergeStyle(styles, field))
    }

    // ── 显隐 ──

    fun setVisibleFlag(view: View, visible: Boolean?) {
        view.visibility = if (visible == true) View.VISIBLE else View.GONE
    }

    // ── 局部刷新 ──

    /**
     * 记录显示 [item] 的控件；条目变化时 [refreshItemText] 用 [onUpdate] 或同样的格式重写它。
     */
    fun registerItemText(textView: TextView, item: WatermarkItemInfo?, onUpdate: ((WatermarkItemInfo) -> Unit)? = null) {
        item ?: return
        itemTexts.add(ItemText(null, textView, item, null, onUpdate))
        textView.setTag(ViewIds.watermark_text_field_tag, item.optionId)
        applyFieldStyle(textView, item.optionId)
    }

    /** 记录名称、值两个控件；[label] 非空时刷新也用它作名称 */
    fun registerPairItem(nameView: TextView, valueView: TextView, item: WatermarkItemInfo?, label: String? = null) {
        item ?: return
        itemTexts.add(ItemText(nameView, valueView, item, label, null))
        nameView.setTag(ViewIds.watermark_text_field_tag, item.optionId)
        valueView.setTag(ViewIds.watermark_text_field_tag, item.optionId)
        applyFieldStyle(nameView, item.optionId)
        applyFieldStyle(valueView, item.optionId)
    }

    /**
     * 只改这个条目的文字。找不到控件或条目被隐藏时返回 false，调用方需整体 setData。
     */
    fun refreshItemText(item: WatermarkItemInfo): Boolean {
        if (!item.isShow) return false
        val targets = itemTexts.filter {
            it.item === item || (item.optionId.isNotEmpty() && it.item.optionId == item.optionId)
        }
        if (targets.isEmpty()) return false
        targets.forEach { target ->
            val update = target.onUpdate
            when {
                update != null -> update(item)
                target.nameView != null -> {
                    target.nameView.text = target.label ?: item.name
                    target.valueView.text = displayValue(item.value, item.editValue)
                }
                else -> {
                    val label = labels[target.valueView]
                    if (label != null) setLabeledText(target.valueView, label, item.value, item.editValue)
                    else target.valueView.text = displayValue(item.value, item.editValue)
                }
            }
        }
        return true
    }

    /** 无定位权限等情况下，在地址控件上显示提示文字 */
    fun updateLocationText(text: String) {
        val location = watermarkInfo?.location ?: return
        itemTexts.filter { it.item === location }.forEach { target ->
            val label = labels[target.valueView]
            target.valueView.text = if (label != null) "$label：$text" else text
        }
    }

    /** 时钟走动：仍是当前信息时就地重绑，返回 false 表示需由调用方刷新 */
    fun updateDateTime(info: BaseWatermarkInfo): Boolean {
        if (!isCurrentInfo(info)) return false
        setData(info)
        return true
    }

    // ── 文本颜色 ──

    /** 纳入改色并立即按当前配色上色 */
    fun trackTextViews(vararg textViews: TextView) {
        textViews.forEach { textView ->
            if (!colorTargets.containsKey(textView)) colorTargets[textView] = null
            applyColor(textView)
        }
    }

    fun markTextRole(role: WatermarkTextRole, textView: TextView) {
        colorTargets[textView] = role
        applyColor(textView)
    }

    /** 背景透明度变化后，下一帧（子类重建控件之后）统一作用到模板内各背景 */
    fun scheduleAlpha(intensity: Int) {
        backgroundIntensity = intensity
        removeCallbacks(alphaRunnable)
        post(alphaRunnable)
    }

    private fun applyBackgroundAlpha(view: View) {
        view.background?.mutate()?.let { drawable ->
            val original = originalAlphas.getOrPut(drawable) { drawable.alpha }
            drawable.alpha = WatermarkAlphaCalculator.INSTANCE.computeAlpha(original, backgroundIntensity)
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { applyBackgroundAlpha(view.getChildAt(it)) }
    }

    private fun roleOf(textView: TextView): WatermarkTextRole {
        colorTargets[textView]?.let { return it }
        val name = if (textView.id != View.NO_ID) {
            runCatching { resources.getResourceEntryName(textView.id) }.getOrNull()
        } else null
        return WatermarkTextColors.resolveRole(name, textView.textSize / resources.displayMetrics.scaledDensity)
    }

    /** 文本背后最近的纯色背景（控件自身或其上层，至水印本身为止），没有时为透明 */
    private fun backgroundColorOf(textView: TextView): Int =
        generateSequence<View>(textView) { if (it === this) null else it.parent as? View }
            .firstNotNullOfOrNull { view ->
                when (val background = TextStyler.unwrapBackground(view)) {
                    is ColorDrawable -> background.color
                    is GradientDrawable -> background.color?.defaultColor
                    else -> null
                }
            } ?: Color.TRANSPARENT

    /** 角色色优先，其次按配色方案取色（模板方案为 null，沿用模板原色） */
    private fun applyColor(textView: TextView) {
        val original = originalColors.getOrPut(textView) { textView.currentTextColor }
        val info = watermarkInfo
        val role = roleOf(textView)
        val color = info?.let {
            WatermarkTextColors.resolveColor(
                WatermarkTextColors.resolveScheme(it.textColorScheme.isNotEmpty(), it.textColorScheme, it.textColor),
                role,
                it.textColor,
                backgroundColorOf(textView),
                it.textColorForRole(role),
            )
        } ?: original
        textView.setTextColor(color)
    }

    // ── 自定义条目 ──

    private fun customItemsOf(info: BaseWatermarkInfo): List<CustomWatermarkItem> =
        if (useEmbeddedCustomWatermarkItems) info.customWatermarkPreview.orEmpty()
        else CustomWatermarkManager.getItems(info.key)

    /** 指定区域内可见的自定义条目及其插入位置 */
    fun getSupplementalItems(info: BaseWatermarkInfo, placement: CustomWatermarkPlacement): List<CustomWatermarkInsertion> =
        WatermarkItemSorter.visibleEntries(info, customItemsOf(info), placement)

    fun getCustomItems(info: BaseWatermarkInfo): List<CustomWatermarkItem> = customItemsOf(info).filter { it.isShow }

    /** 当前显示的自定义条目的副本；没有时返回 null */
    fun copyCustomItems(info: BaseWatermarkInfo): MutableList<CustomWatermarkItem>? =
        CustomWatermarkItemCopier.copyItems(null, customItemsOf(info))?.toMutableList()

    // ── 布局 ──

    /** 悬浮模板加入父布局后：恢复保存的位置并按缩放重排 */
    fun applyOverlayLayout() {
        restorePosition()
        refreshScale()
    }

    /** 固定画框类模板按信息重排；普通模板仅在信息变化时重绑 */
    open fun applyTemplateLayout(info: BaseWatermarkInfo?) {
        if (info != null && !isCurrentInfo(info)) setData(info)
    }

    fun clearBackground() {
        background = null
    }

    /** 批量：把水印套到当前照片上；横图按 landscapeScale 放大，resetPlacement 时回到默认位置 */
    fun applyPhotoTransform(info: BaseWatermarkInfo, key: String, landscapeScale: Float, resetPlacement: Boolean) {
        if (!isCurrentInfo(info)) setData(info)
        if (resetPlacement) clearSavedPositions() else restorePosition()
        requestScaleUpdate(info.watermarkScale * landscapeScale)
    }

    /** 导出快照前：结束进行中的缩放手势，并绑定要导出的信息 */
    fun prepareExport(info: BaseWatermarkInfo?) {
        endScaleGesture(animate = false)
        clearPivot()
        if (info != null && !isCurrentInfo(info)) setData(info)
    }

    /** 缩放后的水印是否仍完整落在父布局内 */
    fun checkContentInBounds(showToast: Boolean): Boolean {
        val parentView = parent as? ViewGroup ?: return true
        val bounds = Rect(0, 0, parentView.width, parentView.height)
        val top = visualTop.toInt()
        // 编辑缩放以右上角为轴心，可见左边缘在 left 右侧 getEditHorizontalOffsetX 处
        val visibleLeft = left + if (isEditScaling) getEditHorizontalOffsetX() else 0
        val inside = bounds.contains(Rect(visibleLeft, top, visibleLeft + scaledWatermarkWidth, top + scaledWatermarkHeight))
        if (!inside && showToast) {
            ToastHelper.showCenterToast(context, "水印内容超出画面，请调小水印尺寸或调整内容")
        }
        return inside
    }

    /** 导出前校验 */
    fun validateInput(): Boolean = checkContentInBounds(showToast = true)

    fun isScaled(): Boolean = effectiveWatermarkScale != 1f
}
