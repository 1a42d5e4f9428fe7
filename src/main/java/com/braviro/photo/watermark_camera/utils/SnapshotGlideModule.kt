/*
 * Configures Glide so its bitmap pool is an LruBitmapPool wrapped in DeferredBitmapPool, sized by
 * Glide's memory calculator for this device.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class SnapshotGlideModule
  : AppGlideModule() {
  override fun applyOptions(context: Context, builder: GlideBuilder) {
    val parameters = MemorySizeCalculator.Builder(context).build()
    // Only the calculator's bitmap pool size is used, converted from Int to the Long that
    // LruBitmapPool takes.
    builder.setBitmapPool(DeferredBitmapPool(LruBitmapPool(parameters.bitmapPoolSize.toLong())))
  }
}
