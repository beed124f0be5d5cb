/*
 * Drives the file manager, the analyser, the video player activity and the sensor list through the
 * running app, tapping points of the 900x1600 canvas through App. Each test starts at Home, then
 * writes recordings, waveform PNGs or videos into FileController's directories before opening the
 * file manager tab, so the tab's first load sees them. Results come from private fields of the
 * current screen read by reflection, from pixels of HostDisplay.screen, and from Robolectric
 * shadows that record started intents, dialogs, toasts and media player states. The Player and
 * Video shadows and RecorderTest's visualizer shadow supply device behaviour the screens call
 * into.
 */
package com.SpottedGhosts.EVPRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.billing.FileController;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.screen.AboutScreen;
import app.screen.AnalyserScreen;
import app.screen.FileManagerScreen;
import app.screen.HomeScreen;
import app.screen.SensorListScreen;

/** The file manager, the analyser, the video player activity and the sensor list. */
@Config(shadows = { FilesTest.Player.class, FilesTest.Video.class, RecorderTest.HostVisualizer.class})
public class FilesTest extends App {
    // The two names differ only in their timestamp part, NEW being the later one; the audio test
    // expects NEW in the first row with its waveform drawn red.
    private static final String OLD = "2024-01-01_10.00.00.3gp", NEW = "2024-03-05_09.30.00.3gp";
    // Set by each test from App.start before any helper below reads it.
    private MainActivity app;

    /** A device's player keeps playback params; Robolectric's leaves those native calls out. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        /**
         * Starts as default params, then holds the last object the app set, so a get after a set
         * returns that same object.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            params = p;
        }
    }

    /** VideoView is a SurfaceView too, so it takes the host display's part. */
    @Implements(VideoView.class)
    public static class Video extends HostDisplay {
    }

    // The type parameter only casts at the call site, so a field read as the wrong type fails
    // there with a ClassCastException.
    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    // Taps the centre of frame i of the button menu; the frame's position is in canvas units,
    // which App.tap scales to the view. Index 3 reaches the file manager and index 5 the About
    // screen.
    private void tab(int i) {
        Frame f = app.getButtonMenu().getFrame(i);
        App.tap(app, f.getOffsetX() + f.getWidth() / 2, f.getOffsetY() + f.getHeight() / 2);
    }

    private void until(Class<? extends Board> screen) {
        App.runUntil(app, () -> screen.isInstance(app.getScreen()));
    }

    // Waits for the file manager in the given mode with its loaded flag set, then runs 300 ms more
    // so the list gets drawn; mode 1 follows the Audio tab and mode 2 the video tab.
    private void loaded(int mode) {
        App.runUntil(app, () -> app.getScreen() instanceof FileManagerScreen
                && (int) field(app.getScreen(), "currentMode") == mode && (boolean) field(app.getScreen(), "loaded"));
        App.run(app, 300);
    }

