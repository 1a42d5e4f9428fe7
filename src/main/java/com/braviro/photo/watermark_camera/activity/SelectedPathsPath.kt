package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.model.ImageInfo

/**
 * Function object that maps an ImageInfo to its path, returned as Any.
 */
private object SelectedPathsPath : Function1<ImageInfo, Any> {
    override fun invoke(p1: ImageInfo): Any {
        return p1.path
    }
}
