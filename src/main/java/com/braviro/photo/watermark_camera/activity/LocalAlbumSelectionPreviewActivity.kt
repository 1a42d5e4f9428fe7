/*
 * Shows one album item full screen between black system bars. The item travels as a serializable
 * intent extra: createIntent builds the intent, and onCreate reads the extra back through
 * readMedia. If the extra is absent or has the wrong type, the activity finishes at once;
 * otherwise it hands a one-element list to MediaPagerAdapter with video autoplay on. The bar
 * styling is applied in onCreate and again on every resume.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.album.MediaPagerAdapter
import app.binding.ActivityLocalAlbumSelectionPreviewBinding
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.model.ImageInfo

class LocalAlbumSelectionPreviewActivity : BaseActivity() {
    companion object {
        private const val EXTRA_MEDIA = "extra_local_album_preview_media"

        fun createIntent(context: Context, media: ImageInfo): Intent {
            return Intent(context, LocalAlbumSelectionPreviewActivity::class.java).apply {
                putExtra(EXTRA_MEDIA, media)
            }
        }
    }

    private lateinit var binding: ActivityLocalAlbumSelectionPreviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLocalAlbumSelectionPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configurePreviewSystemBars()

        // With nothing to show, the activity closes, and return skips the adapter setup.
        val media = readMedia() ?: run {
            finish()
            return
        }

        binding.pager.adapter = MediaPagerAdapter(
            activity = this,
            mediaList = listOf(media),
            autoPlayVideo = true,
        )
        // The list holds a single page, so swiping is turned off.
        binding.pager.isUserInputEnabled = false
    }

    override fun onResume() {
        super.onResume()
        configurePreviewSystemBars()
    }

    private fun configurePreviewSystemBars() {
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK
        WindowCompat.getInsetsController(window, window.decorView).apply {
            show(WindowInsetsCompat.Type.systemBars())
            isAppearanceLightStatusBars = false
        }
    }

    private fun readMedia(): ImageInfo? {
        // API 33 added the typed overload. Older versions use the untyped call with a safe cast,
        // which yields null for a value of another type.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_MEDIA, ImageInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_MEDIA) as? ImageInfo
        }
    }
}
