package com.braviro.photo.watermark_camera.viewmodel

import androidx.lifecycle.ViewModel
import com.baidu.location.LocationClient
import com.baidu.mapapi.SDKInitializer
import com.braviro.photo.watermark_camera.model.BaiduKey

/**
 * The camera screen's hub for remote settings that arrive while it is shown.
 */
class CameraViewModel : ViewModel() {

    /**
     * Hands a newly fetched Baidu key to the map and location SDKs, as MainApp does at start; an
     * empty key keeps the one already set.
     */
    fun applyBaiduKey(key: BaiduKey) {
        if (key.baiduKey.isEmpty()) return
        SDKInitializer.setApiKey(key.baiduKey)
        LocationClient.setKey(key.baiduKey)
    }
}
