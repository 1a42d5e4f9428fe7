/*
 * Converts dp and sp to pixels from the context's display metrics, as top-level functions, an Int
 * extension and an object that forwards to them.
 */
package app.ui

import android.content.Context

/**
 * dp -> px
 */
fun dpToPx(dp: Int, context: Context): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25 +
    // 0.5, so 8.
    return (dp * scale + 0.5f).toInt()
}

/**
 * sp -> px
 */
fun spToPx(sp: Float, context: Context): Float {
    val scale = context.resources.displayMetrics.scaledDensity
    return sp * scale
}

@JvmName("dpToPxOf")
fun Int.dpToPx(context: Context): Int = dpToPx(this, context)

/** 供以 DensityUtils.xxx 形式调用的入口。 */
object DensityUtils {
    fun dpToPx(dp: Int, context: Context): Int = app.ui.dpToPx(dp, context)

    fun spToPx(sp: Float, context: Context): Float = app.ui.spToPx(sp, context)
}
