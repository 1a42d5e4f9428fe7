/*
 * Reports whether android.media.FaceDetector finds a face. It first builds an RGB_565 copy with an
 * even width and a long side of at most 640 px, and recycles that copy after detection. Any
 * exception, or an input that is recycled or too small, yields false.
 */
package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.media.FaceDetector
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 使用 [android.media.FaceDetector] 进行人脸检测
 * 该检测器要求 RGB_565 位图，因此图像在检测前会经过缩放与转换
 */
internal object FaceDetection {

    fun hasFace(bitmap: Bitmap): Boolean {
        return runCatching {
            val scaled = scaleForDetection(bitmap) ?: return false
            try {
                val faces = arrayOfNulls<FaceDetector.Face>(1)
                // Searching for one face is enough, because only presence is reported.
                val num = FaceDetector(scaled.width, scaled.height, 1).findFaces(scaled, faces)
                num > 0
            } finally {
                // The input itself is returned when it is already RGB_565, has an even width and a
                // long side of 640 or less, so identity is checked before recycling.
                if (scaled !== bitmap && !scaled.isRecycled) scaled.recycle()
            }
        }.getOrDefault(false)
    }

    private fun scaleForDetection(bitmap: Bitmap): Bitmap? {
        if (bitmap.isRecycled || bitmap.width < 2 || bitmap.height < 2) return null
        // 将长边限制在 640 像素以内
        val maxSide = max(bitmap.width, bitmap.height)
        // A 4000x3000 bitmap gets a factor of 0.16 and becomes 640x480.
        val factor = if (maxSide > 640) 640f / maxSide else 1f
        // FaceDetector 要求偶数宽度
        val targetWidth = max(1, (bitmap.width * factor).roundToInt()).let { if (it % 2 != 0) it - 1 else it }
        val targetHeight = max(1, (bitmap.height * factor).roundToInt())
        if (targetWidth < 2 || targetHeight < 1) return null

        val resized = when {
            factor < 1f -> Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
            // An unscaled odd width such as 639x480 is cropped to 638x480 by dropping the right
            // column.
            targetWidth != bitmap.width -> Bitmap.createBitmap(bitmap, 0, 0, targetWidth, bitmap.height)
            else -> null
        }
        val source = resized ?: bitmap
        return if (source.config == Bitmap.Config.RGB_565) {
            source
        } else {
            Bitmap.createBitmap(source.width, source.height, Bitmap.Config.RGB_565).also { canvas ->
                Canvas(canvas).drawBitmap(source, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
            }
        }.also { result ->
            if (resized != null && resized !== result && !resized.isRecycled) resized.recycle()
        }
    }
}
