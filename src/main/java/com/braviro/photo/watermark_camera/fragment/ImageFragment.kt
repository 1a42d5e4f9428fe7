/*
 * Shows one album image in a swipeable page: newInstance packs the image's path, content URI and
 * metadata into arguments, onCreate rebuilds them, and onCreateView starts a Glide load into a
 * ZoomableImageView. Load start, success, failure and teardown are logged through AlbumDiagnostic,
 * with durations measured from a timestamp taken just before the request. If Glide fails, a probe
 * is scheduled and a thumbnail fallback is drawn instead. If the view reports the original as
 * unavailable, a button appears that opens the image in another app. Pause releases the image,
 * resume reloads it, and destroying the view cancels any fallback and clears Glide before the view
 * reference is dropped.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.resources.LayoutRes
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.model.ImageInfo
import com.braviro.photo.watermark_camera.utils.AlbumDiagnostic
import com.braviro.photo.watermark_camera.utils.LocalAlbumThumbnailFallback
import com.braviro.photo.watermark_camera.view.ZoomableImageView

import app.style.PlaybackState

import java.io.File

/**
 * Fragment用于显示单张图片
 */
class ImageFragment : Fragment() {

    private var zoomableImageView: ZoomableImageView? = null
    /**
     * Stays empty when there are no arguments; the file-based paths below then work on File("").
     */
    private var imagePath: String = ""
    /**
     * When non-null, this wins over imagePath for the Glide model, the external viewer and the
     * reload on resume.
     */
    private var contentUri: String? = null
    /**
     * Null only when the fragment has no arguments; every diagnostic then falls back to a
     * "contentUri=… path=…" text.
     */
    private var mediaInfo: ImageInfo? = null

    private companion object {
        const val ARG_IMAGE_PATH = "image_path"
        const val ARG_CONTENT_URI = "content_uri"
        const val ARG_MEDIA_ID = "media_id"
        const val ARG_MEDIA_NAME = "media_name"
        const val ARG_MEDIA_SIZE = "media_size"
        const val ARG_MEDIA_TIME = "media_time"
        const val ARG_MEDIA_WIDTH = "media_width"
        const val ARG_MEDIA_HEIGHT = "media_height"
    }

