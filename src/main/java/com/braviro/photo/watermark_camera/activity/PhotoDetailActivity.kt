/*
 * Shows a single photo or video, given either as a file path or a content URI, with add-watermark,
 * optional re-edit, share and delete actions and a top service ad. onCreate resolves the path,
 * derives photo or video from its MIME type, and fills a one-item pager. It then looks up a
 * re-edit intent on the IO dispatcher and starts the ad session last. The ad session is held in
 * serviceAd and released either when it closes or fails, or in onDestroy. A successful delete
 * returns RESULT_OK to the caller.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.album.MediaPagerAdapter
import app.binding.PhotoDetailBinding
import app.ui.setupPageStatusBar
import com.braviro.photo.watermark_camera.ads.AdEvents
import com.braviro.photo.watermark_camera.ads.AdSession
import com.braviro.photo.watermark_camera.ads.BaiheServiceAdFactory
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.dialog.DeletePhotoDialog
import com.braviro.photo.watermark_camera.model.ImageInfo
import com.braviro.photo.watermark_camera.utils.AnalyticsTracker
import com.braviro.photo.watermark_camera.utils.Config
import com.braviro.photo.watermark_camera.utils.FileUriProvider
import com.braviro.photo.watermark_camera.utils.PhotoWatermarkArchive
import com.braviro.photo.watermark_camera.utils.ToastHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 媒体详情页：显示相册里的一张照片（可缩放）或一段视频（播放），可添加水印、分享、删除，顶部承载服务广告。
 * The medium comes from createDetailIntent's path or, from the system picker, the intent data.
 */
class PhotoDetailActivity : BaseActivity() {
    private lateinit var binding: PhotoDetailBinding
    private var mediaPath: String? = null
    /**
     * The live ad session; it is null after hideServiceAd or onDestroy, so release runs at most
     * once through those two paths.
     */
    private var serviceAd: AdSession? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PhotoDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupPageStatusBar()
        AnalyticsTracker.trackPhotoDetailShow(this)
        // The explicit extra wins over the picker's data. The data Uri is kept in string form, so
        // a "content:…" value is later recognised by isContentUri.
        mediaPath = intent.getStringExtra(EXTRA_PATH) ?: intent.data?.toString()
        val path = mediaPath
        if (path.isNullOrBlank()) {
            finish()
            return
        }
        // One medium in the pager (a photo zooms, a video plays), no paging; only the actions this page carries out are shown.
        binding.photoLayout.visibility = View.GONE
        binding.checkBoxLayout.visibility = View.GONE
        binding.llChange.visibility = View.GONE
        binding.llEdit.visibility = View.GONE
        binding.llWx.visibility = View.GONE
        binding.llRecommendTop.visibility = View.GONE
        // An unknown type yields "", so the medium is treated as a photo. For example,
        // "/DCIM/a.mp4" guesses "video/mp4" and is a video, while "/DCIM/a" without an extension
        // falls to photo.
        val isVideo = mediaType(path).startsWith("video/")
        // For a content URI, the display name is its last path segment, for example "42" from
        // ".../images/media/42". contentUri is set only for content URIs.
        val media = ImageInfo(0, path, path.substringAfterLast('/'), 0, 0, 0, 0, isVideo, contentUri = path.takeIf(::isContentUri))
        binding.viewPager.adapter = MediaPagerAdapter(this, listOf(media), autoPlayVideo = true)
        // Swiping is disabled; the single page is the whole content.
        binding.viewPager.isUserInputEnabled = false

