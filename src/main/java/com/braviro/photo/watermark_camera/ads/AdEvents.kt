package com.braviro.photo.watermark_camera.ads

/** What a session tells its host screen. */
internal interface AdEvents {
    fun onLoading()
    fun onReceive()
    fun onReady()
    fun onExposed()
    fun onClosed()
    fun onClicked()
    fun onFailed()
}
