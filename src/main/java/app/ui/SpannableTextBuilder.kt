/*
 * Builds styled text piece by piece. Each append adds the text, runs the init block on a fresh
 * SpanStyle, and attaches its click, underline and color spans over just that range.
 */
package app.ui

import android.text.SpannableStringBuilder
import android.text.Spanned

/** 逐段追加文字，每段可用 [LinkBuilder] 设置颜色与点击。 */
interface SpannableBuilder {
    fun append(text: String, init: (LinkBuilder.() -> Unit)? = null)
    fun addText(text: String, init: (LinkBuilder.() -> Unit)? = null) = append(text, init)
}

class SpannableTextBuilder : SpannableBuilder {

    private val builder = SpannableStringBuilder()
    /**
     * Tracks the end of the builder, so start and length bound the piece just added. After "ab"
     * and then "cde", the second piece spans 2 to 5.
     */
    private var length = 0
    private var hasClickSpan = false

    override fun append(text: String, init: (LinkBuilder.() -> Unit)?) {
        val start = length
        builder.append(text)
        length += text.length

        SpanStyle().also { link ->
            init?.invoke(link)
            link.getClickSpan()?.let {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing onto text appended later.
                builder.setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                hasClickSpan = true
            }
            if (!link.isUnderlined()) {
                builder.setSpan(
                    NoUnderlineSpan(),
                    start,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            link.getForegroundSpan()?.let {
                builder.setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    fun getText(): SpannableStringBuilder = builder
}
