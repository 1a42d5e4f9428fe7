package com.braviro.photo.watermark_camera.ads

/** One ad placement's life: start loads, show displays the loaded ad, release ends it. */
internal interface AdSession {
    fun start()
    fun show()
    fun release()
}
