/*
 * Text view whose measured height is at least one line spacing per line plus the compound top and
 * bottom padding, while keeping the width the system measured.
 */
package app.watermark.view

import android.content.Context
import android.view.View
import android.widget.TextView
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 把 font-size 的行间距应用到 TextView。
 * 行间距 = textSize/density * 1.5
 */
internal class LineSpacingTextView(context: Context) : TextView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 先让系统把自己需要的宽度算好
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val fontSizeDp = textSize / resources.displayMetrics.density
        // Example: textSize 28px at density 2 is 14dp, ceil(21) gives 21dp, which is 42px per
        // line; 3 lines give 126px.
        val lineSpacingDp = ceil(fontSizeDp * 1.5f)
        val lineSpacingPx = (lineSpacingDp * resources.displayMetrics.density * lineCount).roundToInt()
        // 重新算想要的高度
        val totalHeightPx = lineSpacingPx + compoundPaddingTop + compoundPaddingBottom
        // The larger of the system height and the computed height is resolved against the parent's
        // spec, so an EXACTLY spec still wins.
        val finalHeight = View.resolveSize(max(measuredHeight, totalHeightPx), heightMeasureSpec)
        setMeasuredDimension(measuredWidthAndState, finalHeight)
    }
}
