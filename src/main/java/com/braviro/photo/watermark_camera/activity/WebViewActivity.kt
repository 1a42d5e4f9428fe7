/*
 * A screen that shows a titled web page, with both the title and the URL taken from intent extras.
 * `onCreate` inflates the layout and calls `initView`, which configures the WebView, its chrome
 * client for file uploads, and `LinkClient` for navigation. A page's file-input request is stored
 * in `filePathCallback`, launched through the activity-result `fileChooser`, and answered once
 * when the result arrives. It is also answered when a new request replaces it, when no picker
 * exists, or when the activity is destroyed. Only one callback is pending at a time.
 */
package com.braviro.photo.watermark_camera.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import app.binding.WebViewBinding
import app.ui.StatusBarHelper
import androidx.activity.result.contract.ActivityResultContracts
import com.braviro.photo.watermark_camera.base.BaseActivity

class WebViewActivity : BaseActivity() {
    private lateinit var binding: WebViewBinding

    /**
     * Holds the page's pending upload callback. It must be answered exactly once, and answering it
     * with null signals a cancelled choice.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private val fileChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val callback = filePathCallback
        // The field is cleared before the callback is answered, so a later request or `onDestroy`
        // cannot answer it a second time.
        filePathCallback = null

        val raw = WebChromeClient.FileChooserParams.parseResult(
            result.resultCode,
            result.data
        )
        // Only content URIs are passed on, and none served by this app's own providers
        val filtered = raw
            ?.filter { uri ->
                if (uri.scheme != "content") return@filter false
                // A content URI with no authority is kept.
                val authority = uri.authority ?: return@filter true
                // An authority starting with this app's package name plus a dot, such as
                // "<packageName>.provider", is dropped.
                !authority.startsWith(packageName + ".")
            }
            ?.toTypedArray()
            ?.takeIf { it.isNotEmpty() }

        // An empty selection reaches the page as null, as a cancellation, not as an empty array.
        callback?.onReceiveValue(filtered)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        binding.tvTitle.text = intent.getStringExtra("title")
        val web = binding.webView
        web.isHorizontalScrollBarEnabled = false
        web.isVerticalScrollBarEnabled = false
        val webSetting = web.settings
        webSetting.allowFileAccessFromFileURLs = false
        webSetting.allowContentAccess = true
        webSetting.allowContentAccess = true
        webSetting.domStorageEnabled = true
        webSetting.databaseEnabled = true
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, true)
        //文件允许访问
        webSetting.allowFileAccess = true
        webSetting.allowUniversalAccessFromFileURLs = false
        //不使用缓存模式
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        //允许打开Js
        webSetting.javaScriptEnabled = true
        webSetting.useWideViewPort = true
        webSetting.defaultTextEncodingName = "utf-8"
        webSetting.loadWithOverviewMode = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.setGeolocationEnabled(true)//地理位置访问
        // The default user agent is extended rather than replaced, so servers see the usual string
        // plus this token.
        webSetting.userAgentString += " cloudDriveAndroid"
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.displayZoomControls = false
        web.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                callback: ValueCallback<Array<Uri>>,
                params: FileChooserParams,
            ): Boolean {
                // Any earlier callback that is still pending is answered with null before being
                // replaced, so it is never left unanswered.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback

                try {
                    val intent = params.createIntent().apply {
                        putExtra(
                            Intent.EXTRA_ALLOW_MULTIPLE,
                            params.mode == FileChooserParams.MODE_OPEN_MULTIPLE
                        )
                        // Accept entries may themselves be comma-separated, and only entries
                        // containing "/" are kept. For example, [".jpg", "image/png, image/jpeg"]
                        // becomes ["image/png", "image/jpeg"].
                        val mimeTypes = params.acceptTypes
                            .flatMap { it.split(",") }
                            .map { it.trim() }
                            .filter { it.contains("/") }
                            .toList()
                        if (mimeTypes.isNotEmpty()) {
                            type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
                            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
                        }
                    }
                    fileChooser.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    // No picker exists, so the callback is answered at once and cleared, leaving
                    // nothing pending.
                    filePathCallback = null
                    callback.onReceiveValue(null)
                    Toast.makeText(this@WebViewActivity, "未找到可用的文件选择器", Toast.LENGTH_SHORT).show()
                }
                // Returning true tells the WebView that this code answers the callback itself.
                // Every path above either answers it or leaves it pending for `fileChooser`.
                return true
            }
        }
        val url = intent.getStringExtra("url")
        // With no URL extra, neither `LinkClient` nor a page is loaded, and the WebView stays
        // blank.
        if (!TextUtils.isEmpty(url)) {
            web.webViewClient = LinkClient()
            web.loadUrl(url!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setupPageStatusBar(this)
        val currentBinding = WebViewBinding.inflate(layoutInflater)
        binding = currentBinding
        setContentView(binding.root)
        binding.closeLayout.setOnClickListener { finish() }
        initView()
    }

    override fun onDestroy() {
        // A chooser still open at destruction is answered with null.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        super.onDestroy()
    }

    companion object {

        /**
         * Supplies the "title" and "url" extras that `initView` reads.
         */
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
