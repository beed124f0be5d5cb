/*
 * Checks that CanvasRenderer draws straight into the bitmap it is given, and where a filled
 * rectangle's edges fall. It also checks that scaleBitmap returns exactly the requested width and
 * height.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasRendererTest {
    @Test
    public void drawsIntoTheSharedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The null first argument is enough for drawing; all output lands in the bitmap passed
        // second.
        CanvasRenderer g = new CanvasRenderer(null, bitmap);

        // 0xFF0000FF is opaque blue, equal to Color.BLUE, so every pixel the rectangle misses
        // reads blue.
        g.clearScreen(0xFF0000FF);
        // With x 2, y 3, width 5 and height 4, red covers x 2 to 5 and y 3 to 5; (6, 5) and (5, 6)
        // are the first pixels past it, and (1, 3) is the one before.
        g.drawRect(2, 3, 5, 4, Color.RED);

        // Filled from (x, y) up to, not including, (x + width - 1, y + height - 1).
        assertEquals(Color.RED, bitmap.getPixel(2, 3));
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
        assertEquals(Color.BLUE, bitmap.getPixel(6, 5));
        assertEquals(Color.BLUE, bitmap.getPixel(5, 6));
        assertEquals(Color.BLUE, bitmap.getPixel(1, 3));
    }

    @Test
    public void scalesBitmapsToTheRequestedSize() {
        CanvasRenderer g = new CanvasRenderer(null, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

        // The aspect ratio is not kept: the width doubles from 200 to 400 while the height triples
        // from 100 to 300.
        Bitmap scaled = g.scaleBitmap(source, 400, 300);
        assertEquals(400, scaled.getWidth());
        assertEquals(300, scaled.getHeight());
    }
}
