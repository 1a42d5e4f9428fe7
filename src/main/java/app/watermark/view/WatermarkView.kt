/*
 * A draggable, scalable watermark overlay that lives in a FrameLayout and is placed only through
 * leftMargin and bottomMargin with bottom gravity. Touch moves become drags that are clamped to
 * the parent through WatermarkPositionPolicy, copied into a per-orientation Position list, and
 * written to MMKV when a portrait drag ends. Scale comes from content and parent size via
 * ScaleCalculator and is applied as scaleX/scaleY around a computed or explicit pivot. It may be
 * blended with a manual gesture scale or replaced by an edit scale in (0, 1). Layout work is
 * deferred to the next animation frame through two runnables whose flags keep repeated requests
 * from stacking, and landscape rotates the view 90 degrees with its size pinned.
 */
package app.watermark.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.braviro.photo.watermark_camera.activity.MainActivity
import com.braviro.photo.watermark_camera.model.watermark.Position
import com.braviro.photo.watermark_camera.utils.BottomSheetOffsetPolicy
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.ScaleCalculator
import com.braviro.photo.watermark_camera.utils.WatermarkPositionPolicy
import com.braviro.photo.watermark_camera.view.WatermarkPreviewLayout
import com.tencent.mmkv.MMKV
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 水印视图基类
 * 提供：拖拽移动、缩放、定位保存等基础功能
 */
