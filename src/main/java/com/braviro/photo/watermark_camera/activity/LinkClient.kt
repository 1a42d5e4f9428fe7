/*
 * Keeps web links inside the WebView and hands every other link to the system. Both
 * `shouldOverrideUrlLoading` overloads, the request-based one and the older string-based one, turn
 * the target into a `Uri` and pass it to one shared helper. The helper's return value tells the
 * WebView whether to load the URL itself.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.Locale

class LinkClient() : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        return handleExternalScheme(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        return handleExternalScheme(view, uri)
    }

    // http(s) stays in the WebView; any other scheme is handed to the system
    private fun handleExternalScheme(view: WebView, uri: Uri?): Boolean {
        // The scheme is lowercased with `Locale.ROOT`, so "HTTPS" still matches. A null `Uri` or
        // one with no scheme falls into the `else` branch.
        when (uri?.scheme?.lowercase(Locale.ROOT)) {
            "http", "https" -> return false
            else -> try {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // `view.context` need not be an Activity, and starting an activity from a
                // non-Activity context requires `NEW_TASK`.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                view.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
        // Every non-http(s) target is consumed here, including one no installed app could open. In
        // that case nothing happens and the WebView does not try to load it either.
        return true
    }
}
