/*
 * Shows a scaled-down preview of a photo collage: each image path gets its own ImageView, loaded
 * by Glide. updateCollage stores the inputs and rebuilds the children. onMeasure asks
 * StitchPlanner for a plan in output pixels, scales it to the available width and measures every
 * child at its scaled cell size. onLayout and dispatchDraw reuse the plan that onMeasure saved in
 * layoutResult, so they depend on a measure pass having run first. The header is painted directly
 * on the canvas in plan coordinates, and the children are drawn on top of it.
 */
package com.braviro.photo.watermark_camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.braviro.photo.watermark_camera.utils.stitch.CollageEditorPolicy
import com.braviro.photo.watermark_camera.utils.stitch.CollageLayoutOptions
import com.braviro.photo.watermark_camera.utils.stitch.HeaderRenderer
import com.braviro.photo.watermark_camera.utils.stitch.StitchPlanner
import com.braviro.photo.watermark_camera.utils.stitch.StitchTargetCalculator
import kotlin.math.roundToInt

class CollagePreviewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Child i always shows imagePaths[i], so the order of this list sets which cell each photo
     * takes.
     */
    private var imagePaths: List<String> = emptyList()
    /**
     * Matched by exact path string; any path in this set is shown whole (FIT_CENTER) instead of
     * cropped, including duplicate paths.
     */
    private var fitCenterPaths: Set<String> = emptySet()
    private var layoutOptions: CollageLayoutOptions = CollageLayoutOptions()
    private var layoutPolicy: CollageEditorPolicy.LayoutPolicy? = null
    /**
     * Set only by onMeasure and read by onLayout and dispatchDraw; null while there are no images,
     * which makes both of those skip their work.
     */
    private var layoutResult: StitchPlanner.Plan? = null

    init {
        setBackgroundColor(Color.WHITE)
        // Keeps scaled children from painting past their cell bounds or the padding.
        clipChildren = true
    }

    /**
     * Replaces every child with a fresh ImageView per path and starts a Glide load for each, sized
     * to the output cell the image will fill.
     */
    private fun rebuildViews() {
        // Glide requests on the old children are cleared before removal, so a late load cannot
        // land in a view that is no longer shown.
        for (index in 0 until childCount) {
            (getChildAt(index) as? ImageView)?.let { view ->
                Glide.with(view).clear(view)
            }
        }
        removeAllViews()
        imagePaths.forEachIndexed { index, path ->
            val preservesFullImage = path in fitCenterPaths
            addView(
                ImageView(context).apply {
                    scaleType = if (preservesFullImage) {
                        ImageView.ScaleType.FIT_CENTER
                    } else {
                        ImageView.ScaleType.CENTER_CROP
                    }
                    setBackgroundColor(PLACEHOLDER_COLOR)
                    // Numbered from 1, so the first photo is announced as photo 1.
                    contentDescription = "拼图第${index + 1}张照片"
                }
            )
            val request = Glide.with(getChildAt(index) as ImageView)
                .load(path)
                .thumbnail(0.2f)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
            // With a featured first image, index 0 uses row 0 and the other images fill rows of
            // four after it; for example, index 5 gives row 1 + (5-1)/4 = 2. Otherwise the row is
            // index/columns, so with 3 columns index 4 is in row 1.
            val featuredCell = layoutOptions.isFeaturedFirstFor(imagePaths.size)
            val cellIndex = if (featuredCell && index > 0) {
                1 + (index - 1) / 4
            } else {
                index / layoutOptions.columns
            }
            // The featured image is loaded at four times the cell size in each direction, so it
            // keeps enough detail for its larger cell.
            val span = if (featuredCell && index == 0) 4 else 1
            // If there is no policy or no cell for that row, the load falls back to a 1080x1440
            // cell.
            val cellSize = layoutPolicy?.cells?.getOrNull(cellIndex)?.size
                ?: CollageEditorPolicy.CellSize(1080, 1440)
            val targetSize = StitchTargetCalculator.INSTANCE.calculateTarget(
                imagePaths.size,
                cellSize.width * span,
                cellSize.height * span
            )
            // A null target leaves Glide to pick the decode size from the view.
            if (targetSize != null) {
                request.apply(RequestOptions().override(targetSize.width, targetSize.height))
            }
            if (preservesFullImage) {
                request.fitCenter()
            } else {
                request.centerCrop()
            }
            request.into(getChildAt(index) as ImageView)
        }
    }

    fun updateCollage(
        imagePaths: List<String>,
        layoutOptions: CollageLayoutOptions,
        layoutPolicy: CollageEditorPolicy.LayoutPolicy?,
        fitCenterImagePaths: Set<String>
    ) {
        // The children are rebuilt only when one of the four inputs changes, so repeat calls with
        // the same values start no new image loads.
        if (this.imagePaths == imagePaths &&
            this.fitCenterPaths == fitCenterImagePaths &&
            this.layoutOptions == layoutOptions &&
            this.layoutPolicy == layoutPolicy
        ) {
            return
        }
        this.imagePaths = imagePaths
        fitCenterPaths = fitCenterImagePaths
        this.layoutOptions = layoutOptions
        this.layoutPolicy = layoutPolicy
        // The children must exist before requestLayout, because onMeasure reads child i for each
        // path.
        rebuildViews()
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no images, the view reserves a 240dp-tall blank area.
        if (imagePaths.isEmpty()) {
            layoutResult = null
            setMeasuredDimension(
                resolveSize(suggestedMinimumWidth, widthMeasureSpec),
                resolveSize(dpToPx(240), heightMeasureSpec)
            )
            return
        }

        val minimumPreviewHeight = dpToPx(240)
        val rowCount = CollageLayoutOptions.rowCount(
            count = imagePaths.size,
            columns = layoutOptions.columns,
            featuredFirst = layoutOptions.featuredFirst
        )
        // Policy heights are used only if there is exactly one per row; otherwise every row is
        // 1440 tall.
        val cellHeights = layoutPolicy?.cells
            ?.map { it.size.height }
            ?.takeIf { it.size == rowCount }
            ?: List(rowCount) { 1440 }
        val result = StitchPlanner.planRows(
            width = layoutPolicy?.targetWidth ?: 1080,
            rowHeights = cellHeights,
            count = imagePaths.size,
            options = layoutOptions
        )
        layoutResult = result

        // A zero width spec falls back to the larger of the suggested minimum width and 240dp.
        val measuredContentWidth = MeasureSpec.getSize(widthMeasureSpec)
            .takeIf { it > 0 }
            ?: suggestedMinimumWidth.coerceAtLeast(minimumPreviewHeight)
        val availableWidth = (measuredContentWidth - paddingLeft - paddingRight).coerceAtLeast(1)
        // Plan pixels map to view pixels by this factor; for example, 540 available over a 1080
        // output gives 0.5, so an output height of 3000 becomes 1500.
        val scale = availableWidth.toFloat() / result.output.width.toFloat()
        val contentHeight = (result.output.height * scale).roundToInt().coerceAtLeast(1)
        setMeasuredDimension(
            resolveSize(measuredContentWidth, widthMeasureSpec),
            resolveSize(contentHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )

        // This relies on the plan grid having a cell for each image. Children are measured EXACTLY
        // at the scaled cell size, at least 1px.
        repeat(imagePaths.size) { index ->
            val cell = result.grid.cells[index]
            val childWidth = (cell.width * scale).roundToInt().coerceAtLeast(1)
            val childHeight = (cell.height * scale).roundToInt().coerceAtLeast(1)
            getChildAt(index).measure(
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val layout = layoutResult
        // The scale is worked out again from the current width, so the header lines up with the
        // children placed in onLayout.
        if (layout != null && layout.output.headerHeightPx > 0) {
            val availableWidth = (width - paddingLeft - paddingRight).coerceAtLeast(1)
            val scale = availableWidth.toFloat() / layout.output.width.toFloat()
            // The translate and scale are undone before super.dispatchDraw, so the children are
            // not drawn through this transform.
            val checkpoint = canvas.save()
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
            canvas.scale(scale, scale)
            HeaderRenderer.drawHeader(
                canvas = canvas,
                width = layout.output.width,
                headerHeight = layout.output.headerHeightPx,
                baseHeaderHeight = layout.output.headerBaseHeightPx,
                headerText = layoutOptions.displayHeaderText
            )
            canvas.restoreToCount(checkpoint)
        }
        // Called after the header, so the children paint over it.
        super.dispatchDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val layout = layoutResult ?: return
        val availableWidth = (width - paddingLeft - paddingRight).coerceAtLeast(1)
        val scale = availableWidth.toFloat() / layout.output.width.toFloat()
        // Every child is shifted down by the scaled header height, so the grid starts below the
        // header.
        val headerHeightPx = (layout.output.headerHeightPx * scale).roundToInt()
        layout.grid.cells.forEachIndexed { index, cell ->
            val childLeft = paddingLeft + (cell.left * scale).roundToInt()
            val childTop = paddingTop + headerHeightPx + (cell.top * scale).roundToInt()
            val childRight = paddingLeft + ((cell.left + cell.width) * scale).roundToInt()
            val childBottom = paddingTop + headerHeightPx + ((cell.top + cell.height) * scale).roundToInt()
            getChildAt(index).layout(
                childLeft,
                childTop,
                childRight,
                childBottom
            )
        }
    }

    private fun dpToPx(value: Int): Int {
        // For example, 240dp at a density of 2.75 gives 660px.
        return (value * resources.displayMetrics.density).roundToInt()
    }

    private companion object {
        /**
         * Light grey shown behind each image until it loads, and around a fit-center image that
         * does not fill its cell.
         */
        val PLACEHOLDER_COLOR: Int = Color.rgb(244, 245, 247)
    }
}
