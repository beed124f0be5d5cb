/*
 * Holds the app's settings and credit balance in static fields, stores them in a private
 * SharedPreferences file, and lays out the on-device folders for recordings, waveform images, app
 * themes and screen recordings. The constructor must run first: it keeps the activity, opens the
 * preferences store and sets the static directory paths that the static file helpers join into
 * full paths. loadSettings fills the fields from preferences and imports a config file from the
 * Settings folder if one exists. Each setter then changes one field and calls saveSettings, which
 * writes every persisted field back under fixed keys. Static helpers copy, delete, decode,
 * download and save files and bitmaps.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.game.Assets;
import app.game.Tile;
import app.core.BaseActivity;
import app.screen.recording.AesDecryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class FileController {
    /**
     * Directory paths stay null until a FileController is constructed, so loadWaveForm and
     * saveWaveImage need an instance built before they are called.
     */
    public static String baseDir;
    public static String recordingsDir;
    public static String evpRecordingsDir;
    public static String waveFormImagesDir;
    public static String settingsDir;
    public static String themesDir;
    public static String appThemesDir;
    public static String screenRecordingsDir;
    /**
     * Name of the config file that loadSettings looks for inside the Settings folder, imports, and
     * then deletes.
     */
    public static String configFileName = "config.ini";
    /**
     * Shared by every instance and by the static saveSettings; it is assigned in the constructor,
     * so calling saveSettings before any instance exists throws a NullPointerException on
     * prefs.edit().
     */
    private static SharedPreferences prefs;
    private final File baseDirFile;
    private final File themesDirFile;
    private final File appThemesDirFile;
    private final File recordingsDirFile;
    private final File settingsDirFile;
    private final File waveFormDirFile;
    private final File screenRecDirFile;
    private String prefsName = "com.SpottedGhosts.EVPRecorder.PrefFile";
    /**
     * The starting value of 15 matches the default loadSettings uses when no balance is stored;
     * setCredits clamps it to zero, and spendCredits keeps it at zero or above for non-negative
     * amounts.
     */
    private static Integer credits = 15;
    /**
     * Only loaded and saved here; when missing, loadSettings derives it from the balance as that
     * many minutes in milliseconds, so 15 credits give 15*1000*60 = 900000.
     */
    private static long creditTimeMillis;
    private static boolean themeUpdates = true;
    private static boolean showHints = true;
    private static boolean newsletterEnabled = true;
    private static boolean autoStart = false;
    /**
     * Static so that setCredits and spendCredits can reach the playback object and show toasts;
     * the most recently constructed instance's activity wins.
     */
    private static BaseActivity context;
    private static boolean adPromptRequired = true;
    private static boolean adRemovalEnabled = false;
    private static boolean screenVideoEnabled = false;
    /**
     * Holds a dd-MM-yyyy string written by updateLastDate, or an empty string after loadSettings
     * finds none; isDateExpired calls a method on it, so loadSettings must run first.
     */
    private static String lastDate = null;
    /**
     * Tile ids are kept as decimal strings because SharedPreferences can only store sets of
     * strings.
     */
    private static Set<String> seenIds = new HashSet<>();
    private static boolean emfAutoStart = false;
    private static boolean sensorsAutoStart = false;
    private static boolean soundDetectAutoStart = false;
    private static boolean backgroundRecordingEnabled = false;
    private static boolean emfPromptEnabled = true;
    private static boolean screenVideoPromptEnabled = true;
    private static boolean soundDetectPromptEnabled = true;
    private static boolean sensorsPromptEnabled = true;
    public static String firstText;
    public static String secondText;
    /**
     * A value of -1 stops incrementOpenedCount from changing it, and shouldShowAdPrompt reads it
     * against the threshold of 2.
     */
    private static Integer openedCount = 0;
    private static Integer recordCount = 0;
    private static Integer stepValue = 0;
    private static Integer themeId = 0;
    private static Integer quality = 0;
    /**
     * enabledFlag and statusFlag are stored as 0 or 1 and read back by comparing with 1; note that
     * loadSettings falls back to 0, not these initial values, when a key is missing.
     */
    private static Integer enabledFlag = 1;
    private static Integer extraValue = 1;
    private static Integer statusFlag = 0;
    private static Integer maxDuration = 0;
    private static Integer adPromptDismissed = 0;
    private static Integer limit = 0;

    /**
     * Only builds the path strings and File objects; no folder is created until createDirectories
     * runs, and because the paths are static, a second instance overwrites them.
     */
    public FileController(BaseActivity context) {
        FileController.context = context;
        prefs = FileController.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // On API levels above P the tree sits under the app-specific Documents folder; on older
        // releases it sits under the external storage root. Concatenating a File with a string
        // uses its path.
        baseDir = (Build.VERSION.SDK_INT>Build.VERSION_CODES.P? context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory()
        ) + File.separator + "SpottedGhosts" + File.separator + "EVPRecorder";
        recordingsDir = baseDir + File.separator + "Recordings";
        evpRecordingsDir = baseDir + File.separator + "EVPRecordings";
        waveFormImagesDir = baseDir + File.separator + "WaveFormImages";
        settingsDir = baseDir + File.separator + "Settings";
        themesDir = baseDir + File.separator + "Themes";
        appThemesDir = baseDir + File.separator + "AppThemes";
        screenRecordingsDir = baseDir + File.separator + "ScreenRecordings";
        baseDirFile = new File(baseDir);
        themesDirFile = new File(themesDir);
        appThemesDirFile = new File(appThemesDir);
        recordingsDirFile = new File(recordingsDir);
        settingsDirFile = new File(settingsDir);
        waveFormDirFile = new File(waveFormImagesDir);
        screenRecDirFile = new File(screenRecordingsDir);
    }

    /**
     * Decodes the named image from the waveform folder, subsampled toward 760 by 200; any
     * exception is swallowed and the result is then null, as it is when decodeFile cannot read the
     * file.
     */
    public static Bitmap loadWaveForm (String fileName) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(waveFormImagesDir + File.separator + fileName, 760, 200);
        } catch(Exception ignored) {
        }
        return bitmap;
    }

    /**
     * Lines are joined with no separator, so a file holding "a" and "b" on two lines returns "ab";
     * a missing or unreadable file returns an empty string because FileNotFoundException is an
     * IOException.
     */
    public static String readTextFile(String dirPath, String fileName) {
        String result = "";
        try (InputStream inputStream = new FileInputStream(new File(dirPath + File.separator + fileName))) {

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ( (receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }

            result = stringBuilder.toString();

        } catch (IOException e) {
        }
        return result;
    }
    /**
     * The keys here must match those read in loadSettings; renaming one on only one side makes
     * that value fall back to its default on the next load. firstText and secondText are never
     * written, so they last only as long as the process.
     */
    public static void saveSettings() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("VyMLUXqxwCDCX4Rf", openedCount);
        editor.putBoolean("gOM6wE3DV6EsKiCE", adPromptRequired);
        editor.putBoolean("UyFwXoNSiIiYEq0z", autoStart);
        editor.putInt("LnHfrcyWanzqxujT", recordCount);
        editor.putInt("Lfgn0w6k2LqfPEkh", stepValue);
        editor.putInt("pWn14qMlxO4jZDJi", themeId);
        editor.putInt("g6UsjlTrhmHcgyCK", quality);
        editor.putInt("KHUAzzqLYx8zKjgj", enabledFlag);
        editor.putInt("R5jqMGKuWSOPnb5t", extraValue);
        editor.putInt("MxWgg4TPU6h95Yqr", statusFlag);
        editor.putInt("QUp8ELwfCRXkbMw0", maxDuration);
        editor.putInt("QKIDxpTabT0XmYaI", adPromptDismissed);
        editor.putInt("rp8X4b8EoCgXzgUA", limit);
        editor.putInt("dEg4ph5DWh5gP1qJ", credits);
        editor.putLong("jJGIKlyu2OKFgCOn", creditTimeMillis);
        editor.putString("D8SCdgN6TLp99TLd", lastDate);
        editor.putStringSet("4TfPcpvJc6SQFOay", seenIds);
        editor.putBoolean("7iRRdhlUKwz6FnWE", adRemovalEnabled);
        editor.putBoolean("C8xW2qMzJzyUM5C1", screenVideoEnabled);
        editor.putBoolean("MjGa2n4qxYDBap0X", emfAutoStart);
        editor.putBoolean("FYETfEsRzXNdNT1c", sensorsAutoStart);
        editor.putBoolean("Lb7YMM23kYOlZKDt", soundDetectAutoStart);
        editor.putBoolean("sz57OancK7vohVUO", backgroundRecordingEnabled);
        editor.putBoolean("MKApzsg40lbrC6NK", emfPromptEnabled);
        editor.putBoolean("82uGUQUJ8XmdP4qp", screenVideoPromptEnabled);
        editor.putBoolean("3L8KI2xEuXHK6fVd", soundDetectPromptEnabled);
        editor.putBoolean("kgzmGqzJZj12Q3N7", sensorsPromptEnabled);
        editor.putBoolean("RYRL4ixu4DYZwK5j", newsletterEnabled);
        editor.putBoolean("dK8PVUIEbBhUwi1J", showHints);
        editor.putBoolean("dkpE1ghZGC2YYsUM", themeUpdates);
        // apply queues an asynchronous write, and commit then writes synchronously, so the values
        // are on disk by the time this returns.
        editor.apply();
        editor.commit();
    }
    /**
     * Writes the bitmap as a PNG into the waveform folder under the given name, which loadWaveForm
     * reads back; PNG is lossless, so the quality value of 100 has no effect. Errors are printed,
     * not thrown, and the stream is closed in the finally block.
     */
    public static void saveWaveImage(String fileName, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(waveFormImagesDir + File.separator + fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Expects outWidth and outHeight already filled by a bounds-only decode. The result is a power
     * of two chosen so that both halved sides, divided by it, stay above the requested size: for
     * 3040x800 against 760x200 the halves are 1520 and 400, the factor doubles to 2, and 1520/2 =
     * 760 is not above 760, so 2 is returned.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        try {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            // Images already within the requested size in both dimensions keep a factor of 1,
            // which means no subsampling.
            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * A directory is recreated with mkdir, which makes only one level, so the target's parent must
     * already exist; a file copy overwrites any existing target of the same name, so copying into
     * a non-empty folder merges into it.
     */
    public static void copyRecursive(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists())
                target.mkdir();
            String[] files = source.list();
            for (int i = 0; i < source.listFiles().length; i++) {
                File src = new File(source, files[i]);
                File dest = new File(target, files[i]);
                copyRecursive(src, dest);
            }
        } else {
            // Both streams are closed by try-with-resources even when a read or write fails, and
            // the IOException reaches the caller, which is how the archive methods know to keep
            // the source folder.
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0)
                    out.write(buffer, 0, length);
            }
        }
    }
    /**
     * Decodes in two passes: the first, with inJustDecodeBounds set, reads only the image size
     * without allocating pixels; the second decodes pixels at the sample size computed from that
     * size, which keeps large images from using full memory.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(pathName, options);
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * Children go before their parent because File.delete fails on a non-empty directory.
     * Exceptions are swallowed, including one raised when listFiles returns null, so a partial
     * delete fails silently.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);
            fileOrDirectory.delete();
        } catch (Exception ignored) {
        }
    }
    /**
     * Opens a blocking HTTP connection, so it must run off the main thread. Only IOException is
     * caught and turned into null; an undecodable body also yields null from decodeStream.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    public int getThemeId() {
        return themeId;
    }

    public boolean isStatusFlag() {
        return statusFlag==1;
    }

    public boolean isAdPromptRequired() {
        return adPromptRequired;
    }

    /**
     * Moves legacy EVP recordings into the recordings folder, then removes the old folder. A failed
     * copy keeps the old folder.
     */
    public void archiveEvpRecordings() {
        File dir = new File(evpRecordingsDir);
        if (dir.exists()) {
            try {
                copyRecursive(dir, recordingsDirFile);
            } catch (Exception ignored) { return; }
            // Reached only when the whole copy completed, because a thrown exception returns
            // before the delete.
            deleteRecursive(dir);
        }
    }

    /**
     * Returns true only when the old themes folder existed and was copied into the app themes
     * folder; it is then removed. A failed copy keeps it and returns false.
     */
    public boolean archiveThemes() {
        File file = new File(themesDir);
        if (file.exists()) {
            try {
                copyRecursive(file, appThemesDirFile);
            } catch (Exception ignored) { return false; }
            deleteRecursive(file);
            file.delete();
            return true;
        }
        return false;
    }

    public void setEmfPromptEnabled(boolean enabled) {
        emfPromptEnabled = enabled;
        saveSettings();
    }

    public void setSensorsPromptEnabled(boolean enabled) {
        sensorsPromptEnabled = enabled;
        saveSettings();
    }

    public void setScreenVideoPromptEnabled(boolean enabled) {
        screenVideoPromptEnabled = enabled;
        saveSettings();
    }

    public void setSoundDetectPromptEnabled(boolean enabled) {
        soundDetectPromptEnabled = enabled;
        saveSettings();
    }

    /**
     * A negative value is clamped, so setCredits(-3) stores 0. Playback is told about added
     * credits only when the new balance is above zero and ad removal is enabled.
     */
    public void setCredits(int value) {
        credits = value;
        if (credits < 0) {
            credits = 0;
        }
        if (credits > 0 && adRemovalEnabled) {
            context.getPlayback().onCreditsAdded();
        }
        saveSettings();
    }

    public void setAdRemovalEnabled(boolean enabled) {
        adRemovalEnabled = enabled;
        saveSettings();
    }

    public void setEmfAutoStart(boolean enabled) {
        emfAutoStart = enabled;
        saveSettings();
    }

    public void setSensorsAutoStart(boolean enabled) {
        sensorsAutoStart = enabled;
        saveSettings();
    }

    public void setScreenVideoEnabled(boolean enabled) {
        screenVideoEnabled = enabled;
        saveSettings();
    }

    public void setBackgroundRecordingEnabled(boolean enabled) {
        backgroundRecordingEnabled = enabled;
        saveSettings();
    }

    public void setSoundDetectAutoStart(boolean enabled) {
        soundDetectAutoStart = enabled;
        saveSettings();
    }

    public void setAdPromptRequired(boolean required) {
        adPromptRequired = required;
        saveSettings();
    }

    public void setThemeUpdates(boolean enabled) {
        themeUpdates = enabled;
        saveSettings();
    }

    /**
     * Formats today's date in the default time zone as dd-MM-yyyy, the same pattern isDateExpired
     * parses.
     */
    public void updateLastDate() {
        lastDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        saveSettings();
    }

    public void setLimit(int value) {
        limit = value;
        saveSettings();
    }

    /**
     * Stored as 1 for true and 0 for false so it fits the integer preference and the matching
     * isEnabledFlag check.
     */
    public void setEnabledFlag(boolean f) {
        enabledFlag = 0;
        if (f) {
            enabledFlag = 1;
        }
        saveSettings();
    }

    public void setStatusFlag(boolean f) {
        statusFlag = 0;
        if (f) {
            statusFlag = 1;
        }
        saveSettings();
    }

    public boolean isEmfPromptEnabled() {
        return emfPromptEnabled;
    }

    public void setMaxDuration(int f) {
        maxDuration = f;
        saveSettings();
    }

    public boolean isSensorsPromptEnabled() {
        return sensorsPromptEnabled;
    }

    public void setStepValue(int value) {
        stepValue = value;
        saveSettings();
    }

    public boolean isScreenVideoPromptEnabled() {
        return screenVideoPromptEnabled;
    }

    /**
     * Writes the same id to stepValue as well, so after this call both fields hold the id.
     */
    public void setThemeId(int id) {
        themeId = id;
        stepValue = id;
        saveSettings();
    }

    public boolean isSoundDetectPromptEnabled() {
        return soundDetectPromptEnabled;
    }

    /**
     * A zero balance forces auto-start off whatever is passed in; spendCredits relies on this when
     * the balance runs out.
     */
    public void setAutoStart(boolean enabled) {
        autoStart = enabled;
        if (credits == 0) {
            autoStart = false;
        }
        saveSettings();
    }

    public boolean isNewsletterEnabled() {
        return newsletterEnabled;
    }

    public void setAdPromptDismissed(int value) {
        adPromptDismissed = value;
        saveSettings();
    }

    public boolean hasThemeUpdates() {
        return themeUpdates;
    }

    /**
     * mkdirs also creates missing parents. The Settings, Themes and EVPRecordings folders are not
     * created here, so the import and archive methods find them only if something else made them.
     */
    public void createDirectories() {
        if (!baseDirFile.exists())
            baseDirFile.mkdirs();
        if (!recordingsDirFile.exists())
            recordingsDirFile.mkdirs();
        if (!waveFormDirFile.exists())
            waveFormDirFile.mkdirs();
        if (!screenRecDirFile.exists())
            screenRecDirFile.mkdirs();
        if (!appThemesDirFile.exists())
            appThemesDirFile.mkdirs();
    }

    public void setNewsletterEnabled(boolean enabled) {
        newsletterEnabled = enabled;
        saveSettings();
    }

    /**
     * True after more than two opens, and only while adPromptDismissed is 0.
     */
    public boolean shouldShowAdPrompt() {
        return openedCount>2 && adPromptDismissed==0;
    }

    /**
     * The id is turned into a string the same way hasSeen turns its int argument into one, so both
     * must format the id alike for a lookup to match.
     */
    public void markSeen(Tile tile) {
        seenIds.add(tile.getId() + "");
        saveSettings();
    }

    public boolean isEnabledFlag() {
        return enabledFlag==1;
    }

    /**
     * Reads every field from preferences, lets a config file in the Settings folder override the
     * counters, and then saves, so imported values are stored and missing keys are written with
     * their defaults. The balance is read first because the creditTimeMillis default depends on
     * it.
     */
    public void loadSettings() {
        credits = prefs.getInt("dEg4ph5DWh5gP1qJ", 15);
        adPromptRequired = prefs.getBoolean("gOM6wE3DV6EsKiCE", true);
        autoStart = prefs.getBoolean("UyFwXoNSiIiYEq0z", false);
        openedCount = prefs.getInt("VyMLUXqxwCDCX4Rf", 0);
        recordCount = prefs.getInt("LnHfrcyWanzqxujT", 0);
        stepValue = prefs.getInt("Lfgn0w6k2LqfPEkh", 0);
        themeId = prefs.getInt("pWn14qMlxO4jZDJi", 0);
        quality = prefs.getInt("g6UsjlTrhmHcgyCK", 0);
        enabledFlag = prefs.getInt("KHUAzzqLYx8zKjgj", 0);
        extraValue = prefs.getInt("R5jqMGKuWSOPnb5t", 0);
        statusFlag = prefs.getInt("MxWgg4TPU6h95Yqr", 0);
        maxDuration = prefs.getInt("QUp8ELwfCRXkbMw0", 0);
        adPromptDismissed = prefs.getInt("QKIDxpTabT0XmYaI", 0);
        limit = prefs.getInt("rp8X4b8EoCgXzgUA", 0);
        lastDate = prefs.getString("D8SCdgN6TLp99TLd", "");
        // Copied into a new HashSet so that markSeen adds to a set of its own rather than to the
        // one handed back by the preferences.
        seenIds = new HashSet<>(prefs.getStringSet("4TfPcpvJc6SQFOay", new HashSet<>()));
        // Uses the credits value just loaded, turned into minutes in milliseconds; with the
        // default 15 this is 900000.
        creditTimeMillis = prefs.getLong("jJGIKlyu2OKFgCOn", credits*1000*60);
        adRemovalEnabled = prefs.getBoolean("7iRRdhlUKwz6FnWE", false);
        emfAutoStart = prefs.getBoolean("MjGa2n4qxYDBap0X", false);
        sensorsAutoStart = prefs.getBoolean("FYETfEsRzXNdNT1c", false);
        screenVideoEnabled = prefs.getBoolean("C8xW2qMzJzyUM5C1", false);
        soundDetectAutoStart = prefs.getBoolean("Lb7YMM23kYOlZKDt", false);
        backgroundRecordingEnabled = prefs.getBoolean("sz57OancK7vohVUO", false);
        emfPromptEnabled = prefs.getBoolean("MKApzsg40lbrC6NK", true);
        screenVideoPromptEnabled =  prefs.getBoolean("82uGUQUJ8XmdP4qp", true);
        soundDetectPromptEnabled = prefs.getBoolean("3L8KI2xEuXHK6fVd", true);
        sensorsPromptEnabled = prefs.getBoolean("kgzmGqzJZj12Q3N7", true);
        newsletterEnabled = prefs.getBoolean("RYRL4ixu4DYZwK5j", true);
        showHints = prefs.getBoolean("dK8PVUIEbBhUwi1J", true);
        themeUpdates = prefs.getBoolean("dkpE1ghZGC2YYsUM", true);
        // Import values from a legacy config file, then remove it
        if (settingsDirFile.exists()) {
            File folder = new File(settingsDir);
            File settingsFile = new File(folder.getAbsolutePath(), configFileName);
            if (settingsFile.exists()) {
                try {
                    String config = readTextFile(folder.getAbsolutePath(), configFileName);
                    // Only non-empty content without "**" goes through AesDecryptor.decrypt;
                    // content that already contains "**" is parsed as it stands, and an empty file
                    // produces no tokens and changes nothing.
                    if (!config.equalsIgnoreCase("") && !config.contains("**"))
                        config = AesDecryptor.decrypt(config);
                    // A null result skips parsing but still reaches the deletion below.
                    if (config != null) {
                        // StringTokenizer treats each '*' as a delimiter and skips empty tokens.
                        // Fields are read in this order: openedCount, recordCount, firstText,
                        // secondText, stepValue, themeId, quality, enabledFlag,
                        // extraValue, statusFlag, maxDuration, adPromptDismissed, limit. A short file fills
                        // only the leading fields.
                        StringTokenizer stringTokenizer = new StringTokenizer(config, "**");
                        if (stringTokenizer.hasMoreElements())
                            openedCount = Integer.parseInt(stringTokenizer.nextElement().toString());
                        if (stringTokenizer.hasMoreElements())
                            recordCount = Integer.parseInt(stringTokenizer.nextElement().toString());
                        if (stringTokenizer.hasMoreElements())
                            firstText = stringTokenizer.nextElement().toString();
                        if (stringTokenizer.hasMoreElements())
                            secondText = stringTokenizer.nextElement().toString();
                        if (stringTokenizer.hasMoreElements())
                            stepValue = Integer.parseInt(stringTokenizer.nextElement().toString());
                        if (stringTokenizer.hasMoreElements())
                            themeId = Integer.parseInt(stringTokenizer.nextElement().toString());
                        if (stringTokenizer.hasMoreElements())
                            quality = Integer.parseInt(stringTokenizer.nextElement().toString());
                        if (stringTokenizer.hasMoreElements())
                            enabledFlag = Integer.parseInt(stringTokenizer.nextElement().toString());
                        if (stringTokenizer.hasMoreElements())
                            extraValue = Integer.parseInt(stringTokenizer.nextElement().toString());
                        if (stringTokenizer.hasMoreElements())
                            statusFlag = Integer.parseInt(stringTokenizer.nextElement().toString());
                        if (stringTokenizer.hasMoreElements())
                            maxDuration = Integer.parseInt(stringTokenizer.nextElement().toString());
                        if (stringTokenizer.hasMoreElements())
                            adPromptDismissed = Integer.parseInt(stringTokenizer.nextElement().toString());
                        if (stringTokenizer.hasMoreElements())
                            limit = Integer.parseInt(stringTokenizer.nextElement().toString());
                    }
                } catch (Exception e) {
                    // A failed number parse or read stops the import at that field; fields already
                    // parsed keep their imported values.
                    Log.e("FileController", e.getMessage());
                }
                // The file is deleted whether or not the import succeeded, so the import is tried
                // once; the folder delete succeeds only if the folder is then empty.
                settingsFile.delete();
                folder.delete();
            }
        }
        saveSettings();
    }

    /**
     * Returns true when no date is stored or the stored day is before today, false on the same day
     * or later, and false when the stored string cannot be parsed.
     */
    public boolean isDateExpired() {
        String date = getLastDate();
        if (date.equalsIgnoreCase("")) {
            return true;
        }
        try {
            Date currentTime= new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            // Formatting and reparsing cuts the current time to midnight, so a date stored today
            // equals it and is not before it.
            currentTime = formatter.parse(formatter.format(currentTime));
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy");
            Date old = formatter1.parse(date);
            return old.before(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * A value under the "OpenedAmount" key, when present, replaces the current count once before
     * incrementing; the key is then removed.
     */
    public void incrementOpenedCount() {
        // This key is read once, copied into the counter, and removed, so later calls use only the
        // regular key written by saveSettings.
        if (prefs.contains("OpenedAmount")) {
            openedCount = prefs.getInt("OpenedAmount", 0);
            prefs.edit().remove("OpenedAmount").apply();
        }
        if (openedCount != -1) {
            // Values from 0 to 10 are incremented; a count of 11 sets Assets.openedManyTimes and
            // resets to 0. Starting from 0, the twelfth call is the one that resets.
            if (openedCount > 10) {
                Assets.openedManyTimes = true;
                openedCount = 0;
            } else {
                openedCount++;
            }
        }
        saveSettings();
    }
    public boolean hasSeen(int tileId) {
        return (seenIds.contains(tileId +""));
    }

    /**
     * When the status flag is 1 nothing is deducted, though settings are still saved. If the
     * balance is short it is set to zero, auto-start is turned off and playback is told credits
     * ran out; otherwise the amount is subtracted. Spending exactly the balance, say 5 of 5, takes
     * the subtract branch and leaves 0 with the warning toast.
     */
    public void spendCredits(int amount) {
        if (!isStatusFlag()) {
            if (credits < amount) {
                credits = 0;
                setAutoStart(false);
                context.getPlayback().onCreditsDepleted();
            } else {
                credits = credits - amount;
                // Balances from 0 to 5 after a deduction trigger the toast, so having 7 and
                // spending 2 shows "You have 5 credits left".
                if (credits < 6) {
                    context.showToast("You have " + credits +" credits left, please get some more");
                }
            }
        }
        saveSettings();
    }
    /**
     * Returns false when the path does not exist or delete fails; a directory is removed only if
     * it is empty.
     */
    public boolean deleteFile(String path) {
        boolean result = false;
        File deleteFile = new File(path);
        if (deleteFile.exists())
            result = deleteFile.delete();
        return result;
    }
    /**
     * Empties a directory depth-first and then deletes it; for a plain file the loop is skipped
     * and the file itself is deleted, and the result is whatever the final delete returns.
     */
    public boolean deleteDirectory(String path) {
        boolean result = false;
        File dir = new File(path);
        if (dir.isDirectory())
            for (File child : dir.listFiles())
                deleteRecursive(child);
        result = dir.delete();
        return result;

    }

    public int getCredits() {
        return credits;
    }

    public boolean isAdRemovalEnabled() {
        return adRemovalEnabled;
    }

    public boolean isEmfAutoStart() {
        return emfAutoStart;
    }

    public boolean isSensorsAutoStart() {
        return sensorsAutoStart;
    }

    public boolean isScreenVideoEnabled() {
        return screenVideoEnabled;
    }

    public boolean isBackgroundRecordingEnabled() {
        return backgroundRecordingEnabled;
    }

    public boolean isSoundDetectAutoStart() {
        return soundDetectAutoStart;
    }

    public String getLastDate() {
        return lastDate;
    }

    /**
     * Returns the value stored by setMaxDuration.
     */
    public int getPlan() {
        return maxDuration;
    }
}
