/*
 * Draws into a single caller-supplied bitmap through one Canvas, so every draw call lands in that
 * off-screen image rather than on the display. Images are decoded from the asset manager into
 * BitmapImage wrappers. The shape, panel and text methods share two reusable Paint objects and two
 * Rect objects, so calls must not run on several threads at once. Two helpers return new bitmaps,
 * scaled or rotated from a source, without touching the canvas.
 */
package app.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import app.render.Graphics;
import app.render.Image;

import java.io.IOException;
import java.io.InputStream;

public class CanvasRenderer implements Graphics {
    AssetManager assets;
    Bitmap bitmap;
    Canvas canvas;
    /**
     * Reused for every fill and line, and each call sets its colour first.
     */
    Paint fillPaint;
    /**
     * A black, round-joined, 10-pixel stroke, centre-aligned, drawn under the text by
     * drawOutlinedText.
     */
    Paint outlinePaint;
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();

    public CanvasRenderer(AssetManager assets, Bitmap bitmap) {
        this.assets = assets;
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
        this.fillPaint = new Paint();
        this.outlinePaint = new Paint();
        this.outlinePaint.setTextSize(45);
        this.outlinePaint.setTextAlign(Paint.Align.CENTER);
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        this.outlinePaint.setStrokeMiter(10);
        this.outlinePaint.setStrokeWidth(10);
        this.outlinePaint.setColor(Color.BLACK);
    }

    @Override
    public void drawBitmap(Bitmap source, int x, int y) {
        canvas.drawBitmap(source, x, y, null);
    }

    /**
     * Maps the requested format to a decode config, with ARGB8888 as the fallback for any other
     * value, including null. The decoder may ignore the preference, so the returned format is read
     * back from the decoded bitmap. A missing asset or undecodable data becomes a
     * RuntimeException, and the stream is closed in either case.
     */
    @Override
    public Image loadImage(String fileName, Graphics.PixelFormat format) {
        Config config = null;
        Options options;
        Bitmap decoded;
        InputStream inputStream = null;
        if (format == Graphics.PixelFormat.RGB565) {
            config = Config.RGB_565;
        } else if (format == Graphics.PixelFormat.ARGB4444) {
            config = Config.ARGB_4444;
        } else {
            config = Config.ARGB_8888;
        }
        options = new Options();
        options.inPreferredConfig = config;
        try {
            inputStream = this.assets.open(fileName);
            decoded = BitmapFactory.decodeStream(inputStream, null, options);
            if (decoded == null)
                throw new RuntimeException("Couldn't load bitmap from asset '"
                        + fileName + "'");
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load bitmap from asset '"
                    + fileName + "'");
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
        }
        if (decoded.getConfig() == Config.RGB_565)
            format = Graphics.PixelFormat.RGB565;
        else if (decoded.getConfig() == Config.ARGB_4444)
            format = Graphics.PixelFormat.ARGB4444;
        else
            format = Graphics.PixelFormat.ARGB8888;
        return new BitmapImage(decoded, format);
    }

    /**
     * Turns the sizes into right and bottom edges, so srcX 10 with srcWidth 20 gives right 30.
     * When the two rectangles differ in size, the region is scaled to fit the destination.
     */
    @Override
    public void drawImageRegion(Image image, int x, int y, int width, int height,
                           int srcX, int srcY, int srcWidth, int srcHeight) {
        srcRect.left = srcX;
        srcRect.top = srcY;
        srcRect.right = srcX + srcWidth;
        srcRect.bottom = srcY + srcHeight;

        dstRect.left = x;
        dstRect.top = y;
        dstRect.right = x + width;
        dstRect.bottom = y + height;

        canvas.drawBitmap(((BitmapImage) image).bitmap, srcRect, dstRect, null);
    }

    /**
     * Passes x+width-1 as the right edge, so x 10 with width 5 gives 14.
     */
    @Override
    public void drawRect(int x, int y, int width, int height, int color) {
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width - 1, y + height - 1,
                fillPaint);
    }

    @Override
    public void drawImage(Image image, int x, int y) {
        canvas.drawBitmap(((BitmapImage) image).bitmap, x, y, null);
    }

    /**
     * Draws the stroke first and the fill on top, with the stroke taking the caller's text size.
     * The outline paint is always centre-aligned, so the two line up only when the caller's paint
     * is centre-aligned too.
     */
    @Override
    public void drawOutlinedText(String text, int x, int y, Paint paint) {
        outlinePaint.setTextSize(paint.getTextSize());
        canvas.drawText(text, x, y, outlinePaint);
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void drawString(String string, int x, int y, Paint paint) {
        canvas.drawText(string, x, y, paint);
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    /**
     * Paints a black rectangle 2 pixels larger on every side, then two dark grey lines along the
     * top and left edges and two light grey lines along the right and bottom, giving a bevelled
     * border.
     */
    @Override
    public void drawPanel(int x, int y, int width, int height) {
        int xAdjust = 2;
        int yAdjust = 2;

        drawRect(x - xAdjust, y - yAdjust, width + 2 * xAdjust,
                height + 2 * yAdjust, Color.BLACK);

        drawLine(x, y, x, y + height, Color.DKGRAY);
        drawLine(x, y, x + width, y, Color.DKGRAY);

        drawLine(x + 1, y + 1, x + width - 2, y + 1, Color.DKGRAY);
        drawLine(x + 1, y + 1, x + 1, y + height - 1, Color.DKGRAY);

        drawLine(x + width - 1, y, x + width - 1, y + height, Color.LTGRAY);
        drawLine(x, y + height - 1, x + width - 1, y + height - 1, Color.LTGRAY);

        drawLine(x + width - 2, y + 1, x + width - 2, y + height - 1,
                Color.LTGRAY);
        drawLine(x + 1, y + height - 2, x + width - 2, y + height - 2,
                Color.LTGRAY);
    }

    @Override
    public void drawLine(int startX, int startY, int stopX, int stopY, int color) {
        fillPaint.setColor(color);
        canvas.drawLine(startX, startY, stopX, stopY, fillPaint);
    }

    /**
     * Scales by the ratio of new size to old size, so 200 wide to 100 gives 0.5, with filtering
     * off.
     */
    @Override
    public Bitmap scaleBitmap(Bitmap srcBitmap, int newWidth, int newHeight) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Keeps only the red, green and blue bytes and fills the whole canvas opaque, so 0xFF336699
     * fills with 51, 102, 153.
     */
    @Override
    public void clearScreen(int color) {
        canvas.drawRGB((color & 0xff0000) >> 16, (color & 0xff00) >> 8,
                (color & 0xff));
    }

    /**
     * Swaps width and height for 90 and 270 so the rotated image fits, while other angles keep the
     * source size. The pivot is the horizontal centre, 8 pixels above the bottom of the target,
     * not its centre: a 100×50 source at 90 gives a 50×100 target with pivot (25, 92).
     */
    @Override
    public Bitmap rotateBitmap(Bitmap source, int angle) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (angle == 90 || angle == 270) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        Bitmap rotated = Bitmap.createBitmap(width, height, source.getConfig());

        Canvas rotatedCanvas = new Canvas(rotated);
        Rect targetRect = new Rect(0, 0, width, height);

        Matrix matrix = new Matrix();

        int pivotX = targetRect.width() / 2;
        int pivotY = targetRect.height() - 8;
        matrix.postTranslate(-pivotX, -pivotY);
        matrix.postRotate(angle);
        matrix.postTranslate(pivotX, pivotY);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        rotatedCanvas.drawBitmap(source, matrix, paint);
        matrix.reset();

        return (rotated);
    }
}
