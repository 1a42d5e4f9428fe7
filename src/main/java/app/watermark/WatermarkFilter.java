/*
 * Draws watermark layers onto the canvas that GlOverlayFilter hands to drawCanvas: centered scene
 * text, tiled diagonal text, a work-time line with an icon, a logo bitmap, a brand info layer and
 * a corner stamp, painted in that order so later layers cover earlier ones. drawCanvas is
 * synchronized and turns the canvas 180 degrees about its center when both rotated and flipped are
 * set. Setters change the volatile state, and drawWatermarks copies that state into locals once
 * per frame. createSyncedCopy builds a second filter that pulls this filter's state under its lock
 * before each draw and forwards frame-size changes back to it.
 */
package app.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;

import com.braviro.photo.watermark_camera.model.WatermarkKeyConfig;
import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo;
import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo;
import com.braviro.photo.watermark_camera.utils.AndroidUtils;
import com.braviro.photo.watermark_camera.utils.SizeCalculator;
import com.daasuu.gpuv.egl.filter.GlOverlayFilter;

import app.resources.DrawableRes;

import app.watermark.view.TextStyler;
import app.watermark.view.IndependentBrandLayer;

public class WatermarkFilter extends GlOverlayFilter {
    /**
     * Replaced through setContent and cleared by release; drawWatermarks reads it once per frame.
     */
    public volatile Bitmap logoBitmap;
    public volatile Bitmap stampBitmap;
    public Paint watermarkPaint;
    public Paint centerTextPaint;
    public Bitmap timeIcon;
    public Paint timePaint;
    /**
     * Only the values 6 and 7 are tested, in drawStamp, where they switch the stamp margin.
     */
    public volatile int watermarkType = -1;

    public volatile boolean rotated;
    public BaseWatermarkInfo info;
    public int logoGravity;
    public int logoX;
    public int logoY;
    public volatile boolean flipped;
    public volatile String workTime;
    public Context context;

    /**
     * Set only through assignFrameSize; while it is non-null it overrides the size passed to
     * setFrameSize.
     */
    public volatile Size frameSize;

    public WatermarkFilter(Context context, BaseWatermarkInfo info) {
        this.info = info;
        this.context = context;
    }

