/*
 * Renders a watermark overlay into one reused output bitmap for a given video timestamp. bitmapAt
 * finds the turn active at that time and redraws only when the elapsed-minute value or the turn
 * changes. Drawing always runs on the main looper: a background caller blocks for up to 15 seconds
 * while the posted task runs. drawFrame lays out the overlay at preview size, positions the
 * watermark, then draws it rotated and scaled into the output bitmap. cancelPending and resume
 * toggle the stopping flag, and release tears down the view and recycles the bitmap once.
 */
package com.braviro.photo.watermark_camera.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.braviro.photo.watermark_camera.utils.LogoConfigStore
import com.braviro.photo.watermark_camera.view.VideoWatermarkOverlayView
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class VideoWatermarkFrameRenderer(
    context: Context,
    private val spec: VideoWatermarkRenderSpec,
    private val turns: List<VideoWatermarkTurn> = emptyList(),
) {
    private val renderContext = WatermarkContext(context.applicationContext)
    private val handler = Handler(Looper.getMainLooper())
    private val overlayView = VideoWatermarkOverlayView(renderContext)
    private val fontProvider = LogoConfigStore.getLogo(spec.logoIndex)
    private val frameBitmap = Bitmap.createBitmap(
        spec.outputFrameWidth,
        spec.outputFrameHeight,
        Bitmap.Config.ARGB_8888,
    )
    /**
     * Scratch buffer with one int per output pixel, reused by refreshBitmap on every frame.
     */
    private val pixels = IntArray(spec.outputFrameWidth * spec.outputFrameHeight)
    private val released = AtomicBoolean(false)
    private val stopping = AtomicBoolean(false)
    private val pendingTask = AtomicReference<FutureTask<*>?>()
    /**
     * Cache keys: when both match the previous call, the existing bitmap contents are returned
     * unchanged.
     */
    private var lastFrameTime: Long? = null
    private var lastTurn: VideoWatermarkTurn? = null

    @Synchronized
    fun bitmapAt(timeUs: Long): Bitmap {
        check(!released.get()) { "Video watermark renderer has been released" }
        check(!stopping.get()) { "Video watermark export is stopping" }
        val frameTime = spec.elapsedMinutes(timeUs)
        // turns must be sorted by timeUs. A miss returns -(insertion)-1, so -index-2 picks the
        // last turn starting before timeUs. With turns at 0 and 5000 and timeUs 3000, the search
        // returns -2, which maps to index 0. A time before the first turn gives -1, so getOrNull
        // returns null.
        val turn = turns.binarySearchBy(timeUs) { it.timeUs }
            .let { index -> if (index < 0) -index - 2 else index }
            .let { index -> turns.getOrNull(index) }
        if (lastFrameTime != frameTime || lastTurn != turn) {
            runOnMainThread { renderFrameChecked(this, timeUs, turn) }
            lastFrameTime = frameTime
            lastTurn = turn
        }
        // Every call returns the same bitmap instance, so callers must consume it before the next
        // call overwrites it.
        return frameBitmap
    }

    private fun refreshBitmap() {
        // getPixels returns non-premultiplied colors. After setPremultiplied(false), setPixels
        // writes them back unchanged, leaving the bitmap in straight alpha.
        frameBitmap.getPixels(pixels, 0, spec.outputFrameWidth, 0, 0, spec.outputFrameWidth, spec.outputFrameHeight)
        frameBitmap.setPremultiplied(false)
        frameBitmap.setPixels(pixels, 0, spec.outputFrameWidth, 0, 0, spec.outputFrameWidth, spec.outputFrameHeight)
        frameBitmap.prepareToDraw()
    }

    private fun drawFrame(timeUs: Long, turn: VideoWatermarkTurn?) {
        val rotation = turn?.rotationDegrees ?: 0
        val swapped = rotation % 180 != 0
        val frameWidth = if (swapped) spec.previewFrameHeight else spec.previewFrameWidth
        val frameHeight = if (swapped) spec.previewFrameWidth else spec.previewFrameHeight
        // Canvas drawing needs a premultiplied bitmap, and refreshBitmap left it
        // non-premultiplied.
        if (!frameBitmap.isPremultiplied) frameBitmap.setPremultiplied(true)
        frameBitmap.eraseColor(Color.TRANSPARENT)
        // With no watermark, the frame stays fully transparent but is still converted by
        // refreshBitmap.
        val currentWatermark: BaseWatermarkInfo = spec.buildWatermark(timeUs) ?: run {
            refreshBitmap()
            return
        }
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.START,
        )
        // If the status update succeeds, the current watermark view is reused; otherwise
        // applyWatermark rebuilds it and returns the view to position.
        val targetView = if (overlayView.updateWorkTimeStatus(currentWatermark, spec.formatWorkTime(timeUs))) {
            overlayView.watermarkView
        } else {
            overlayView.applyWatermark(
                watermark = currentWatermark,
                captureLayoutParams = params,
                workTimeStatusText = spec.formatWorkTime(timeUs),
                selectedIndex = spec.logoIndex,
                templateSnapshot = fontProvider,
            )
        }
        overlayView.applyRenderMode(spec.renderMode, spec.previewFrameHeight - spec.previewContentHeight)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(frameWidth, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(frameHeight, View.MeasureSpec.EXACTLY)
        // The overlay is measured and laid out again after refreshWatermark, so the final pass
        // reflects the refreshed content.
        overlayView.measure(widthSpec, heightSpec)
        overlayView.layout(0, 0, frameWidth, frameHeight)
        overlayView.refreshWatermark(currentWatermark)
        overlayView.measure(widthSpec, heightSpec)
        overlayView.layout(0, 0, frameWidth, frameHeight)
        val placement = turn?.placement ?: spec.placement
        if (targetView != null && placement != null) {
            // Clamping to 1 keeps the scale division below from dividing by zero.
            val width = targetView.measuredWidth.coerceAtLeast(1)
            val height = targetView.measuredHeight.coerceAtLeast(1)
            val overlay = placement.placeOverlay(frameWidth, frameHeight, width, height)
            targetView.setClampedScale(overlay.widthPx.toFloat() / width.toFloat())
            targetView.x = overlay.leftPx.toFloat()
            // The top is shifted by the gap between the measured and placed heights. For example,
            // topPx 100, measured 200 and placed 150 give y 50.
            targetView.y = (overlay.topPx - (height - overlay.heightPx)).toFloat()
        }
        overlayView.layoutWatermark(frameWidth, frameHeight)
        val canvas = Canvas(frameBitmap)
        canvas.save()
        // The drawing is centred, rotated, and scaled from preview size to output size, with axes
        // swapped for 90/270 degrees. For example, with an output of 1080x1920, a preview of
        // 720x1280 and rotation 90, frameWidth becomes 1280 and frameHeight 720. The scales are
        // then 1920/1280 and 1080/720, both 1.5.
        canvas.translate(frameBitmap.width / 2f, frameBitmap.height / 2f)
        canvas.rotate(rotation.toFloat())
        canvas.scale(
            (if (swapped) frameBitmap.height else frameBitmap.width) / frameWidth.toFloat(),
            (if (swapped) frameBitmap.width else frameBitmap.height) / frameHeight.toFloat(),
        )
        canvas.translate(-frameWidth / 2f, -frameHeight / 2f)
        overlayView.draw(canvas)
        canvas.restore()
        frameBitmap.prepareToDraw()
        refreshBitmap()
    }

    private fun runOnMainThread(action: () -> Unit) {
        // On the main thread the action runs inline, because posting it and then waiting would
        // block the same looper that must run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
            return
        }
        val task = FutureTask({ action() }, Unit)
        pendingTask.set(task)
        try {
            // Once stopping or released, the task is cancelled rather than posted, and task.get
            // then throws CancellationException to the caller.
            if (stopping.get() || released.get()) task.cancel(false)
            if (!task.isCancelled) handler.post(task)
            task.get(15000L, TimeUnit.MILLISECONDS)
        } catch (e: ExecutionException) {
            // The draw's own exception is rethrown instead of the ExecutionException wrapper.
            throw e.cause ?: e
        } catch (e: TimeoutException) {
            throw IllegalStateException("生成视频水印帧超时", e)
        } finally {
            // Cancelling and removing the task here keeps a timed-out frame from running later.
            task.cancel(false)
            handler.removeCallbacks(task)
            pendingTask.compareAndSet(task, null)
        }
    }

    fun cancelPending() {
        // Later bitmapAt calls now fail their check. cancel(false) does not interrupt a draw that
        // is already running.
        stopping.set(true)
        pendingTask.get()?.cancel(false)
    }

    fun resume() {
        stopping.set(false)
    }

    fun release() {
        // Only the first call proceeds, so the teardown runs at most once.
        if (!released.compareAndSet(false, true)) return
        cancelPending()
        val release = Runnable {
            // runCatching lets the bitmap still be recycled even if the view teardown throws.
            runCatching {
                overlayView.applyWatermark(null)
                renderContext.releaseRenderer()
            }
            if (!frameBitmap.isRecycled) frameBitmap.recycle()
        }
        if (Looper.myLooper() == Looper.getMainLooper()) release.run() else handler.post(release)
    }

    private companion object {
        fun renderFrameChecked(
            renderer: VideoWatermarkFrameRenderer,
            timeUs: Long,
            turn: VideoWatermarkTurn?,
        ) {
            // Released is checked again on the main thread, since release may occur between
            // posting the task and running it.
            check(!renderer.released.get()) { "Video watermark renderer has been released" }
            renderer.drawFrame(timeUs, turn)
        }
    }
}
