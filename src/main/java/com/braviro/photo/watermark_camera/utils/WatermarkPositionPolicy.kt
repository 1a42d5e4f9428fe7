package com.braviro.photo.watermark_camera.utils

import kotlin.math.roundToInt

/**
 * 水印位置几何：拖拽约束、横屏摆放、编辑缩放偏移。
 *
 * Margins are FrameLayout left/bottom margins of a bottom-anchored watermark. Three pivots are in use:
 * portrait scales about the bottom-left corner, landscape rotates 90° and scales about the
 * bottom-right corner, edit scaling scales about the top-right corner.
 */
object WatermarkPositionPolicy {

    /** 拍照水印方向设置，按序对应设置页的自动/竖向/横向行 */
    enum class Direction(val label: String) {
        AUTO("自动"), PORTRAIT("竖向"), LANDSCAPE("横向");

        companion object {
            /** A missing or unknown name reads as AUTO. */
            fun fromName(name: String?): Direction = entries.firstOrNull { it.name == name } ?: AUTO
        }
    }

    /**
     * 设备方向：拍摄时需旋转的角度。Upside-down portrait has no mode and keeps the previous one.
     * LANDSCAPE is the phone turned counter-clockwise (right side up), where the watermark's own
     * 90° turn reads upright and a watermarked shot keeps the preview's frame (EXIF + 270 + 90);
     * REVERSE_LANDSCAPE, turned clockwise, adds the preview's 180° turn, as the shot's + 90 + 90 does.
     */
    enum class OrientationMode(val captureRotationDegrees: Int) {
        PORTRAIT(0), LANDSCAPE(270), REVERSE_LANDSCAPE(90);

        val isLandscape: Boolean
            get() = captureRotationDegrees % 180 != 0
    }

    data class Offset(val left: Int, val bottom: Int)

    data class Offset2(val x: Float, val y: Float)

    data class Pivot(val x: Float, val y: Float)

    data class Size2(val width: Int, val height: Int)

    data class ResizeAction(val relayout: Boolean, val adjustLandscape: Boolean)

    /** The explicit size when positive, else the measured one. */
    fun chooseDimension(resolved: Int, measured: Int): Int = if (resolved > 0) resolved else measured

    /** Width available to the content: the parent's width, or its height once rotated to landscape. */
    fun minSizeFor(parentWidth: Int, parentHeight: Int, isLandscape: Boolean): Int =
        (if (isLandscape) parentHeight else parentWidth).coerceAtLeast(0)

    /** The part of a dimension that edit scaling (pivot at the top-right) takes away. */
    fun scaleDimension(dimension: Int, scale: Float): Int = (dimension * (1f - scale)).roundToInt()

    fun shouldResetWrap(fixedSize: Boolean, scaling: Boolean): Boolean = fixedSize && !scaling

    /** A watermark moved to the top is a temporary placement, never saved. */
    fun shouldApplyTop(moveTop: Boolean): Boolean = !moveTop

    /** Keeps the scaled box (pivot bottom-left) inside the parent. */
    fun constrainPosition(left: Int, bottom: Int, parentWidth: Int, parentHeight: Int, scaledWidth: Int, scaledHeight: Int): Offset =
        Offset(
            left.coerceIn(0, (parentWidth - scaledWidth).coerceAtLeast(0)),
            bottom.coerceIn(0, (parentHeight - scaledHeight).coerceAtLeast(0))
        )

    fun clampScaled(left: Int, bottom: Int, parentWidth: Int, parentHeight: Int, width: Int, height: Int, scale: Float): Offset =
        constrainPosition(left, bottom, parentWidth, parentHeight, (width * scale).roundToInt(), (height * scale).roundToInt())

    /**
     * Edit scaling: turns the visible left/bottom edges back into margins at [scale], with the
     * visible edges kept off the parent's left and bottom.
     */
    fun clampScaled(visibleLeft: Int, visibleBottom: Int, width: Int, height: Int, scale: Float): Offset =
        Offset(
            visibleLeft.coerceAtLeast(0) - scaleDimension(width, scale),
            visibleBottom.coerceAtLeast(0) - scaleDimension(height, scale)
        )

