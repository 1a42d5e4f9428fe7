package com.braviro.photo.watermark_camera.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Picture
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.exifinterface.media.ExifInterface
import app.watermark.view.IndependentBrandLayer
import app.watermark.view.WatermarkView2
import com.braviro.photo.watermark_camera.model.WatermarkViewFactory
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders a photo with its watermark at the photo's own resolution and saves photos to the
 * gallery. The watermark is drawn from the live view: its place and size in the preview are
 * scaled from the preview frame to the photo's pixels.
 */
object GlideWatermarkUtils {
    private const val JPEG_QUALITY = 96

    /** A watermark view captured for a shot. */
    class ViewWatermark(val view: View)

    /** A view recorded as drawing commands, turned into pixels only when needed. */
    class RecordedSnapshot(private val picture: Picture) {
        fun toBitmap(): Bitmap {
            val bitmap = Bitmap.createBitmap(picture.width.coerceAtLeast(1), picture.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawPicture(picture)
            return bitmap
        }
    }

    /** Bitmaps captured with a camera shot (the watermark and the background under it). */
    class CaptureSnapshotBitmaps(val watermark: Bitmap?, val background: Bitmap?) {
        fun recycle() {
            watermark?.recycle()
            background?.recycle()
        }
    }

    /** The full photo decoded through a region decoder, turned counter-clockwise in quarter turns. */
    class RegionBitmapSource private constructor(private val decoder: BitmapRegionDecoder) : AutoCloseable {
        fun decode(counterClockwiseTurns: Int): Bitmap {
            val full = decoder.decodeRegion(Rect(0, 0, decoder.width, decoder.height), BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }) ?: throw IOException("Unable to decode photo")
            val turns = Math.floorMod(counterClockwiseTurns, 4)
            // A region decoder gives an immutable bitmap; the render draws on the result.
            if (turns == 0) return if (full.isMutable) full else full.copy(Bitmap.Config.ARGB_8888, true).also { full.recycle() }
            val rotated = Bitmap.createBitmap(full, 0, 0, full.width, full.height, Matrix().apply { postRotate(-90f * turns) }, true)
            if (rotated !== full) full.recycle()
            return rotated
        }

        override fun close() = decoder.recycle()

        companion object {
            /** Opens a file path or content Uri; IOException when it can't be read or decoded. */
            fun create(context: Context, path: String, counterClockwiseTurns: Int): Bitmap {
                val stream: InputStream = if (path.startsWith("content://")) {
                    context.contentResolver.openInputStream(Uri.parse(path)) ?: throw IOException("Unable to open $path")
                } else {
                    File(path).inputStream()
                }
                val decoder = stream.use {
                    @Suppress("DEPRECATION")
                    BitmapRegionDecoder.newInstance(it, false) ?: throw IOException("Unable to read $path")
                }
                val source = RegionBitmapSource(decoder)
                try {
                    return source.decode(counterClockwiseTurns)
                } finally {
                    renderOriginalPhoto(source)
                }
            }
        }
    }

    /** The rendered bitmap; photoHeight is the photo part, without an appended panel. */
    class RenderedPhoto(val bitmap: Bitmap, val photoHeight: Int)

    /** Where photos are written on devices without MediaStore relative paths. */
    fun getPhotoOutputDir(): File = MediaDirectoryProvider.getSaveDirectory(SaveMediaType.PHOTO)

    private fun jpegName(displayName: String): String =
        if (displayName.endsWith(".jpg", ignoreCase = true) || displayName.endsWith(".jpeg", ignoreCase = true)) displayName else "$displayName.jpg"

    /** A gallery image with this display name (".jpg" added when missing), or null. */
    fun findExistingGalleryImage(context: Context, displayName: String): Uri? = runCatching {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(
            collection,
            arrayOf(MediaStore.Images.Media._ID),
            "${MediaStore.Images.Media.DISPLAY_NAME} = ?",
            arrayOf(jpegName(displayName)),
            null,
        )?.use { cursor ->
            if (cursor.moveToFirst()) ContentUris.withAppendedId(collection, cursor.getLong(0)) else null
        }
    }.getOrNull()

