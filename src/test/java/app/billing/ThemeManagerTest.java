/*
 * Builds two complete theme folders, 3 and 5, in appThemesDir, each holding all fourteen images as
 * tiny valid PNGs. Only theme 3 is marked as seen, and it is made the current theme. verifyThemes
 * is then expected to keep folder 3, delete folder 5, and leave the theme list holding id 0
 * followed by id 3.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.core.BaseActivity;
import app.game.Board;
import app.game.Tile;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    public static class Host extends BaseActivity {
        @Override
        protected Board createScreen() {
            return null;
        }
    }

    @Test
    public void verifyDeletesThemesThatAreNotOwned() throws Exception {
        BaseActivity host = Robolectric.buildActivity(Host.class).create().get();
        // The fourteen image names each theme folder needs: a thumbnail, a background, and a 1 and
        // a 2 image for each of the six tabs.
        String[] files = {"thumbnail.png", "background.png", "homemain1.png", "homemain2.png", "home1.png", "home2.png",
                "analyser1.png", "analyser2.png", "filemanager1.png", "filemanager2.png", "settings1.png", "settings2.png",
                "about1.png", "about2.png"};
        for (String id : new String[]{"3", "5"}) {
            File folder = new File(FileController.appThemesDir, id);
            folder.mkdirs();
            for (String name : files) {
                try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                    // A real 4 by 4 PNG in every file, so loading a theme can decode each image.
                    Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        // Only theme 3 is passed to markSeen; theme 5 never is, which the test treats as not
        // owned.
        host.getSettings().markSeen(new Tile(3, "Owned", null));
        // The current theme is the owned one, so reloading it reads only its folder.
        host.getSettings().setThemeId(3);

        assertTrue(host.getThemeManager().verifyThemes());

        assertTrue(new File(FileController.appThemesDir, "3").exists());
        assertFalse(new File(FileController.appThemesDir, "5").exists());
        // Two entries are expected: id 0 first, then the kept theme 3, with nothing for the
        // deleted 5.
        assertEquals(2, ThemeManager.themes.size());
        assertEquals(0, ThemeManager.themes.get(0).getId());
        assertEquals(3, ThemeManager.themes.get(1).getId());
    }
}
