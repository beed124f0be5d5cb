/*
 * Three tests of FileController, each run on a TestActivity that is built but never created. The
 * first stores values, restores a snapshot of the preference file and checks that a new instance
 * reads them back. The second checks that spending takes credits only while the status flag is
 * false. The third moves legacy recordings into the recordings folder and checks that a file stays
 * in the legacy folder when its copy cannot be written.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.BaseActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileControllerTest {
    /**
     * Built but not created: this is enough to act as a context for preferences and files, and
     * TestActivity hands back a FileController from getSettings.
     */
    private final BaseActivity host = Robolectric.buildActivity(TestActivity.class).get();

    @Test
    public void storedSettingsComeBackInANewInstance() {
        FileController settings = new FileController(host);
        settings.loadSettings();
        settings.setEmfAutoStart(true);
        settings.setSensorsAutoStart(true);
        settings.setScreenVideoEnabled(true);
        settings.setBackgroundRecordingEnabled(true);
        settings.setThemeId(7);
        settings.setCredits(42);
        // Snapshots every stored key while all six values hold their non-default settings.
        SharedPreferences prefs = host.getSharedPreferences("com.SpottedGhosts.EVPRecorder.PrefFile", Context.MODE_PRIVATE);
        Map<String, ?> stored = new HashMap<>(prefs.getAll());

        // Every setter rewrites the whole set, so change the values and then put the snapshot back.
        settings.setEmfAutoStart(false);
        settings.setSensorsAutoStart(false);
        settings.setScreenVideoEnabled(false);
        settings.setBackgroundRecordingEnabled(false);
        settings.setThemeId(0);
        settings.setCredits(1);
        // clear() first removes every key written by the second round, so the file holds exactly
        // the snapshot afterwards.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ?> e : stored.entrySet()) {
            Object v = e.getValue();
            // Each value is put back with the putter that matches its stored type, so each key
            // keeps the type the settings code reads it as.
            if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
            else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
            else if (v instanceof String) editor.putString(e.getKey(), (String) v);
            else if (v instanceof Set) editor.putStringSet(e.getKey(), (Set<String>) v);
        }
        // commit writes before returning, so the new instance below reads the restored values.
        editor.commit();

        // A fresh instance that calls loadSettings proves the values come from storage rather than
        // from the first object's fields.
        FileController reloaded = new FileController(host);
        reloaded.loadSettings();
        assertTrue(reloaded.isEmfAutoStart());
        assertTrue(reloaded.isSensorsAutoStart());
        assertTrue(reloaded.isScreenVideoEnabled());
        assertTrue(reloaded.isBackgroundRecordingEnabled());
        assertEquals(7, reloaded.getThemeId());
        assertEquals(42, reloaded.getCredits());
    }

    @Test
    public void spendingTakesCreditsOnlyFromNonSubscribers() {
        FileController settings = new FileController(host);
        settings.loadSettings();
        // With the flag false, spending is taken from the balance: 10 - 3 = 7, then 7 - 7 = 0, so
        // reaching exactly zero is allowed.
        settings.setStatusFlag(false);
        settings.setCredits(10);
        settings.spendCredits(3);
        assertEquals(7, settings.getCredits());
        settings.spendCredits(7);
        assertEquals(0, settings.getCredits());

        settings.setCredits(10);
        // With the flag true, spending 3 leaves the balance of 10 unchanged.
        settings.setStatusFlag(true);
        settings.spendCredits(3);
        assertEquals(10, settings.getCredits());
    }

    @Test
    public void legacyRecordingsMoveAndStayWhenTheCopyFails() throws Exception {
        // Uses the host's FileController and calls createDirectories before any archiving.
        FileController settings = host.getSettings();
        settings.createDirectories();
        File legacy = new File(FileController.evpRecordingsDir);
        legacy.mkdirs();
        Files.write(new File(legacy, "a.mp3").toPath(), new byte[] {1});
        settings.archiveEvpRecordings();
        assertTrue(new File(FileController.recordingsDir, "a.mp3").exists());
        // After a successful move, the legacy folder itself is removed as well as the file inside
        // it.
        assertFalse(legacy.exists());

        legacy.mkdirs();
        Files.write(new File(legacy, "b.mp3").toPath(), new byte[] {2});
        new File(FileController.recordingsDir, "b.mp3").mkdir(); // the copy can't write over a folder
        settings.archiveEvpRecordings();
        // When the copy fails, the source file is expected to stay where it was.
        assertTrue(new File(legacy, "b.mp3").exists());
    }
}