    /**
     * Writes every ImageInfo field except isVideo into the arguments, so the system can recreate
     * the fragment with the same data.
     */
    fun newInstance(imageInfo: ImageInfo): ImageFragment {
        val fragment = ImageFragment()
        val args = Bundle()
        args.putString(ARG_IMAGE_PATH, imageInfo.path)
        args.putString(ARG_CONTENT_URI, imageInfo.contentUri)
        args.putLong(ARG_MEDIA_ID, imageInfo.id)
        args.putString(ARG_MEDIA_NAME, imageInfo.name)
        args.putLong(ARG_MEDIA_SIZE, imageInfo.size)
        args.putLong(ARG_MEDIA_TIME, imageInfo.modifyTime)
        args.putInt(ARG_MEDIA_WIDTH, imageInfo.width)
        args.putInt(ARG_MEDIA_HEIGHT, imageInfo.height)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            imagePath = it.getString(ARG_IMAGE_PATH, "")
            contentUri = it.getString(ARG_CONTENT_URI)
            // Keys that are missing read back as 0 for numbers and "" for the name; isVideo is
            // always false here.
            mediaInfo = ImageInfo(
                id = it.getLong(ARG_MEDIA_ID),
                path = imagePath,
                name = it.getString(ARG_MEDIA_NAME).orEmpty(),
                size = it.getLong(ARG_MEDIA_SIZE),
                modifyTime = it.getLong(ARG_MEDIA_TIME),
                width = it.getInt(ARG_MEDIA_WIDTH),
                height = it.getInt(ARG_MEDIA_HEIGHT),
                isVideo = false,
                contentUri = contentUri
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutRes.item_image, container, false)
        // The !! throws if the inflated layout has no view with this id.
        val imageView = view.findViewById<ZoomableImageView>(ViewIds.ivImage)!!
        zoomableImageView = imageView
        val openOriginalView = view.findViewById<View>(ViewIds.openOriginalExternally)!!

        // The button keeps its layout visibility until the zoomable view signals that the original
        // cannot be shown.
        imageView.onOriginalUnavailable = {
            openOriginalView.visibility = View.VISIBLE
        }

        openOriginalView.setOnClickListener {
            runCatching {
                // The FileProvider authority is the package name plus ".fileProvider"; a path
                // outside the provider's configured roots throws, and runCatching turns that into
                // the toast.
                val uri = contentUri?.toUri() ?: FileProvider.getUriForFile(
                    requireContext(),
                    "${requireContext().packageName}.fileProvider",
                    File(imagePath)
                )
                // Without the read-grant flag, the receiving app could not open a content or
                // FileProvider URI; a missing viewer activity also lands in onFailure.
                startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            }.onFailure {
                Toast.makeText(requireContext(), "暂时无法打开原图", Toast.LENGTH_SHORT).show()
            }
        }

        // Taken before the request is built, so durationMs in both callbacks covers the whole
        // load.
        val glideStartedAtMs = SystemClock.elapsedRealtime()

        mediaInfo?.let { media ->
            AlbumDiagnostic.recordEvent(
                imageView.context,
                "preview_image_load_start",
                AlbumDiagnostic.describeMedia(media)
            )
        }

        // A detached fragment has no context, so no load is started and neither callback fires.
        context?.let { ctx ->
            Glide.with(ctx)
                .load(contentUri ?: imagePath)
                .override(1024, 1024) // 限制最大分辨率
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        val context = imageView.context
                        val media = mediaInfo
                        val detail = media?.let { AlbumDiagnostic.describeMedia(it) }
                            ?: "contentUri=$contentUri path=$imagePath"
                        // Produces "Class:message|Class:message"; a null exception gives an empty
                        // string.
                        val rootCauses = e?.rootCauses.orEmpty()
                            .joinToString("|") { "${it.javaClass.name}:${it.message}" }
                        AlbumDiagnostic.recordError(
                            context,
                            "preview_image_glide_failed",
                            e,
                            "durationMs=${SystemClock.elapsedRealtime() - glideStartedAtMs} modelType=${model?.javaClass?.name} roots=$rootCauses $detail"
                        )
                        media?.let {
                            AlbumDiagnostic.scheduleProbe(imageView.context, it, "preview_glide_failure")
                        }
                        // The fallback's boolean is returned to Glide; true means the failure is
                        // handled, so Glide does not show its own error state. Metadata is used
                        // when present, otherwise only the URI, both with a black placeholder.
                        return media?.let {
                            LocalAlbumThumbnailFallback.loadForMedia(imageView, it, ColorDrawable(Color.BLACK))
                        } ?: LocalAlbumThumbnailFallback.loadForUri(imageView, contentUri, ColorDrawable(Color.BLACK))
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        val context = imageView.context
                        val media = mediaInfo
                        val detail = media?.let { AlbumDiagnostic.describeMedia(it) }
                            ?: "contentUri=$contentUri path=$imagePath"
                        AlbumDiagnostic.recordEvent(
                            context,
                            "preview_image_glide_success",
                            "durationMs=${SystemClock.elapsedRealtime() - glideStartedAtMs} dataSource=$dataSource drawable=${resource.intrinsicWidth}x${resource.intrinsicHeight} $detail"
                        )
                        // false lets Glide put the drawable into the view as usual.
                        return false
                    }
                })
                .into(imageView)
        }

        return view
    }

    override fun onDestroyView() {
        context?.let { ctx ->
            AlbumDiagnostic.recordEvent(
                ctx,
                "preview_image_destroyed",
                mediaInfo?.let { AlbumDiagnostic.describeMedia(it) }
                    ?: "contentUri=$contentUri path=$imagePath"
            )
            // The flush is scheduled after the destroyed event is recorded, so that event is
            // queued before the flush.
            AlbumDiagnostic.scheduleFlush(ctx)
        }
        zoomableImageView?.let {
            // Both the fallback thumbnail and the Glide request are cancelled here, so no pending
            // work keeps targeting this view after it is released.
            LocalAlbumThumbnailFallback.cancelThumbnail(it)
            Glide.with(it).clear(it)
        }
        zoomableImageView = null
        super.onDestroyView()
    }

    override fun onPause() {
        // 在暂停时释放图片资源
        zoomableImageView?.release()
        super.onPause()
        // Zoom is reset only while PlaybackState.isActive; otherwise the zoom level survives the
        // pause.
        if (PlaybackState.isActive) {
            zoomableImageView?.resetZoom()
        }
    }

    override fun onResume() {
        super.onResume()
        // 恢复时重新加载图片
        zoomableImageView?.loadImage(contentUri?.toUri() ?: File(imagePath).toUri())
    }
}
