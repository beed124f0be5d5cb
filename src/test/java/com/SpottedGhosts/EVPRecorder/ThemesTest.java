/*
 * Robolectric tests that walk from Home to About, the theme browser, the theme downloader and My
 * themes. Each step waits for the screen class and its ready flag before the next tap. Installed
 * themes are staged by copying sample folders from App.data into the old Themes/ location under
 * external Documents, which the app takes over on its next start. Results are checked through
 * settings (theme id, credits, seen themes), toasts and started intents. Backgrounds are checked
 * by comparing the top-left pixel of the theme file with Assets.background.
 */
package com.SpottedGhosts.EVPRecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import app.billing.FileController;
import app.billing.ThemeManager;
import app.game.Assets;
import app.game.Board;
import app.screen.AboutScreen;
import app.screen.ThemeBrowserScreen;
import app.screen.HomeScreen;
import app.screen.MyThemesScreen;
import app.screen.SettingsScreen;
import app.screen.ThemeDownloaderScreen;

/**
 * Issue 7: About (ghost apps, tutorial video, back), the theme browser, theme download and My
 * themes, each reached from Home by its tab and buttons.
 */
public class ThemesTest extends App {
    /**
     * Starts the activity and waits until Home is shown and ready.
     */
    private MainActivity launch() {
        MainActivity a = App.start(HomeScreen.class);
        show(a, HomeScreen.class);
        return a;
    }

    /**
     * Requiring ready as well as the class keeps taps from reaching a screen that is still setting
     * up.
     */
    private static void show(MainActivity a, Class<? extends Board> screen) {
        App.runUntil(a, () -> screen.isInstance(a.getScreen()) && a.getScreen().ready);
    }

