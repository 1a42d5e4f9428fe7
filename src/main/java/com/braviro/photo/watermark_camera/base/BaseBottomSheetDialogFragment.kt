/*
 * Base class for bottom sheet dialog fragments, configured through argument keys: an optional dim
 * mask, a fixed maximum height, resize soft-input mode, and keyboard-responsive sizing. Subclasses
 * supply the view binding and three init hooks, which onViewCreated calls after it wires
 * scroll-aware dragging. onStart posts the max-height step and the keyboard listener setup onto
 * the root so they run after layout. Several methods decide whether the sheet can be dragged, each
 * from the same inputs: allowDragDismiss, an active content reorder, an applied keyboard layout
 * and the scroll position. onDestroyView removes the layout listener and resets the per-view
 * state.
 */
package com.braviro.photo.watermark_camera.base

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import app.resources.StyleRes
import app.resources.ViewIds
import app.style.UiStyles
import com.braviro.photo.watermark_camera.utils.Config
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.viewbinding.ViewBinding
import com.google.android.material.R as MaterialR

abstract class BaseBottomSheetDialogFragment<VB : ViewBinding> : BottomSheetDialogFragment() {

    //是否显示遮罩，默认false
    val showMaskKey = "showMask"

    //设置弹出的窗体的高度
    val setMaxHeightKey = "setMaxHeight"

    //弹出的窗体高度
    val setMaxHeightNumKey = "setMaxHeightNum"

    //软键盘的方式，为true时挤压布局
    val setSoftInputModeKey = "setSoftInputMode"

    // Opt in to resizing the sheet so its content stays above the IME.
    val keepActionVisibleAboveImeKey = "keepActionVisibleAboveIme"

    /**
     * Subclasses override this with false to keep the sheet from being dragged closed. Every
     * draggable computation below ANDs it in.
     */
    open val allowDragDismiss: Boolean = true

    lateinit var binding: VB

    /**
     * The argument flags are read lazily on first access. Arguments set later are not seen, and
     * missing arguments count as false.
     */
    private val showMask: Boolean by lazy { arguments?.getBoolean(showMaskKey, false) ?: false }

    private val setMaxHeight: Boolean by lazy { arguments?.getBoolean(setMaxHeightKey, false) ?: false }

    private val setMaxHeightNum: Float by lazy {
        // Fraction passed to UiStyles.getUsableHeight. It falls back to Config.opacity when the
        // argument is absent.
        arguments?.getFloat(setMaxHeightNumKey, Config.opacity) ?: Config.opacity
    }

    private val setSoftInputMode: Boolean by lazy {
        arguments?.getBoolean(setSoftInputModeKey, false) ?: false
    }

    private val keepActionVisibleAboveIme: Boolean by lazy {
        arguments?.getBoolean(keepActionVisibleAboveImeKey, false) ?: false
    }

    /**
     * Cached so the scroll and reorder callbacks can toggle dragging without looking the sheet up
     * again.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var contentScrollView: ScrollView? = null
    private var imeLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Heights captured when the keyboard listener is installed and restored when the keyboard
     * closes. They stay null until installation and are reset in onDestroyView.
     */
    private var normalBottomSheetHeight: Int? = null
    private var normalRootHeight: Int? = null
    /**
     * True while the sheet is stretched above the keyboard. While it is set, the scroll listener
     * and setContentReorderActive keep dragging off.
     */
    private var imeLayoutApplied = false
    private var contentReorderActive = false

    /** 是否正在初始化状态 */
    var isInitializing = false

    /**
     * Sheet height used while the keyboard is open, given the visible frame height. The default -1
     * equals MATCH_PARENT as a layout height.
     */
    open fun heightAboveIme(screenHeight: Int): Int = -1

