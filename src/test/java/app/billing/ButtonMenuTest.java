/*
 * Checks ButtonMenu's six tabs on TestActivity's 900 px wide bitmap. Every first tab image is set
 * to one solid blue 100 by 80 image and every second image to a red one, so the pixel colour at a
 * tab's centre shows which image was drawn. Tab 1 is made active and then tab 4, and the test
 * expects only tab 4 to end up selected. It also checks each tab's screen id, type, height and
 * horizontal slot.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.core.BitmapImage;
import app.game.Assets;
import app.game.Frame;
import app.render.Graphics;
import app.render.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonMenuTest {
    /**
     * A solid 100 by 80 RGB_565 image; pure blue and pure red survive the 5-6-5 bit packing
     * unchanged, so the exact getPixel comparisons below hold.
     */
    private static Image image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.RGB_565);
        bitmap.eraseColor(color);
        return new BitmapImage(bitmap, Graphics.PixelFormat.RGB565);
    }

    @Test
    public void tabsLieSideBySideAndOnlyTheSelectedOneDrawsItsSecondImage() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).get();
        Image normal = image(Color.BLUE);
        Image selected = image(Color.RED);
        // The chained assignment makes every first-image field the same blue image, so any tab
        // drawn unselected paints blue.
        Assets.homeMain1 = Assets.home1 = Assets.analyser1 = Assets.fileManager1 = Assets.settings1 = Assets.about1 = normal;
        Assets.homeMain2 = Assets.home2 = Assets.analyser2 = Assets.fileManager2 = Assets.settings2 = Assets.about2 = selected;
        ButtonMenu menu = new ButtonMenu(activity);
        menu.reloadButtons();
        // Activating tab 1 and then tab 4 checks that the second call takes the selection away
        // from the first.
        menu.setActiveButton(1);
        menu.setActiveButton(4);
        menu.draw();

        // Expected screen ids in tab order: id 6 comes first, followed by 1 through 5.
        int[] screenIds = {6, 1, 2, 3, 4, 5};
        assertEquals(6, menu.getCount());
        for (int i = 0; i < screenIds.length; i++) {
            Frame tab = menu.getFrame(i);
            assertEquals(screenIds[i], tab.getScreenId());
            assertEquals(0, tab.getType());
            assertEquals(80, tab.getHeight());
            // Each tab's hit box lies inside its own sixth of the 900 px width.
            assertTrue(tab.getOffsetX() >= i * 150 && tab.getOffsetX() + tab.getWidth() <= (i + 1) * 150);
            // Settings (4) sits at index 4, where SubscribeScreen flips it.
            assertEquals(i == 4, tab.isSelected());
            // The point 50, 40 from the tab's offset is the middle of a 100 by 80 image drawn at
            // that offset.
            int pixel = activity.bitmap.getPixel(tab.getOffsetX() + 50, tab.getOffsetY() + 40);
            assertEquals(i == 4 ? Color.RED : Color.BLUE, pixel);
        }
    }
}