    @Override
    public synchronized void drawCanvas(Canvas canvas) {
        // save and restoreToCount undo the rotation and any transform made inside drawWatermarks,
        // even when drawing throws.
        int saveCount = canvas.save();
        try {
            if (rotated && flipped) {
                canvas.rotate(180f, (float) canvas.getWidth() / 2f, (float) canvas.getHeight() / 2f);
            }
            this.drawWatermarks(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * The copy starts with null info and receives this filter's logo position, flags, work time,
     * logo and info before every frame. It is given a null stamp, so it never draws a stamp.
     */
    public WatermarkFilter createSyncedCopy() {
        return new WatermarkFilter(context, null) {
            @Override
            public void drawCanvas(Canvas canvas) {
                // All fields are read under this filter's lock, so the copy never sees half of a
                // concurrent update; the drawing itself happens after the lock is released.
                synchronized (WatermarkFilter.this) {
                    setLogoPosition(getLogoGravity(WatermarkFilter.this), getLogoX(WatermarkFilter.this), getLogoY(WatermarkFilter.this));
                    setFlipped(isFlipped(WatermarkFilter.this));
                    setRotated(isRotated(WatermarkFilter.this));
                    setWorkTime(getWorkTime(WatermarkFilter.this));
                    setContent(getLogoBitmap(WatermarkFilter.this), null, getInfo(WatermarkFilter.this));
                }
                super.drawCanvas(canvas);
            }

            @Override
            public void setFrameSize(int width, int height) {
                // Storing the size on the outer filter makes the outer setFrameSize use it in
                // place of its own arguments. The copy's own frameSize stays null, so its super
                // call passes the width and height through.
                assignFrameSize(WatermarkFilter.this, new Size(width, height));
                WatermarkFilter.this.setFrameSize(width, height);
                super.setFrameSize(width, height);
            }
        };
    }

    /**
     * Reused by drawCenteredText to avoid an allocation per frame, and cleared on each call.
     */
    public Rect textBounds = new Rect();

    /**
     * The paint is built once and only its typeface changes per call. With CENTER alignment, x is
     * the horizontal center. The baseline sits half the text height below the vertical center, so
     * a 1000 px tall canvas with text 40 px high gets its baseline at 520.
     */
    public final void drawCenteredText(Canvas canvas, int width, String text, int height, Typeface tf) {
        if (centerTextPaint == null) {
            centerTextPaint = new Paint();
            // #80FFFFFF
            centerTextPaint.setColor(Color.parseColor("#80FFFFFF"));
            centerTextPaint.setSubpixelText(false);
            centerTextPaint.setTextSize(AndroidUtils.instance.spToPx(context, 34));
            centerTextPaint.setTypeface(Typeface.DEFAULT);
            centerTextPaint.setAntiAlias(true);
            centerTextPaint.setTextAlign(Paint.Align.CENTER); // 设置文本居中对齐
            centerTextPaint.setStrokeWidth(0);
        }
        textBounds.setEmpty();
        centerTextPaint.setTypeface(tf);
        centerTextPaint.getTextBounds(text, 0, text.length(), textBounds); // Get text dimensions
        canvas.drawText(text, ((float) width / 2), (float) height / 2 + (float) textBounds.height() / 2, centerTextPaint); // Draw text centered

    }

    public final void drawDiagonalText(Canvas canvas, int width, String text, int height, Typeface tf) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (watermarkPaint == null) {
            watermarkPaint = new Paint();
            watermarkPaint.setColor(Color.parseColor("#90FFFFFF")); // 半透明白色
            // setAlpha replaces the alpha taken from the color above, leaving the white channels
            // unchanged.
            watermarkPaint.setAlpha(109);
            watermarkPaint.setTextSize(AndroidUtils.instance.dpToPxInt(context, 14));
        }
        watermarkPaint.setTypeface(tf);
        drawTiledText(canvas, text, watermarkPaint, -45f, width, height);
    }

    /**
     * Rotates the canvas about the frame center and fills a square 1.5 times the longer frame
     * side, centered on the frame, so the rotated grid still reaches the corners. For a 1080x1920
     * frame the square is 2880 px wide and starts at (-900, -480). With 200 px text and 90 px
     * spacing that gives 2880/290 + 2 = 11 columns. The extra two columns and rows cover partial
     * cells and the odd-row shift. Each y is a text baseline. save and restore keep the rotation
     * from reaching later layers.
     */
    public final void drawTiledText(
            Canvas canvas, String text, Paint paint, float angle, int frameWidth, int frameHeight) {
        canvas.save();
        canvas.rotate(
                angle, (float) frameWidth / 2, (float) frameHeight / 2);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();

        int horizontalSpacing = AndroidUtils.instance.dpToPxInt(context, 30); // 水平文字间距
        int verticalSpacing = AndroidUtils.instance.dpToPxInt(context, 50); // 垂直文字间距

        // 计算覆盖旋转后画面所需的尺寸
        int rotatedFrameWidth = (int) (Math.max(frameWidth, frameHeight) * 1.5f);
        int rotatedFrameHeight = (int) (Math.max(frameWidth, frameHeight) * 1.5f);

        // 计算起始位置，从负坐标开始以覆盖旋转后的空白区域
        int startX = frameWidth / 2 - rotatedFrameWidth / 2;
        int startY = frameHeight / 2 - rotatedFrameHeight / 2;

        // 计算需要绘制的行数和列数，以覆盖整个扩展后的画面
        int columns = (rotatedFrameWidth / (textWidth + horizontalSpacing)) + 2;
        int rows = (rotatedFrameHeight / (textHeight + verticalSpacing)) + 2;

        // 实现错行：奇数行偏移(文字宽度+水平间距)的一半
        int offset = (textWidth + horizontalSpacing) / 2;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                float x, y;

                if (row % 2 == 0) {
                    // 偶数行：正常对齐
                    x = startX + col * (textWidth + horizontalSpacing);
                } else {
                    // 奇数行：错位排列
                    x = startX + offset + col * (textWidth + horizontalSpacing);
                }

                y = startY + row * (textHeight + verticalSpacing);
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore(); // Restore the canvas to its original state
    }

    /**
     * All three values are replaced together; a null stamp means drawStamp draws nothing.
     */
    public void setContent(Bitmap logo, Bitmap stamp, BaseWatermarkInfo info) {
        this.info = info;
        logoBitmap = logo;
        stampBitmap = stamp;
    }

    @Override
    public void setFrameSize(int width, int height) {
        // Uses the size recorded by a synced copy when one exists, so both filters render at the
        // same frame size.
        Size size = this.frameSize;
        super.setFrameSize(size != null ? size.getWidth() : width, size != null ? size.getHeight() : height);
    }

    /**
     * 在右下角绘制盖章
     *
     * @param canvasWidth  画布宽度
     * @param canvasHeight 画布高度
     * @param rotate       是否需要旋转90度
     */
    public final void drawStamp(Canvas canvas, Bitmap stamp, int canvasWidth, int canvasHeight, boolean rotate) {
        if (stamp == null || stamp.isRecycled()) {
            return;
        }

        // For watermark types 6 and 7 the margin comes from SizeCalculator for this canvas size;
        // every other type uses a fixed 12 dp.
        int safeMargin;
        if (watermarkType == 6 ||
                watermarkType == 7) {
            safeMargin = SizeCalculator.INSTANCE.computeStrokeWidth(canvasWidth, canvasHeight);
        } else {
            safeMargin = AndroidUtils.instance.dpToPxInt(context, 12);
        }

        // Rotating by 90 degrees about the origin puts the bitmap at x from -h to 0. The
        // translation then places it at x from drawTop to drawTop+h and y from drawLeft to
        // drawLeft+w, where drawLeft is measured along the canvas height. For a 1080x1920 canvas,
        // a 300x200 stamp and a 36 px margin, it covers x 36 to 236 and y 1584 to 1884.
        if (rotate) {
            int drawLeft = canvasHeight - stamp.getWidth() - safeMargin;
            int drawTop = safeMargin;
            // Clamping keeps the stamp's origin on the canvas when the stamp plus margin is larger
            // than the canvas.
            drawLeft = Math.max(drawLeft, 0);
            drawTop = Math.max(drawTop, 0);
            matrix.reset();
            matrix.postRotate(90);
            matrix.postTranslate(drawTop + stamp.getHeight(), drawLeft);
            canvas.drawBitmap(stamp, matrix, null);
        } else {
            // Bottom-right corner inset by the margin. The same 1080x1920 canvas and 300x200 stamp
            // give a left of 744 and a top of 1684.
            int drawLeft = canvasWidth - stamp.getWidth() - safeMargin;
            int drawTop = canvasHeight - stamp.getHeight() - safeMargin;
            drawLeft = Math.max(drawLeft, 0);
            drawTop = Math.max(drawTop, 0);
            canvas.drawBitmap(stamp, drawLeft, drawTop, null);
        }
    }

    /**
     * Shared by drawStamp and reset before each use, so no earlier transform carries over.
     */
    public final Matrix matrix = new Matrix();

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Only drops the references; no bitmap is recycled here.
     */
    public void release() {
        logoBitmap = null;
        stampBitmap = null;
        info = null;
    }

    public final void drawWatermarks(Canvas canvas) {
        // Each volatile field is read once, so a setter running during the frame cannot mix old
        // and new values within one draw.
        Bitmap logo = this.logoBitmap;
        Bitmap stamp = this.stampBitmap;
        BaseWatermarkInfo info = this.info;
        boolean flipped = this.flipped;
        String workTime = this.workTime;
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 正中心锁屏水印， 如果没有添加水印，则正中心不显示
        if (info != null && WatermarkKeyConfig.INSTANCE.getSceneTakePhoto().equals(info.getKey())) {
            WatermarkItemInfo security = info.getTakePhoto();
            String textShow = "";
            if (security != null && security.isShow()) {
                textShow = security.getValue();
            }
            if (!TextUtils.isEmpty(textShow)) {
                Typeface tf = TextStyler.resolveTypeface(info, security, Typeface.DEFAULT);
                drawCenteredText(canvas, width, textShow, height, tf);
            }
        }

        // 安全区域 斜着的水印
        WatermarkItemInfo watermarkItemInfo = info != null ? info.securityOverlayField() : null;
        if (watermarkItemInfo != null && !TextUtils.isEmpty(watermarkItemInfo.getValue())) {
            Typeface tf = TextStyler.resolveTypeface(info, watermarkItemInfo, null);
            drawDiagonalText(canvas, width, watermarkItemInfo.getValue(), height, tf);
        }

        // Work time is drawn only for the work-time scene, when its item is shown and a work-time
        // string has been set.
        if (info != null && WatermarkKeyConfig.INSTANCE.getWorkTime().equals(info.getKey()) && info.getWorkTime() != null) {
            if (info.getWorkTime().isShow() && !TextUtils.isEmpty(workTime)) {
                Typeface tf = TextStyler.resolveTypeface(info, info.getWorkTime(), null);
                drawWorkTime(canvas, width, workTime, tf);
            }
        }

        // With no usable logo, the info layer and the stamp are still drawn before returning.
        if (logo == null || logo.isRecycled() || logo.getWidth() == 0 || logo.getHeight() == 0) {
            drawInfoOverlay(canvas, width, height, info, flipped);
            // 绘制右下角盖章
            drawStamp(canvas, stamp, width, height, flipped); // 添加 stamp 水印
            return;
        }
        // 绘制logo
        float offsetX;
        float offsetY;
        int logoHeight = logo.getHeight();
        int logoWidth = logo.getWidth();
        // Any gravity other than BOTTOM pins the logo to the bottom-left corner, so a 200 px tall
        // logo on a 1920 px canvas sits at y 1720. BOTTOM uses the stored logoX and logoY instead.
        if (this.logoGravity != Gravity.BOTTOM) {
            // 在底部左侧绘制 logo，不绘制背景
            offsetX = 0;
            offsetY = height - logoHeight;
        } else {
            offsetX = logoX;
            offsetY = logoY;
        }
        // If the logo was recycled after the earlier check, the frame ends here without the info
        // layer or the stamp.
        if (!logo.isRecycled()) {
            canvas.drawBitmap(logo, offsetX, offsetY, null);
        } else {
            return;
        }
        drawInfoOverlay(canvas, width, height, info, flipped);
        // 绘制右下角盖章
        drawStamp(canvas, stamp, width, height, flipped);
    }

    /**
     * Delegates to IndependentBrandLayer; drawWatermarks passes its flipped snapshot as the
     * rotated argument.
     */
    public final void drawInfoOverlay(Canvas canvas, int width, int height, BaseWatermarkInfo info, boolean rotated) {
        IndependentBrandLayer.INSTANCE.drawRotated(canvas, width, height, info, rotated);
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }


    /**
     * Draws near the top-left corner, 12 dp from the left and 9 dp from the top. The baseline is
     * textY minus the negative ascent, so the top of the text lands on textY.
     */
    public final void drawWorkTime(Canvas canvas, int width, String workTime, Typeface tf) {
        if (timePaint == null) {
            timePaint = new Paint();
            timePaint.setColor(Color.WHITE);
            timePaint.setTextSize(AndroidUtils.instance.spToPx(context, 12)); // 设置文字大小
            timePaint.setAntiAlias(true); // 抗锯齿
        }
        timePaint.setTypeface(tf);

        int timeMarginLeft = AndroidUtils.instance.dpToPxInt(context, 12);
        int timeMarginBottom = AndroidUtils.instance.dpToPxInt(context, 9);
        int iconSize = AndroidUtils.instance.dpToPxInt(context, 16); // 设置图标尺寸
        int iconTextSpacing = AndroidUtils.instance.dpToPxInt(context, 2); // 图标和文字之间的间距

        int textX = timeMarginLeft;
        int textY = timeMarginBottom;

        // 绘制时间图标
        if (timeIcon == null || timeIcon.isRecycled()) {
            // The icon is decoded and scaled once, then reused. A decode failure is swallowed, so
            // the time is drawn without an icon.
            try {
                Bitmap originalIcon = BitmapFactory.decodeResource(context.getResources(), DrawableRes.icon_time);
                if (originalIcon != null) {
                    // 缩放图标到指定尺寸
                    timeIcon = Bitmap.createScaledBitmap(originalIcon, iconSize, iconSize, true);
                    // createScaledBitmap can return its source unchanged, so the original is
                    // recycled only when a new bitmap was made.
                    if (timeIcon != originalIcon) {
                        originalIcon.recycle();
                    }
                }
            } catch (Exception e) {
            }
        }

        if (timeIcon != null && !timeIcon.isRecycled()) {
            // 计算图标绘制位置，使其与文字垂直居中
            Paint.FontMetrics fontMetrics = timePaint.getFontMetrics();
            float textHeight = -fontMetrics.ascent + fontMetrics.descent;
            // Centers the icon on the text height. With text 40 px high, a 48 px icon and textY
            // 27, iconY is 27 + 20 - 24 = 23.
            float iconY = textY + (textHeight / 2) - (iconSize / 2f);

            canvas.drawBitmap(timeIcon, textX, iconY, null);
            textX += iconSize + iconTextSpacing; // 为文字留出图标空间
        }

        // 绘制时间文字
        canvas.drawText(workTime, textX, textY - timePaint.getFontMetrics().ascent, timePaint);
    }

    /**
     * Read by drawStamp on the next frame; no other value is checked.
     */
    public void setWatermarkType(int type) {
        watermarkType = type;
    }

    /**
     * These static accessors let the copy made by createSyncedCopy read the outer filter's fields
     * while it holds that filter's lock.
     */
    public static BaseWatermarkInfo getInfo(WatermarkFilter filter) {
        return filter.info;
    }

    public static Bitmap getLogoBitmap(WatermarkFilter filter) {
        return filter.logoBitmap;
    }

    public static boolean isRotated(WatermarkFilter filter) {
        return filter.rotated;
    }

    public void setLogoPosition(int gravity, int x, int y) {
        this.logoGravity = gravity;
        this.logoX = x;
        this.logoY = y;
    }

    public static int getLogoGravity(WatermarkFilter filter) {
        return filter.logoGravity;
    }

    public static boolean isFlipped(WatermarkFilter filter) {
        return filter.flipped;
    }

    public static int getLogoX(WatermarkFilter filter) {
        return filter.logoX;
    }

    public static int getLogoY(WatermarkFilter filter) {
        return filter.logoY;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public static String getWorkTime(WatermarkFilter filter) {
        return filter.workTime;
    }

    /**
     * Called by a synced copy so that this filter's setFrameSize uses the recorded size from then
     * on.
     */
    public static void assignFrameSize(WatermarkFilter filter, Size size) {
        filter.frameSize = size;
    }

}