    /**
     * Copies a JPEG file into the gallery under the photo save folder and publishes it. Null when
     * the copy fails; a half-written row is removed.
     */
    fun copyFileToGallery(context: Context, file: File, displayName: String): Uri? {
        val resolver = context.contentResolver
        val name = jpegName(displayName)
        val destination = MediaDirectoryProvider.getDestination(SaveMediaType.PHOTO)
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, destination.path)
                put(MediaStore.Images.Media.IS_PENDING, 1)
            } else {
                @Suppress("DEPRECATION")
                put(MediaStore.Images.Media.DATA, File(getPhotoOutputDir(), name).absolutePath)
            }
        }
        val uri = MediaDirectoryProvider.getMediaContentUris(context, destination).firstNotNullOfOrNull { collection ->
            runCatching { resolver.insert(collection, values) }.getOrNull()
        } ?: return null
        return try {
            resolver.openOutputStream(uri, "w")?.use { out -> file.inputStream().use { it.copyTo(out) } }
                ?: throw IOException("Unable to open gallery image")
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            GalleryPublisher.publish(context, uri, bounds.outWidth, bounds.outHeight, File(getPhotoOutputDir(), name).absolutePath)
            uri
        } catch (error: Exception) {
            runCatching { resolver.delete(uri, null, null) }
            null
        }
    }

    /** Writes a rendered bitmap as JPEG and copies it into the gallery. */
    private fun saveBitmap(context: Context, bitmap: Bitmap, displayName: String): Uri? {
        val temp = File.createTempFile("watermark-", ".jpg", context.cacheDir)
        return try {
            JpegScaler.writeJpeg(temp, JPEG_QUALITY, bitmap)
            copyFileToGallery(context, temp, displayName)
        } finally {
            temp.delete()
        }
    }

    /**
     * Saves a rendered photo with a new display name (the original's name with a timestamp when
     * asked), then writes the capture time and the source photo's camera tags. A given height
     * keeps only that many rows (the photo part of a framed render). The gallery Uri goes to
     * onPublishedUri; the result is the saved file where the device keeps one (before Android 10).
     */
    fun saveWatermarkedBitmap(
        context: Context,
        originalBitmap: Bitmap,
        originalFileName: String,
        height: Int? = null,
        appendTimestamp: Boolean = false,
        originPhotoSize: Long = 0L,
        canvasToMediaDegrees: Int = 0,
        sourcePath: String? = null,
        onPublishedUri: (Uri) -> Unit = {},
    ): File? {
        val now = System.currentTimeMillis()
        val baseName = originalFileName.substringBeforeLast('.').ifBlank { "IMG" }
        val displayName = if (appendTimestamp) "${baseName}_$now" else baseName
        val toSave = height?.takeIf { it in 1 until originalBitmap.height }
            ?.let { Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.width, it) }
            ?: originalBitmap
        try {
            val uri = saveBitmap(context, toSave, displayName) ?: return null
            runCatching {
                ExifWriter.writeTimeTags(context, uri, ExifWriter.buildTimeTags(now) + ExifWriter.readExifTags(context, sourcePath))
            }
            onPublishedUri(uri)
            return File(getPhotoOutputDir(), jpegName(displayName)).takeIf { it.isFile }
        } finally {
            if (toSave !== originalBitmap) toSave.recycle()
        }
    }

    /** Saves a batch result under the destination file's name. */
    fun saveWatermarkedPhoto(context: Context, bitmap: Bitmap, destination: File, cropNavBar: Boolean): PublishedPhoto {
        val uri = saveBitmap(context, bitmap, destination.nameWithoutExtension + "_watermark")
            ?: throw IOException("Unable to save watermarked photo")
        return PublishedPhoto(null, uri)
    }

    /** The watermark view inside a preview frame, searched depth first. */
    fun findWatermarkView(root: View?): WatermarkView2? {
        if (root is WatermarkView2) return root
        if (root !is ViewGroup) return null
        for (index in 0 until root.childCount) {
            findWatermarkView(root.getChildAt(index))?.let { return it }
        }
        return null
    }

    /** Makes sure a view is laid out at its measured size before it is drawn off screen. */
    fun prepareRecordedView(view: View, watermarkInfo: BaseWatermarkInfo) {
        (view as? WatermarkView2)?.takeIf { !it.isCurrentInfo(watermarkInfo) }?.setData(watermarkInfo)
        if (view.width <= 0 || view.height <= 0 || view.isLayoutRequested) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )
            view.layout(view.left, view.top, view.left + view.measuredWidth, view.top + view.measuredHeight)
        }
    }

    /** Height of the laid-out children, the part of a panel that is actually drawn. */
    fun measureVisibleContentHeight(view: View): Int {
        if (view !is ViewGroup || view.childCount == 0) return view.height
        return (0 until view.childCount).map(view::getChildAt)
            .filter { it.visibility != View.GONE }
            .maxOfOrNull { it.bottom + view.paddingBottom }
            ?.coerceAtMost(view.height.coerceAtLeast(1))
            ?: view.height
    }

    suspend fun clearTarget(context: Context, target: FutureTarget<Bitmap>) = withContext(Dispatchers.Main.immediate) {
        Glide.with(context).clear(target)
    }

    fun releaseCanvas(canvas: Canvas) = canvas.setBitmap(null)

    /** Quarter turns the decoded photo needs to match its EXIF orientation, as the preview shows it. */
    private fun counterClockwiseTurnsFor(context: Context, path: String): Int {
        val degrees = runCatching {
            val exif = if (path.startsWith("content://")) {
                context.contentResolver.openInputStream(Uri.parse(path))?.use(::ExifInterface)
            } else {
                ExifInterface(path)
            }
            exif?.rotationDegrees ?: 0
        }.getOrDefault(0)
        return Math.floorMod(-degrees / 90, 4)
    }

    /**
     * Draws the original photo at full resolution with the watermark of targetView (the preview
     * frame holding imageView and the watermark view): overlays at their preview place scaled to
     * the photo, fixed frames over the whole photo, appended panels below it.
     */
    suspend fun renderOriginalPhoto(
        targetView: ViewGroup,
        imageView: ImageView,
        originPath: String,
        isHorizontal: Boolean,
        includeBorder: Boolean,
        watermarkInfo: BaseWatermarkInfo?,
        canvasToMediaDegrees: Int = 0,
    ): RenderedPhoto {
        val turns = withContext(Dispatchers.IO) { counterClockwiseTurnsFor(targetView.context, originPath) }
        val photo = withContext(Dispatchers.IO) { renderOriginalPhotoRegion(targetView, originPath, turns) }
            ?: throw IOException("Unable to read $originPath")
        return withContext(Dispatchers.Main.immediate) {
            val info = watermarkInfo
            val frameWidth = (if (imageView.width > 0) imageView.width else targetView.width).coerceAtLeast(1)
            val mode = WatermarkTemplatePolicy.renderMode(info?.key)
            val footer = if (info != null && mode == WatermarkTemplatePolicy.RenderMode.APPENDED_BOTTOM_PANEL) {
                prepareFooter(info, targetView.context, frameWidth, targetView.height.coerceAtLeast(1))
            } else {
                null
            }
            val footerHeight = footer?.let { (it.second * photo.width.toFloat() / frameWidth).roundToInt() } ?: 0
            val output = if (footerHeight > 0) withPanelSpace(photo, footerHeight) else photo
            val canvas = Canvas(output)
            try {
                when {
                    info == null -> Unit
                    footer != null -> drawFooterPanel(canvas, output.width, frameWidth, photo.height, footer.second, footer.first)
                    mode == WatermarkTemplatePolicy.RenderMode.FIXED_FRAME -> drawFixedFrame(
                        info,
                        targetView.context,
                        FixedFrameSizer.FrameSize(frameWidth, (frameWidth * output.height.toFloat() / output.width).roundToInt().coerceAtLeast(1)),
                        output,
                    )
                    else -> findWatermarkView(targetView)?.let { drawOverlay(canvas, targetView, imageView, it, output.width) }
                }
                IndependentBrandLayer.drawIndependentBrand(canvas, output.width, output.height - footerHeight, info)
            } finally {
                releaseCanvas(canvas)
            }
            RenderedPhoto(output, output.height - footerHeight)
        }
    }

    /** The batch editor's render: the parameter strip's panel (cropNavBar) is part of the output. */
    suspend fun renderOriginal(
        targetView: ViewGroup,
        imageView: ImageView,
        path: String,
        isHorizontal: Boolean,
        cropNavBar: Boolean,
        watermarkInfo: BaseWatermarkInfo?,
    ): RenderedPhoto = renderOriginalPhoto(targetView, imageView, path, isHorizontal, cropNavBar, watermarkInfo)

    /**
     * Draws the watermark view where it sits over the image view, scaled from the image view's
     * width to the photo's; the view's own translation, scale and rotation are kept.
     */
    private fun drawOverlay(canvas: Canvas, frame: ViewGroup, imageView: ImageView, view: View, photoWidth: Int) {
        val viewRect = Rect(0, 0, view.width, view.height)
        frame.offsetDescendantRectToMyCoords(view, viewRect)
        val imageRect = Rect(0, 0, imageView.width, imageView.height)
        if (imageView !== frame && imageView.parent != null) frame.offsetDescendantRectToMyCoords(imageView, imageRect)
        val scale = photoWidth.toFloat() / (if (imageView.width > 0) imageView.width else frame.width).coerceAtLeast(1)
        val save = canvas.save()
        try {
            canvas.scale(scale, scale)
            canvas.translate((viewRect.left - imageRect.left).toFloat(), (viewRect.top - imageRect.top).toFloat())
            canvas.concat(view.matrix)
            view.draw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    /**
     * Camera shots: the captured file with the captured watermark view drawn over it, or below it
     * for an appended panel (and the mask behind the watermark when given), written as JPEG with the shot's capture tags. Null
     * when the shot can't be read.
     */
    suspend fun renderWatermark(
        context: Context,
        input: String,
        viewWatermark: ViewWatermark,
        outputFileName: String,
        preWatermarkBackground: Bitmap? = null,
        isHorizontal: Boolean = false,
        customOutputFile: File? = null,
        renderSnapshot: OfficialLogoRenderSnapshot? = null,
        asynchronous: Boolean = false,
        watermarkRotationDegrees: Int = 0,
    ): File? {
        val turns = withContext(Dispatchers.IO) { counterClockwiseTurnsFor(context, input) }
        val photo = withContext(Dispatchers.IO) { renderOriginalPhotoRegion(viewWatermark.view, input, turns) } ?: return null
        val frame = viewWatermark.view.parent as? ViewGroup ?: return null
        val panelInfo = (viewWatermark.view as? WatermarkView2)?.watermarkInfo
            ?.takeIf { WatermarkTemplatePolicy.isAppendedPanel(it.key) }
        var rendered = photo
        withContext(Dispatchers.Main.immediate) {
            val canvas = Canvas(photo)
            try {
                preWatermarkBackground?.let {
                    canvas.drawBitmap(it, null, Rect(0, 0, photo.width, photo.height), null)
                }
                // An appended panel goes below the photo, as the editors compose it; other templates are drawn over it.
                if (panelInfo != null) {
                    val frameWidth = frame.width.coerceAtLeast(1)
                    val footer = prepareFooter(panelInfo, context, frameWidth, frame.height.coerceAtLeast(1))
                    val photoHeight = photo.height
                    rendered = withPanelSpace(photo, (footer.second * photo.width.toFloat() / frameWidth).roundToInt())
                    Canvas(rendered).also { drawFooterPanel(it, rendered.width, frameWidth, photoHeight, footer.second, footer.first); releaseCanvas(it) }
                    return@withContext
                }
                // The watermark stands where the preview shows it over the photo (fill-centre).
                val shown = previewPhotoRect(photo.width, photo.height, frame.width, frame.height)
                val scale = photo.width / shown.width()
                val save = canvas.save()
                canvas.scale(scale, scale)
                canvas.translate(viewWatermark.view.left - shown.left, viewWatermark.view.top - shown.top)
                canvas.concat(viewWatermark.view.matrix)
                viewWatermark.view.draw(canvas)
                canvas.restoreToCount(save)
            } finally {
                releaseCanvas(canvas)
            }
        }
        val output = customOutputFile ?: File(getPhotoOutputDir(), outputFileName)
        return try {
            withContext(Dispatchers.IO) {
                JpegScaler.writeJpeg(output, JPEG_QUALITY, rendered)
                // The pixels are upright now; the shot's capture tags go along with them.
                ExifWriter.writeFileTags(output, ExifWriter.readExifTags(context, input) + (ExifInterface.TAG_ORIENTATION to ExifInterface.ORIENTATION_NORMAL.toString()))
            }
            output
        } catch (error: IOException) {
            null
        } finally {
            rendered.recycle()
        }
    }

    /**
     * Where the camera preview (PreviewView's fill-centre) shows a photo of photoWidth×photoHeight in a
     * frame of frameWidth×frameHeight: scaled to cover the frame, the overflow cut evenly on both sides.
     */
    fun previewPhotoRect(photoWidth: Int, photoHeight: Int, frameWidth: Int, frameHeight: Int): RectF {
        val scale = maxOf(frameWidth.coerceAtLeast(1).toFloat() / photoWidth.coerceAtLeast(1), frameHeight.coerceAtLeast(1).toFloat() / photoHeight.coerceAtLeast(1))
        val left = (frameWidth - photoWidth * scale) / 2
        val top = (frameHeight - photoHeight * scale) / 2
        return RectF(left, top, left + photoWidth * scale, top + photoHeight * scale)
    }

    /**
     * Only closes the region source; nothing is rendered here.
     */
    private fun renderOriginalPhoto(region: RegionBitmapSource) {
        region.close()
    }

    /**
     * get() blocks until Glide finishes; a failed load throws instead of returning null.
     */
    internal suspend fun renderOriginalPhotoBitmap(target: FutureTarget<Bitmap>): Bitmap? = target.get()

    internal suspend fun renderOriginalPhotoBounds(path: String, view: View): BitmapFactory.Options {
        return BitmapFactory.Options().apply {
            // Only dimensions are read into these options; no pixel bitmap is allocated.
            inJustDecodeBounds = true
            if (path.startsWith("content://")) {
                val uri = Uri.parse(path)
                view.context.contentResolver.openInputStream(uri)?.use { inputStream: InputStream ->
                    BitmapFactory.decodeStream(inputStream, null, this)
                }
            } else {
                BitmapFactory.decodeFile(path, this)
            }
        }
    }

    internal suspend fun renderOriginalPhotoRegion(
        view: View,
        path: String,
        counterClockwiseTurns: Int,
    ): Bitmap? {
        // Unreadable or invalid sources give null; other errors, including cancellation, are rethrown.
        return runCatching {
            GlideWatermarkUtils.RegionBitmapSource.create(view.context, path, counterClockwiseTurns)
        }.getOrElse { error ->
            when (error) {
                is IOException, is IllegalArgumentException -> null
                else -> throw error
            }
        }
    }

    /**
     * Clears the target through GlideWatermarkUtils, using the view's own context.
     */
    internal suspend fun renderOriginalPhotoWatermark(view: View, target: FutureTarget<Bitmap>) {
        GlideWatermarkUtils.clearTarget(view.context, target)
    }

    private fun drawFixedFrame(
        info: BaseWatermarkInfo,
        context: Context,
        renderSize: FixedFrameSizer.FrameSize,
        target: Bitmap,
    ) {
        // With no view for the key, the frame is skipped and target is left unchanged.
        val view = WatermarkViewFactory.getWatermarkView(info.key, context) ?: return
        view.setData(info)
        view.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(renderSize.width, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(renderSize.height, android.view.View.MeasureSpec.EXACTLY),
        )
        view.layout(0, 0, renderSize.width, renderSize.height)
        view.applyTemplateLayout(info)
        view.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(renderSize.width, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(renderSize.height, android.view.View.MeasureSpec.EXACTLY),
        )
        view.layout(0, 0, renderSize.width, renderSize.height)
        val canvas = Canvas(target)
        val save = canvas.save()
        try {
            // Axes scale independently, e.g. a 1080x1440 target over a 540x720 render gives 2x2;
            // unequal ratios stretch.
            canvas.scale(
                target.width.toFloat() / renderSize.width,
                target.height.toFloat() / renderSize.height,
            )
            view.draw(canvas)
        } finally {
            // Restore before releasing the canvas; this runs even if draw throws.
            canvas.restoreToCount(save)
            GlideWatermarkUtils.releaseCanvas(canvas)
        }
    }

    /** The photo on top of a white bitmap that is panelHeight taller, for an appended panel; the photo is recycled. */
    private fun withPanelSpace(photo: Bitmap, panelHeight: Int): Bitmap =
        Bitmap.createBitmap(photo.width, photo.height + panelHeight, Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply { drawColor(android.graphics.Color.WHITE); drawBitmap(photo, 0f, 0f, null) }
            photo.recycle()
        }

    private fun drawFooterPanel(
        canvas: Canvas,
        outputWidth: Int,
        renderWidth: Int,
        footerTop: Int,
        visibleContentHeight: Int,
        footerView: WatermarkView2,
    ) {
        val save = canvas.save()
        try {
            // Panel is laid out at renderWidth and scaled to the output, e.g. 1080 / 360 gives 3x.
            val footerScale = outputWidth.toFloat() / renderWidth
            canvas.translate(0f, footerTop.toFloat())
            canvas.scale(footerScale, footerScale)
            // Clip is in unscaled panel units, so it cuts at visibleContentHeight before scaling.
            canvas.clipRect(0f, 0f, renderWidth.toFloat(), visibleContentHeight.toFloat())
            footerView.draw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    private fun drawRecordedSnapshot(
        snapshot: GlideWatermarkUtils.RecordedSnapshot,
        renderedBitmap: Ref.ObjectRef<Bitmap?>,
        watermarkInfo: BaseWatermarkInfo,
    ): Bitmap {
        val bitmap = snapshot.toBitmap()
        // Stored before branding, so the ref holds the bitmap even if drawIndependentBrand throws.
        renderedBitmap.element = bitmap
        IndependentBrandLayer.drawIndependentBrand(android.graphics.Canvas(bitmap), bitmap.width, bitmap.height, watermarkInfo)
        return bitmap
    }

    private fun drawRenderedBitmap(
        renderedBitmap: Ref.ObjectRef<Bitmap?>,
        watermarkInfo: BaseWatermarkInfo,
    ): Bitmap {
        // Throws NullPointerException if no bitmap was stored; the brand is drawn onto it in place.
        val bitmap = renderedBitmap.element!!
        IndependentBrandLayer.drawIndependentBrand(android.graphics.Canvas(bitmap), bitmap.width, bitmap.height, watermarkInfo)
        return bitmap
    }

    private fun prepareFooter(
        info: BaseWatermarkInfo,
        context: Context,
        renderWidth: Int,
        renderHeight: Int,
    ): Pair<WatermarkView2, Int> {
        // A missing view is an error here: checkNotNull throws IllegalStateException, unlike the fixed
        // frame.
        val view = checkNotNull(WatermarkViewFactory.getWatermarkView(info.key, context)) {
            "Missing appended-panel watermark view"
        }
        // Only the "cameraParameterStrip" key draws with embedded custom watermark items.
        view.useEmbeddedCustomWatermarkItems = info.key == "cameraParameterStrip"
        view.setData(info)
        // 先测量排版一次，应用模板布局后再重新测量排版
        view.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(renderWidth, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(renderHeight, android.view.View.MeasureSpec.EXACTLY),
        )
        view.layout(0, 0, renderWidth, view.measuredHeight)
        view.applyTemplateLayout(info)
        view.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(renderWidth, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(renderHeight, android.view.View.MeasureSpec.EXACTLY),
        )
        view.layout(0, 0, renderWidth, view.measuredHeight)
        // One more measure and layout pass runs on top of the re-measure after the template layout.
        view.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(renderWidth, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(renderHeight, android.view.View.MeasureSpec.EXACTLY),
        )
        view.layout(0, 0, renderWidth, view.measuredHeight)
        // Visible height is read only after the last layout, so it reflects the applied template.
        val contentHeight = GlideWatermarkUtils.measureVisibleContentHeight(view)
        return view to contentHeight
    }

    private fun snapshotOnMain(
        view: View,
        poolLease: Ref.ObjectRef<AutoCloseable?>,
        watermarkInfo: BaseWatermarkInfo,
        record: (View) -> GlideWatermarkUtils.RecordedSnapshot,
        renderedBitmap: Ref.ObjectRef<Bitmap?>,
    ): GlideWatermarkUtils.RecordedSnapshot? {
        // The lease stays null unless Glide's pool is a DeferredBitmapPool.
        poolLease.element =
            (Glide.get(view.context).bitmapPool as? DeferredBitmapPool)?.hold()
        GlideWatermarkUtils.prepareRecordedView(view, watermarkInfo)
        val snapshot = record(view)
        // Without a lease, the snapshot is converted here and null is returned.
        if (poolLease.element == null) {
            renderedBitmap.element = snapshot.toBitmap()
            return null
        }
        return snapshot
    }

    private fun composeAppendedInfo(
        viewWatermark: GlideWatermarkUtils.ViewWatermark,
        original: BaseWatermarkInfo,
    ): List<*>? {
        // Items copied from the live view win; otherwise the stored preview list is used.
        val watermarkView = GlideWatermarkUtils.findWatermarkView(viewWatermark.view)
        return watermarkView?.copyCustomItems(original)
            ?: original.customWatermarkPreview
    }
}