    // Colour 0 writes 64 zero bytes; any other colour writes a 760x200 PNG filled with it, so list
    // rows can be told apart by a single pixel.
    private static void write(String dir, String name, int colour) throws Exception {
        // mkdirs returns false when the directory already exists, which is why its result is not
        // checked.
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            if (colour == 0) out.write(new byte[64]);
            else {
                Bitmap b = Bitmap.createBitmap(760, 200, Bitmap.Config.ARGB_8888);
                b.eraseColor(colour);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    // The screen is RGB_565, but the colours these tests compare have channels of only 0 or 255,
    // which come back unchanged.
    private static int pixel(int x, int y) {
        return HostDisplay.screen.getPixel(x, y);
    }

    /** Home -> file manager (Audio tab) with two recordings and their waveform images. */
    private void audioFiles() throws Exception {
        // The files go in after Home shows and before tab 3 opens the file manager, so its first
        // load finds them.
        app = App.start(HomeScreen.class);
        for (String n : new String[]{OLD, NEW}) {
            write(FileController.recordingsDir, n, 0);
            // Comparing with == holds here because n runs over the same two constants; the newer
            // recording's image is red and the older one's blue.
            write(FileController.waveFormImagesDir, n.replace(".3gp", ".png"), n == NEW ? Color.RED : Color.BLUE);
        }
        tab(3);
        loaded(1);
    }

    @Test
    public void audioTabListsNewestFirstWithWaveformsAndOpensAnalyser() throws Exception {
        audioFiles();
        // The row images can appear after the loaded flag is set, so wait until the first row is
        // no longer black before reading colours.
        App.runUntil(app, () -> pixel(450, 372) != Color.BLACK);
        assertEquals(Color.RED, pixel(450, 372));   // row 0: the newer recording's waveform
        assertEquals(Color.BLUE, pixel(450, 504));  // row 1: the older one's
        // Tapping the first row, which holds the newer file, opens the analyser on it.
        App.tap(app, 450, 292 + 61);
        until(AnalyserScreen.class);
        assertEquals(NEW, field(app.getScreen(), "fileName"));
    }

    private void tapAt(Board s, String x, String y, int w, int h) {
        App.tap(app, (int) field(s, x) + w / 2, (int) field(s, y) + h / 2);
    }

    @Test
    public void analyserPlaysSetsMarkerSharesAndDeletes() throws Exception {
        audioFiles();
        String path = FileController.recordingsDir + File.separator + NEW;
        // Both the player and the metadata retriever report 8560 ms for the newer file, so the
        // waveform's 856 inner pixels stand for 10 ms each.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(8560, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "8560");
        App.tap(app, 450, 292 + 61);
        until(AnalyserScreen.class);
        Board s = app.getScreen();
        // Lets 20 frames pass before the first tap.
        App.runUntil(app, () -> (int) field(s, "frameCounter") >= 20);
        int pw = Assets.playButton.getWidth(), ph = Assets.playButton.getHeight();
        // Before any playback, a marker 200 px in reads 2 s from the file's length.
        App.tap(app, 20 + 2 + 200, (int) field(s, "waveY") + 20);
        // Slot 6 of digitImages holds the first digit of the seconds shown.
        App.runUntil(app, () -> ((Object[]) field(s, "digitImages"))[6] == Assets.getDigitImage(2)); // reads 2.000

        tapAt(s, "playX", "playY", pw, ph);
        // The player is created on a later frame, so wait for it before taking references.
        App.runUntil(app, () -> field(s, "player") != null);
        // Both objects are kept before stopping, because the screen drops its references and their
        // final states are checked below.
        MediaPlayer player = field(s, "player");
        Visualizer visualizer = field(s, "visualizer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        tapAt(s, "playX", "playY", pw, ph);
        // A second tap on the same button stops playback.
        App.runUntil(app, () -> !(boolean) field(s, "playing"));
        assertNull(field(s, "player"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(Visualizer.STATE_UNINITIALIZED, (int) field(visualizer, "mState")); // released, not only disabled

        // Stopped: a tap 300 px into the waveform's inner width (856 px for 8560 ms) marks 3 s.
        App.tap(app, 20 + 2 + 300, (int) field(s, "waveY") + 20);
        // seekTouchX holds the offset from the inner edge, so 300 confirms the tap landed 300 px
        // in: 300 × 10 ms = 3000 ms.
        App.runUntil(app, () -> (float) field(s, "seekTouchX") == 300f);
        App.runUntil(app, () -> ((Object[]) field(s, "digitImages"))[6] == Assets.getDigitImage(3)); // reads 3.000

        tapAt(s, "shareButtonX", "shareButtonY", (int) field(s, "shareButtonWidth"), (int) field(s, "shareButtonHeight"));
        // Sharing starts a chooser wrapping an ACTION_SEND intent whose stream is a content URI
        // from the app's file provider, ending in the shared file's name.
        App.runUntil(app, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.SpottedGhosts.EVPRecorder.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(NEW));

        // A dialog from earlier can still be the latest one, so its reference is kept to notice
        // when the delete dialog appears.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        tapAt(s, "deleteX", "actionRowY", (int) field(s, "deleteWidth"), (int) field(s, "deleteHeight"));
        App.runUntil(app, () -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        // Confirming removes the recording and its waveform image and returns to the file manager,
        // while the older recording stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(FileManagerScreen.class);
        assertFalse(new File(path).exists());
        assertFalse(new File(FileController.waveFormImagesDir, NEW.replace(".3gp", ".png")).exists());
        assertTrue(new File(FileController.recordingsDir, OLD).exists());
    }

    @Test
    public void secondLoadKeepsFilesAndThumbnailsPairedAndTabSwitchStartsOnPageOne() throws Exception {
        app = App.start(HomeScreen.class);
        // Sixty recordings, i from 10 to 69, each with a waveform image, plus one video for the
        // other tab.
        for (int i = 10; i < 70; i++) {
            write(FileController.recordingsDir, "2024-01-" + i + "_10.00.00.3gp", 0);
            write(FileController.waveFormImagesDir, "2024-01-" + i + "_10.00.00.png", Color.BLUE);
        }
        write(FileController.screenRecordingsDir, "2024-03-05_09-30-00.mp4", 0);
        tab(3);
        App.tap(app, 225, 225); // the Audio tab again while the first load runs
        loaded(1);
        Board s = app.getScreen();
        // Both lists hold 60 entries after the repeated load, one per recording, so files and
        // thumbnails stay the same length.
        assertEquals(60, ((List<?>) field(s, "files")).size());
        assertEquals(60, ((List<?>) field(s, "thumbnails")).size());

        // Moves to page 2 of the audio list before switching tabs.
        tapAt(s, "nextButtonX", "nextButtonY", Assets.nextButton.getWidth(), Assets.nextButton.getHeight());
        App.runUntil(app, () -> (int) field(s, "pageNumber") == 2);
        // (675, 225) opens the video tab, which shows as mode 2.
        App.tap(app, 675, 225);
        loaded(2);
        assertEquals(0, (int) field(s, "scrollOffset")); // the one video shows, on page 1 of 1
        assertEquals(1, (int) field(s, "pageNumber"));
    }

    // Depth-first search of the view tree for a Button whose text is exactly text; the first match
    // in child order wins, and null means none.
    private static View find(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void videoTabOpensPlayerWhoseDeleteRemovesTheFile() throws Exception {
        app = App.start(HomeScreen.class);
        write(FileController.screenRecordingsDir, "2024-03-05_09-30-00.mp4", 0);
        File video = new File(FileController.screenRecordingsDir, "2024-03-05_09-30-00.mp4");
        tab(3);
        App.tap(app, 675, 225);
        loaded(2);
        // Taps the first cell of the video grid.
        App.tap(app, 20 + 136, 292 + 170);
        App.runUntil(app, () -> shadowOf(app).peekNextStartedActivityForResult() != null);

        // The player is started for a result with request code 0 and gets the file's path and name
        // as string extras.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(video.getPath(), started.intent.getStringExtra("com.spottedghosts.evprecrder.filepath"));
        assertEquals(video.getName(), started.intent.getStringExtra("com.spottedghosts.evprecrder.filename"));

        // The player activity is built from the same intent, so it sees the extras the app put in.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        find(player.getWindow().getDecorView(), "Delete").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click handlers run before finishing and the result code
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

        // The player's result goes back to the app as the answer to the intent it started.
        shadowOf(app).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertFalse(video.exists());
        App.runUntil(app, () -> "File Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The list reloads: the grid no longer holds the file.
        App.runUntil(app, () -> ((List<?>) field(app.getScreen(), "files")).isEmpty());
    }

    // Scans from (x0, y0) inclusive to (x1, y1) exclusive and returns true at the first pixel of
    // exactly that colour.
    private static boolean has(int x0, int y0, int x1, int y1, int colour) {
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if (pixel(x, y) == colour) return true;
        return false;
    }

    @Test
    public void sensorListShowsAvailabilityAndBackGoesToAbout() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // This test adds only the gyroscope, before the app starts; the checks below expect its
        // row green and the accelerometer row red.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        app = App.start(HomeScreen.class);
        tab(5);
        until(AboutScreen.class);
        // The sensor list button is at y 990 on the About screen, tapped at its vertical centre.
        App.tap(app, 450, 990 + Assets.sensorListButton.getHeight() / 2);
        until(SensorListScreen.class);
        // Rows: 380 Magnetometer, 440 Accelerometer, 500 Gravity, 560 Gyroscope; values end at x 860.
        App.runUntil(app, () -> has(790, 530, 860, 560, Color.GREEN));
        // Each check scans the 30 px above a row's y, in the value column from x 790 to 860.
        assertFalse(has(790, 530, 860, 560, Color.RED));
        assertTrue(has(790, 410, 860, 440, Color.RED));
        assertFalse(has(790, 410, 860, 440, Color.GREEN));
        // Back from the sensor list returns to About.
        app.onBackPressed();
        until(AboutScreen.class);
    }
}
