/*
 * Configures the status bar with ImmersionBar and pads the activity's content view by the status
 * bar height, so content starts below it. setupPageStatusBar uses the page color, a dark font,
 * optional keyboard handling and a black content background. setupLightStatusBar uses white and
 * can skip the padding. StatusBarHelper forwards to the extension.
 */
package app.ui

import android.app.Activity
import android.view.View
import app.resources.ColorRes
import com.gyf.immersionbar.ImmersionBar

// StatusBar 相关工具扩展

/** 供以 StatusBarHelper.xxx(activity) 形式调用的入口，转到下面的扩展函数。 */
object StatusBarHelper {
    fun setupPageStatusBar(
        activity: Activity,
        keyboardEnable: Boolean = false,
        listener: ((Boolean, Int) -> Unit)? = null,
    ) = activity.setupPageStatusBar(keyboardEnable, listener)
}

/**
 * 通用页面状态栏配置：状态栏使用 page_color 与深色字体，内容区域添加顶部padding并设置为纯黑背景。
 * @param keyboardEnable 是否开启Immersion键盘联动
 * @param listener 键盘状态监听（可选）
 */
fun Activity.setupPageStatusBar(
    keyboardEnable: Boolean = false,
    listener: ((Boolean, Int) -> Unit)? = null,
) {
    ImmersionBar.with(this)
        .statusBarColor(ColorRes.page_color)
        .statusBarDarkFont(true)
        .keyboardEnable(keyboardEnable).apply {
            // The keyboard listener is registered only when one is passed; it receives whether the
            // keyboard is shown and its height.
            listener?.let {
                this.setOnKeyboardListener { isPopup, kbHeight ->
                    notifyKeyboard(it, isPopup, kbHeight)
                }
            }
        }
        .init()

    // setPadding replaces all four paddings of the content view, leaving only the top as h.
    val h = ImmersionBar.getStatusBarHeight(this)
    requireViewById<View>(android.R.id.content).apply {
        setPadding(0, h, 0, 0)
        setBackgroundColor(getColor(ColorRes.black))
    }
}

/**
 * 触发监听回调
 */
internal fun notifyKeyboard(
    listener: (Boolean, Int) -> Unit,
    isPopup: Boolean,
    kbHeight: Int
) {
    listener.invoke(isPopup, kbHeight)
}

/**
 * 手动配置状态栏：
 *  - 设置状态栏颜色为 white
 *  - 设置状态栏字体为dark（黑色）
 *  - 根据开关给内容添加padding
 */
fun Activity.setupLightStatusBar(addPadding: Boolean = true) {
    ImmersionBar.with(this)
        .statusBarColor(ColorRes.white)
        .statusBarDarkFont(true)
        .init()

    val statusPx = ImmersionBar.getStatusBarHeight(this)
    if (addPadding) {
        requireViewById<View>(android.R.id.content)
            .setPadding(0, statusPx, 0, 0)
    }
}
