/*
 * Decodes parts of a large image from a content URI on a background thread and hands them back as
 * tiles on the main thread, converting between EXIF-oriented fractional coordinates and raw
 * decoder pixels. load must come first: it opens a BitmapRegionDecoder and reports the oriented
 * size through ready, after which requestTile decodes regions and passes a Tile, or null on
 * failure, to deliver. Each job captures the two counters when it is queued and compares them
 * again before work and before delivery, so later loads, newer requests or cancel silently drop
 * older results. Decoder fields are touched only on the shared executor thread.
 */
package com.braviro.photo.watermark_camera.view

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil

internal class TileRegionLoader(
    context: Context,
    private val deliver: (TileRegionLoader.Tile?) -> Unit,
    private val ready: (Int, Int) -> Unit,
) {

    /**
     * bitmap holds the sampled pixels of rawRect in raw decoder coordinates, rawToOriented maps
     * raw pixels into the oriented image, and width and height are the full oriented image size.
     */
    data class Tile(
        val bitmap: Bitmap,
        val rawRect: Rect,
        val rawToOriented: Matrix,
        val width: Int,
        val height: Int,
    )

    private val resolver: ContentResolver = context.applicationContext.contentResolver
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Incremented by load and cancel, so jobs from any earlier load fail their generation check.
     */
    private val loadGeneration = AtomicInteger()
    /**
     * Incremented by every tile request and by cancel, so only the newest request's tile is
     * delivered.
     */
    private val regionGeneration = AtomicInteger()

    private var decoder: BitmapRegionDecoder? = null
    private var orientationMatrix = Matrix()
    private var orientedWidth: Int = 0
    private var orientedHeight: Int = 0

    /**
     * Volatile because it is written on the caller's thread and read on the executor thread.
     */
    @Volatile
    private var active = false

    fun load(uri: Uri) {
        active = true
        val generation = loadGeneration.incrementAndGet()
        decodeExecutor.execute { openDecoder(generation, uri) }
    }

    fun requestTile(region: RectF, density: Float) {
        // Read without incrementing; since the executor runs jobs in order, a request made after
        // load runs after that load's openDecoder.
        val generation = loadGeneration.get()
        val requestId = regionGeneration.incrementAndGet()
        // Copied so the caller can reuse its RectF; values are fractions of the oriented width and
        // height.
        val normalizedRegion = RectF(region)
        decodeExecutor.execute { decodeRegion(generation, requestId, normalizedRegion, density) }
    }

    fun cancel() {
        active = false
        loadGeneration.incrementAndGet()
        regionGeneration.incrementAndGet()
        // Queued rather than run directly, so the decoder is freed only after already queued jobs
        // and never during a decode.
        decodeExecutor.execute { releaseDecoder() }
    }

    private fun openDecoder(generation: Int, uri: Uri) {
        // The old decoder is freed before the staleness check, so even a superseded load releases
        // it.
        decoder?.recycle()
        decoder = null
        if (!active || generation != loadGeneration.get()) return

        // Read through its own stream because the decoder needs a fresh stream; any failure falls
        // back to normal orientation.
        val orientation = runCatching {
            resolver.openInputStream(uri)?.use { stream ->
                ExifInterface(stream).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL,
                )
            } ?: ExifInterface.ORIENTATION_NORMAL
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)

        try {
            val opened = resolver.openInputStream(uri)?.use { stream ->
                BitmapRegionDecoder.newInstance(stream, false)
            } ?: throw IllegalStateException("Original image unavailable")
            decoder = opened
            orientationMatrix = orientationMatrix(orientation, opened.width, opened.height)
            val rect = RectF(0f, 0f, opened.width.toFloat(), opened.height.toFloat())
            // For ROTATE_90 on a 4000x3000 raw image, the mapped rect is 3000 wide and 4000 high.
            orientationMatrix.mapRect(rect)
            orientedWidth = rect.width().toInt()
            orientedHeight = rect.height().toInt()
            val width = orientedWidth
            val height = orientedHeight
            // Locals are captured so the posted lambda does not read fields a later job may
            // change.
            handler.post { deliverSize(generation, width, height) }
        } catch (e: Exception) {
            handler.post { deliverLoadError(generation) }
        } catch (e: OutOfMemoryError) {
            handler.post { deliverLoadOutOfMemory(generation) }
        }
    }

    private fun decodeRegion(
        generation: Int,
        requestId: Int,
        orientedRegion: RectF,
        density: Float,
    ) {
        if (!active || generation != loadGeneration.get() || requestId != regionGeneration.get()) {
            return
        }
        val activeDecoder = decoder ?: return

        try {
            // Scales fractions to oriented pixels, e.g. left 0.25 of width 3000 gives 750.
            val orientedRect = RectF(
                orientedRegion.left * orientedWidth,
                orientedRegion.top * orientedHeight,
                orientedRegion.right * orientedWidth,
                orientedRegion.bottom * orientedHeight,
            )
            val inverse = Matrix()
            orientationMatrix.invert(inverse)
            inverse.mapRect(orientedRect)

            // Widened by one pixel and rounded outward, then clamped to the decoder's bounds.
            val rawRect = Rect(
                (orientedRect.left.toInt() - 1).coerceAtLeast(0),
                (orientedRect.top.toInt() - 1).coerceAtLeast(0),
                (ceil(orientedRect.right).toInt() + 1).coerceAtMost(activeDecoder.width),
                (ceil(orientedRect.bottom).toInt() + 1).coerceAtMost(activeDecoder.height),
            )
            // Empty when the region lies outside the image or collapses after clamping.
            if (rawRect.isEmpty) return

            // Double the sample size until the tile fits the pixel budget and is not finer than the scale needs.
            var sampleSize = 1
            // Example: a 4000x3000 rawRect at density 0.3 gives 12,000,000 pixels at size 1, so it
            // doubles to 2 (3,000,000 pixels), and 2*2*0.3 = 1.2 is above 1, so the loop stops.
            while (ceil(rawRect.width().toDouble() / sampleSize) *
                ceil(rawRect.height().toDouble() / sampleSize) > 4_000_000 ||
                sampleSize * 2 * density <= 1f
            ) {
                sampleSize *= 2
            }

            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            val bitmap = activeDecoder.decodeRegion(rawRect, options)
                ?: throw IllegalStateException("Region decode failed")
            val tile = Tile(
                bitmap = bitmap,
                rawRect = rawRect,
                rawToOriented = Matrix(orientationMatrix),
                width = orientedWidth,
                height = orientedHeight,
            )
            handler.post { deliverTile(generation, requestId, tile, bitmap) }
        } catch (e: Exception) {
            handler.post { deliverDecodeError(generation, requestId) }
        } catch (e: OutOfMemoryError) {
            handler.post { deliverOutOfMemory(generation, requestId) }
        }
    }

    private fun releaseDecoder() {
        decoder?.recycle()
        decoder = null
    }

    private fun deliverSize(generation: Int, width: Int, height: Int) {
        // Checked again on the main thread because cancel or a newer load may have run after this
        // was posted.
        if (!active || generation != loadGeneration.get()) return
        ready.invoke(width, height)
    }

    private fun deliverLoadError(generation: Int) {
        if (!active || generation != loadGeneration.get()) return
        deliver.invoke(null)
    }

    private fun deliverLoadOutOfMemory(generation: Int) {
        if (!active || generation != loadGeneration.get()) return
        deliver.invoke(null)
    }

    private fun deliverTile(generation: Int, requestId: Int, tile: Tile, bitmap: Bitmap) {
        if (!active || generation != loadGeneration.get() || requestId != regionGeneration.get()) {
            // A discarded bitmap is recycled here since no receiver will ever get it.
            bitmap.recycle()
            return
        }
        deliver.invoke(tile)
    }

    private fun deliverDecodeError(generation: Int, requestId: Int) {
        if (!active || generation != loadGeneration.get() || requestId != regionGeneration.get()) return
        deliver.invoke(null)
    }

    private fun deliverOutOfMemory(generation: Int, requestId: Int) {
        if (!active || generation != loadGeneration.get() || requestId != regionGeneration.get()) return
        deliver.invoke(null)
    }

    private companion object {
        /**
         * One thread shared by every loader, so decoder use and jobs run strictly in submission
         * order.
         */
        val decodeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

        // Maps raw decoder coordinates to the image as oriented by its EXIF tag.
        fun orientationMatrix(orientation: Int, rawWidth: Int, rawHeight: Int): Matrix {
            val width = rawWidth.toFloat()
            val height = rawHeight.toFloat()
            // Values are row-major affine matrices; ROTATE_90 gives x' = height - y and y' = x, so
            // the raw origin maps to (height, 0).
            val values = when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> floatArrayOf(-1f, 0f, width, 0f, 1f, 0f, 0f, 0f, 1f)
                ExifInterface.ORIENTATION_ROTATE_180 -> floatArrayOf(-1f, 0f, width, 0f, -1f, height, 0f, 0f, 1f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> floatArrayOf(1f, 0f, 0f, 0f, -1f, height, 0f, 0f, 1f)
                ExifInterface.ORIENTATION_TRANSPOSE -> floatArrayOf(0f, 1f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)
                ExifInterface.ORIENTATION_ROTATE_90 -> floatArrayOf(0f, -1f, height, 1f, 0f, 0f, 0f, 0f, 1f)
                ExifInterface.ORIENTATION_TRANSVERSE -> floatArrayOf(0f, -1f, height, -1f, 0f, width, 0f, 0f, 1f)
                ExifInterface.ORIENTATION_ROTATE_270 -> floatArrayOf(0f, 1f, 0f, -1f, 0f, width, 0f, 0f, 1f)
                else -> floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)
            }
            return Matrix().apply { setValues(values) }
        }
    }
}
