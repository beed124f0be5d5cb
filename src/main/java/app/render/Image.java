/*
 * Minimal image handle exposing its size, the underlying Android Bitmap, and recycle.
 */
package app.render;

import android.graphics.Bitmap;

public interface Image {
    void recycle();

    Bitmap getBitmap();

    int getWidth();

    int getHeight();
}
