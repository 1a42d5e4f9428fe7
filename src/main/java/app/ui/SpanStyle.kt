/*
 * Holds, for one appended piece of text, an optional foreground color, an optional click handler
 * and an underline flag. SpannableTextBuilder reads these back through the getters and turns them
 * into spans. setClickable and onClick forward to setClickAction.
 */
package app.ui

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

/** 一段文字的样式设置。 */
interface LinkBuilder {
    fun setColor(color: Int)
    fun setColorHex(color: String)
    fun setClickAction(underlined: Boolean = true, onClick: (View) -> Unit)
    fun setClickable(underlined: Boolean = true, onClick: (View) -> Unit) = setClickAction(underlined, onClick)
    fun onClick(underlined: Boolean = true, onClick: (View) -> Unit) = setClickAction(underlined, onClick)
}

class SpanStyle : LinkBuilder {
    private var foregroundSpan: ForegroundColorSpan? = null
    private var clickSpan: ClickableSpan? = null
    /**
     * Stays true unless setClickAction is called with underlined = false, so a color-only piece
     * keeps it true.
     */
    private var underlined = true

    override fun setColor(color: Int) {
        foregroundSpan = ForegroundColorSpan(color)
    }

    override fun setColorHex(color: String) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        foregroundSpan = ForegroundColorSpan(Color.parseColor(color))
    }

    /**
     * A later call replaces the earlier handler and underline flag.
     */
    override fun setClickAction(underlined: Boolean, onClick: (View) -> Unit) {
        clickSpan = ClickSpan(onClick)
        this.underlined = underlined
    }

    fun getForegroundSpan(): ForegroundColorSpan? = foregroundSpan
    fun getClickSpan(): ClickableSpan? = clickSpan
    fun isUnderlined(): Boolean = underlined

    class ClickSpan(private val callback: (View) -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            callback.invoke(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            // The default draw state is kept; only a nonzero highlight background is cleared.
            super.updateDrawState(ds)
            // 移除点击时的高亮背景色
            if (ds.bgColor != 0) ds.bgColor = Color.TRANSPARENT
        }
    }
}