    private fun applyMaxSheetHeight() {
        // This runs from a posted callback and from the show listener, so it returns early unless
        // the view lifecycle is at least STARTED and the Material sheet container exists.
        if (!isAdded || view == null || !viewLifecycleOwner.lifecycle.currentState
                .isAtLeast(Lifecycle.State.STARTED)
        ) {
            return
        }

        val bottomSheetDialog = dialog as? BottomSheetDialog ?: return
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet)
            ?: return
        val maxHeight = UiStyles.getUsableHeight(requireActivity(), setMaxHeightNum)
        // The layout params are replaced only when the height differs, which avoids a needless
        // relayout. The behavior is then capped and expanded so the sheet opens at that height.
        if (bottomSheet.layoutParams.height != maxHeight) {
            bottomSheet.layoutParams = bottomSheet.layoutParams.apply { height = maxHeight }
        }
        BottomSheetBehavior.from(bottomSheet).apply {
            setMaxHeight(maxHeight)
            setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    private fun installImeResponsiveBottomSheet() {
        // The listener field acts as a guard, so repeated onStart calls install only one listener.
        if (imeLayoutListener != null || !isAdded || view == null) return
        val bottomSheetDialog = dialog ?: return
        val bottomSheet = bottomSheetDialog.findViewById<View>(MaterialR.id.design_bottom_sheet)
            ?: return

        val behavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior = behavior.apply {
            setSkipCollapsed(true)
            setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        // These heights are captured before any keyboard adjustment so that
        // restoreBottomSheetAfterIme can return to them.
        normalBottomSheetHeight = bottomSheet.layoutParams.height
        normalRootHeight = binding.root.layoutParams.height

        imeLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (!isAdded || view == null || bottomSheet.parent == null) return@OnGlobalLayoutListener
            val visibleFrame = Rect().also(binding.root::getWindowVisibleDisplayFrame)
            // An empty frame means the window has not been measured yet.
            if (visibleFrame.isEmpty) return@OnGlobalLayoutListener

            val rootHeight = binding.root.rootView.height
            val insets = ViewCompat.getRootWindowInsets(binding.root)
            // Navigation bar insets are subtracted so a bar alone is not taken for the keyboard.
            val navigationBarInset = insets?.getInsets(WindowInsetsCompat.Type.navigationBars())
            val imeVisible = insets?.isVisible(WindowInsetsCompat.Type.ime())
            val shouldExpand = shouldExpandForIme(
                isImeShown = imeVisible,
                rootHeight = rootHeight,
                visibleFrameHeight = visibleFrame.height(),
                bottomSystemInset = navigationBarInset?.let { it.top + it.bottom } ?: 0,
                density = binding.root.resources.displayMetrics.density,
            )
            // This fires on every global layout, so both branches skip writes when the values
            // already match.
            if (shouldExpand) {
                expandBottomSheetForIme(bottomSheet, behavior, heightAboveIme(visibleFrame.height()))
            } else {
                restoreBottomSheetAfterIme(bottomSheet, behavior)
            }
        }.also { listener ->
            binding.root.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
    }

    /**
     * Lets the sheet and its root fill the space above the IME and disables dragging meanwhile.
     */
    private fun expandBottomSheetForIme(bottomSheet: View, behavior: BottomSheetBehavior<View>, height: Int) {
        if (bottomSheet.layoutParams.height != height) {
            bottomSheet.layoutParams = bottomSheet.layoutParams.apply { this.height = height }
        }
        // The root fills the resized sheet so its content can lay out in the new height.
        if (binding.root.layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            binding.root.layoutParams = binding.root.layoutParams.apply { this.height = ViewGroup.LayoutParams.MATCH_PARENT }
        }
        imeLayoutApplied = true
        behavior.setDraggable(false)
        if (behavior.state != BottomSheetBehavior.STATE_EXPANDED) behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun restoreBottomSheetAfterIme(bottomSheet: View, behavior: BottomSheetBehavior<View>) {
        // Does nothing unless an expand was applied, so layouts with the keyboard closed make no
        // changes.
        if (!imeLayoutApplied) return
        normalBottomSheetHeight?.let { height ->
            if (bottomSheet.layoutParams.height != height) {
                bottomSheet.layoutParams = bottomSheet.layoutParams.apply { this.height = height }
            }
        }
        normalRootHeight?.let { height ->
            if (binding.root.layoutParams.height != height) {
                binding.root.layoutParams = binding.root.layoutParams.apply { this.height = height }
            }
        }
        imeLayoutApplied = false
        // Dragging returns only if it is allowed, no reorder is running and the content is
        // scrolled to the top.
        behavior.setDraggable(allowDragDismiss && !contentReorderActive && (contentScrollView?.scrollY ?: 0) == 0)
        // Posted so it runs after the relayout caused by the height change. It is skipped once the
        // view is gone.
        binding.root.post {
            if (view != null && behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    fun showDialog(fragmentManager: FragmentManager, tag: String = this.javaClass.simpleName) {
        try {
            // Does nothing after state is saved or once the manager is destroyed. An already added
            // fragment is reshown through a transaction instead of a second show(), and any
            // exception is printed rather than thrown.
            if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) return
            if (isAdded) {
                fragmentManager.beginTransaction()
                    .show(this)
                    .commit()
            } else {
                show(fragmentManager, tag)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isInitializing = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With this flag the window resizes for the keyboard and the sheet skips its collapsed
        // state. onStart applies the same soft-input mode again.
        if (setSoftInputMode) {
            return BottomSheetDialog(requireContext(), StyleRes.BottomSheetDialog).apply {
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                behavior.setSkipCollapsed(true)
            }
        }
        return BottomSheetDialog(requireContext(), StyleRes.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = createViewBinding(inflater, container)
        // Max-height mode anchors the window to the bottom at full width with a transparent
        // background. The actual height is set later by applyMaxSheetHeight.
        if (setMaxHeight) {
            dialog?.window?.apply {
                setGravity(Gravity.BOTTOM)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawableResource(android.R.color.transparent)
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        // The listener is removed only while the observer is alive. The per-view state is then
        // cleared so a recreated view reinstalls the listener and captures fresh heights.
        imeLayoutListener?.let { listener ->
            if (binding.root.viewTreeObserver.isAlive) {
                binding.root.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        }
        imeLayoutListener = null
        normalBottomSheetHeight = null
        normalRootHeight = null
        imeLayoutApplied = false
        contentReorderActive = false
        contentScrollView = null
        dialog?.setOnShowListener(null)
        bottomSheetBehavior = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        isInitializing = false
    }

    override fun onStart() {
        super.onStart()

        val activity = getActivity() ?: return
        // System bar styling is skipped when the host activity is finishing or destroyed.
        if (!isAdded || activity.isFinishing || activity.isDestroyed) return
        val window = activity.window
        UiStyles.styleSystemBars(dialog?.window, window)

        if (setSoftInputMode) {
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        // Posted so sheet sizing and height capture happen after the root's first layout.
        binding.root.post {
            if (setMaxHeight) applyMaxSheetHeight()
            if (keepActionVisibleAboveIme) installImeResponsiveBottomSheet()
        }

        (dialog as? BottomSheetDialog)?.behavior?.setDraggable(allowDragDismiss)

        // Without a mask the background stays undimmed, and touches outside the sheet pass to
        // windows behind it.
        if (!showMask) {
            dialog?.window?.let { w ->
                w.setBackgroundDrawableResource(android.R.color.transparent)
                w.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (setMaxHeight) {
            // The max height is also applied each time the dialog is shown.
            dialog?.setOnShowListener { applyMaxSheetHeight() }
        }

        // When a view with ViewIds.scroll_view exists, dragging follows its scroll position.
        contentScrollView = view.findViewById<ScrollView>(ViewIds.scroll_view)?.also { scrollView ->
            dialog?.findViewById<View>(MaterialR.id.design_bottom_sheet)?.let { bottomSheet ->
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                bottomSheetBehavior?.setDraggable(allowDragDismiss && !contentReorderActive && scrollView.scrollY == 0)
            }
            // For example, after scrolling 40px down the sheet ignores drags until the content is
            // back at scrollY 0.
            scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                bottomSheetBehavior?.setDraggable(allowDragDismiss && !contentReorderActive && !imeLayoutApplied && scrollY == 0)
            }
        }
        // The subclass hooks run in this order, after the base wiring above.
        initView()
        initData()
        initListeners()
    }

    /** Dragging inside the sheet must complete as reorder, not close the Material bottom sheet. */
    fun setContentReorderActive(active: Boolean) {
        contentReorderActive = active
        // Stops the scroll view and its parents from intercepting touches while a reorder is
        // active.
        contentScrollView?.requestDisallowInterceptTouchEvent(active)
        bottomSheetBehavior?.setDraggable(
            allowDragDismiss && !active && !imeLayoutApplied && (contentScrollView?.scrollY ?: 0) == 0,
        )
    }

    /**
     * Called from onCreateView. The result is stored in binding, and its root becomes the dialog
     * content.
     */
    abstract fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): VB

    abstract fun initView()

    abstract fun initData()

    abstract fun initListeners()

}
