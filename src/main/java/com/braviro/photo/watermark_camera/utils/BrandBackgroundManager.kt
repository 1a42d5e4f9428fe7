/*
 * Turns an image into a cropped PNG by flood-filling the border-connected background colour to
 * transparency. It also keeps a SharedPreferences index from each committed PNG path back to its
 * source file. exportToFile writes a caller-supplied staged file, either that cut-out or a byte
 * copy of the indexed source. commitStagedFile then renames the staged file into the directory two
 * levels above it and records the mapping that findBackgroundSource reads. The index is the only
 * state these methods share, and an entry exists only for files committed with a non-null source.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max

class BrandBackgroundManager private constructor() {

    /**
     * Makes the background colour reachable from the border transparent and crops to the remaining
     * content. Returns null when no background colour can be found or nothing is left.
     */
    fun removeBackground(source: Bitmap): Bitmap? {
        val width = source.width
        val height = source.height
        // Under 2 px on a side the corner and edge indexes would coincide; the 2048 cap limits the
        // two width*height int arrays to about 4.2M entries each.
        if (width < 2 || height < 2 || max(width, height) > 2048) return null

        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        val corners = listOf(
            pixels[0],
            pixels[width - 1],
            pixels[(height - 1) * width],
            pixels[pixels.lastIndex]
        )
        // 64 edge samples: index / 4 picks one of 16 evenly spaced steps and index % 4 the top,
        // bottom, left or right edge; e.g. index 22 is step 5 on the left edge, row
        // 5*(height-1)/15.
        val samples = IntArray(64) { index ->
            val fraction = (index / 4) * (width - 1) / 15
            val row = (index / 4) * (height - 1) / 15
            when (index % 4) {
                0 -> pixels[fraction]
                1 -> pixels[(height - 1) * width + fraction]
                2 -> pixels[row * width]
                else -> pixels[row * width + width - 1]
            }
        }
        // At least half the samples with alpha at most 8 count as already transparent; background
        // then stays null, mark() clears nothing and the image is only cropped.
        val alreadyTransparent = samples.count { it ushr 24 <= 8 } >= 32
        val background = if (alreadyTransparent) {
            null
        } else {
            // A colour is background if it matches at least 3 of the 4 corners, itself included;
            // failing that, one matching more than 32 of the 64 edge samples.
            corners.firstOrNull { candidate ->
                corners.count { colorsSimilar(candidate, it) } >= 3
            } ?: samples.firstOrNull { candidate ->
                samples.count { colorsSimilar(candidate, it) } > 32
            }
        }
        if (background == null && !alreadyTransparent) return null

        // mark() makes a pixel transparent before enqueuing it, and transparent pixels fail the
        // alpha test in colorsSimilar, so each index is queued at most once and the queue never
        // overflows.
        val queue = IntArray(pixels.size)
        var queueSize = 0
        fun mark(index: Int) {
            if (background != null && colorsSimilar(pixels[index], background)) {
                pixels[index] = Color.TRANSPARENT
                queue[queueSize++] = index
            }
        }
        // Seeds from every border pixel; corners are visited twice, but the second visit no longer
        // matches.
        for (x in 0 until width) {
            mark(x)
            mark((height - 1) * width + x)
        }
        for (y in 0 until height) {
            mark(y * width)
            mark(y * width + width - 1)
        }
        var queueIndex = 0
        // Breadth-first fill over 4-neighbours; the x checks stop left and right steps wrapping
        // onto the adjacent row, the index checks guard the top and bottom rows.
        while (queueIndex < queueSize) {
            val index = queue[queueIndex++]
            val x = index % width
            if (x > 0) mark(index - 1)
            if (x < width - 1) mark(index + 1)
            if (index >= width) mark(index - width)
            if (index < pixels.size - width) mark(index + width)
        }

        // Offset top*width + left with stride width reads the returned rectangle straight out of
        // the full pixel array.
        val bounds = ImageGeometry.findContentBounds(pixels, width, height) ?: return null
        return Bitmap.createBitmap(
            pixels,
            bounds.top * width + bounds.left,
            width,
            bounds.width,
            bounds.height,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Looks up the entry written by commitStagedFile under this file's absolute path; a missing
     * entry, or a path that is no longer a regular file, gives null.
     */
    fun findBackgroundSource(context: Context, processed: File): File? {
        val path = context.getSharedPreferences(SOURCE_INDEX_NAME, Context.MODE_PRIVATE)
            .getString(processed.absolutePath, null)
        return path?.let(::File)?.takeIf(File::isFile)
    }

    fun exportToFile(
        context: Context,
        file: File,
        removeBackground: Boolean,
        staged: File,
    ): Boolean {
        if (!file.isFile) return false
        return try {
            if (!removeBackground) {
                // Without removal, staged becomes a byte copy of the indexed source, so a file
                // never committed with a source cannot be exported this way.
                val source = findBackgroundSource(context, file) ?: return false
                source.inputStream().use { input ->
                    staged.outputStream().use { output -> input.copyTo(output) }
                }
                true
            } else {
                // The first decode reads only dimensions; sample doubles while the longer side
                // divided by it exceeds 2048, e.g. 5000 px gives 4 (5000/4 = 1250).
                val bounds = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(file.path, bounds)
                var sample = 1
                while (max(bounds.outWidth, bounds.outHeight) / sample > 2048) {
                    sample *= 2
                }
                val source = BitmapFactory.decodeFile(
                    file.path,
                    BitmapFactory.Options().apply { inSampleSize = sample }
                ) ?: return false
                // The decoded source is recycled even if removal throws; the result is a separate
                // bitmap built from the pixel array.
                val output = try {
                    this.removeBackground(source)
                } finally {
                    source.recycle()
                }
                // Any null result means false, and staged is left unwritten.
                if (output == null) return false
                try {
                    FileOutputStream(staged).use { target ->
                        output.compress(Bitmap.CompressFormat.PNG, 100, target)
                    }
                } finally {
                    output.recycle()
                }
            }
        } catch (_: IOException) {
            false
        }
    }

    fun commitStagedFile(context: Context, staged: File, source: File?): File? {
        // The target is the grandparent of staged, so staged must sit two directory levels deep;
        // renameTo reports failure by returning false, which gives null.
        val creation = staged.parentFile?.parentFile ?: return null
        val target = File(creation, "pingpai_${UUID.randomUUID()}.png")
        if (!staged.renameTo(target)) return null
        if (source != null) {
            // The key is the new target path, the same key findBackgroundSource looks up; apply()
            // writes it asynchronously.
            context.getSharedPreferences(SOURCE_INDEX_NAME, Context.MODE_PRIVATE).edit()
                .putString(target.absolutePath, source.absolutePath).apply()
        }
        return target
    }

    private fun colorsSimilar(left: Int, right: Int): Boolean {
        // Both colours must have alpha of at least 240 and every RGB channel within 20; e.g.
        // 0xFFF0F0F0 and 0xFFFFFFFF differ by 15 per channel and match.
        if (left ushr 24 < 240 || right ushr 24 < 240) return false
        return abs((left and 0xff) - (right and 0xff)) <= 20 &&
            abs((left ushr 8 and 0xff) - (right ushr 8 and 0xff)) <= 20 &&
            abs((left ushr 16 and 0xff) - (right ushr 16 and 0xff)) <= 20
    }

    companion object {
        val instance = BrandBackgroundManager()
        private const val SOURCE_INDEX_NAME = "brand_background_sources"
    }
}
