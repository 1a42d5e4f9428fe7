/*
 * Makes a color-adjusted copy of a photo, but only when premium filtering is on and the face check
 * permits it. The color matrix applies saturation first, then scales each RGB channel for contrast
 * and adds a brightness offset.
 */
package com.braviro.photo.watermark_camera.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

object ColorAdjuster {

    fun applyColorAdjustment(bitmap: Bitmap): Bitmap {
        // Both early returns give back the same bitmap instance, so callers cannot assume they
        // received a new copy.
        if (!FilterParamsProvider.isPremiumEnabled()) return bitmap

        val hasFace = FaceDetection.hasFace(bitmap)
        if (!FilterParamsProvider.isAllowed(hasFace)) return bitmap

        val params = FilterParamsProvider.getPhotoParams()

        // The output is always ARGB_8888 at the source size, drawn at the origin with no scaling.
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.colorFilter = ColorMatrixColorFilter(buildColorMatrix(params))
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

    fun buildColorMatrix(params: FilterParamsProvider.PhotoParams): ColorMatrix {
        val matrix = ColorMatrix()
        matrix.setSaturation(params.saturation)

        val contrast = params.contrast
        val offset = params.brightnessOffset
        val contrastMatrix = ColorMatrix(floatArrayOf(
            contrast, 0f, 0f, 0f, offset,
            0f, contrast, 0f, 0f, offset,
            0f, 0f, contrast, 0f, offset,
            0f, 0f, 0f, 1f, 0f,
        ))
        // postConcat runs the contrast step after saturation; with contrast 1.2 and offset 10, a
        // channel value of 100 becomes 100×1.2+10 = 130, while alpha is left unchanged.
        matrix.postConcat(contrastMatrix)
        return matrix
    }
}