        binding.ivBack.setOnClickListener { finish() }
        binding.ivLookAll.setOnClickListener { finish() }
        // A video goes to the video watermarker, a photo to the photo one.
        binding.llAdd.setOnClickListener {
            // Passes the resolved media Uri string when one exists, otherwise the raw path.
            val source = mediaUri(path)?.toString() ?: path
            startActivity(if (isVideo) VideoWatermarkActivity.createIntent(this, source) else AddPhotoActivity.createIntent(this, source))
        }
        // A photo whose watermark is archived is re-edited in the photo editor.
        if (!isVideo) lifecycleScope.launch {
            val edit = withContext(Dispatchers.IO) { reEditIntent(path) } ?: return@launch
            binding.llEdit.visibility = View.VISIBLE
            binding.llEdit.setOnClickListener { startActivity(edit) }
        }
        binding.llMoreShare.setOnClickListener { share(path, isVideo) }
        binding.llDelete.setOnClickListener { confirmDelete(path) }
        // Started after all views are configured, since the ad callbacks toggle the ad container
        // views.
        startServiceAd()
    }

    private fun startServiceAd() {
        // Both ad views stay hidden until the session reports readiness (container) and exposure
        // (close host).
        binding.topServiceAdContainer.visibility = View.GONE
        binding.topServiceAdCloseHost.visibility = View.GONE
        val factory = BaiheServiceAdFactory(this, binding.topServiceAdCloseHost, "详情页顶部")
        serviceAd = factory.createSession(binding.topServiceAdContainer, object : AdEvents {
            override fun onLoading() = Unit
            override fun onReceive() = Unit
            override fun onReady() {
                binding.topServiceAdContainer.visibility = View.VISIBLE
                serviceAd?.show()
            }
            override fun onExposed() {
                binding.topServiceAdCloseHost.visibility = View.VISIBLE
            }
            override fun onClosed() = hideServiceAd()
            override fun onClicked() = Unit
            override fun onFailed() = hideServiceAd()
        }).also { it.start() }
    }

    private fun hideServiceAd() {
        binding.topServiceAdContainer.visibility = View.GONE
        binding.topServiceAdCloseHost.visibility = View.GONE
        // Releasing and clearing here means the null-safe release in onDestroy becomes a no-op
        // afterwards.
        serviceAd?.release()
        serviceAd = null
    }

    private fun share(path: String, isVideo: Boolean) {
        // Without a resolvable Uri, nothing can be attached, so a toast is shown instead.
        val uri = mediaUri(path) ?: run {
            ToastHelper.showCenterToast(this, "无法读取此媒体文件")
            return
        }
        val send = Intent(Intent.ACTION_SEND)
            .setType(if (isVideo) "video/*" else "image/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, "分享"))
    }

    private fun confirmDelete(path: String) {
        // Deletion runs only from the dialog's confirm callback.
        DeletePhotoDialog(this).apply {
            setOnDialogActionListener(object : DeletePhotoDialog.Listener {
                override fun onCancel() = Unit
                override fun onConfirm() {
                    delete(path)
                }
            })
        }.show()
    }

    /**
     * A content URI deletes its own row. A file path deletes the matching MediaStore row (by the
     * DATA column) in the video or image collection and also the file itself. Any exception counts
     * as failure.
     */
    private fun delete(path: String) = lifecycleScope.launch {
        val deleted = withContext(Dispatchers.IO) {
            runCatching {
                if (isContentUri(path)) {
                    contentResolver.delete(Uri.parse(path), null, null) > 0
                } else {
                    // An album path is a MediaStore row too: both go.
                    val collection = if (mediaType(path).startsWith("video/")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    (contentResolver.delete(collection, "${MediaStore.MediaColumns.DATA}=?", arrayOf(path)) > 0) or File(path).delete()
                }
            }.getOrDefault(false)
        }
        // The activity may have closed while IO ran; it must not be touched then.
        if (isFinishing || isDestroyed) return@launch
        if (deleted) {
            // RESULT_OK tells the opener that the medium was removed.
            setResult(RESULT_OK)
            finish()
        } else {
            ToastHelper.showCenterToast(this@PhotoDetailActivity, "删除失败")
        }
    }

    /** The archive row with a watermark key and an existing original (recorded, or kept beside the pictures); null without. */
    private suspend fun reEditIntent(path: String): Intent? {
        val uri = mediaUri(path)?.toString()
        val record = PhotoWatermarkArchive.find(this, path, uri) ?: return null
        // A null JSON becomes an unparsable empty text, so runCatching yields null, as it does for
        // malformed JSON.
        val json = runCatching { JSONObject(record.json.orEmpty()) }.getOrNull()?.takeIf { it.optString("watermarkKey").isNotBlank() } ?: return null
        // A recorded original that no longer exists falls back to the Config lookup instead of
        // failing.
        val origin = json.optString("originPhotoPath").takeIf { File(it).isFile } ?: Config.getWatermarkPhotoPath(this, record.photoPath) ?: return null
        return EditPhotoActivity.createIntent(this, record.photoPath, origin, true, uri)
    }

    private fun mediaUri(path: String): Uri? = FileUriProvider.resolveMediaUri(this, path, null)

    /**
     * Content URIs ask the resolver, which may know no type; file paths are guessed from the
     * extension alone, without reading the file.
     */
    private fun mediaType(path: String): String =
        if (isContentUri(path)) {
            contentResolver.getType(Uri.parse(path)).orEmpty()
        } else {
            java.net.URLConnection.guessContentTypeFromName(path).orEmpty()
        }

    /**
     * Matches the scheme prefix "content:" only.
     */
    private fun isContentUri(path: String) = path.startsWith(ContentResolver.SCHEME_CONTENT + ":")

    override fun onDestroy() {
        // Releases a session that neither closed nor failed before the page went away.
        serviceAd?.release()
        serviceAd = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_PATH = "path"

        fun createDetailIntent(context: Context, path: String): Intent =
            Intent(context, PhotoDetailActivity::class.java).putExtra(EXTRA_PATH, path)
    }
}
