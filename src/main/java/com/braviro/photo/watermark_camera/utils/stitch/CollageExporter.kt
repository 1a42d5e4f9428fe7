/*
 * Turns the shots of a stitch session into one JPEG collage: a layout planner places each shot in
 * a cell, every shot is decoded and drawn into one large bitmap, and the result is written to
 * disk. The path runs from validation in Request's init, through renderCollage (plan, optional
 * downscale, bitmap allocation, header, then each shot decoded, oriented, cropped or fitted), to
 * writeJpeg, which commits the file atomically and stamps EXIF time tags. export adapts a
 * CollageRequest into a Request with letterboxing turned on. Cancellation is polled between steps,
 * and each bitmap is recycled in a finally block, so an abort leaves no output and frees its
 * memory.
 */
package com.braviro.photo.watermark_camera.utils.stitch

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.media.ExifInterface
import android.net.Uri
import android.util.AtomicFile
import com.braviro.photo.watermark_camera.utils.ExifWriter
import com.braviro.photo.watermark_camera.utils.MultiPhotoOrientationPolicy
import java.io.File
import java.io.IOException
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class CollageExporter(
    val contentResolver: ContentResolver? = null
) {
    /**
     * Holds every input for one render; the init checks mean renderCollage can rely on positive
     * cell sizes, a non-negative gap and header, and a usable JPEG quality.
     */
    data class Request(
        val session: StitchSession,
        val outputFile: File,
        val requestedCellWidthPx: Int = 1080,
        val requestedCellHeightPx: Int = 1440,
        val requestedRowCellHeightsPx: List<Int> = emptyList(),
        val gapPx: Int = 8,
        val headerHeightPx: Int? = null,
        val jpegQuality: Int = 92,
        val letterboxMismatchedOrientation: Boolean = false,
        val fitMismatchedAspectRatio: Boolean = false,
        val optimizeCaptureResolution: Boolean = false,
        val featuredFirst: Boolean = false
    ) {
        init {
            require(requestedCellWidthPx > 0 && requestedCellHeightPx > 0) { "Requested cell size must be positive" }
            require(requestedRowCellHeightsPx.all { it > 0 }) { "Requested row cell heights must be positive" }
            if (requestedRowCellHeightsPx.isNotEmpty()) {
                // The row count uses this request's featuredFirst flag, so a row-height list made
                // for the other layout mode is rejected here and not during drawing.
                val expectedRows = CollageLayoutOptions.rowCount(
                    count = session.shots.size,
                    columns = session.config.columns,
                    featuredFirst = featuredFirst
                )
                require(requestedRowCellHeightsPx.size == expectedRows) {
                    "Requested row cell heights must contain exactly $expectedRows entries"
                }
            }
            require(gapPx >= 0) { "Gap must not be negative" }
            require(headerHeightPx == null || headerHeightPx >= 0) {
                "Header height must not be negative"
            }
            // The quality is passed unchanged to Bitmap.compress in writeJpeg.
            require(jpegQuality in 1..100) { "JPEG quality must be between 1 and 100" }
        }
    }

    /**
     * Renders a [Request] into a JPEG collage.
     *
     * @param shouldCancel polled at every safe point (before the canvas, between shots,
     *   before the JPEG commits); a true value aborts with
     *   [StitchCompositionCancelledException] and no output renames into place. Defaults
     *   to never cancelled.
     * @param onProgress reported on the composing thread.
     */
    fun renderCollage(
        request: Request,
        shouldCancel: () -> Boolean = { false },
        onProgress: (current: Int, total: Int) -> Unit = { _, _ -> }
    ): Result {
        val photos = request.session.shots
        // Together with the next check, the shot count must lie between 1 and the session's target
        // count.
        require(photos.isNotEmpty()) { "At least one shot is required" }
        require(photos.size <= request.session.config.targetCount) {
            "Shot count exceeds the configured target"
        }

        // Runs before any decoding, so an output path that resolves to an input is rejected before
        // the atomic rename could replace the source photo.
        checkOutputNotInput(request.outputFile, photos)
        checkCancelled(shouldCancel)
        val options = CollageLayoutOptions(
            columns = request.session.config.columns,
            headerEnabled = request.session.config.headerEnabled,
            headerText = request.session.config.headerText,
            featuredFirst = request.featuredFirst
        )
        // With no explicit row heights but a featured-first layout in effect, one equal height is
        // made per row so that the row planner is used; for example, 3 rows at 1440 become [1440,
        // 1440, 1440].
        val mixedGeometry = request.requestedRowCellHeightsPx.isEmpty() &&
            options.isFeaturedFirstFor(photos.size)
        val rowCellHeights = if (mixedGeometry) {
            val rowCount = CollageLayoutOptions.rowCount(
                count = photos.size,
                columns = options.columns,
                featuredFirst = true
            )
            List(rowCount) { request.requestedCellHeightPx }
        } else {
            request.requestedRowCellHeightsPx
        }
        // An empty height list selects the uniform grid planner; otherwise the row planner is used
        // with the requested cell width as its width.
        val plan = if (rowCellHeights.isEmpty()) {
            StitchPlanner.planUniform(
                cellWidth = request.requestedCellWidthPx,
                cellHeight = request.requestedCellHeightPx,
                count = photos.size,
                options = options,
                gap = request.gapPx,
                headerBaseHeight = request.headerHeightPx
            )
        } else {
            StitchPlanner.planRows(
                width = request.requestedCellWidthPx,
                rowHeights = rowCellHeights,
                count = photos.size,
                options = options,
                gap = request.gapPx,
                headerBaseHeight = request.headerHeightPx
            )
        }

        val output = plan.output
        val grid = plan.grid
        // The layout stays in unscaled coordinates; this factor shrinks only the pixel buffer and
        // the decode targets, and without the flag it is exactly 1.0.
        val scale = if (request.optimizeCaptureResolution) {
            val sources = photos.map { photo ->
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // Reads only the header (inJustDecodeBounds), so no pixels are allocated while
                // sizing the sources.
                decodeBitmap(photo.imagePath, bounds)
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    throw IOException("Unable to read stitch input")
                }
                // A rotationDegrees of -1 means the EXIF tag decides; any other value replaces the
                // tag, and degrees other than 90, 180 or 270 count as normal.
                val orientation = if (photo.rotationDegrees != -1) {
                    degreesToExifOrientation(photo.rotationDegrees)
                } else {
                    readExifOrientation(photo.imagePath)
                }
                // For quarter turns width and height are swapped, so the solver sees each photo as
                // it will appear upright.
                if (orientation.isQuarterTurn()) {
                    ScaleSolver.Source(bounds.outHeight, bounds.outWidth)
                } else {
                    ScaleSolver.Source(bounds.outWidth, bounds.outHeight)
                }
            }
            // Headroom is the heap limit minus what is in use; for example, max 512 MB, total 200
            // MB and free 50 MB leave 512 − 150 = 362 MB.
            val availableHeapBytes = Runtime.getRuntime().let { runtime ->
                runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
            }
            // A result that is zero or negative becomes an IOException, so the canvas is never
            // allocated at a useless size.
            ScaleSolver.solveScale(
                plan = plan,
                sources = sources,
                memoryBudget = availableHeapBytes
            ).takeIf { it > 0.0 }
                ?: throw IOException("内存暂不足，照片已保留，请稍后重试")
        } else {
            1.0
        }
        // For example, a 2200 px wide layout at scale 0.5 renders 1100 px wide; the result is
        // clamped to at least 1 so createBitmap never gets zero.
        val renderWidth = (output.width * scale).toInt().coerceAtLeast(1)
        val renderHeight = (output.height * scale).toInt().coerceAtLeast(1)
        // parentFile is null for a bare file name, and then no directory is created.
        request.outputFile.parentFile?.let { parent ->
            if (!parent.exists() && !parent.mkdirs()) {
                throw IOException("Unable to create stitch output directory")
            }
        }

        // An OutOfMemoryError is rethrown as an IOException so callers handle one failure type;
        // the message gives the unscaled layout size.
        val collage = try {
            Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888)
        } catch (error: OutOfMemoryError) {
            throw IOException(
                "Unable to allocate ${output.width}x${output.height} stitch output",
                error
            )
        }

        val canvas = Canvas(collage)
        // After this call, header and cell rectangles are drawn in layout coordinates and the
        // canvas maps them onto the smaller buffer.
        canvas.scale(scale.toFloat(), scale.toFloat())
        val photoPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            isDither = true
        }
        val backgroundPaint = Paint().apply {
            color = BACKGROUND_COLOR
            style = Paint.Style.FILL
        }

        try {
            // The white fill shows through the gaps between cells and around fitted photos when
            // letterboxing is off.
            canvas.drawColor(Color.WHITE)
            HeaderRenderer.drawHeader(
                canvas = canvas,
                width = output.width,
                headerHeight = output.headerHeightPx,
                baseHeaderHeight = output.headerBaseHeightPx,
                headerText = request.session.config.headerText
            )
            // Progress starts at 0 of n and, after each drawn shot, reports index + 1, so the last
            // call is n of n.
            onProgress(0, photos.size)

            // Shots are matched to cells by index, so grid.cells needs an entry for every shot.
            photos.forEachIndexed { index, photo ->
                checkCancelled(shouldCancel)
                val cell = grid.cells[index]
                val rect = cellRect(cell, output.headerHeightPx)
                // Decode targets are the cell's rendered size, rounded up: a 1080 px cell at scale
                // 0.37 asks for ceil(399.6) = 400 px.
                val decoded = decodeShot(
                    shot = photo,
                    reqW = ceil(cell.width * scale).toInt().coerceAtLeast(1),
                    reqH = ceil(cell.height * scale).toInt().coerceAtLeast(1)
                )

                try {
                    // The gray fill goes down before the photo, so any part of the cell that a
                    // fitted photo leaves empty stays gray.
                    if (request.letterboxMismatchedOrientation) {
                        canvas.drawRect(rect, backgroundPaint)
                    }
                    val oriented = orientedSize(decoded.bitmap, decoded.orientation)
                    // Square cells count as portrait.
                    val cellOrientation = if (cell.width > cell.height) {
                        MultiPhotoOrientationPolicy.Orientation.LANDSCAPE
                    } else {
                        MultiPhotoOrientationPolicy.Orientation.PORTRAIT
                    }
                    // An aspect mismatch, when fitting is enabled, takes priority and always fits;
                    // otherwise the letterbox policy chooses; with neither option the photo is
                    // center-cropped to fill the cell.
                    val contentScale = when {
                        request.fitMismatchedAspectRatio &&
                            !GridLayoutFactory.matchesAspectRatio(
                                cell.width,
                                cell.height,
                                oriented.width,
                                oriented.height
                            ) -> MultiPhotoOrientationPolicy.ContentScale.FIT_CENTER
                        request.letterboxMismatchedOrientation -> {
                            MultiPhotoOrientationPolicy.forPhoto(
                                cellOrientation,
                                oriented
                            )
                        }
                        else -> MultiPhotoOrientationPolicy.ContentScale.CENTER_CROP
                    }
                    when (contentScale) {
                        MultiPhotoOrientationPolicy.ContentScale.FIT_CENTER -> drawFitted(
                            canvas = canvas,
                            bitmap = decoded.bitmap,
                            orientation = decoded.orientation,
                            rect = rect,
                            paint = photoPaint
                        )
                        MultiPhotoOrientationPolicy.ContentScale.CENTER_CROP -> drawCropped(
                            canvas = canvas,
                            bitmap = decoded.bitmap,
                            orientation = decoded.orientation,
                            rect = rect,
                            paint = photoPaint
                        )
                    }
                } finally {
                    // Recycling in finally frees each decoded photo even when drawing throws, so
                    // at most one decoded shot is held at a time next to the collage.
                    decoded.bitmap.recycle()
                }
                onProgress(index + 1, photos.size)
            }

            // A last poll before writing means a cancel that arrives after the final shot still
            // leaves no file.
            checkCancelled(shouldCancel)
            writeJpeg(collage, request.outputFile, request.jpegQuality)
            // The width and height reported are the scaled buffer size, not the layout size.
            return Result(
                outputFile = request.outputFile,
                width = renderWidth,
                height = renderHeight,
                shotCount = photos.size
            )
        } finally {
            // Runs on every exit, including cancellation and errors, so the large collage buffer
            // is always released.
            canvas.setBitmap(null)
            collage.recycle()
        }
    }

    /**
     * Builds a one-off session whose target count equals the photo count, so the count check in
     * renderCollage always passes; letterboxing is forced on, while aspect fitting and resolution
     * optimization keep their false defaults.
     */
    fun export(
        request: CollageRequest,
        shouldCancel: () -> Boolean,
        onProgress: (current: Int, total: Int) -> Unit
    ): Result {
        val now = System.currentTimeMillis()
        val session = StitchSession(
            id = "collage_export",
            config = StitchCaptureConfig(
                request.options.columns,
                request.photos.size,
                headerEnabled = request.options.headerEnabled,
                headerText = request.options.displayHeaderText,
            ),
            shots = request.photos,
            createdAtEpochMillis = now,
            updatedAtEpochMillis = now
        )
        return renderCollage(
            Request(
                session = session,
                outputFile = request.outputFile,
                requestedCellWidthPx = request.requestedCellWidthPx,
                requestedCellHeightPx = request.requestedCellHeightPx,
                requestedRowCellHeightsPx = request.requestedRowCellHeightsPx,
                gapPx = request.gapPx,
                headerHeightPx = request.headerHeightPx,
                jpegQuality = request.jpegQuality,
                letterboxMismatchedOrientation = true,
                featuredFirst = request.options.isFeaturedFirstFor(request.photos.size)
            ),
            shouldCancel = shouldCancel,
            onProgress = onProgress
        )
    }

    /**
     * Cell width, gap, header and quality are not checked here; the Request that export builds
     * from them checks them instead.
     */
    data class CollageRequest(
        val photos: List<StitchShot>,
        val options: CollageLayoutOptions,
        val outputFile: File,
        val requestedCellWidthPx: Int = 1080,
        val requestedCellHeightPx: Int = 1440,
        val requestedRowCellHeightsPx: List<Int> = emptyList(),
        val gapPx: Int = 8,
        val headerHeightPx: Int? = null,
        val jpegQuality: Int = 92
    ) {
        init {
            // Allows 1 to 30 photos.
            require(photos.size in 1..30) {
                "A collage must contain between 1 and 30 photos"
            }
            require(requestedRowCellHeightsPx.all { it > 0 }) {
                "Requested row cell heights must be positive"
            }
            if (requestedRowCellHeightsPx.isNotEmpty()) {
                val expectedRows =
                    CollageLayoutOptions.rowCount(photos.size, options.columns, options.featuredFirst)
                require(requestedRowCellHeightsPx.size == expectedRows) {
                    "Requested row cell heights must contain exactly $expectedRows entries"
                }
            }
        }
    }

    data class Result(
        val outputFile: File,
        val width: Int,
        val height: Int,
        val shotCount: Int
    )

    fun decodeBitmap(path: String, options: BitmapFactory.Options): Bitmap? {
        if (!path.startsWith("content://")) {
            return BitmapFactory.decodeFile(path, options)
        }
        val resolver = contentResolver ?: return null
        val uri = Uri.parse(path)
        return resolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, options)
        }
    }

    /**
     * The bitmap keeps its stored pixel layout; the orientation is applied later by the drawing
     * matrix, not by rotating pixels.
     */
    data class DecodedShot(val bitmap: Bitmap, val orientation: Int)

    /**
     * Decodes in two passes: bounds first, then a sampled decode sized for the cell. The rotation
     * in degrees lets the size calculator compare the upright dimensions with the target.
     */
    fun decodeShot(shot: StitchShot, reqW: Int, reqH: Int): DecodedShot {
        val bounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        decodeBitmap(shot.imagePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IOException("Unable to read stitch input bounds: ${shot.imagePath}")
        }

        val exifOrientation = readExifOrientation(shot.imagePath)
        val orientation = if (shot.rotationDegrees != -1) {
            degreesToExifOrientation(shot.rotationDegrees)
        } else {
            exifOrientation
        }
        val sampleSize = StitchSizeCalculator.calculateSampleSize(
            sourceWidth = bounds.outWidth,
            sourceHeight = bounds.outHeight,
            rotationDegrees = exifOrientationToDegrees(orientation),
            targetWidth = reqW,
            targetHeight = reqH
        )

        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves the memory for
            // each decoded photo.
            inPreferredConfig = Bitmap.Config.RGB_565
        }
        /**
         * A null result and an OutOfMemoryError both become an IOException that names the input
         * path.
         */
        val sampled = try {
            decodeBitmap(shot.imagePath, decodeOptions)
        } catch (error: OutOfMemoryError) {
            throw IOException("Unable to decode stitch input: ${shot.imagePath}", error)
        } ?: throw IOException("Unable to decode stitch input: ${shot.imagePath}")
        return DecodedShot(sampled, orientation)
    }

    /**
     * Cells are placed below the header: with a 200 px header, a cell at top 0 that is 1440 tall
     * spans 200 to 1640.
     */
    fun cellRect(cell: GridLayoutFactory.Cell, headerHeight: Int): RectF = RectF(
        cell.left.toFloat(),
        (headerHeight + cell.top).toFloat(),
        (cell.left + cell.width).toFloat(),
        (headerHeight + cell.top + cell.height).toFloat()
    )

    fun drawCropped(
        canvas: Canvas,
        bitmap: Bitmap,
        orientation: Int,
        rect: RectF,
        paint: Paint
    ) {
        drawScaled(canvas, bitmap, orientation, rect, paint, crop = true)
    }

    fun drawFitted(
        canvas: Canvas,
        bitmap: Bitmap,
        orientation: Int,
        rect: RectF,
        paint: Paint
    ) {
        drawScaled(canvas, bitmap, orientation, rect, paint, crop = false)
    }

    /**
     * Crop uses the larger ratio so the photo covers the cell, and fit uses the smaller so it
     * stays inside, centered in both cases. For an upright 4000×3000 photo in a 1080×1440 cell,
     * crop gives scale 0.48 (1920×1440, left offset −420), and fit gives 0.27 (1080×810, top
     * offset 315).
     */
    fun drawScaled(
        canvas: Canvas,
        bitmap: Bitmap,
        orientation: Int,
        rect: RectF,
        paint: Paint,
        crop: Boolean
    ) {
        val sourceWidth = bitmap.width.toFloat()
        val sourceHeight = bitmap.height.toFloat()
        val orientedWidth = if (orientation.isQuarterTurn()) sourceHeight else sourceWidth
        val orientedHeight = if (orientation.isQuarterTurn()) sourceWidth else sourceHeight
        val scale = if (crop) {
            max(rect.width() / orientedWidth, rect.height() / orientedHeight)
        } else {
            min(rect.width() / orientedWidth, rect.height() / orientedHeight)
        }
        val left = rect.left + (rect.width() - orientedWidth * scale) / 2f
        val top = rect.top + (rect.height() - orientedHeight * scale) / 2f
        // Three corners (top-left, top-right, bottom-left) are enough for setPolyToPoly to solve
        // one affine matrix that combines rotation or flip, scale and translation.
        val source = floatArrayOf(
            0f, 0f,
            sourceWidth, 0f,
            0f, sourceHeight
        )
        val target = orientedCorners(orientation, sourceWidth, sourceHeight).also { points ->
            var index = 0
            while (index < points.size) {
                // Each oriented corner is scaled by the fit or crop factor and shifted by the
                // centering offset.
                points[index] = left + points[index] * scale
                points[index + 1] = top + points[index + 1] * scale
                index += 2
            }
        }
        val matrix = Matrix().apply { setPolyToPoly(source, 0, target, 0, 3) }
        // The clip keeps cropped overflow out of neighboring cells and the header; restoring to
        // the checkpoint removes the clip for the next cell.
        val checkpoint = canvas.save()
        canvas.clipRect(rect)
        canvas.drawBitmap(bitmap, matrix, paint)
        canvas.restoreToCount(checkpoint)
    }

    /**
     * These four orientations turn the image by 90°, so its upright width and height are swapped.
     */
    fun Int.isQuarterTurn(): Boolean = when (this) {
        ExifInterface.ORIENTATION_ROTATE_90,
        ExifInterface.ORIENTATION_ROTATE_270,
        ExifInterface.ORIENTATION_TRANSPOSE,
        ExifInterface.ORIENTATION_TRANSVERSE -> true
        else -> false
    }

    fun orientedSize(
        bitmap: Bitmap,
        orientation: Int
    ): MultiPhotoOrientationPolicy.OrientedSize = if (orientation.isQuarterTurn()) {
        MultiPhotoOrientationPolicy.OrientedSize(bitmap.height, bitmap.width)
    } else {
        MultiPhotoOrientationPolicy.OrientedSize(bitmap.width, bitmap.height)
    }

    // Where the bitmap's top-left, top-right and bottom-left corners land once the
    // EXIF orientation is applied, in unscaled oriented coordinates.
    fun orientedCorners(
        orientation: Int,
        width: Float,
        height: Float
    ): FloatArray = when (orientation) {
        // For a 4000×3000 bitmap the upright image is 3000×4000: top-left goes to (3000, 0),
        // top-right to (3000, 4000) and bottom-left to (0, 0).
        ExifInterface.ORIENTATION_ROTATE_90 -> floatArrayOf(
            height, 0f, height, width, 0f, 0f
        )
        ExifInterface.ORIENTATION_ROTATE_180 -> floatArrayOf(
            width, height, 0f, height, width, 0f
        )
        ExifInterface.ORIENTATION_ROTATE_270 -> floatArrayOf(
            0f, width, 0f, 0f, height, width
        )
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> floatArrayOf(
            width, 0f, 0f, 0f, width, height
        )
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> floatArrayOf(
            0f, height, width, height, 0f, 0f
        )
        ExifInterface.ORIENTATION_TRANSPOSE -> floatArrayOf(
            0f, 0f, 0f, width, height, 0f
        )
        ExifInterface.ORIENTATION_TRANSVERSE -> floatArrayOf(
            height, width, height, 0f, 0f, width
        )
        else -> floatArrayOf(
            0f, 0f, width, 0f, 0f, height
        )
    }

    /**
     * Any IOException or RuntimeException, a missing resolver or a null stream all yield
     * ORIENTATION_NORMAL, so unreadable metadata never stops a render.
     */
    fun readExifOrientation(path: String): Int = try {
        if (!path.startsWith("content://")) {
            ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } else {
            val resolver = contentResolver ?: return ExifInterface.ORIENTATION_NORMAL
            resolver.openInputStream(Uri.parse(path))?.use { stream ->
                ExifInterface(stream).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            } ?: ExifInterface.ORIENTATION_NORMAL
        }
    } catch (_: IOException) {
        ExifInterface.ORIENTATION_NORMAL
    } catch (_: RuntimeException) {
        ExifInterface.ORIENTATION_NORMAL
    }

    /**
     * Used only in decodeShot for sample sizing, where just the angle matters; mirror-only
     * FLIP_HORIZONTAL and unknown values give 0.
     */
    fun exifOrientationToDegrees(orientation: Int): Int = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90,
        ExifInterface.ORIENTATION_TRANSPOSE -> 90
        ExifInterface.ORIENTATION_ROTATE_180,
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
        ExifInterface.ORIENTATION_ROTATE_270,
        ExifInterface.ORIENTATION_TRANSVERSE -> 270
        else -> 0
    }

    /**
     * Only exactly 90, 180 or 270 map to a rotation; 0, negatives and values such as 360 all give
     * ORIENTATION_NORMAL.
     */
    fun degreesToExifOrientation(degrees: Int): Int = when (degrees) {
        90 -> ExifInterface.ORIENTATION_ROTATE_90
        180 -> ExifInterface.ORIENTATION_ROTATE_180
        270 -> ExifInterface.ORIENTATION_ROTATE_270
        else -> ExifInterface.ORIENTATION_NORMAL
    }

    /**
     * AtomicFile writes to a side file and renames it into place only on finishWrite, so a failed
     * encode removes the partial data and leaves any earlier file untouched. Exceptions that are
     * not IOExceptions are wrapped in one.
     */
    fun writeJpeg(bitmap: Bitmap, outputFile: File, quality: Int) {
        val atomicFile = AtomicFile(outputFile)
        val output = atomicFile.startWrite()
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
                throw IOException("Unable to encode stitch output")
            }
            atomicFile.finishWrite(output)
        } catch (error: Exception) {
            atomicFile.failWrite(output)
            throw when (error) {
                is IOException -> error
                else -> IOException("Unable to write stitch output", error)
            }
        }
        // The time tags are written after the rename; if that fails, the output is deleted, so an
        // untagged collage is never left behind.
        try {
            ExifWriter.writeFileTags(outputFile, ExifWriter.buildTimeTags(System.currentTimeMillis()))
        } catch (error: Exception) {
            outputFile.delete()
            throw IOException("Unable to write stitch metadata", error)
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so two different spellings of the same file
     * still match.
     */
    fun checkOutputNotInput(outputFile: File, photos: List<StitchShot>) {
        val canonicalOutput = outputFile.canonicalFile
        photos.forEach { photo ->
            if (File(photo.imagePath).canonicalFile == canonicalOutput) {
                throw IOException("Stitch output must not overwrite an input")
            }
        }
    }

    /**
     * Cancellation ends the render by throwing, which runs the recycling finally blocks of
     * renderCollage on the way out.
     */
    fun checkCancelled(shouldCancel: () -> Boolean) {
        if (shouldCancel()) throw StitchCompositionCancelledException()
    }

    companion object {
        // Painted behind each cell when letterboxing is enabled.
        @JvmField
        val BACKGROUND_COLOR = Color.rgb(244, 245, 247)
    }
}
