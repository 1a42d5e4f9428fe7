package com.braviro.photo.watermark_camera.utils

/**
 * Only closes the region source; nothing is rendered here.
 */
private fun renderOriginalPhoto(region: GlideWatermarkUtils.RegionBitmapSource) {
    region.close()
}
