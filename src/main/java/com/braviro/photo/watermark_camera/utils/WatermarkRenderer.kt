/*
 * Renders watermark logo bitmaps from an OfficialLogoRenderSnapshot. renderSnapshot chooses by
 * style index. Index -1 draws only the authenticity caption, and 5 draws two centered text lines.
 * Indexes 6 and 7 draw a card at three times its preset size and then scale it. Other valid
 * indexes load and scale a drawable resource. When a decoded authenticity code exists,
 * drawBitmapWithCaption stacks it under the logo in a new bitmap and recycles the logo. The
 * remaining helpers center text and shrink it to fit a width.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import kotlin.math.ceil
import kotlin.math.min

object WatermarkRenderer {
    /**
     * Index -1 maps to 62x20; other indexes come from Config.sizeConfigs, and an out-of-range
     * index gives null.
     */
    fun presetSize(index: Int): Pair<Int, Int>? =
        if (index == -1) 62 to 20 else Config.sizeConfigs.getOrNull(index)

    fun renderSnapshot(context: Context, snapshot: OfficialLogoRenderSnapshot, width: Int, height: Int, authenticityFontSize: Int? = null): Bitmap? {
        if (snapshot.styleIndex == -1) {
            // The caption scale falls back to the target height and is clamped to at least 1.
            return snapshot.decodedAuthenticityCode?.let { drawBitmapWithCaption(null, it, (authenticityFontSize ?: height).coerceAtLeast(1).toFloat()) }
        }
        if (!OrientationMapper.isValidOrientation(snapshot.styleIndex)) return null
        val targetWidth = width.coerceAtLeast(1)
        val targetHeight = height.coerceAtLeast(1)
        val logo = when (snapshot.styleIndex) {
            5 -> renderDualLineBitmap(snapshot, targetWidth, targetHeight)
            6, 7 -> renderCardBitmap(snapshot, targetWidth, targetHeight)
            else -> loadResourceBitmap(context, snapshot.styleIndex, targetWidth, targetHeight) ?: return null
        }
        val caption = snapshot.decodedAuthenticityCode ?: return logo
        val captionHeight = if (snapshot.styleIndex == 6 || snapshot.styleIndex == 7) {
            // Without an explicit font size, the card caption scales with the logo height against
            // 20 units of preset height; for example, a 90-pixel logo with a preset height of 30
            // gives 90 × 20 / 30 = 60.
            authenticityFontSize?.coerceAtLeast(1)?.toFloat() ?: logo.height * 20f / (presetSize(snapshot.styleIndex)!!.second)
        } else {
            // Non-card styles size the caption from the full logo height.
            logo.height.toFloat()
        }
        return drawBitmapWithCaption(logo, caption, captionHeight)
    }

    fun renderDualLineBitmap(snapshot: OfficialLogoRenderSnapshot, width: Int, height: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        val layout = WatermarkLayoutProvider.createLayout(width, height)
        val blackTypeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
        val mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        val mainPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.CENTER; typeface = blackTypeface }
        // The subtitle is stretched horizontally by 71/54, about 1.31.
        val subPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.CENTER; typeface = mediumTypeface; textScaleX = 71f / 54f }
        // fitTextSize also sets textSize on the paint; the returned size is assigned here so the
        // final value is explicit.
        mainPaint.textSize = fitTextSize(mainPaint, snapshot.customTitle, layout.titleTextSize, layout.titleMinTextSize, layout.maxTextWidth)
        subPaint.textSize = fitTextSize(subPaint, snapshot.customSubtitle, layout.subtitleTextSize, layout.subtitleMinTextSize, layout.maxTextWidth)
        drawCenteredText(canvas, snapshot.customTitle, layout.titleCenterY, mainPaint)
        drawCenteredText(canvas, snapshot.customSubtitle, layout.subtitleCenterY, subPaint)
        return bitmap
    }

    fun renderCardBitmap(snapshot: OfficialLogoRenderSnapshot, width: Int, height: Int): Bitmap {
        val (cardWidth, cardHeight) = presetSize(snapshot.styleIndex)!!
        // Drawn at three times the preset size, then scaled to the target size
        val scale = 3
        val normal = createBitmap(cardWidth * scale, cardHeight * scale)
        // With the canvas scaled, all rectangles below are in preset units.
        val canvas = Canvas(normal).apply { scale(scale.toFloat(), scale.toFloat()) }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        if (snapshot.styleIndex == 6) {
            drawTextFitted(canvas, snapshot.customTitle, RectF(1f, 0f, 67f, 18f), 14f, Color.WHITE, 1.2f, true)
            drawTextFitted(canvas, snapshot.customSubtitle, RectF(1f, 18f, 21f, 29f), 10f, Color.WHITE, 0f, true)
            val codeRect = RectF(22f, 18f, 67f, 29f)
            paint.color = Color.rgb(235, 235, 235)
            canvas.drawRoundRect(codeRect, 1f, 1f, paint)
            paint.color = Color.rgb(115, 115, 115)
            // The second pass strokes a thin outline over the filled rounded rectangle, using the
            // same rect.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 0.35f
            canvas.drawRoundRect(codeRect, 1f, 1f, paint)
            drawTextFitted(canvas, snapshot.customFooter, RectF(23f, 18f, 66f, 29f), 10f, Color.rgb(31, 31, 31), 0.5f, false)
        } else {
            drawTextFitted(canvas, "·· ${snapshot.customTitle} ··", RectF(1f, 0f, 47f, 14f), 11f, Color.WHITE, 0.5f, true)
            drawTextFitted(canvas, snapshot.customSubtitle, RectF(1f, 14f, 47f, 30f), 12f, Color.WHITE, 0f, true)
            paint.color = Color.WHITE
            canvas.drawRoundRect(RectF(1f, 32f, 47f, 43f), 1.2f, 1.2f, paint)
            drawTextFitted(canvas, snapshot.customFooter, RectF(3f, 32f, 45f, 43f), 8.5f, Color.BLACK, 1.4f, false)
        }
        val scaled = normal.scale(width, height)
        // scale may return the same instance when the sizes already match, so only a distinct
        // original is recycled.
        if (scaled != normal) normal.recycle()
        return scaled
    }

    fun loadResourceBitmap(context: Context, index: Int, width: Int, height: Int): Bitmap? {
        val resId = Config.logoResIds.getOrNull(index) ?: return null
        val decoded = BitmapFactory.decodeResource(context.resources, resId) ?: return null
        val scaled = decoded.scale(width, height)
        // The decoded resource is freed once a scaled copy exists.
        if (scaled != decoded && !decoded.isRecycled) decoded.recycle()
        return scaled
    }

    fun drawBitmapWithCaption(logo: Bitmap?, caption: String, authenticityFontSize: Float): Bitmap {
        // Every measure scales with authenticityFontSize; at 100, the text is 26 px, the text band
        // is 42 px, the shadow padding is 8 px and each side margin is 20 px.
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.CENTER; typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL); textSize = (authenticityFontSize * 0.26f).coerceAtLeast(1f) }
        val textHeight = (authenticityFontSize * 0.42f).coerceAtLeast(2f)
        // The padding between logo and caption exists only when there is a logo.
        val shadowPadding = ((authenticityFontSize * 0.08f).coerceAtLeast(1f).takeIf { logo != null } ?: 0f)
        val captionWidth = textPaint.measureText(caption) + authenticityFontSize * 0.2f * 2f
        // The width is the wider of the logo and the padded caption, rounded up.
        val width = ceil(maxOf(logo?.width?.toFloat() ?: 0f, captionWidth).toDouble()).toInt()
        val height = ceil(((logo?.height ?: 0) + shadowPadding + textHeight).toDouble()).toInt()
        val bitmap = createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1))
        val canvas = Canvas(bitmap)
        logo?.let { canvas.drawBitmap(it, (width - it.width) / 2f, 0f, null) }
        textPaint.setShadowLayer((authenticityFontSize * 0.045f).coerceAtLeast(0.5f), 0f, authenticityFontSize * 0.025f, Color.DKGRAY)
        // The caption is vertically centered in the band below the logo and padding.
        drawCenteredText(canvas, caption, (logo?.height ?: 0) + shadowPadding + textHeight / 2f, textPaint, width / 2f)
        // The logo passed in is recycled here, so callers must not use it afterwards.
        logo?.recycle()
        return bitmap
    }

    @JvmStatic
    fun drawTextFitted(canvas: Canvas, text: String, rect: RectF, textSize: Float, color: Int, letterSpacing: Float, shadow: Boolean) {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            this.textSize = textSize
            // On API 28 and later, shadowed text uses weight 500 and other text uses 600; older
            // versions use sans-serif-medium.
            typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), if (shadow) 500 else 600, false) else Typeface.create("sans-serif-medium", Typeface.NORMAL)
            // Paint letterSpacing is in ems, so the absolute spacing is divided by the text size.
            this.letterSpacing = letterSpacing / textSize
            isSubpixelText = true
            if (shadow) setShadowLayer(0.6f, 0.25f, 0.6f, Color.argb(128, 0, 0, 0))
        }
        val textWidth = paint.measureText(text)
        // Shrink only when the text is wider than the target rect
        val scale = min(1f, rect.width() / textWidth.coerceAtLeast(1f))
        canvas.save()
        // The text is translated to the rect center before scaling, so shrunk text stays centered;
        // for example, 80 units of text in a 66-unit rect scales by 0.825.
        canvas.translate(rect.centerX(), rect.centerY())
        canvas.scale(scale, scale)
        // Starting half the unscaled width left of the origin centers the text horizontally; the
        // baseline sits a fixed fraction of the text size below the center.
        canvas.drawText(text, -textWidth / 2f, textSize * 0.35546875f, paint)
        canvas.restore()
    }

    fun drawCenteredText(canvas: Canvas, text: String, y: Float, paint: Paint, x: Float = canvas.width / 2f) {
        if (text.isEmpty()) return
        val metrics = paint.fontMetrics
        // Ascent is negative, so subtracting half of ascent plus descent puts the middle of the
        // glyph box at y.
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2f, paint)
    }

    fun fitTextSize(paint: Paint, text: String, preferred: Float, minimum: Float, maxWidth: Float): Float {
        if (text.isEmpty()) return preferred
        paint.textSize = preferred
        val width = paint.measureText(text)
        // For example, a preferred size of 40 with text 300 wide and a maximum of 200 gives 40 ×
        // 200 / 300 ≈ 26.7, which is then raised to the minimum if needed; the zero-width check
        // avoids dividing by zero.
        return if (width <= maxWidth || width <= 0f) preferred else (preferred * maxWidth / width).coerceAtLeast(minimum)
    }
}