    /** Edit scaling: the margins that put the visible box in the parent's bottom-left corner. */
    fun computeEditMargins(width: Int, height: Int, scale: Float): Offset =
        Offset(-scaleDimension(width, scale), -scaleDimension(height, scale))

    /** Edit scaling: keeps the visible box (pivot top-right) inside the parent. */
    fun constrainWithScale(left: Int, bottom: Int, parentWidth: Int, parentHeight: Int, width: Int, height: Int, scale: Float): Offset {
        val edit = computeEditMargins(width, height, scale)
        return Offset(
            left.coerceIn(edit.left, (parentWidth - width).coerceAtLeast(edit.left)),
            bottom.coerceIn(edit.bottom, (parentHeight - height).coerceAtLeast(edit.bottom))
        )
    }

    /** Edit scaling after a resize: the visible left edge and the top edge stay where they were. */
    fun remapEditMargins(
        left: Int, bottom: Int, oldWidth: Int, oldHeight: Int, newWidth: Int, newHeight: Int,
        scale: Float, oldScale: Float
    ): Offset = Offset(
        left + scaleDimension(oldWidth, oldScale) - scaleDimension(newWidth, scale),
        bottom + oldHeight - newHeight
    )

    /** Pinned size while the content is shown below its natural scale, so it does not re-wrap. */
    fun fixedSizeFor(isEditScaling: Boolean, scale: Float, baseWidth: Int, baseHeight: Int): Size2? =
        if ((isEditScaling || scale < 1f) && baseWidth > 0 && baseHeight > 0) Size2(baseWidth, baseHeight) else null

    fun defaultPivot(width: Int, height: Int): Pivot = Pivot(0f, height.toFloat())

    fun pivotFor(width: Int, height: Int): Pivot = Pivot(width.toFloat(), height.toFloat())

    /**
     * Landscape (rotated 90° about the bottom-right corner): the visible box starts at left + width,
     * is scaledHeight wide and scaledWidth high, and its bottom is the bottom margin. The default
     * places it in the parent's top-left corner, the photo's bottom-left once turned.
     */
    fun positionLandscape(width: Int, parentHeight: Int, scaledWidth: Int): Offset =
        Offset(-width, (parentHeight - scaledWidth).coerceAtLeast(0))

    /** Landscape: keeps the visible box inside the parent. */
    fun fitToParent(
        left: Int, bottom: Int, parentWidth: Int, parentHeight: Int,
        width: Int, height: Int, scaledWidth: Int, scaledHeight: Int
    ): Offset = Offset(
        left.coerceIn(-width, (parentWidth - scaledHeight - width).coerceAtLeast(-width)),
        bottom.coerceIn(0, (parentHeight - scaledWidth).coerceAtLeast(0))
    )

    /** Landscape: the visible top-left corner of a view at x/y. */
    fun captureOffset(x: Float, y: Float, contentWidth: Int, contentHeight: Int, rotatedWidth: Int): Offset2 =
        Offset2(x + contentWidth, y + contentHeight - rotatedWidth)

    /** Landscape: the margins that put the visible top-left corner at x/y. */
    fun applyOffsetFromAnchor(x: Float, y: Float, parentHeight: Int, contentWidth: Int, rotatedWidth: Int): Offset =
        Offset((x - contentWidth).roundToInt(), (parentHeight - y - rotatedWidth).roundToInt())

    /** Landscape after a width change: the visible left edge stays. */
    fun remapLandscapeMargins(left: Int, bottom: Int, oldWidth: Int, newWidth: Int): Offset =
        Offset(left + oldWidth - newWidth, bottom)

    fun resizeActionFor(isLandscape: Boolean, oldWidth: Int, oldHeight: Int, newWidth: Int, newHeight: Int): ResizeAction {
        val changed = oldWidth != newWidth || oldHeight != newHeight
        return ResizeAction(changed, changed && isLandscape && oldWidth > 0 && oldWidth != newWidth)
    }
}
