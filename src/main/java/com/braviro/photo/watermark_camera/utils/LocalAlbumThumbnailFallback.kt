/*
 * Loads a platform thumbnail into an ImageView through ContentResolver.loadThumbnail and keeps
 * track of at most one request per view. loadForMedia and loadForUri both go to loadInternal. It
 * turns down SDKs below Q and any URI whose scheme is not content, cancels the view's earlier
 * request, shows the placeholder and stores a new ThumbnailRequest in the weak map. It then
 * launches a coroutine that decodes on the IO dispatcher while holding one of four semaphore
 * permits. The bitmap is shown only if the view still maps to that same request, so a later load
 * or a cancelThumbnail call wins. Diagnostics are recorded at each stage.
 */
package com.braviro.photo.watermark_camera.utils

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.widget.ImageView
import com.braviro.photo.watermark_camera.model.ImageInfo
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Loads a platform thumbnail through the ContentResolver as a fallback for album media.
 */
internal object LocalAlbumThumbnailFallback {
    /**
     * Dispatchers.Main.immediate makes the map check and the view update after decoding run on the
     * main thread. SupervisorJob keeps one failed load from cancelling the other loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * At most four loadThumbnail calls run at the same time, and further loads suspend until a
     * permit is free.
     */
    private val decodeLimiter = Semaphore(4)
    /**
     * The weak keys let a discarded ImageView drop out of the map without an explicit cancel. The
     * value is the view's latest request.
     */
    private val requestsByView = WeakHashMap<ImageView, ThumbnailRequest>()

    /**
     * Does nothing when the view has no pending request. Otherwise it cancels both the signal,
     * which stops a decode already running, and the job, which also covers a load still waiting
     * for a permit.
     */
    fun cancelThumbnail(imageView: ImageView) {
        val request = requestsByView.remove(imageView) ?: return
        AlbumDiagnostic.recordEvent(
            imageView.context,
            "platform_thumbnail_cancelled",
            "durationMs=${SystemClock.elapsedRealtime() - request.startedAtElapsedMillis} ${request.detail}",
        )
        request.cancellationSignal.cancel()
        request.job?.cancel()
    }

    fun loadForMedia(
        imageView: ImageView,
        media: ImageInfo,
        placeholder: Drawable,
    ): Boolean {
        return loadInternal(imageView, media.contentUri, placeholder, media)
    }

    fun loadForUri(
        imageView: ImageView,
        contentUri: String?,
        placeholder: Drawable,
    ): Boolean {
        return loadInternal(imageView, contentUri, placeholder, null)
    }

    /**
     * Returns true only when a load was launched. On false nothing is scheduled, and the view's
     * current drawable is left as it was.
     */
    fun loadInternal(
        imageView: ImageView,
        contentUri: String?,
        placeholder: Drawable,
        media: ImageInfo?,
    ): Boolean {
        val detail = media?.let {
            AlbumDiagnostic.describeMedia(it)
        } ?: "contentUri=$contentUri"
        // ContentResolver.loadThumbnail exists only from API 29 (Q).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            AlbumDiagnostic.recordEvent(
                imageView.context,
                "platform_thumbnail_not_scheduled",
                "reason=sdk_below_29 $detail",
            )
            return false
        }

        val uri = contentUri?.let { Uri.parse(it) }?.takeIf { it.scheme == "content" }
        if (uri == null) {
            AlbumDiagnostic.recordEvent(
                imageView.context,
                "platform_thumbnail_not_scheduled",
                "reason=invalid_content_uri $detail",
            )
            return false
        }

        // The old request is cancelled before the placeholder is set, so its bitmap cannot
        // overwrite the new load.
        cancelThumbnail(imageView)
        imageView.setImageDrawable(placeholder)
        val cancellationSignal = CancellationSignal()
        val request = ThumbnailRequest(
            cancellationSignal = cancellationSignal,
            startedAtElapsedMillis = SystemClock.elapsedRealtime(),
            detail = detail,
            media = media,
        )
        // The identity checks in the coroutine compare against this stored instance.
        requestsByView[imageView] = request
        AlbumDiagnostic.recordEvent(
            imageView.context,
            "platform_thumbnail_scheduled",
            detail,
        )

        request.job = scope.launch {
            try {
                val bitmap = withContext(Dispatchers.IO) {
                    // The permit is taken inside the IO context, so waiting for it never blocks
                    // the main thread.
                    decodeLimiter.withPermit {
                        imageView.context.contentResolver.loadThumbnail(
                            uri,
                            Size(512, 512),
                            cancellationSignal,
                        )
                    }
                }
                // If a newer request replaced this one, or the load was cancelled, the decoded
                // bitmap is dropped without being shown.
                if (requestsByView[imageView] === request) {
                    imageView.setImageBitmap(bitmap)
                    AlbumDiagnostic.recordEvent(
                        imageView.context,
                        "platform_thumbnail_success",
                        "durationMs=${SystemClock.elapsedRealtime() - request.startedAtElapsedMillis} " +
                            "bitmap=${bitmap.width}x${bitmap.height} config=${bitmap.config} ${request.detail}",
                    )
                }
            } catch (error: CancellationException) {
                // Rethrown so that coroutine cancellation spreads as normal instead of being
                // logged as a failure.
                throw error
            } catch (error: Exception) {
                // Errors raised after the signal was cancelled are left silent, because they come
                // from a deliberate cancel.
                if (!cancellationSignal.isCanceled) {
                    Log.w("AlbumThumbnailFallback", "Platform thumbnail unavailable", error)
                    AlbumDiagnostic.recordError(
                        imageView.context,
                        "platform_thumbnail_failed",
                        error,
                        "durationMs=${SystemClock.elapsedRealtime() - request.startedAtElapsedMillis} ${request.detail}",
                    )
                    // A probe is scheduled only for loads that carry media, not for those started
                    // by loadForUri.
                    request.media?.let {
                        AlbumDiagnostic.scheduleProbe(
                            imageView.context,
                            it,
                            "platform_thumbnail_failure",
                        )
                    }
                }
            } finally {
                // The entry is removed only while it still belongs to this request, so a newer
                // request for the same view is kept.
                if (requestsByView[imageView] === request) {
                    requestsByView.remove(imageView)
                }
            }
        }
        return true
    }

    /**
     * job starts as null and is assigned right after launch, which is why it is mutable.
     */
    data class ThumbnailRequest(
        val cancellationSignal: CancellationSignal,
        val startedAtElapsedMillis: Long,
        val detail: String,
        val media: ImageInfo?,
        var job: Job? = null,
    )
}