open class WatermarkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Platform minimum finger travel, in pixels, before a touch counts as a drag; the same value
     * decides whether a release counts as a tap.
     */
    private val touchSlop: Int by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }
    /**
     * Raw screen coordinates at ACTION_DOWN, kept for the whole gesture so the slop test always
     * measures total travel from the first touch.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Raw position of the previous move event; each move applies only the delta since this point,
     * so margins change step by step instead of being recomputed from the start.
     */
    private var dragLastX = 0f
    private var dragLastY = 0f
    /**
     * Per-move delta read by the drag methods, with its sign flipped when the parent rotates
     * clockwise.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    /**
     * Becomes true on the first move beyond touch slop and stays true until ACTION_UP or
     * ACTION_CANCEL.
     */
    private var dragging = false
    /**
     * When false, onTouchEvent takes the click-only branch and never moves the view.
     */
    var canDrag: Boolean = true
    var canClick: Boolean = true
    /**
     * Base scale; every write goes through applyWatermarkScale, so it holds
     * ScaleCalculator.clampScale output unless a subclass overrides that method.
     */
    var watermarkScale: Float = 1.0f
        private set
    /**
     * Gesture scale in [1e-6, 1]; while non-null it is blended with the intrinsic scale and makes
     * updateScaleAndLayout reuse the pinned size.
     */
    private var manualScale: Float? = null
    /**
     * True while scaleRunnable is posted, so requestScaleUpdate posts at most one copy per frame.
     */
    private var scaleUpdatePending = false
    private val scaleRunnable = Runnable {
        scaleUpdatePending = false
        updateScaleAndLayout()
    }
    /**
     * Manual scale saved by resetScaleState to be reapplied on the next animation frame by
     * positionRunnable.
     */
    private var pendingScale: Float? = null
    private val positionRunnable = Runnable {
        applyPendingScale()
    }
    /**
     * True while the layout params hold explicit width and height set by updateFixedSize rather
     * than WRAP_CONTENT.
     */
    private var fixedSize = false
    /**
     * Set together by captureSnapshot and consumed once by applyPendingLayout, which clears both
     * in its finally block.
     */
    private var pendingLayout = false
    private var pendingOrigin: WatermarkPositionPolicy.Offset2? = null
    /**
     * Explicit pivot from setPivot; while set, updateScalePivot uses it ahead of every computed
     * pivot until clearPivot runs.
     */
    private var pivot: WatermarkPositionPolicy.Pivot? = null
    /**
     * The view that received layoutChangeListener, kept so detach removes the listener from that
     * same view even if parent changed.
     */
    private var attachedParent: View? = null
    /**
     * Last positive parent height seen, used as a fallback while the parent reports a height of 0
     * before its first layout.
     */
    private var lastParentHeight: Int = 0
    /**
     * Registered on the parent only when a subclass supplies a fixed scale, so parent resizes
     * queue a rescale.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        rescaleOnResize(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }

    /** 是否移到顶部显示 */
    var moveTop: Boolean = false
        set(value) { field = value }

    /** 点击监听器 */
    private var clickListener: OnViewClickListener? = null
    /** 手机是否横向 */
    var phoneIsHorizontal: Boolean = false

    /** 保存的宽高（进入横屏前缓存，恢复竖屏时还原） */
    private var savedWidth: Int? = null
    private var savedHeight: Int? = null

    /** 横/竖屏位置列表，按方向索引 */
    private var positions: List<Position> = listOf(
        Position().apply { leftMargin = 0; bottomMargin = 0; gravity = Gravity.BOTTOM },
        Position(),
        Position().apply { leftMargin = 0; bottomMargin = 0; gravity = Gravity.BOTTOM },
        Position()
    )

    /** 当前方向：0 为竖屏，2 为横屏 */
    private var orientation: Int = 0

    /**
     * One flag per Position entry, indexed by orientation; a flag turns true on the first real
     * drag or markPositionSaved and false only in clearSavedPositions.
     */
    private val positionSaved = BooleanArray(positions.size)

    /**
     * True while the user has not yet placed the watermark for the current orientation.
     */
    val isPositionFree: Boolean
        get() = !positionSaved[orientation]

    /**
     * editScale starts at -1, so this stays false until setEditScaleAndApply passes a value
     * strictly between 0 and 1; exactly 0 or 1 also counts as not editing.
     */
    val isEditScaling: Boolean
        get() = editScale > 0f && editScale < 1f

    /** 是否横屏方向 */
    val isLandscape: Boolean
        get() = orientation == 2

    /**
     * Returns the subclass fixed scale when there is one and the parent has been laid out;
     * otherwise a bounded scale from editScale, watermarkScale, content size and parent size, with
     * 0 x 0 passed when there is no FrameLayout parent.
     */
    private fun getEditHorizontalEffectiveScale(): Float {
        val parent = parent as? FrameLayout
        val contentWidth = WatermarkPositionPolicy.chooseDimension(getResolvedWatermarkWidth(), measuredWidth)
        val contentHeight = WatermarkPositionPolicy.chooseDimension(getResolvedWatermarkHeight(), measuredHeight)
        val fixedScale = calcScaleFromSize(contentWidth, contentHeight)
        return fixedScale ?: ScaleCalculator.instance.computeBoundedScale(
            editScale,
            watermarkScale,
            contentWidth,
            contentHeight,
            parent?.width ?: 0,
            parent?.height ?: 0
        )
    }

    /**
     * Returns the live Position object for the current orientation, so callers that change its
     * fields change the stored entry.
     */
    fun getPosition(): Position = positions[orientation]

    /**
     * Unlike the other parent lookups this uses a hard cast, so the view must sit in a FrameLayout
     * when it is called.
     */
    private fun getParentHeight(): Int = (parent as FrameLayout).height

    /**
     * A positive explicit layout height (the pinned fixed-size state) wins; WRAP_CONTENT and
     * MATCH_PARENT are negative, fail takeIf, and fall through to choosing between the laid-out
     * and measured height.
     */
    private fun getResolvedWatermarkHeight(): Int {
        val layoutParams = layoutParams as? FrameLayout.LayoutParams
        layoutParams?.height?.takeIf { it > 0 }?.let { return it }
        return WatermarkPositionPolicy.chooseDimension(height, measuredHeight)
    }

    /**
     * Gives the same effect as the first real drag: the current orientation counts as user-placed.
     */
    fun markPositionSaved() {
        positionSaved[orientation] = true
    }

    /**
     * Same resolution order as the height: positive explicit width first, then laid-out or
     * measured width.
     */
    private fun getResolvedWatermarkWidth(): Int {
        val layoutParams = layoutParams as? FrameLayout.LayoutParams
        layoutParams?.width?.takeIf { it > 0 }?.let { return it }
        return WatermarkPositionPolicy.chooseDimension(width, measuredWidth)
    }

    /** 在存在固定缩放时，按父布局尺寸计算缩放系数 */
    fun calcScaleFromSize(contentWidth: Int, contentHeight: Int): Float? {
        // A null fixed scale means normal fit scaling, and callers fall back to ScaleCalculator's
        // other formulas.
        val fixedScale = getFixedScale() ?: return null
        val host = parent as? View ?: return null
        // Before the parent's first layout its size is 0, so this returns null and callers use
        // their fallback scale.
        if (host.width > 0 && host.height > 0) {
            return ScaleCalculator.instance.computeFixedScale(
                watermarkScale,
                fixedScale,
                contentWidth,
                contentHeight,
                host.width,
                host.height,
                isLandscape
            )
        }
        return null
    }

    /**
     * Takes the widest visible child's explicit width plus its horizontal margins, adds padding,
     * raises the total to the policy minimum, and measures with that as an AT_MOST width and an
     * unspecified height. For example, a 200 px child with 10 px margins and 8 px padding gives
     * 236, and a 300 minimum makes it 300.
     */
    fun measureContentSize(parent: FrameLayout?): WatermarkPositionPolicy.Size2 {
        val minSize = WatermarkPositionPolicy.minSizeFor(
            parent?.width ?: 0,
            parent?.height ?: 0,
            isLandscape
        )
        var maxWidth = 0
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            val nextWidth = if (child.visibility != View.GONE) {
                val layoutParams = child.layoutParams as? MarginLayoutParams
                // With a fixed scale, each child's minimumWidth is a floor, so wrap-width children
                // still count toward the width.
                val scaleFloor = if (getFixedScale() != null) child.minimumWidth else 0
                // coerceAtLeast(0) turns WRAP_CONTENT and MATCH_PARENT widths into 0, so such
                // children add nothing unless the floor applies.
                val childWidth = maxOf(child.layoutParams.width.coerceAtLeast(0), scaleFloor)
                if (childWidth > 0) {
                    childWidth + (layoutParams?.leftMargin ?: 0) + (layoutParams?.rightMargin ?: 0)
                } else {
                    0
                }
            } else {
                0
            }
            if (maxWidth < nextWidth) {
                maxWidth = nextWidth
            }
        }
        val measureWidth = maxOf(minSize, maxWidth + paddingLeft + paddingRight)
        // A zero total width means no child gave a width and no minimum applies, so the width is
        // measured unspecified instead of capped at 0.
        measure(
            if (measureWidth > 0) View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.AT_MOST)
            else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The unpinned size comes from the fresh measurement; the pinned size comes from the
        // explicit params. Both are at least 1 so later scale math never sees a zero dimension.
        return if (!fixedSize) {
            WatermarkPositionPolicy.Size2(measuredWidth.coerceAtLeast(1), measuredHeight.coerceAtLeast(1))
        } else {
            WatermarkPositionPolicy.Size2(
                WatermarkPositionPolicy.chooseDimension(getResolvedWatermarkWidth(), measuredWidth).coerceAtLeast(1),
                WatermarkPositionPolicy.chooseDimension(getResolvedWatermarkHeight(), measuredHeight).coerceAtLeast(1)
            )
        }
    }

    /**
     * Lifts the watermark to a target bottom margin within the parent. Setting moveTop also stops
     * savePositionToLocal from persisting this position, and the method itself does not record it
     * into the Position list.
     */
    fun placeInParent(targetBottom: Int, minLeft: Int) {
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        moveTop = true
        val parentLayout = parent as FrameLayout
        val watermarkHeight = if (isEditScaling) height else scaledWatermarkHeight
        val watermarkWidth = if (isEditScaling) height else scaledWatermarkWidth
        // During edit scaling the bottom margin may go negative by the scaled content height;
        // otherwise the floor is 0.
        val minTop = if (isEditScaling) {
            -(getEditHorizontalOffsetY())
        } else {
            0
        }
        val maxTop = if (isEditScaling) {
            (parentLayout.height - watermarkHeight).coerceAtLeast(minTop)
        } else {
            (parentLayout.height - watermarkHeight).coerceAtLeast(0)
        }
        // Example: parent height 1000 and watermark height 200 give a range of [0, 800], so a
        // target of 900 becomes 800 and -50 becomes 0.
        val adjustedBottomMargin = targetBottom.coerceIn(minTop, maxTop)
        // The horizontal clamp runs only in portrait outside edit scaling and only with a positive
        // minLeft. For example, parent width 1080, watermark 300 and minLeft 40 keep leftMargin
        // within [40, 740].
        if (!isEditScaling && !isLandscape && minLeft > 0) {
            val leftMin = minOf(minLeft, parentLayout.width.coerceAtLeast(0))
            val leftMax = (parentLayout.width - watermarkWidth - minLeft).coerceAtLeast(leftMin)
            params.leftMargin = params.leftMargin.coerceIn(leftMin, leftMax)
        }
        params.bottomMargin = adjustedBottomMargin
        params.gravity = Gravity.BOTTOM
        layoutParams = params
    }

    /**
     * Programmatic click that obeys canClick; returns false when clicks are disabled or no
     * listener is set.
     */
    fun dispatchClick(): Boolean {
        if (!canClick) return false
        val listener = clickListener ?: return false
        listener.onViewClick(this)
        return true
    }

    /**
     * resetWrapContent may already queue an update; the pending flag keeps the second request from
     * posting another runnable.
     */
    fun refreshScale() {
        resetWrapContent()
        requestScaleUpdate(watermarkScale)
    }

    /** 编辑缩放系数，处于 (0, 1) 之间时表示编辑缩放中 */
    private var editScale: Float = -1f

    /**
     * Clickable and long-clickable so the super.onTouchEvent calls handle press and click state;
     * the self layout listener re-positions the view after its own size changes.
     */
    init {
        isClickable = true
        isLongClickable = true
        addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            relayoutOnResize(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }
    }

    /**
     * Subclasses return true to pin the view scale at 1 and skip all other scale work in
     * updateScaleAndLayout.
     */
    open val isScaleLocked: Boolean
        get() = false

    /**
     * Subclass hook; a non-null value changes the scale formula to computeFixedScale, adds child
     * minimum widths to measurement, and hooks parent layout changes on attach.
     */
    open fun getFixedScale(): Float? = null

    /**
     * Drops the manual scale and queued work, recomputes the scale at once, then re-queues
     * whichever manual or pending scale was active so applyPendingScale restores it on the next
     * animation frame.
     */
    fun resetScaleState() {
        // 取消所有 pending 的 callback
        val pending = manualScale ?: pendingScale
        cancelPendingScale()
        manualScale = null
        cancelScaleUpdate()
        updateScaleAndLayout()
        if (pending != null) {
            pendingScale = pending
            postOnAnimation(positionRunnable)
        }
    }

    /**
     * A non-positive scale falls back to the edit effective scale. The scaled content size is
     * added to both margins before the policy clamps them against the edit effective scale.
     */
    fun adjustMarginsForScale(scale: Float) {
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        val width = getResolvedWatermarkWidth()
        val height = getResolvedWatermarkHeight()
        val effective = if (scale > 0f) scale else getEditHorizontalEffectiveScale()
        val margins = WatermarkPositionPolicy.clampScaled(
            params.leftMargin + WatermarkPositionPolicy.scaleDimension(width, effective),
            params.bottomMargin + WatermarkPositionPolicy.scaleDimension(height, effective),
            width,
            height,
            getEditHorizontalEffectiveScale()
        )
        params.leftMargin = margins.left
        params.bottomMargin = margins.bottom
        params.gravity = Gravity.BOTTOM
        layoutParams = params
    }

    /**
     * Recomputes the scale right away and cancels any queued update. It then either re-clamps
     * against the parent height, or resets to the margins from computeMarginsForHeight and records
     * them as the current Position.
     */
    fun updateLayoutForParent(isFullScreenStyle: Boolean) {
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        val parent = parent as? FrameLayout ?: return
        cancelScaleUpdate()
        updateScaleAndLayout()
        if (!isFullScreenStyle) {
            setParentHeight(parent.height)
        } else {
            val margins = computeMarginsForHeight(parent.height)
            params.leftMargin = margins.left
            params.bottomMargin = margins.bottom
            params.gravity = Gravity.BOTTOM
            layoutParams = params
            savePosition(params)
        }
    }

    /**
     * Pulls a bottom-anchored watermark down when its top would pass the parent's top, using the
     * stored Position margin, then writes it to the params and MMKV. Example: parent 1000,
     * bottomMargin 900 and height 200 give 800.
     */
    fun clampPositionToParent() {
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        val parentHeight = (parent as? View)?.let { host ->
            if (host.height > 0) host.height else lastParentHeight
        } ?: lastParentHeight
        if (parentHeight > 0) {
            this.lastParentHeight = parentHeight
            val position = getPosition()
            val bottomMargin = position.bottomMargin

            // Remeasures at the current width so measuredHeight reflects any wrapping at that
            // width.
            measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            val tempHeight = if (isEditScaling) maxOf(measuredHeight, height) else scaledWatermarkHeight
            println("height=$height   tempHeight=$tempHeight    ${bottomMargin + tempHeight > lastParentHeight}")

            // Only bottom-gravity positions are adjusted; others are still copied into the params
            // and persisted unchanged.
            if (position.gravity == Gravity.BOTTOM && bottomMargin + tempHeight > lastParentHeight) {
                val newMargin = lastParentHeight - tempHeight
                position.bottomMargin =
                    if (isEditScaling && newMargin < -(getEditHorizontalOffsetY())) -(getEditHorizontalOffsetY()) else newMargin
            }
            params.bottomMargin = position.bottomMargin
            layoutParams = params
            savePositionToLocal()
        }
    }

    /**
     * Non-positive heights are ignored, so lastParentHeight only ever holds a usable value.
     */
    fun setParentHeight(parentHeight: Int) {
        if (parentHeight <= 0) return
        lastParentHeight = parentHeight
        updateLayout()
    }

    /**
     * The policy decides from fixedSize and whether a manual or pending scale is active; when it
     * allows, the view returns to wrap size and a rescale is queued.
     */
    fun resetWrapContent() {
        if (WatermarkPositionPolicy.shouldResetWrap(fixedSize, manualScale != null || pendingScale != null)) {
            val params = layoutParams as? FrameLayout.LayoutParams ?: return
            params.width = LayoutParams.WRAP_CONTENT
            params.height = LayoutParams.WRAP_CONTENT
            layoutParams = params
            fixedSize = false
            requestScaleUpdate(watermarkScale)
        }
    }

    /**
     * Forgets user placement in memory and in the MMKV flag, resets the margins to the defaults
     * for the current mode, and persists them.
     */
    fun clearSavedPositions() {
        positionSaved.fill(false)
        MmkvStore.mmkv.encode("watermarkLastUserPlaced", false)
        updateLayoutForParent(true)
        savePositionToLocal()
    }

    /** 恢复到当前方向保存的位置 */
    fun restorePosition() {
        // moveTop is cleared first so later savePosition and persistence calls behave as for a
        // normal placement.
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        moveTop = false
        val position = getPosition()
        params.leftMargin = position.leftMargin
        params.bottomMargin = position.bottomMargin
        params.gravity = position.gravity
        layoutParams = params
        // Uses lastParentHeight when the parent has not been laid out; with neither height
        // positive, clamping is skipped.
        val parentHeight = (parent as? View)?.let { host ->
            if (host.height > 0) host.height else lastParentHeight
        } ?: lastParentHeight
        if (parentHeight > 0) {
            setParentHeight(parentHeight)
            clampPositionToParent()
        }
    }

    /**
     * Copies margins and gravity into the current Position only when shouldApplyTop(moveTop)
     * allows. An explicit params argument lets callers record values they have just assigned.
     */
    fun savePosition(params: ViewGroup.LayoutParams? = null) {
        if (!WatermarkPositionPolicy.shouldApplyTop(moveTop)) return
        val targetParams: FrameLayout.LayoutParams = params as? FrameLayout.LayoutParams
            ?: layoutParams as? FrameLayout.LayoutParams ?: return
        val position = getPosition()
        position.leftMargin = targetParams.leftMargin
        position.bottomMargin = targetParams.bottomMargin
        position.gravity = targetParams.gravity
    }

    /**
     * Persists only in portrait, only when not moved to the top, and only when hosted by
     * MainActivity; video mode uses separate keys. The user-placed flag is only set here, only in
     * photo mode; clearSavedPositions clears it.
     */
    fun savePositionToLocal(userPlaced: Boolean = false) {
        if (context == null || context !is MainActivity) return
        if (moveTop || isLandscape) return
        val mmkv: MMKV = MmkvStore.mmkv
        val layoutParams = layoutParams as? FrameLayout.LayoutParams ?: return
        if ((context as MainActivity).isVideoMode()) {
            mmkv.encode("watermarkLastLeftMarginVideo", layoutParams.leftMargin)
            mmkv.encode("watermarkLastBottomMarginVideo", layoutParams.bottomMargin)
            mmkv.encode("watermarkLastGravityVideo", layoutParams.gravity)
        } else {
            mmkv.encode("watermarkLastLeftMargin", layoutParams.leftMargin)
            mmkv.encode("watermarkLastBottomMargin", layoutParams.bottomMargin)
            mmkv.encode("watermarkLastGravity", layoutParams.gravity)
            if (userPlaced) {
                mmkv.encode("watermarkLastUserPlaced", true)
            }
        }
    }


    /**
     * The intercept is passed on as a fallback pivot for applyEditHorizontalTransform.
     */
    fun setEditScaleAndApply(scale: Float, intercept: Float) {
        editScale = scale
        applyEditHorizontalTransform(intercept)
    }

    /**
     * The stored pivot overrides every computed pivot until clearPivot is called.
     */
    fun setPivot(pivotX: Float, pivotY: Float) {
        pivot = WatermarkPositionPolicy.Pivot(pivotX, pivotY)
        updateScalePivot()
    }

    /**
     * Accepts only 0 (portrait) and 2 (landscape) and ignores a repeat of the current value unless
     * force is set. Entering landscape caches the size params, rotates 90 degrees and pins the
     * size; leaving restores the stored Position and cached size.
     */
    fun setOrientationChanged(orientation: Int, force: Boolean = false) {
        if (!force && (orientation != 0 && orientation != 2)) return
        if (!force && this.orientation == orientation) return

        // Both transitions are computed before this.orientation is overwritten.
        val becameLandscape = this.orientation != 2
                && orientation == 2
        val leftLandscape = this.orientation == 2
                && orientation != 2

        if (becameLandscape) {
            val params = layoutParams as? FrameLayout.LayoutParams
            if (params != null) {
                savedWidth = params.width
                savedHeight = params.height
            }
        }

        this.orientation = orientation
        val position = getPosition()
        // The landscape margins come from the width, parent height and scaled width taken before
        // rotation, and are written again after rotation is applied.
        if (orientation == 2) {
            updateScaleAndLayout()
            val parentHeight = getParentHeight()
            val width = getResolvedWatermarkWidth()
            val scaledWidth = scaledWatermarkWidth
            var params = layoutParams as FrameLayout.LayoutParams
            val preparedMargins = WatermarkPositionPolicy.positionLandscape(
                width,
                parentHeight,
                scaledWidth
            )
            params.leftMargin = preparedMargins.left
            params.bottomMargin = preparedMargins.bottom
            params.gravity = Gravity.BOTTOM
            // The bottom margin leaves the unrotated box only scaledWidth of height, so the content
            // size is pinned (savedWidth/savedHeight give the wrap back in portrait).
            params.width = width
            params.height = getResolvedWatermarkHeight()
            layoutParams = params
            // The pivot is set before rotation so the 90 degree turn happens about the landscape
            // pivot.
            updateScalePivot()
            rotation = 90f
            params = layoutParams as FrameLayout.LayoutParams
            val applyMargins = WatermarkPositionPolicy.positionLandscape(
                width,
                parentHeight,
                scaledWidth
            )
            params.leftMargin = applyMargins.left
            params.bottomMargin = applyMargins.bottom
            layoutParams = params
            savePosition(params)
        } else {
            // The portrait pivot is restored before rotation returns to 0.
            updateScalePivot()
            rotation = 0f
            val params = layoutParams as FrameLayout.LayoutParams
            params.gravity = position.gravity
            params.leftMargin = position.leftMargin
            params.bottomMargin = position.bottomMargin
            // Cached sizes are restored and cleared only on an actual exit from landscape, not on
            // a forced portrait call while already in portrait.
            if (leftLandscape) {
                savedWidth?.let { params.width = it }
                savedHeight?.let { params.height = it }
                savedWidth = null
                savedHeight = null
            }
            layoutParams = params
            updateScaleAndLayout()
        }
        // Records on the Position which orientation it now belongs to.
        position.positionIndex = orientation

    }

    /**
     * No-op when already portrait, because force is false.
     */
    fun resetOrientation() {
        setOrientationChanged(0, false)
    }

    /**
     * One-shot: the finally block clears the snapshot and flag on every exit, so a snapshot taken
     * in landscape is dropped if the view is no longer landscape.
     */
    fun applyPendingLayout() {
        if (!pendingLayout) return
        try {
            if (!isLandscape) return
            val parent = parent as? FrameLayout ?: return
            val params = layoutParams as? FrameLayout.LayoutParams ?: return
            val contentWidth = getResolvedWatermarkWidth().coerceAtLeast(1)
            val contentHeight = getResolvedWatermarkHeight().coerceAtLeast(1)
            val rotatedWidth = scaledWatermarkWidth
            val rotatedHeight = scaledWatermarkHeight
            // Prefers the offset captured before the size change; without one it captures from the
            // current x and y.
            val offset = pendingOrigin ?: WatermarkPositionPolicy.captureOffset(
                x,
                y,
                contentWidth,
                contentHeight,
                rotatedWidth
            )
            val margins = WatermarkPositionPolicy.applyOffsetFromAnchor(
                offset.x,
                offset.y,
                parent.height,
                contentWidth,
                rotatedWidth
            )
            val fitted = WatermarkPositionPolicy.fitToParent(
                margins.left,
                margins.bottom,
                parent.width,
                parent.height,
                contentWidth,
                contentHeight,
                rotatedWidth,
                rotatedHeight
            )
            params.leftMargin = fitted.left
            params.bottomMargin = fitted.bottom
            params.gravity = Gravity.BOTTOM
            updateScalePivot(contentWidth, contentHeight)
            layoutParams = params
            // Lays out at once so the new frame applies without waiting for the next pass.
            // Example: parent height 1920, bottom margin 100 and content height 300 give a top of
            // 1520.
            val left = params.leftMargin
            val top = parent.height - params.bottomMargin - contentHeight
            layout(left, top, left + contentWidth, top + contentHeight)
        } finally {
            pendingOrigin = null
            pendingLayout = false
        }
    }

    /** 设置缩放系数，经 ScaleCalculator 约束 */
    open fun applyWatermarkScale(scale: Float) {
        // Open so subclasses can change or extend how the base scale is set.
        watermarkScale = ScaleCalculator.instance.clampScale(scale)
    }

    /**
     * Reflects the scale actually on screen: edit effective scale while editing, otherwise the
     * current scaleX when positive, else the base scale.
     */
    val effectiveWatermarkScale: Float
        get() = if (isEditScaling) getEditHorizontalEffectiveScale() else scaleX.takeIf { it > 0f } ?: watermarkScale


    /** 获取缩放后的水印宽度（四舍五入，用于精确约束边界） */
    val scaledWatermarkWidth: Int get() =
        (getResolvedWatermarkWidth() * effectiveWatermarkScale).roundToInt().coerceAtLeast(1)

    /** 获取缩放后的水印高度（四舍五入，用于精确约束边界） */
    val scaledWatermarkHeight: Int get() =
        (getResolvedWatermarkHeight() * effectiveWatermarkScale).roundToInt().coerceAtLeast(1)

    /**
     * Outside edit mode this gives the top edge as if scaling keeps the bottom edge fixed; for
     * example, y 100, height 200 and scale 0.5 give 200.
     */
    val visualTop: Float get() = if (isEditScaling) y else y + height - height * effectiveWatermarkScale

    /**
     * Cancels any queued reapply, sets the base scale, stores the clamped gesture scale and
     * recomputes synchronously, so the gesture updates within the same frame.
     */
    fun setManualScale(scale: Float, baseScale: Float) {
        cancelPendingScale()
        applyWatermarkScale(baseScale)
        manualScale = scale.coerceIn(1e-6f, 1.0f)
        cancelScaleUpdate()
        updateScaleAndLayout()
    }

    /**
     * Sets the view scale directly with a floor of 0.01; this bypasses watermarkScale and the
     * position clamping.
     */
    fun setClampedScale(scale: Float) {
        val actual = scale.coerceAtLeast(0.01f)
        updateScalePivot()
        scaleX = actual
        scaleY = actual
    }

    /**
     * The policy supplies a pinned size or null. Params are reassigned only when the size differs,
     * which avoids needless relayout; a null target reverts a pinned view to wrap content.
     */
    fun updateFixedSize(baseWidth: Int, baseHeight: Int, scale: Float) {
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        val fixedSizeTarget = WatermarkPositionPolicy.fixedSizeFor(isEditScaling, scale, baseWidth, baseHeight)
        if (fixedSizeTarget != null) {
            if (params.width != fixedSizeTarget.width || params.height != fixedSizeTarget.height) {
                params.width = fixedSizeTarget.width
                params.height = fixedSizeTarget.height
                layoutParams = params
            }
            fixedSize = true
        } else if (fixedSize) {
            params.width = LayoutParams.WRAP_CONTENT
            params.height = LayoutParams.WRAP_CONTENT
            layoutParams = params
            fixedSize = false
        }
    }

    /**
     * The base scale is stored at once; the layout work is combined into one runnable on the next
     * animation frame.
     */
    fun requestScaleUpdate(scale: Float) {
        applyWatermarkScale(scale)
        if (!scaleUpdatePending) {
            scaleUpdatePending = true
            postOnAnimation(scaleRunnable)
        }
    }

    /**
     * Three paths: a locked scale forces 1; edit scaling adjusts margins, applies the edit
     * transform and snaps; otherwise content size and intrinsic scale are computed, blended with
     * any manual scale, and the view is pinned, pivoted, scaled and clamped.
     */
    fun updateScaleAndLayout() {
        if (isScaleLocked) {
            scaleX = 1f
            scaleY = 1f
            return
        }
        if (isEditScaling) {
            adjustMarginsForScale(scaleX)
            applyEditHorizontalTransform()
            snapToParent()
            return
        }
        val parent = parent as? FrameLayout
        val manualScale = this.manualScale
        // During a manual gesture with a pinned size and no pending layout request, the pinned
        // size is reused instead of remeasuring.
        val size = if (manualScale != null && fixedSize && !isLayoutRequested) WatermarkPositionPolicy.Size2(
            getResolvedWatermarkWidth().coerceAtLeast(1),
            getResolvedWatermarkHeight().coerceAtLeast(1)
        ) else measureContentSize(parent)
        val contentWidth = size.width
        val contentHeight = size.height
        val intrinsicScale = calcScaleFromSize(contentWidth, contentHeight)
            ?: ScaleCalculator.instance.computeFitScale(
                watermarkScale,
                contentWidth,
                contentHeight,
                parent?.width ?: 0,
                parent?.height ?: 0,
                isLandscape
            )
        val scale = if (manualScale == null) {
            intrinsicScale
        } else {
            BottomSheetOffsetPolicy.blendScale(watermarkScale, manualScale, intrinsicScale)
        }
        // While a manual scale is active the fixed-size policy gets 0.99 rather than the intrinsic
        // scale.
        updateFixedSize(contentWidth, contentHeight, if (manualScale != null) 0.99f else intrinsicScale)
        updateScalePivot(contentWidth, contentHeight)
        scaleX = scale
        scaleY = scale
        updateLayout()
    }

    /**
     * Scales the measured content with the fixed or bounded edit scale, pinning the size to match.
     */
    fun applyEditHorizontalTransform(interceptY: Float? = null) {
        val parent = parent as? FrameLayout
        val size = measureContentSize(parent)
        val scale = calcScaleFromSize(size.width, size.height)
            ?: ScaleCalculator.instance.computeBoundedScale(
                editScale,
                watermarkScale,
                size.width,
                size.height,
                parent?.width ?: 0,
                parent?.height ?: 0
            )
        updateFixedSize(size.width, size.height, scale)
        // The pivot sits at the content's right edge and top edge, so scaling keeps the top-right
        // corner in place.
        pivotX = size.width.toFloat().takeIf { it > 0f }
            ?: interceptY
            ?: pivotX.takeIf { it > 0f }
                    ?: getResolvedWatermarkWidth().toFloat()
        pivotY = 0f
        scaleX = scale
        scaleY = scale
    }

    /**
     * Applies the drag delta. Y is inverted because bottomMargin grows upward while raw Y grows
     * downward: a 30 px move down lowers bottomMargin by 30. The result is constrained with
     * unscaled size and the edit effective scale.
     */
    fun dragInEditMode() {
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        moveTop = false
        val rawLeft = params.leftMargin + dragOffsetX.toInt()
        val rawBottom = (params.bottomMargin - dragOffsetY).toInt()
        val parent = parent as FrameLayout
        val constrained = WatermarkPositionPolicy.constrainWithScale(
            rawLeft,
            rawBottom,
            parent.width,
            parent.height,
            getResolvedWatermarkWidth(),
            getResolvedWatermarkHeight(),
            getEditHorizontalEffectiveScale()
        )
        params.leftMargin = constrained.left
        params.bottomMargin = constrained.bottom
        params.gravity = Gravity.BOTTOM
        layoutParams = params
        savePosition()
    }

    /**
     * Landscape fitting gets both the laid-out size and the scaled size, since the box is rotated
     * relative to the parent.
     */
    fun dragInLandscape() {
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        moveTop = false
        val rawLeft = params.leftMargin + dragOffsetX.toInt()
        val rawBottom = (params.bottomMargin - dragOffsetY).toInt()
        val parent = parent as FrameLayout
        val constrained = WatermarkPositionPolicy.fitToParent(
            rawLeft,
            rawBottom,
            parent.width,
            parent.height,
            width,
            height,
            scaledWatermarkWidth,
            scaledWatermarkHeight
        )
        params.leftMargin = constrained.left
        params.bottomMargin = constrained.bottom
        params.gravity = Gravity.BOTTOM
        layoutParams = params
        savePosition()
    }

    /**
     * Portrait clamping uses the scaled size, so the visible watermark stays inside the parent.
     */
    fun dragInPortrait() {
        val lp = layoutParams as? FrameLayout.LayoutParams ?: return
        moveTop = false
        val rawLeft = lp.leftMargin + dragOffsetX.toInt()
        val rawBottom = (lp.bottomMargin - dragOffsetY).toInt()
        val parent = parent as FrameLayout
        val constrained = WatermarkPositionPolicy.constrainPosition(
            rawLeft,
            rawBottom,
            parent.width,
            parent.height,
            scaledWatermarkWidth,
            scaledWatermarkHeight
        )
        lp.leftMargin = constrained.left
        lp.bottomMargin = constrained.bottom
        lp.gravity = Gravity.BOTTOM
        layoutParams = lp
        savePosition()
    }

    /**
     * Re-clamps the current margins to the parent. Landscape always reassigns and records;
     * portrait reassigns params only when something changed and records only when shouldApplyTop
     * allows.
     */
    fun updateLayout() {
        if (isEditScaling) {
            snapToParent()
            return
        }
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        val parent = parent as? FrameLayout ?: return
        if (isLandscape) {
            val fitted = WatermarkPositionPolicy.fitToParent(
                params.leftMargin,
                params.bottomMargin,
                parent.width,
                parent.height,
                width,
                height,
                scaledWatermarkWidth,
                scaledWatermarkHeight
            )
            params.leftMargin = fitted.left
            params.bottomMargin = fitted.bottom
            params.gravity = Gravity.BOTTOM
            layoutParams = params
            savePosition()
        } else {
            val constrained = WatermarkPositionPolicy.constrainPosition(
                params.leftMargin,
                params.bottomMargin,
                parent.width,
                parent.height,
                scaledWatermarkWidth,
                scaledWatermarkHeight
            )
            if (params.leftMargin != constrained.left || params.bottomMargin != constrained.bottom || params.gravity != Gravity.BOTTOM) {
                params.leftMargin = constrained.left
                params.bottomMargin = constrained.bottom
                params.gravity = Gravity.BOTTOM
                layoutParams = params
            }
            if (WatermarkPositionPolicy.shouldApplyTop(moveTop)) {
                savePosition()
            }
        }
    }

    /**
     * Constrains the margins with the unscaled resolved size and the edit effective scale, then
     * records the Position.
     */
    fun snapToParent() {
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        val parent = parent as? FrameLayout ?: return
        val constrained = WatermarkPositionPolicy.constrainWithScale(
            params.leftMargin,
            params.bottomMargin,
            parent.width,
            parent.height,
            getResolvedWatermarkWidth(),
            getResolvedWatermarkHeight(),
            getEditHorizontalEffectiveScale()
        )
        params.leftMargin = constrained.left
        params.bottomMargin = constrained.bottom
        params.gravity = Gravity.BOTTOM
        layoutParams = params
        savePosition()
    }

    /**
     * Pivot priority: explicit pivot, then the landscape pivot, then the policy default for the
     * content size.
     */
    fun updateScalePivot(
        contentWidth: Int = getResolvedWatermarkWidth(),
        contentHeight: Int = getResolvedWatermarkHeight()
    ) {
        val savedPivot = pivot
        if (savedPivot != null) {
            pivotX = savedPivot.x
            pivotY = savedPivot.y
            return
        }
        if (isLandscape) {
            val landscapePivot = WatermarkPositionPolicy.pivotFor(contentWidth, contentHeight)
            pivotX = landscapePivot.x
            pivotY = landscapePivot.y
            return
        }
        val defaultPivot = WatermarkPositionPolicy.defaultPivot(contentWidth, contentHeight)
        pivotX = defaultPivot.x
        pivotY = defaultPivot.y
    }

    /**
     * Landscape only: records the offset of the current x and y. While pendingLayout is true,
     * relayoutOnResize skips its own landscape remap.
     */
    fun captureSnapshot() {
        if (!isLandscape) return
        pendingOrigin = WatermarkPositionPolicy.captureOffset(
            x,
            y,
            getResolvedWatermarkWidth(),
            getResolvedWatermarkHeight(),
            scaledWatermarkWidth
        )
        pendingLayout = true
    }

    /** 自身尺寸变化时重新调整位置与缩放中心 */
    private fun relayoutOnResize(
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Old and new sizes come from the layout bounds given to the layout listener.
        val oldWidth = oldRight - oldLeft
        val newHeight = bottom - top
        val newWidth = right - left
        val oldHeight = oldBottom - oldTop
        val action = WatermarkPositionPolicy.resizeActionFor(isLandscape, oldWidth, oldHeight, newWidth, newHeight)
        // The policy decides whether this size change needs any relayout at all.
        if (!action.relayout) return
        if (isEditScaling) {
            val params = layoutParams as? FrameLayout.LayoutParams ?: return
            // Margins are remapped only when the old size is known, which skips the first layout
            // from 0 x 0.
            if (oldWidth > 0 && oldHeight > 0) {
                val margins = WatermarkPositionPolicy.remapEditMargins(
                    params.leftMargin,
                    params.bottomMargin,
                    oldWidth,
                    oldHeight,
                    newWidth,
                    newHeight,
                    getEditHorizontalEffectiveScale(),
                    scaleX.takeIf { it > 0f } ?: getEditHorizontalEffectiveScale()
                )
                params.leftMargin = margins.left
                params.bottomMargin = margins.bottom
                params.gravity = Gravity.BOTTOM
                layoutParams = params
            }
            // The new width is passed as a fallback pivot.
            applyEditHorizontalTransform(newWidth.toFloat())
            snapToParent()
        } else {
            updateScalePivot(newWidth, newHeight)
            if (action.adjustLandscape && !pendingLayout) {
                // Posted so the margins change after the current layout pass finishes rather than
                // during it.
                post { remapLandscapeOnResize(oldWidth, newWidth) }
            }
        }
    }

    private fun remapLandscapeOnResize(oldWidth: Int, newWidth: Int) {
        // Rechecked because orientation may change before the posted call runs.
        if (!isLandscape) return
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        val margins = WatermarkPositionPolicy.remapLandscapeMargins(
            params.leftMargin,
            params.bottomMargin,
            oldWidth,
            newWidth
        )
        params.leftMargin = margins.left
        params.bottomMargin = margins.bottom
        layoutParams = params
    }

    /**
     * Ignores zero-sized layouts and unchanged sizes; any other parent resize queues one combined
     * rescale.
     */
    private fun rescaleOnResize(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val newWidth = right - left
        val newHeight = bottom - top
        if (newWidth > 0 && newHeight > 0) {
            val oldWidth = oldRight - oldLeft
            val oldHeight = oldBottom - oldTop
            if (newWidth != oldWidth || newHeight != oldHeight) {
                requestScaleUpdate(watermarkScale)
            }
        }
    }

    /**
     * The parent listener is attached only when a fixed scale exists, matching when
     * rescaleOnResize is needed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (getFixedScale() != null) {
            attachedParent = parent as? View
            attachedParent?.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * Removes the posted runnable and clears the flag together, so a later request can post again.
     */
    private fun cancelScaleUpdate() {
        if (!scaleUpdatePending) return
        removeCallbacks(scaleRunnable)
        scaleUpdatePending = false
    }

    /**
     * Nulling pendingScale together with removing the callback keeps a stale value from being
     * reapplied.
     */
    private fun cancelPendingScale() {
        if (pendingScale == null) return
        removeCallbacks(positionRunnable)
        pendingScale = null
    }

    /**
     * A manual scale set in the meantime wins, and the pending value is then dropped.
     */
    private fun applyPendingScale() {
        val actual = pendingScale ?: return
        pendingScale = null
        if (manualScale == null) setManualScale(actual, watermarkScale)
    }

    /**
     * Removes the listener from the parent it was added to before detaching.
     */
    override fun onDetachedFromWindow() {
        attachedParent?.removeOnLayoutChangeListener(layoutChangeListener)
        attachedParent = null
        super.onDetachedFromWindow()
    }

    /**
     * Clears the gesture scale. With animate it recomputes at once; otherwise it queues a rescale
     * only if a manual scale was active; with neither, nothing is recomputed.
     */
    fun endScaleGesture(animate: Boolean) {
        cancelPendingScale()
        val hadManualScale = manualScale != null
        manualScale = null
        when {
            animate -> {
                cancelScaleUpdate()
                updateScaleAndLayout()
            }
            hadManualScale -> requestScaleUpdate(watermarkScale)
        }
    }

    fun clearPivot() {
        pivot = null
    }

    fun setDrag(drag: Boolean) {
        canDrag = drag
    }

    fun setOnViewClickListener(listener: OnViewClickListener) {
        clickListener = listener
    }

    /**
     * Drag mode consumes DOWN and moves past slop; click mode consumes everything; with both off
     * the platform default applies.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (canDrag) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw coordinates are used so deltas are not affected by the view moving or
                    // rotating under the finger.
                    touchDownX = event.rawX
                    touchDownY = event.rawY
                    dragLastX = event.rawX
                    dragLastY = event.rawY
                    dragging = false
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = abs(event.rawX - touchDownX)
                    val dy = abs(event.rawY - touchDownY)
                    if (!dragging) {
                        // Moves within slop are not consumed, and no drag starts.
                        if (dx <= touchSlop && dy <= touchSlop) return false
                        dragging = true
                        // The first real move marks this orientation as user-placed and dims the
                        // view as drag feedback.
                        positionSaved[orientation] = true
                        alpha = 0.9f
                    }
                    val rawX = event.rawX
                    val rawY = event.rawY
                    val parent = parent as? WatermarkPreviewLayout
                    // When the parent rotates clockwise, both deltas are inverted so the watermark
                    // follows the finger.
                    val polarity = if (parent?.clockwiseLandscape == true) -1f else 1f
                    dragOffsetX = polarity * (rawX - dragLastX)
                    dragOffsetY = polarity * (rawY - dragLastY)
                    // Landscape is checked first, so edit scaling in landscape still uses the
                    // landscape constraint.
                    when {
                        isLandscape -> dragInLandscape()
                        isEditScaling -> dragInEditMode()
                        else -> dragInPortrait()
                    }
                    dragLastX = rawX
                    dragLastY = rawY
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    if (dragging) {
                        dragging = false
                        alpha = 1f
                        // Persists as user-placed and consumes the release, so super does not also
                        // treat the drag as a click.
                        savePositionToLocal(true)
                        return true
                    }
                    val dx = abs(event.rawX - touchDownX)
                    val dy = abs(event.rawY - touchDownY)
                    // A release within slop calls the listener directly, then super still
                    // processes ACTION_UP.
                    if (dx <= touchSlop && dy <= touchSlop && canClick) {
                        clickListener?.onViewClick(this)
                    }
                    return super.onTouchEvent(event)
                }
                // Cancel restores alpha but does not persist; a cancel with no drag falls through
                // to super.
                MotionEvent.ACTION_CANCEL -> {
                    if (dragging) {
                        dragging = false
                        alpha = 1f
                        return true
                    }
                }
            }
            return super.onTouchEvent(event)
        } else if (canClick) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = event.rawX
                    touchDownY = event.rawY
                }
                MotionEvent.ACTION_UP -> {
                    val dx = abs(event.rawX - touchDownX)
                    val dy = abs(event.rawY - touchDownY)
                    if (dx <= touchSlop && dy <= touchSlop) clickListener?.onViewClick(this)
                }
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * Measured size, or the given width, scaled by the edit effective scale; the Y version
     * supplies the negative bottom-margin floor used while edit scaling.
     */
    fun getEditHorizontalOffsetX(width: Int? = null): Int =
        WatermarkPositionPolicy.scaleDimension(width ?: measuredWidth, getEditHorizontalEffectiveScale())

    fun getEditHorizontalOffsetY(height: Int? = null): Int =
        WatermarkPositionPolicy.scaleDimension(height ?: measuredHeight, getEditHorizontalEffectiveScale())

    /**
     * Landscape treats the argument as the parent height; edit mode ignores it and uses content
     * size and edit scale; portrait returns the bottom-left origin (0, 0).
     */
    fun computeMarginsForHeight(height: Int): WatermarkPositionPolicy.Offset =
        when {
            isLandscape -> WatermarkPositionPolicy.positionLandscape(
                getResolvedWatermarkWidth(),
                height,
                scaledWatermarkWidth
            )
            isEditScaling -> WatermarkPositionPolicy.computeEditMargins(
                getResolvedWatermarkWidth(),
                getResolvedWatermarkHeight(),
                getEditHorizontalEffectiveScale()
            )
            else -> WatermarkPositionPolicy.Offset(0, 0)
        }

    /**
     * Receives taps from onTouchEvent and dispatchClick, with the watermark view that was tapped.
     */
    interface OnViewClickListener {
        fun onViewClick(view: WatermarkView)
    }
}
