package com.braviro.photo.watermark_camera.utils

import android.content.Context
import java.io.File

object StorageDirs {
    /** The app's private copies of batch originals, created when missing. */
    fun privateOriginDir(context: Context): File = File(context.filesDir, "batch_origin").apply { mkdirs() }
}
