/*
 * Packs the HDR path logs into a ZIP on the IO dispatcher, then exposes the file through the app's
 * FileProvider and opens the system share chooser. If building the ZIP throws, the page keeps
 * showing the error text instead.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.braviro.photo.watermark_camera.base.BaseActivity
import com.braviro.photo.watermark_camera.video.HdrPathDiagnostics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hidden HDR page (the settings entry shows only while HdrPathDiagnostics.enabled): packs the HDR
 * path logs into a ZIP and hands it to the system share sheet.
 */
class HdrDiagnosticActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val status = TextView(this)
        setContentView(status)
        // Work runs in lifecycleScope, so it is cancelled if the activity is destroyed before the
        // ZIP is ready.
        lifecycleScope.launch {
            val zip = withContext(Dispatchers.IO) {
                // runCatching turns a thrown error into a failure value; the getOrElse block then
                // runs back on the main thread, where it may set the TextView.
                runCatching { HdrPathDiagnostics.buildShareZip(this@HdrDiagnosticActivity) }
            }.getOrElse { error ->
                status.text = error.toString()
                // Leaves without finishing, so the error stays readable on screen.
                return@launch
            }
            // getUriForFile throws if the authority or the file's location does not match a
            // configured FileProvider path.
            val uri = FileProvider.getUriForFile(this@HdrDiagnosticActivity, "$packageName.fileProvider", zip)
            val share = Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(share, null))
            // Closes right after handing off to the chooser, so the user does not come back to
            // this blank status page.
            finish()
        }
    }
}
