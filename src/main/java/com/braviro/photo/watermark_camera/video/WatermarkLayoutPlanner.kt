/*
 * Plans the canvas for a watermarked video frame: the source content plus, in
 * appended-bottom-panel mode, a panel stacked below it whose height comes from
 * PanelSizeCalculator. canvasLayout gives the unconstrained size. fitLayout shrinks that canvas to
 * fit a 1920x1080 landscape or 1080x1920 portrait box with even sides. scaleLayout fits it to a
 * given output size. Layout carries the canvas, content and panel sizes; hasPanel is true only
 * when panelHeight is positive.
 */
package com.braviro.photo.watermark_camera.video

import com.braviro.photo.watermark_camera.utils.PanelSizeCalculator
import com.braviro.photo.watermark_camera.utils.WatermarkTemplatePolicy.RenderMode
import kotlin.math.min
import kotlin.math.roundToInt

object WatermarkLayoutPlanner {

    data class Layout(
        val canvasWidth: Int,
        val canvasHeight: Int,
        val contentWidth: Int,
        val contentHeight: Int,
        val panelHeight: Int
    ) {
        val hasPanel: Boolean
            get() = panelHeight > 0
    }

    fun canvasLayout(
        renderMode: RenderMode,
        sourceWidth: Int,
        sourceHeight: Int,
        captureTime: String?,
        panelScale: Float?
    ): Layout {
        // Zero or negative source sizes become 1, so the panel calculation and the layout never
        // see 0.
        val safeWidth = sourceWidth.coerceAtLeast(1)
        val safeHeight = sourceHeight.coerceAtLeast(1)
        val panelHeight = if (renderMode == RenderMode.APPENDED_BOTTOM_PANEL) {
            PanelSizeCalculator.computePanelHeight(safeWidth, safeHeight, captureTime, panelScale)
        } else {
            0
        }
        return Layout(
            canvasWidth = safeWidth,
            canvasHeight = safeHeight + panelHeight,
            contentWidth = safeWidth,
            contentHeight = safeHeight,
            panelHeight = panelHeight
        )
    }

    fun fitLayout(
        renderMode: RenderMode,
        sourceWidth: Int,
        sourceHeight: Int,
        captureTime: String?,
        panelScale: Float?
    ): Layout {
        val requested = canvasLayout(renderMode, sourceWidth, sourceHeight, captureTime, panelScale)
        // Square sources use the portrait box.
        val landscape = sourceWidth > sourceHeight
        val maxWidth = if (landscape) 1920 else 1080
        val maxHeight = if (landscape) 1080 else 1920

        // A canvas already inside the box with even sides is returned unchanged, e.g. 1080x1920
        // with no panel.
        if (
            requested.canvasWidth <= maxWidth &&
            requested.canvasHeight <= maxHeight &&
            requested.canvasWidth % 2 == 0 &&
            requested.canvasHeight % 2 == 0
        ) {
            return requested
        }

        if (renderMode != RenderMode.APPENDED_BOTTOM_PANEL) {
            // Example: 3840x2160 gives scale min(1, 0.5, 0.5) = 0.5, so 1920x1080; odd results are
            // floored to even, so a 1081 side becomes 1080.
            val scale = min(
                1.0,
                min(maxWidth.toDouble() / requested.canvasWidth, maxHeight.toDouble() / requested.canvasHeight)
            )
            val width = ((requested.canvasWidth * scale).toInt() / 2 * 2).coerceAtLeast(2)
            val height = ((requested.canvasHeight * scale).toInt() / 2 * 2).coerceAtLeast(2)
            return Layout(width, height, width, height, 0)
        }

        // The limits never exceed the requested canvas, so the panel layout only ever shrinks.
        val limitWidth = minOf(maxWidth, requested.canvasWidth)
        val limitHeight = minOf(maxHeight, requested.canvasHeight)
        val initialWidth = PanelSizeCalculator.computeAppendedPanelSize(
            sourceWidth,
            sourceHeight,
            limitWidth,
            limitHeight,
            captureTime,
            panelScale
        ).width.coerceAtLeast(2)
        val candidateWidth = if (initialWidth % 2 == 0) initialWidth else initialWidth - 1
        // The source aspect ratio keeps the content proportional as the width shrinks.
        val ratio = sourceHeight.toFloat() / sourceWidth.toFloat()

        // Shrink the width in even steps until content plus panel fits with an even total height.
        var width = candidateWidth
        while (width >= 2) {
            // Example: ratio 1920/1080 at width 1080 gives content height 1920.
            val contentHeight = (width * ratio).roundToInt().coerceAtLeast(1)
            var panelHeight = PanelSizeCalculator.computePanelHeight(width, contentHeight, captureTime, panelScale)
            var height = contentHeight + panelHeight
            // An odd total is made even by growing the panel one pixel while there is room, or
            // else by shrinking it if it stays at least 1; if neither works, the next, narrower
            // width is tried.
            if (height % 2 != 0) {
                if (height < limitHeight) {
                    panelHeight += 1
                } else if (panelHeight > 1) {
                    panelHeight -= 1
                }
                height = contentHeight + panelHeight
            }
            if (height <= limitHeight && height % 2 == 0) {
                return Layout(width, height, width, contentHeight, panelHeight)
            }
            // Stepping by 2 keeps every tried width even.
            width -= 2
        }

        // Reached only when no even width fits: a minimal 2x2 canvas with one row of content and
        // one row of panel.
        return Layout(2, 2, 2, 1, 1)
    }

    fun scaleLayout(
        renderMode: RenderMode,
        sourceWidth: Int,
        sourceHeight: Int,
        outputWidth: Int,
        outputHeight: Int,
        captureTime: String?,
        panelScale: Float?
    ): Layout {
        // Any non-positive dimension yields a 1x1 layout without a panel.
        if (sourceWidth <= 0 || sourceHeight <= 0 || outputWidth <= 0 || outputHeight <= 0) {
            return Layout(1, 1, 1, 1, 0)
        }
        if (renderMode == RenderMode.APPENDED_BOTTOM_PANEL) {
            val size = PanelSizeCalculator.computeAppendedPanelSize(
                sourceWidth,
                sourceHeight,
                outputWidth,
                outputHeight,
                captureTime,
                panelScale
            )
            // Every size is forced to at least 1, so this branch always reports hasPanel true,
            // even if the calculator returned a 0 panel.
            return Layout(
                size.width.coerceAtLeast(1),
                size.totalHeight.coerceAtLeast(1),
                size.width.coerceAtLeast(1),
                size.photoHeight.coerceAtLeast(1),
                size.panelHeight.coerceAtLeast(1)
            )
        }

        // Aspect-preserving fit with no even rounding: 4000x3000 into 1920x1080 gives scale
        // min(0.48, 0.36) = 0.36, so 1440x1080.
        val scale = min(outputWidth / sourceWidth.toFloat(), outputHeight / sourceHeight.toFloat())
        val width = (sourceWidth * scale).roundToInt().coerceAtLeast(1)
        val height = (sourceHeight * scale).roundToInt().coerceAtLeast(1)
        return Layout(width, height, width, height, 0)
    }
}