    /**
     * Theme id's folder as an earlier version left it (Themes/), which the next start takes over;
     * ids past 2 are copies of theme 2.
     */
    private static void installed(int id) throws Exception {
        // The folder is named by the id; for example, id 5 gets a copy of themes/2, while id 1
        // gets themes/1.
        Path dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                "SpottedGhosts/EVPRecorder/Themes/" + id).toPath();
        Files.createDirectories(dir);
        for (File f : App.data.resolve("themes/" + Math.min(id, 2)).toFile().listFiles())
            Files.copy(f.toPath(), dir.resolve(f.getName()));
    }

    /**
     * Only the pixel at (0, 0) is compared. Equal values show that the app loaded that theme's
     * background.png.
     */
    private static void assertBackground(int id) {
        int theme = BitmapFactory.decodeFile(FileController.appThemesDir + "/" + id + "/background.png").getPixel(0, 0);
        assertEquals(theme, Assets.background.getBitmap().getPixel(0, 0));
    }

    /** Same colour within the screen's RGB565 rounding. */
    private static boolean near(int c, int d) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha. For
        // example, channels 0xF8 and 0xFF differ by 7, which passes, while a difference of 13
        // fails.
        for (int shift = 0; shift < 24; shift += 8)
            if (Math.abs((c >> shift & 0xff) - (d >> shift & 0xff)) > 12) return false;
        return true;
    }

    private MainActivity settings() {
        MainActivity a = launch();
        App.tap(a, 675, 75);
        show(a, SettingsScreen.class);
        return a;
    }

    /** Settings -> "Download themes" -> the browser with its list loaded. */
    private MainActivity browser() {
        MainActivity a = settings();
        // This tap on Settings opens the theme browser.
        App.tap(a, 770, 280);
        show(a, ThemeBrowserScreen.class);
        // Waits for the loading dialog to close, then runs on so the fetched list is drawn before
        // any tap.
        App.runUntil(a, () -> !ShadowDialog.getLatestDialog().isShowing());
        App.run(a, 500);
        return a;
    }

    @Test
    public void aboutOpensGhostAppAndTutorialAndBackGoesHome() {
        MainActivity a = launch();
        App.tap(a, 825, 75);
        show(a, AboutScreen.class);
        // The tutorial video's thumbnail from the server fills the box under "Tutorial video".
        int differ = 0;
        // Samples every 8th pixel of the 480 by 360 box at (210, 540) and counts samples that
        // differ from the thumbnail; any count but zero fails.
        for (int x = 0; x < 480; x += 8)
            for (int y = 0; y < 360; y += 8)
                differ += near(HostDisplay.screen.getPixel(210 + x, 540 + y), Assets.tutorialThumbnail.getPixel(x, y)) ? 0 : 1;
        assertEquals(0, differ);
        App.tap(a, 166, 329);
        // getNextStartedActivity removes the intent it returns, so the later call gets the
        // tutorial link's intent, not this one.
        Intent ghostApp = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ghostApp.getAction());
        assertEquals("https://www.appvendor.example/apps/ga01", ghostApp.getDataString());
        App.tap(a, 450, 720);
        assertEquals("https://www.youtube.com/watch?v=TutorialV01", shadowOf(a).getNextStartedActivity().getDataString());
        a.onBackPressed();
        show(a, HomeScreen.class);
    }

    @Test
    public void browserListsServerThemesNotInstalledAndNeeds25Credits() throws Exception {
        // Theme 1 is already installed, so the browser should list only theme 2.
        installed(1);
        MainActivity a = browser();
        assertEquals(1, ThemeBrowserScreen.themes.size());
        assertEquals(2, ThemeBrowserScreen.themes.get(0).getId());
        assertEquals("Ocean", ThemeBrowserScreen.themes.get(0).getLabel());
        // With the starting credits this tap gives the toast; at 25 the same tap opens the
        // downloader, so 25 is enough.
        App.tap(a, 240, 365);
        assertEquals("Not enough credits, please get some more", ShadowToast.getTextOfLatestToast());
        a.getSettings().setCredits(25);
        App.tap(a, 240, 365);
        show(a, ThemeDownloaderScreen.class);
    }

    @Test
    public void downloadInstallsAppliesAndChargesOncePerDay() {
        MainActivity a = browser();
        // The download costs 25 credits: 60 - 25 = 35, as asserted below.
        a.getSettings().setCredits(60);
        App.tap(a, 240, 365);
        show(a, ThemeDownloaderScreen.class);
        App.tap(a, 450, 870);
        show(a, ThemeBrowserScreen.class);
        App.runUntil(a, () -> "Theme download complete".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(FileController.appThemesDir, "1/settings.ini").isFile());
        assertEquals(1, a.getSettings().getThemeId());
        assertBackground(1);
        assertTrue(a.getSettings().hasSeen(1));
        assertEquals(35, a.getSettings().getCredits());
        // Another download waits for the next day; the browser now lists theme 2 alone.
        App.runUntil(a, () -> ThemeBrowserScreen.themes.size() == 1 && ThemeBrowserScreen.themes.get(0).getId() == 2);
        App.run(a, 500);
        // Tapped clear of the stand-in theme's 400 px square Home tab, which overlaps the list.
        App.tap(a, 330, 430);
        assertEquals("You need to wait until tomorrow to download another theme", ShadowToast.getTextOfLatestToast());
        assertEquals(ThemeBrowserScreen.class, a.getScreen().getClass());
    }

    @Test
    public void myThemesSelectionPersistsAcrossRestart() throws Exception {
        installed(2);
        MainActivity a = settings();
        App.tap(a, 505, 280);
        show(a, MyThemesScreen.class);
        assertArrayEquals(new Object[] {"Default", "Ocean"},
                ThemeManager.themes.stream().map(t -> t.getLabel()).toArray());
        App.tap(a, 660, 365);
        assertEquals(2, a.getSettings().getThemeId());
        assertBackground(2);
        // Clearing the static background after close makes the relaunch load it again from the
        // saved theme id instead of reusing the loaded bitmap.
        close();
        Assets.background = null;
        MainActivity again = launch();
        assertEquals(2, again.getSettings().getThemeId());
        assertBackground(2);
    }

    /** Back from the second page of My themes: the tap on the page button selects no theme. */
    @Test
    public void myThemesPageBackSelectsNoTheme() throws Exception {
        // Ten folders, with 3 to 10 copied from theme 2, give My themes a second page.
        for (int id = 1; id <= 10; id++) installed(id);
        MainActivity a = settings();
        App.tap(a, 505, 280);
        show(a, MyThemesScreen.class);
        // Records the current theme, so a page tap that selected a theme would show up as a
        // change.
        int theme = a.getSettings().getThemeId();
        // The first tap moves to the next page; the second, at the same height, goes back.
        App.tap(a, 690, 1260);
        App.tap(a, 210, 1260);
        assertEquals(theme, a.getSettings().getThemeId());
    }
}
