package app.style

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.resources.LayoutRes
import app.resources.ViewIds

/**
 * 权限用途说明：系统权限弹框显示期间，在锚点视图下方弹出 permission_layout，说明申请该权限的原因。
 */
object DialogHelper {
    private val popups = mutableListOf<PopupWindow>()

    fun showTip(context: Context, desc1: String, desc2: String, anchor: View, onShown: (() -> Unit)? = null) {
        val content = LayoutInflater.from(context).inflate(LayoutRes.permission_layout, null)
        content.requireViewById<TextView>(ViewIds.textView1).text = desc1
        content.requireViewById<TextView>(ViewIds.textView2).text = desc2
        val popup = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = false
            setOnDismissListener { popups.remove(this) }
        }
        popups += popup
        // The anchor may not be attached yet (e.g. from onCreate); the popup needs its window token.
        anchor.post {
            val activity = anchor.context as? Activity
            if (popups.contains(popup) && anchor.isAttachedToWindow && activity?.isFinishing != true) {
                popup.showAsDropDown(anchor)
                onShown?.invoke()
            } else {
                popups.remove(popup)
            }
        }
    }

    /** 显示用途说明后执行 onContinue（发起系统权限申请）。 */
    fun showPermissionDisclosure(activity: Activity, title1: String, title2: String, anchorView: View, onContinue: () -> Unit) {
        showTip(activity, title1, title2, anchorView, onContinue)
    }

    fun showPermissionDialog(activity: Activity, title: String, message: String, anchorView: View) {
        showTip(activity, title, message, anchorView)
    }

    /** 关闭最近一次弹出的说明。 */
    fun dismiss() {
        popups.lastOrNull()?.let(::close)
    }

    fun dismissAll() {
        popups.toList().forEach(::close)
    }

    private fun close(popup: PopupWindow) {
        popups.remove(popup)
        if (popup.isShowing) popup.dismiss()
    }
}
