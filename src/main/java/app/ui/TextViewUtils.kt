/*
 * Extends TextView. setRichText builds text through SpannableTextBuilder and displays it, and
 * buildSpannableString and a plain function forward to it. Two more helpers reposition the view
 * inside a FrameLayout.
 */
package app.ui

import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 在TextView中嵌入可点击的富文本
 *
 * @param init 文本DSL构建块
 *
 * 使用示例：
 * simpleTextContent.setRichText {
 *     append("我已阅读并同意") {
 *         setColorHex("#909396")
 *     }
 *     append("《服务协议》") {
 *         setColor(appThemeColor)
 *         setClickAction {
 *             // 点击事件
 *         }
 *     }
 *     append("《隐私协议》") {
 *         setColor(appThemeColor)
 *         setClickAction {
 *             // 点击事件
 *         }
 *     }
 * }
 */
fun TextView.setRichText(init: SpannableTextBuilder.() -> Unit) {
    val builder = SpannableTextBuilder().apply(init)
    // LinkMovementMethod is what lets ClickSpan receive taps; without it, the click spans would
    // not react.
    movementMethod = LinkMovementMethod.getInstance()
    text = builder.getText()
}

fun TextView.buildSpannableString(init: SpannableTextBuilder.() -> Unit) = setRichText(init)

@JvmName("setRichTextOf")
fun setRichText(textView: TextView, init: SpannableTextBuilder.() -> Unit) = textView.setRichText(init)

fun TextView.setCenteredTopMargin(topMargin: Int) {
    // The cast throws unless the layout params are FrameLayout.LayoutParams.
    val p = layoutParams as FrameLayout.LayoutParams
    p.gravity = Gravity.CENTER_HORIZONTAL
    p.topMargin = topMargin
    layoutParams = p
}


fun TextView.centerText() {
    val p = layoutParams as FrameLayout.LayoutParams
    p.gravity = Gravity.CENTER
    // Resets any margin that setCenteredTopMargin set earlier.
    p.topMargin = 0
    layoutParams = p
}
