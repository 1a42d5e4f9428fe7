/*
 * Applies watermark text styles to TextViews without letting repeated calls compound. On the first
 * call for a view, its text size, typeface, fake-bold flag and padding are stored in a weak map.
 * Later calls scale and re-weight from those stored values, and they treat any value that differs
 * from the one last written as an external change that becomes the new base. An outline is drawn
 * by wrapping the view's background in a drawable that strokes the text layout in an offscreen
 * layer tinted with a contrast color. Code that swaps backgrounds should use the unwrap and set
 * helpers so the wrapper stays in place.
 */
package app.watermark.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo
import com.braviro.photo.watermark_camera.utils.LuminanceColorPicker
import com.braviro.photo.watermark_camera.utils.WatermarkStyleUtils
import com.braviro.photo.watermark_camera.utils.WatermarkTextStyle
import com.braviro.photo.watermark_camera.view.ChatBgView
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlin.math.abs
import kotlin.math.ceil

/**
 * 文字水印渲染器。
 *
 * 负责将水印文字样式应用到 TextView，并为 ChatBgView 解析水印字体。
 */
object TextStyler {

    /**
     * Entries are keyed weakly by view, so a collected TextView drops its baseline. The map is not
     * synchronized.
     */
    private val baselines = WeakHashMap<TextView, Baseline>()

    // ── 主入口 ──

