package app.style

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 编辑页预览适配：设置面板（底部弹窗）打开时，把预览缩放并移到弹窗上方的可见区域；关闭时还原。
 */
class PreviewPopupController(
    private val fragmentManager: FragmentManager,
    private val container: ViewGroup,
    private val preview: View,
) {
    private var open = false
    private var released = false
    private val applyRunnable = Runnable { apply() }
    // The sheet settles after its own layout, so the fit is redone when it moves.
    private val sheetListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> schedule() }
    private var sheet: View? = null

    /** 设置面板打开或关闭后调用。 */
    fun update(isOpen: Boolean) {
        if (released) return
        open = isOpen
        schedule()
    }

    fun release() {
        released = true
        container.removeCallbacks(applyRunnable)
        watchSheet(null)
        reset()
    }

    private fun schedule() {
        container.removeCallbacks(applyRunnable)
        container.post(applyRunnable)
    }

    private fun apply() {
        if (released) return
        reset()
        val sheetView = if (open) findSheet() else null
        watchSheet(sheetView)
        if (sheetView == null || preview.height <= 0) return
        val location = IntArray(2)
        // The sheet's layout top, not its on-screen position, so a slide-in animation is ignored.
        (sheetView.parent as? View ?: sheetView).getLocationOnScreen(location)
        val sheetTop = location[1] + if (sheetView.parent is View) sheetView.top else 0
        container.getLocationOnScreen(location)
        val containerTop = location[1]
        preview.getLocationOnScreen(location)
        val previewTop = location[1]
        val available = sheetTop - containerTop
        if (available <= 0 || previewTop + preview.height <= sheetTop) return
        val scale = minOf(1f, available.toFloat() / preview.height)
        preview.pivotX = preview.width / 2f
        preview.pivotY = 0f
        preview.scaleX = scale
        preview.scaleY = scale
        // Centred in the space between the container's top and the sheet.
        preview.translationY = containerTop - previewTop + (available - preview.height * scale) / 2f
    }

    private fun reset() {
        preview.scaleX = 1f
        preview.scaleY = 1f
        preview.translationY = 0f
    }

    private fun findSheet(): View? = fragmentManager.fragments.asReversed()
        .filterIsInstance<DialogFragment>()
        .firstOrNull { it.dialog?.isShowing == true }
        ?.let { it.dialog?.findViewById(com.google.android.material.R.id.design_bottom_sheet) ?: it.view }

    private fun watchSheet(view: View?) {
        if (sheet === view) return
        sheet?.removeOnLayoutChangeListener(sheetListener)
        sheet = view
        view?.addOnLayoutChangeListener(sheetListener)
    }
}
