/*
 * Drawing contract for the render layer. It loads images in a chosen PixelFormat and draws Images,
 * Bitmaps, shapes and Paint-styled text at integer screen coordinates. It also reports the surface
 * size, which Board reads as its screen size.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Paint;

public interface Graphics {
    /**
     * The three formats that loadImage accepts.
     */
    public static enum PixelFormat {
        ARGB8888, ARGB4444, RGB565
    }

    Image loadImage(String filePath, PixelFormat format);

    void clearScreen(int color);

    void drawImageRegion(Image image, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight);

    void drawImage(Image image, int x, int y);

    void drawRect(int x, int y, int width, int height, int color);

    int getHeight();

    int getWidth();

    void drawOutlinedText(String text, int x, int y, Paint paint);

    void drawLine(int x1, int y1, int x2, int y2, int color);

    void drawPanel(int x, int y, int width, int height);

    public Bitmap rotateBitmap(Bitmap bitmap, int angle);

    Bitmap scaleBitmap(Bitmap bitmap, int width, int height);

    void drawBitmap(Bitmap bitmap, int x, int y);

    void drawString(String text, int x, int y, Paint paint);
}
