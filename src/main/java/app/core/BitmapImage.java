/*
 * Adapts an Android Bitmap to the Image interface. Width, height and recycle go straight to the
 * wrapped bitmap, while the pixel format passed in is only stored and never read here.
 */
package app.core;

import android.graphics.Bitmap;

import app.render.Graphics;
import app.render.Image;

public class BitmapImage implements Image{

    Bitmap bitmap;
    Graphics.PixelFormat format;

    public BitmapImage(Bitmap bitmap, Graphics.PixelFormat format) {
        this.bitmap = bitmap;
        this.format = format;
    }

    @Override
    public void recycle() {
        bitmap.recycle();
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
}