    /**
     * 对 TextView 应用样式。
     *
     * - 此方法只设样式，不改 text
     * - 使用 WeakHashMap 缓存基准字体/字号/内边距，累积应用前先还原基准值
     */
    internal fun applyStyle(view: TextView, style: WatermarkTextStyle) {
        // 1. 首次应用时记录基准值
        val base: Baseline = baselines.getOrPut(view) {
            // The last* fields start equal to the current values, so the external-change checks
            // below do nothing on the first call.
            Baseline(
                size = view.textSize,
                face = view.typeface,
                fakeBold = view.paint.isFakeBoldText,
                padding = intArrayOf(
                    view.paddingLeft, view.paddingTop,
                    view.paddingRight, view.paddingBottom
                ),
                lastSize = view.textSize,
                lastFace = view.typeface,
                lastFakeBold = view.paint.isFakeBoldText
            )
        }

        // 2. 若样式被外部修改过，以新值作为基准
        if (abs(view.textSize - base.lastSize) > 0.1f) {
            // textSize 被外部修改，以新值为基准
            base.size = view.textSize
        }
        // This is a reference comparison. Any typeface object other than the one this method last
        // set counts as an outside change.
        if (view.typeface !== base.lastFace) {
            base.face = view.typeface
        }
        if (view.paint.isFakeBoldText != base.lastFakeBold) {
            base.fakeBold = view.paint.isFakeBoldText
        }

        // 3. 字号缩放
        val scale = WatermarkStyleUtils.scaleFromSize(style.size)
        // Example: base 30px with scale 1.2 gives 36px. On the next call, textSize 36 matches
        // lastSize, so the base stays 30 and the target stays 36. The 0.1 tolerance absorbs float
        // rounding.
        val targetSize = base.size * scale
        if (abs(view.textSize - targetSize) > 0.1f) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize)
        }

        // 4. 字重
        val baseFace = base.face
        // The weight is derived from the base face, not the current one, so switching from bold to
        // regular does not stack derived typefaces.
        view.typeface = createWeightedTypeface(baseFace, style.weight)
        // For "bold" or "regular", the weight comes from the typeface, so fake bold is cleared. A
        // null or unknown token restores the baseline flag.
        view.paint.isFakeBoldText = when (style.weight) {
            "bold", "regular" -> false // 使用系统字重 typeface，不依赖 fakeBold
            else -> base.fakeBold       // 其他取值保留基准值
        }

        // 5. 记录当前状态，供下次判断是否外部修改
        base.lastSize = view.textSize
        // These values are read back from the view rather than taken from the computed values, so
        // the next comparison uses exactly what the view holds.
        base.lastFace = view.typeface
        base.lastFakeBold = view.paint.isFakeBoldText

        // 6. 描边（通过包装背景 Drawable 绘制）
        applyOutline(view, style.outline)

        // 7. 内边距
        applyPadding(view, base.padding, style.outline)

        // setOutlineColor does not invalidate, so this redraw is what shows a color-only change.
        view.invalidate()
    }

    /**
     * 从 WatermarkInfo 的 textStyles 解析并应用拍照人/时间水印样式。
     */
    fun applyToWatermark(
        info: BaseWatermarkInfo,
        scene: TextView,
        tiled: ChatBgView,
        workTime: TextView
    ) {
        // Only the weight is carried over. A null takePhoto or workTime entry leaves that view
        // untouched.
        info.takePhoto?.let { applyStyle(scene, WatermarkTextStyle(weight = resolveWeight(info, it))) }
        info.workTime?.let { applyStyle(workTime, WatermarkTextStyle(weight = resolveWeight(info, it))) }
        // With a null fallback, "bold" or "regular" yields the default family at that weight, and
        // any other token yields null.
        tiled.watermarkTypeface = resolveTypeface(
            info,
            info.securityOverlayField(),
            null
        )
    }

    /** 从 BaseWatermarkInfo.textStyles 解析字重：先按条目 key 查找，再回退到 "*" */
    fun resolveWeight(info: BaseWatermarkInfo, textType: WatermarkItemInfo): String? {
        // This is null when textStyles is null or neither key has a weight. An item entry whose
        // weight is null still falls through to "*".
        return info.textStyles?.let {
            it[WatermarkStyleUtils.resolveOptionId(textType)]?.weight ?: it["*"]?.weight
        }
    }

    /** 从 BaseWatermarkInfo.textStyles 解析 Typeface（字重已内联 bold/regular） */
    @JvmStatic
    fun resolveTypeface(
        info: BaseWatermarkInfo,
        textType: WatermarkItemInfo?,
        fallback: Typeface?
    ): Typeface? {
        // Without an item to look up, the fallback is returned unchanged.
        if (textType == null) return fallback
        val weight = resolveWeight(info, textType)
        // Unknown tokens come back as the fallback itself. The elvis only covers a null result
        // from create.
        return if (weight != null) createWeightedTypeface(fallback, weight) ?: fallback
        else fallback
    }

    /**
     * 根据 weight token 从基准字体派生 Typeface。
     *
     * - "bold":   保留原 slant，字重 800（旧系统用 Typeface.BOLD）
     * - "regular": 保留原 slant，字重 400（旧系统用 Typeface.NORMAL）
     * - 其他取值: 返回原 Typeface
     */
    @Suppress("DEPRECATION")
    fun createWeightedTypeface(baseTypeface: Typeface?, weight: String?): Typeface? {
        // Slant is kept from the base. A null base counts as upright.
        val italic = baseTypeface?.isItalic == true
        return when (weight) {
            "bold" -> {
                // From API 28 on, create takes an exact weight. Older releases only offer the
                // style constants.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Typeface.create(baseTypeface, 800, italic)
                } else {
                    val style = if (italic) Typeface.BOLD_ITALIC else Typeface.BOLD
                    Typeface.create(baseTypeface, style)
                }
            }
            "regular" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Typeface.create(baseTypeface, 400, italic)
                } else {
                    val style = if (italic) Typeface.ITALIC else Typeface.NORMAL
                    Typeface.create(baseTypeface, style)
                }
            }
            else -> baseTypeface
        }
    }

    /**
     * 获取 TextView 在应用任何 style 之前的基准字号。
     *
     * 优先从 baseline 缓存读取（已 applyStyle 过的 View），
     * 回退到当前 textSize（未应用过的 View）。
     */
    fun getBaseTextSize(view: TextView): Float {
        // The cached base is used only while the view still holds the size applyStyle last wrote.
        // Otherwise the current size is the base, which matches the rule in applyStyle.
        return baselines[view]?.takeIf { abs(it.lastSize - view.textSize) <= 0.1f }?.size
            ?: view.textSize
    }

    /** unwrap OutlineDrawable 获取原始背景 */
    fun unwrapBackground(view: View): Drawable? {
        val bg = view.background
        // This returns the wrapped content, which may be null.
        if (bg is OutlineDrawable) return bg.content
        return bg
    }

    /** 设置背景（若已被 OutlineDrawable 包装，则替换其 content） */
    fun setBackgroundContent(view: View, drawable: Drawable) {
        val bg = view.background
        if (bg is OutlineDrawable) {
            // Replacing only the content keeps the outline wrapper, and invalidateSelf repaints
            // it.
            bg.content = drawable
            bg.invalidateSelf()
        } else {
            view.background = drawable
        }
    }

    // ── 内部实现 ──

    private fun applyOutline(view: TextView, outline: Boolean?) {
        val current = view.background
        // An existing wrapper is reused, so repeated calls never nest wrappers.
        var drawable = current as? OutlineDrawable
        if (outline == true) {
            if (drawable == null) {
                drawable = OutlineDrawable(view, view.background)
                view.background = drawable
            }
            // The color is picked to contrast with the current text color. setOutlineColor skips
            // rebuilding the filter when the color is unchanged.
            drawable.setOutlineColor(LuminanceColorPicker.instance.pickContrastColor(view.currentTextColor))
        } else if (drawable != null) {
            // A false or null outline unwraps, which restores the original background, possibly
            // null.
            view.background = drawable.content
        }
    }

    /**
     * 描边内边距：启用描边时四边各加 ceil(1.5dp) 的偏移。
     *
     * 算法：在基准 padding 上加上偏移量，而不是累积嵌套。
     */
    private fun applyPadding(
        view: TextView,
        basePadding: IntArray,
        hasOutline: Boolean?
    ) {
        val inset = when (hasOutline) {
            // Example: density 2.0 gives ceil(3.0)=3px, and density 2.625 gives ceil(3.9375)=4px.
            true -> ceil(1.5f * view.resources.displayMetrics.density).toInt()
            else -> 0
        }
        // The inset is added to the stored baseline padding, so repeated calls do not grow the
        // padding.
        val pl = basePadding[0] + inset
        val pt = basePadding[1] + inset
        val pr = basePadding[2] + inset
        val pb = basePadding[3] + inset
        view.setPadding(pl, pt, pr, pb)
    }

    // ── 内部类 ──

    /** 基准状态快照 */
    data class Baseline(
        var size: Float,
        var face: Typeface?,
        var fakeBold: Boolean,
        val padding: IntArray,
        var lastSize: Float,
        var lastFace: Typeface?,
        var lastFakeBold: Boolean
    )

    /**
     * 描边 Drawable，包装原始背景并在 draw() 中叠加描边。
     *
     * 绘制时先画原始背景，再在离屏图层中以描边样式重绘文字布局，
     * 图层合成时通过 SRC_IN 颜色滤镜统一着色为描边颜色。
     */
    class OutlineDrawable(
        view: TextView,
        var content: Drawable?
    ) : Drawable() {
        /**
         * The view is held weakly so this drawable does not keep it reachable. After the view is
         * gone, only the content is drawn.
         */
        private val viewRef = WeakReference(view)
        private val strokePaint = Paint()
        private var color = 0

        /**
         * SRC_IN on the layer paint recolors every drawn pixel to this color while keeping its
         * alpha. The stroke therefore takes the outline color whatever the text color is.
         */
        fun setOutlineColor(color: Int) {
            if (this.color == color) return
            this.color = color
            strokePaint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        /**
         * A View draws its background before its text, so this outline sits above the content and
         * beneath the normal glyphs.
         */
        override fun draw(canvas: Canvas) {
            // The content is given the wrapper's bounds before each draw.
            content?.apply {
                bounds = this@OutlineDrawable.bounds
                draw(canvas)
            }
            val view = viewRef.get() ?: return
            // Before the first layout pass there is no layout, so only the background is drawn.
            val layout = view.layout ?: return
            val paint = layout.paint

            // The layout's paint is the TextView's own text paint, so every field changed here
            // must be restored in the finally block.
            val originStyle = paint.style
            val originStrokeWidth = paint.strokeWidth
            val originStrokeJoin = paint.strokeJoin
            val originTextColor = paint.color

            // 文字区域内布局之外的剩余垂直空间（不小于 0）
            val extraSpace = (view.height - view.extendedPaddingTop - view.extendedPaddingBottom - layout.height).coerceAtLeast(0)
            // 按垂直对齐方式计算偏移
            val verticalOffset = when (view.gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                // Example: height 100, paddings 10 and 10, layout 50 give an extra 30. The offset
                // is then 15 when centered, 30 at the bottom and 0 at the top.
                Gravity.CENTER_VERTICAL -> extraSpace / 2f
                Gravity.BOTTOM -> extraSpace.toFloat()
                else -> 0f
            }

            // 离屏绘制：图层合成时由 strokePaint 的 SRC_IN 颜色滤镜着色
            val count = canvas.saveLayer(
                0f, 0f, view.width.toFloat(), view.height.toFloat(), strokePaint
            )
            try {
                // 偏移到 TextView 内容区起始位置（含垂直对齐偏移），
                // 使 Canvas 坐标系与 layout.draw() 的预期一致
                val x = view.compoundPaddingLeft - view.scrollX
                // Scroll is subtracted so the stroke stays aligned with the scrolled text.
                val y = view.extendedPaddingTop + verticalOffset - view.scrollY
                canvas.translate(x.toFloat(), y)

                // 以描边样式重绘文字
                paint.color = view.currentTextColor
                paint.style = Paint.Style.STROKE
                // The stroke is centered on the glyph edges, so about 1dp falls outside them,
                // within the 1.5dp padding inset.
                paint.strokeWidth = 2f * view.resources.displayMetrics.density
                paint.strokeJoin = Paint.Join.ROUND
                // The shadow is cleared so it is not traced into the outline. The finally block
                // restores it from the view's shadow properties.
                paint.clearShadowLayer()
                layout.draw(canvas)
            } finally {
                paint.style = originStyle
                paint.strokeWidth = originStrokeWidth
                paint.strokeJoin = originStrokeJoin
                paint.color = originTextColor
                paint.setShadowLayer(
                    view.shadowRadius, view.shadowDx, view.shadowDy, view.shadowColor
                )
                // Restoring the layer composites the stroked text through the strokePaint color
                // filter.
                canvas.restoreToCount(count)
            }

        }

        /**
         * Alpha and color filter reach only the content. The outline layer ignores them.
         */
        override fun setAlpha(alpha: Int) {
            content?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            content?.colorFilter = colorFilter
        }

        /**
         * Reported as translucent because the stroke adds partly transparent pixels whatever the
         * content is.
         */
        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        /**
         * State is forwarded so a stateful background still reacts to states such as pressed.
         */
        override fun isStateful(): Boolean = content?.isStateful == true

        override fun onStateChange(state: IntArray): Boolean = content?.setState(state) == true

        /**
         * This keeps the content bounds in step between draws.
         */
        override fun onBoundsChange(bounds: Rect) {
            content?.setBounds(bounds)
        }
    }
}
