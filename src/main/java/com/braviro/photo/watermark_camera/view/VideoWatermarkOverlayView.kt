/*
 * Hosts a watermark overlay made of a bound watermark view inside the preview container, info
 * views (scene text, tiled author name, work-time status), a brand layer, and an official logo
 * bitmap pinned to the bottom-end corner. applyWatermark binds or removes the watermark view and
 * records the key, selection and template snapshot, then bindInfoViews posts layoutWatermark,
 * which sizes and renders the logo from that recorded state. The rendered bitmap is cached against
 * its snapshot, size and padding so repeated layouts reuse it, and releaseBitmap hides and
 * recycles it whenever the logo cannot be shown or the view detaches. interactionLocked combines
 * with the template policy to decide dragging, clicking and touch interception.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import app.binding.VideoWatermarkOverlayBinding
import app.watermark.view.IndependentBrandLayer
import app.watermark.view.TextStyler
import app.watermark.view.WatermarkView2
import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.LogoConfigStore
import com.braviro.photo.watermark_camera.utils.OfficialLogoRenderSnapshot
import com.braviro.photo.watermark_camera.utils.SizeCalculator
import com.braviro.photo.watermark_camera.utils.WatermarkRenderer
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy
import com.braviro.photo.watermark_camera.utils.WatermarkViewBinder
import kotlin.math.roundToInt

internal class VideoWatermarkOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = VideoWatermarkOverlayBinding.inflate(LayoutInflater.from(context), this, true)
    var watermarkView: WatermarkView2? = null
        private set
    /**
     * Key of the currently bound watermark, passed to the binder as the previous key and used to
     * gate work-time updates and the bottom panel offset; null when nothing is bound.
     */
    private var watermarkKey: String? = null
    /**
     * When false, layoutWatermark only releases the logo bitmap.
     */
    private var enabled: Boolean = true
    /**
     * The four cached* fields below are the key under which cachedBitmap may be reused;
     * releaseBitmap and setBitmap keep them in step with the bitmap.
     */
    private var cachedBitmap: Bitmap? = null
    private var cachedTemplate: OfficialLogoRenderSnapshot? = null
    private var cachedWidth: Int = 0
    private var cachedHeight: Int = 0
    private var cachedPadding: Int = 0
    /**
     * Extra bottom space reserved for an appended panel; it shrinks the logo's available height
     * and raises its bottom margin.
     */
    private var bottomOffset: Int = 0

    init {
        // Lets children such as the logo and a dragged watermark draw past this view's bounds and
        // padding.
        clipChildren = false
        clipToPadding = false
    }

    var interactionLocked: Boolean = false
        set(value) {
            field = value
            val policy = WatermarkTemplatePolicy.resolve(watermarkKey)
            watermarkView?.canDrag = policy.draggable && !value
            watermarkView?.canClick = policy.clickable && !value
        }

    fun applyRenderMode(
        renderMode: WatermarkTemplatePolicy.RenderMode,
        bottomHeightPx: Int,
    ) {
        // Only the camera parameter strip in bottom-panel mode reserves space, and a negative
        // height counts as zero; every other combination clears the offset.
        bottomOffset = if (
            watermarkKey == "cameraParameterStrip" &&
            renderMode == WatermarkTemplatePolicy.RenderMode.APPENDED_BOTTOM_PANEL
        ) {
            bottomHeightPx.coerceAtLeast(0)
        } else {
            0
        }
        // bottomOffset is set even without a bound view, so a later layoutWatermark still honours
        // it.
        val view = watermarkView ?: return
        when (renderMode) {
            // Overlay mode keeps the view's existing layout params and transforms untouched.
            WatermarkTemplatePolicy.RenderMode.OVERLAY -> return
            WatermarkTemplatePolicy.RenderMode.FIXED_FRAME ->
                view.layoutParams = FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    Gravity.TOP or Gravity.START,
                )

            WatermarkTemplatePolicy.RenderMode.APPENDED_BOTTOM_PANEL ->
                view.layoutParams = FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    bottomHeightPx.coerceAtLeast(1),
                    Gravity.BOTTOM or Gravity.START,
                )
        }
        // Clears any rotation or offset left from dragging, so the view sits exactly where the new
        // layout params put it.
        view.clearPivot()
        view.rotation = 0f
        view.translationX = 0f
        view.translationY = 0f
        view.requestLayout()
    }

    fun hideAll() {
        binding.xcTakePhotoText.isVisible = false
        binding.workTimeStatusLayout.isVisible = false
        binding.bgWatermarkView.isVisible = false
        // Hiding all info views also drops the official logo and its bitmap.
        releaseBitmap()
    }

    fun releaseBitmap() {
        binding.officialLogo.isVisible = false
        binding.officialLogo.setImageDrawable(null)
        // The bitmap is recycled here, so nothing else may keep drawing it after this call; the
        // image view is cleared first.
        cachedBitmap?.takeIf { !it.isRecycled }?.recycle()
        cachedBitmap = null
        cachedTemplate = null
        cachedWidth = 0
        cachedHeight = 0
        cachedPadding = 0
    }

    fun refreshWatermark(watermark: BaseWatermarkInfo?) {
        IndependentBrandLayer.updateBrandLayer(
            binding.independentBrandLayer,
            watermark,
        )
        // Unlike applyWatermark, this always disables drag and click regardless of
        // interactionLocked or the policy.
        watermarkView?.apply {
            clearBackground()
            canDrag = false
            canClick = false
            applyTemplateLayout(watermark)
        }
        layoutWatermark()
    }

    /**
     * Template snapshot and selection stored by applyWatermark and read by layoutWatermark; the
     * snapshot wins, and the selection only picks an authorized logo when no snapshot is given.
     */
    private var templateInfo: OfficialLogoRenderSnapshot? = null
    private var selectedIndex: Int? = null

    fun applyWatermark(
        watermark: BaseWatermarkInfo?,
        fragmentManager: FragmentManager? = null,
        captureLayoutParams: FrameLayout.LayoutParams? = null,
        workTimeStatusText: String = "",
        selectedIndex: Int? = null,
        templateSnapshot: OfficialLogoRenderSnapshot? = null,
        enabled: Boolean = true,
        onLocationRequired: () -> Unit = {},
    ): WatermarkView2? {
        this.enabled = enabled
        this.selectedIndex = selectedIndex
        this.templateInfo = templateSnapshot
        IndependentBrandLayer.updateBrandLayer(
            binding.independentBrandLayer,
            watermark,
        )
        // A null watermark or the no-watermark key removes the view and resets all state, so the
        // next bind starts without a previous key.
        if (watermark == null || watermark.key == WatermarkKeyConfig.noWatermark) {
            watermarkView?.let(binding.watermarkPreview::removeView)
            watermarkView = null
            watermarkKey = null
            hideAll()
            return null
        }

        watermarkView = WatermarkViewBinder.bindView(
            existingView = watermarkView,
            it = watermark,
            previousKey = watermarkKey,
            params = captureLayoutParams,
            photoLayout = binding.watermarkPreview,
            manager = fragmentManager,
            tvXcTakePhoto = binding.xcTakePhotoText,
            checkLocationPermission = onLocationRequired,
        )
        val policy = WatermarkTemplatePolicy.resolve(watermark.key)
        if (policy.scalable) {
            watermarkView?.requestScaleUpdate(watermark.watermarkScale)
        }
        watermarkView?.canDrag = policy.draggable && !interactionLocked
        watermarkView?.canClick = policy.clickable && !interactionLocked
        bindInfoViews(watermark, workTimeStatusText)
        // The key is stored only after binding, so bindView still sees the previous key and can
        // tell a template change from a refresh.
        watermarkKey = watermark.key
        return watermarkView
    }

    private fun bindInfoViews(
        watermark: BaseWatermarkInfo,
        workTimeStatusText: String,
    ) {
        TextStyler.applyToWatermark(
            info = watermark,
            scene = binding.xcTakePhotoText,
            tiled = binding.bgWatermarkView,
            workTime = binding.workTimeStatusText,
        )
        val authorText = watermark.securityOverlayField()?.value
        // An empty or missing security overlay value hides the tiled author layer.
        if (authorText.isNullOrEmpty()) {
            binding.bgWatermarkView.isGone = true
        } else {
            binding.bgWatermarkView.setName(authorText)
            binding.bgWatermarkView.isVisible = true
        }
        val workTime = watermark.workTime
        // Status appears only for the work-time template with work time shown and non-blank text;
        // otherwise the existing text is left as is.
        binding.workTimeStatusLayout.isVisible = watermark.key == WatermarkKeyConfig.workTime &&
            workTime?.isShow == true &&
            workTimeStatusText.isNotBlank()
        if (binding.workTimeStatusLayout.isVisible) {
            binding.workTimeStatusText.text = workTimeStatusText
        }
        // Posted so layout runs after the new views are measured and width and height are current.
        post {
            layoutWatermark()
        }
    }

    fun layoutWatermark(width: Int = this.width, height: Int = this.height) {
        if (!enabled) {
            releaseBitmap()
            return
        }
        val hasWatermarkView = watermarkView != null
        // Any missing piece (no view, no snapshot, unmeasured size) releases the logo instead of
        // keeping a stale one.
        val snapshot = templateInfo ?: LogoConfigStore.getAuthorizedLogo(selectedIndex)
        if (!hasWatermarkView || snapshot == null || width <= 0 || height <= 0) {
            releaseBitmap()
            return
        }

        // Styles without a preset size cannot be rendered, so the logo is released.
        val base = WatermarkRenderer.presetSize(snapshot.styleIndex)
            ?: run {
                releaseBitmap()
                return
            }
        // Example: height 1920 with a 300 px bottom panel leaves 1620; never below 1 px.
        val availableHeight = (height - bottomOffset).coerceAtLeast(1)
        val presetSize = SizeCalculator.INSTANCE.computeTextureSizeFromPresetId(snapshot.styleIndex, width, availableHeight)
        // Without a preset texture size the preset's base size is scaled to fit width by
        // availableHeight, and the margin falls back to 12 px per 360 px of width, e.g. 36 px at
        // 1080 wide.
        val baseline = presetSize
            ?: SizeCalculator.INSTANCE.computeScaledContentSize(base.first, base.second, width, availableHeight)
        // Without a preset size the margin scales from a 360-wide design
        val margin = if (presetSize == null) {
            (12f * width.toFloat() / 360f).roundToInt().coerceAtLeast(1)
        } else {
            SizeCalculator.INSTANCE.computeStrokeWidth(width, availableHeight)
        }
        // Height of a 62 by 20 box scaled to the same area; it sizes the authenticity text and is
        // part of the cache key.
        val verticalPadding = SizeCalculator.INSTANCE.computeScaledContentSize(62, 20, width, availableHeight).height
        val targetWidth = baseline.width
        val targetHeight = baseline.height
        val cached = cachedBitmap?.takeIf { !it.isRecycled }
        // The cached bitmap is reused only if it is unrecycled and snapshot, width, height and
        // padding all match; any change renders a new one.
        val rendered = if (
            cached != null &&
            cachedTemplate == snapshot &&
            cachedWidth == targetWidth &&
            cachedHeight == targetHeight &&
            cachedPadding == verticalPadding
        ) {
            cached
        } else {
            WatermarkRenderer.renderSnapshot(
                context = context,
                snapshot = snapshot,
                width = targetWidth,
                height = targetHeight,
                authenticityFontSize = verticalPadding,
            )
        } ?: run {
            releaseBitmap()
            return
        }

        // A fresh bitmap goes through setBitmap, which stores the new cache key and recycles the
        // old bitmap.
        if (rendered !== cached) {
            setBitmap(
                bitmap = rendered,
                snapshot = snapshot,
                width = targetWidth,
                height = targetHeight,
                verticalPadding = verticalPadding,
            )
        }
        // Params follow the bitmap's own size; adding bottomOffset to the bottom margin keeps the
        // logo above an appended panel.
        binding.officialLogo.layoutParams = FrameLayout.LayoutParams(
            rendered.width,
            rendered.height,
            Gravity.BOTTOM or Gravity.END,
        ).apply {
            marginEnd = margin
            bottomMargin = margin + bottomOffset
        }
        binding.officialLogo.isVisible = true
    }

    fun setBitmap(
        bitmap: Bitmap?,
        snapshot: OfficialLogoRenderSnapshot?,
        width: Int,
        height: Int,
        verticalPadding: Int,
    ) {
        val old = cachedBitmap
        cachedBitmap = bitmap
        cachedTemplate = snapshot
        cachedWidth = width
        cachedHeight = height
        cachedPadding = verticalPadding
        binding.officialLogo.setImageBitmap(bitmap)
        // The previous bitmap is recycled only when it is a different instance, so passing the
        // cached bitmap again keeps it alive.
        if (old !== bitmap && old != null && !old.isRecycled) {
            old.recycle()
        }
    }

    fun updateWorkTimeStatus(
        watermark: BaseWatermarkInfo,
        workTimeStatusText: String,
    ): Boolean {
        // True only when the bound view matches this watermark's key, its calendar is not shown
        // and the view accepts the date-time update; otherwise the status text is left unchanged.
        val view = watermarkView ?: return false
        if (watermarkKey != watermark.key || watermark.calendar?.isShow == true) {
            return false
        }
        if (!view.updateDateTime(watermark)) {
            return false
        }
        // Text is assigned only when it differs, so repeated identical updates do not touch the
        // TextView.
        if (binding.workTimeStatusText.text?.toString() != workTimeStatusText) {
            binding.workTimeStatusText.text = workTimeStatusText
        }
        return true
    }

    override fun onDetachedFromWindow() {
        // Releases the cached bitmap so it is recycled once the view leaves the window.
        releaseBitmap()
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // While locked, every touch is intercepted, so children such as the watermark view receive
        // none.
        return interactionLocked || super.onInterceptTouchEvent(event)
    }
}
