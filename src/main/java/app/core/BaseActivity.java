/*
 * Hosts the app's game loop and services. onCreate sizes a fixed logical canvas (900×1600 in
 * portrait, 1600×900 in landscape), builds the helper objects, and shares one bitmap between the
 * canvas renderer that draws into it and the render view that copies it to the display. The
 * lifecycle methods start and stop the render thread, wake lock, polling, playback and sensors
 * around the current Board. openScreen swaps that Board while applying the ad, credit and prompt
 * rules. Most other methods delegate to the settings, billing, playback, server and sensor
 * helpers, and UI work requested from other threads is posted to the main thread.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.billing.BillingManager;
import app.billing.ButtonMenu;
import app.billing.ConsentManager;
import app.billing.FileController;
import app.billing.PermissionManager;
import app.billing.PlaybackController;
import app.billing.PollController;
import app.billing.SensorMonitor;
import app.billing.ServerClient;
import app.billing.ThemeManager;
import app.game.Board;
import app.render.AudioSystem;
import app.render.Engine;
import app.render.Graphics;
import app.render.StorageSystem;
import app.render.TouchSource;
import app.screen.HomeScreen;
import app.screen.recording.ScreenRecorder;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Random;

/**
 * Subclasses supply the first screen through createScreen, and the Engine methods give screens
 * access to the helpers built in onCreate.
 */
public abstract class BaseActivity extends Activity implements Engine, ActivityCompat.OnRequestPermissionsResultCallback {
    private ConsentManager consentManager;
    private SensorMonitor sensorMonitor;
    public Board screen;
    private TouchSource touchSource;
    private Graphics graphics;
    /**
     * Only read in this class: onResume runs its playback, polling and sensor steps only while
     * this is true.
     */
    public boolean resumed = false;
    /**
     * Set by onPause and cleared by onResume when resumed is true, so the after-pause steps run
     * once per return from a pause.
     */
    private boolean wasPaused = false;
    private boolean resumePlaybackPending = false;
    private boolean capturing = false;
    /**
     * While true, onPause leaves polling running.
     */
    public boolean recordingRequested = false;
    public MediaProjectionManager projectionManager;
    /**
     * Filled with the display metrics in onCreate.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public boolean showSplash = true;

    /**
     * Counts openScreen calls made with b true, and is reset to 0 once it passes 4.
     */
    private int clickCounter = 0;
    private boolean showAds = true;
    public boolean showColor = false;
    /**
     * Set when the screen capture permission is refused in onActivityResult.
     */
    public boolean unableToRecord = false;


    Random random = new Random();
    Random random2 = new Random();

    /**
     * Logical render size chosen by orientation in onCreate; the native pair holds the display
     * size in pixels. These fields are static, so every instance shares them.
     */
    public static int resDx;
    public static int nativeDx;
    public static int resDy;
    public static int nativeDy;

    /**
     * Logical units per display pixel on each axis, handed to the touch source.
     */
    private float scaleX;
    private float scaleY;

    private ServerClient serverClient;
    private PermissionManager permissions;
    private RenderView renderView;
    private PollController pollController;
    private ThemeManager themes;
    private FileController settings;
    private BillingManager billingManager;
    private PowerManager.WakeLock wakeLock;
    private ScreenRecorder recorder;
    public RelativeLayout bannerLayout;
    private FirebaseAnalytics analytics;
    private ButtonMenu buttonMenu;
    private StorageSystem storage;
    private AudioSystem audioSystem;
    private PlaybackController playback;


    @Override
    public boolean isCapturing() {
        return capturing;
    }

    @Override
    public ThemeManager getThemeManager() {
        return themes;
    }

    public boolean isConsentGiven() {
        return consentManager.consentGiven;
    }

    public void pausePlayback() {
        playback.pause();
    }

    public boolean isPlaying() {
        return playback.adsReady;
    }

    public void resumePlayback() {
        playback.resume();
    }

    public void initSensors() {
        sensorMonitor.initSensors();
    }

    /**
     * Runs the settings steps in order: create directories, load, archive recordings, count this
     * launch, show an ad when the status flag is set, then save. Any exception skips the remaining
     * steps, including the save, and is only printed. onCreate calls it after playback is built,
     * because showAd needs playback.
     */
    public void initSettings() {
        try {
            settings.createDirectories();
            settings.loadSettings();
            settings.archiveEvpRecordings();
            settings.incrementOpenedCount();

            if (settings.isStatusFlag()) {
                playback.showAd();
            }

            FileController.saveSettings();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseTimers() {
        billingManager.restorePurchasesSafely();
    }

    public void setLimit(int delay) {
        settings.setMaxDuration(delay);
    }

    /**
     * Reads the current balance and writes back the sum, so 40 credits plus 10 stores 50.
     */
    public void addCredits(int credits) {
        int aValue = settings.getCredits() + credits;
        settings.setCredits(aValue);
    }

    public void registerAllSensors() {
        sensorMonitor.registerAllSensors();
    }

    /**
     * Starts a reward video only while the balance is below 9990. At 9990 or more, a toast is
     * shown instead.
     */
    public void showRewardVideo() {
        if (settings.getCredits() < 9990) {
            playback.startRewardVideo();
        } else {
            showToast("You have too many credits");
        }
    }

    public void downloadTheme(int delay) {
        serverClient.downloadTheme(delay);
    }

    public Board getScreen() {
        return screen;
    }

    protected abstract Board createScreen();

    public boolean isSensorsInitialized() {
        return sensorMonitor.initialized;
    }

    public boolean isTimerRunning() {
        return billingManager.queried;
    }

    public boolean isLastRequestSuccessful() {
        return serverClient.lastSuccess;
    }

    public boolean isPremium() {
        return settings.isStatusFlag();
    }

    @Override
    public boolean isAdsEnabled() {
        return showAds;
    }

    @Override
    public void spendCredits(int credits) {
        settings.spendCredits(credits);
    }

    /**
     * Posts to the UI thread so it can be called from the render thread. The toast is centred with
     * no offset.
     */
    @Override
    public void showToast(String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast textToast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG);
                int yOffset = 0;
                int xOffset = 0;
                int toastGravity;
                toastGravity = Gravity.CENTER;
                textToast.setGravity(toastGravity, xOffset, yOffset);
                textToast.show();
            }
        });
    }

    @Override
    public void beginCapture() {
        recorder.requestStart();
    }

    /**
     * Does nothing unless the settings enabled flag is set. Otherwise a new thread sends the error
     * first to analytics as an ERROR event, with method and line joined by a comma, and then to
     * the server, so the caller's thread does no network work.
     */
    public void logError(final String tag, final String className, final String method, final String lineNumber, final String localizedMessage) {
        if (settings.isEnabledFlag()) {
            final Thread thread = new Thread("Post Error Thread") {
                @Override
                public void run() {
                    logEvent("ERROR", tag, className, method + ", " + lineNumber, localizedMessage);
                    serverClient.logEvent(tag, className, method, lineNumber, localizedMessage);
                }
            };
            thread.start();
        }
    }

    @Override
    public void pause() {
        settings.updateLastDate();
    }

    /**
     * Runs on the UI thread and records the status flag. If an overlay is showing, purchase state
     * is reapplied. Otherwise a pending resumePlaybackPending set by onResume is consumed once, and
     * playback resumes only with consent.
     */
    public void updateUi(final boolean aValue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingManager.setForceRefresh(aValue);
                settings.setStatusFlag(aValue);
                if (playback.activeOverlay != null) {
                    billingManager.applyPurchaseState();
                } else if (resumePlaybackPending) {
                    resumePlaybackPending = false;
                    if (isConsentGiven()) {
                        playback.resume();
                    }
                }
            }
        });
    }

    @Override
    public void showDialog(final String title, final String aMessage) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(BaseActivity.this)
                        .setTitle(title)
                        .setMessage(aMessage)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    public void setFlagJ(boolean value) {
        playback.flagJ = value;
    }

    @Override
    public ConsentManager getConsentManager() {
        return consentManager;
    }

    public void setAdsEnabled(boolean aValue) {
        showAds = aValue;
    }

    @Override
    public void logEvent(final String event, final String screen, final String klass, final String method, final String value) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screen);
        bundle.putString("screen_class", klass);
        bundle.putString("method", method);
        bundle.putString("value", value);
        analytics.logEvent(event, bundle);
    }

    public void setFlagM(boolean value) {
        playback.flagM = value;
    }

    @Override
    public PermissionManager getPermissions() {
        return permissions;
    }

    /**
     * Stores the analytics instance on the calling thread, then makes the two follow-up calls on a
     * new thread.
     */
    public void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);

        Thread thread = new Thread() {
            @Override
            public void run() {
                analytics.a();
                analytics.getFirebaseInstanceId();
            }
        };
        thread.start();
    }

    @Override
    public ButtonMenu getButtonMenu() {
        return buttonMenu;
    }

    public void launchMonthlyPurchase() {
        billingManager.launchMonthlyPurchase();
    }

    @Override
    public int getBarHeight() {
        return playback.getBarHeight();
    }

    public void launchDowngradeToMonthly() {
        billingManager.launchDowngradeToMonthly();
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }

    public void launchAnnualPurchase() {
        billingManager.launchAnnualPurchase();
    }

    @Override
    public void setCapturing(boolean aValue) {
        capturing = aValue;
    }

    public void launchUpgradeToAnnual() {
        billingManager.launchUpgradeToAnnual();
    }

    /**
     * Walks every stack frame of the exception. If the last server request succeeded, each frame
     * goes to logError and to logcat as one line, so a ten-frame trace can start up to ten posting
     * threads. Otherwise each frame writes four separate logcat lines and nothing is sent.
     */
    @Override
    public void logException(String tag, Exception e) {
        boolean logging = serverClient.lastSuccess;
        if (logging) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                logError(tag, stackTrace[i].getFileName(), stackTrace[i].getMethodName(), "" + stackTrace[i].getLineNumber(), e.getMessage());
                Log.e("ERROR: " + tag, "Error: " + stackTrace[i].getFileName() + " : " + stackTrace[i].getMethodName() + " : " + stackTrace[i].getLineNumber() + " : " + e.getMessage());
            }
        } else {
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                Log.e("ERROR: " + tag, "Error: " + stackTrace[i].getFileName());
                Log.e("ERROR: " + tag, "Error: " + stackTrace[i].getMethodName());
                Log.e("ERROR: " + tag, "Error: " + stackTrace[i].getLineNumber());
                Log.e("ERROR: " + tag, "Error: " + e.getMessage());
            }
        }
    }

    /**
     * Must run after the static sizes change: it recomputes both ratios in the same way as
     * onCreate and pushes them to the touch source.
     */
    public void updateScale() {
        scaleX = (float) resDx / nativeDx;
        scaleY = (float) resDy / nativeDy;
        touchSource.setScale(scaleX, scaleY);
    }

    @Override
    public TouchSource getTouchSource() {
        return touchSource;
    }

    @Override
    public void finishRecording() {
        recorder.stopRecording();
        recorder.releaseResources();
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    /**
     * Request code 22 carries the screen capture consent. A refusal resets the recorder, clears
     * capturing and the stored projection intent, and sets unableToRecord. Approval stores a copy
     * of the result intent and forwards the result to the recorder. Request code 0 carries a file
     * URI under the fileuri extra; the file is deleted and the screen refreshed on success. Any
     * other code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 22) {
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this, "Screen Recording Permission Denied :(", Toast.LENGTH_SHORT).show();
                recorder.finishOutput();
                recorder.setFileName("");
                capturing = false;
                unableToRecord = true;
                ScreenRecorder.setProjectionIntent(null);
                return;
            }
            ScreenRecorder.setProjectionIntent((Intent) data.clone());
            recorder.onActivityResult(resultCode, data);
        } else if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String uri = data.getStringExtra("fileuri");
                if (settings.deleteFile(uri)) {
                    showToast("File Deleted");
                    screen.refresh();
                } else {
                    showToast("File not deleted");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        PlaybackController ov = this.playback;

        // If back was intercepted or an exit was requested, this press only clears both flags. The
        // activity handles back only when neither flag is set: it goes to the screen's back action
        // (backButton()), except on Home, which has none, where back leaves the app.
        if (ov.backIntercepted || ov.exitRequested) {
            ov.backIntercepted = false;
            ov.exitRequested = false;
        } else if (screen instanceof HomeScreen) {
            super.onBackPressed();
        } else {
            screen.backButton();
        }
    }

    /**
     * Builds everything the lifecycle methods use, so onResume and onPause depend on this having
     * finished.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        // Orientation value 1 is portrait, which picks a 900×1600 canvas; any other value gives
        // 1600×900.
        boolean isIsPortrait = (getResources().getConfiguration()).orientation == 1;
        resDx = isIsPortrait ? 900 : 1600;
        resDy = isIsPortrait ? 1600 : 900;
        // The one bitmap every frame is drawn into: the CanvasRenderer paints on it and the
        // RenderView stretches it onto the surface.
        Bitmap bitmap = Bitmap.createBitmap(resDx, resDy, Bitmap.Config.RGB_565);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        nativeDx = size.x;
        nativeDy = size.y;
        // On a 1080×2340 portrait display this gives scaleX 900/1080 ≈ 0.833 and scaleY 1600/2340
        // ≈ 0.684.
        scaleX = (float) resDx / nativeDx;
        scaleY = (float) resDy / nativeDy;

        consentManager = new ConsentManager(this);
        billingManager = new BillingManager(this);
        // Created before initSettings, which can call playback.showAd.
        playback = new PlaybackController(this);
        serverClient = new ServerClient(this);
        permissions = new PermissionManager(this);
        pollController = new PollController(this);
        themes = new ThemeManager(this);
        settings = new FileController(this);
        initSettings();
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        recorder = new ScreenRecorder(this);
        sensorMonitor = new SensorMonitor(this);

        buttonMenu = new ButtonMenu(this);
        renderView = new RenderView(this, bitmap);
        graphics = new CanvasRenderer(getAssets(), bitmap);
        storage = new StorageHelper(this);
        audioSystem = new SoundLoader(this);
        // Given the render view and the scale computed above.
        touchSource = new TouchTracker(this, renderView, scaleX, scaleY);
        // screen must be set before onResume, which calls resume() on it.
        screen = createScreen();
        // The render view is the only child of this layout, which becomes the content view.
        bannerLayout = new RelativeLayout(this);
        bannerLayout.addView(renderView);
        setContentView(bannerLayout);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A full wake lock, acquired in onResume and released in onPause, keeps the screen on
        // while the activity is in front.
        wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "EVPRecorder:");
        // Passes the scale computed above to the touch source again.
        updateScale();
    }

    /**
     * Each release sits in its own try, so a failure in playback does not skip unregistering the
     * sensors. Exceptions are ignored.
     */
    @Override
    public void onDestroy() {
        try {
            playback.release();
        } catch (Exception e) {
        }
        try {
            sensorMonitor.unregisterAllSensors();
        } catch (Exception e) {
        }
        super.onDestroy();
        finish();
    }

    /**
     * Stops work in a fixed order: release the wake lock, stop the render thread, pause the
     * screen, then stop polling, playback and sensors.
     */
    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // Waits for the render thread to end, so screen.pause() does not race a running update.
        renderView.stopRender();

        screen.pause();
        if (!recordingRequested) {
            pollController.stopPolling();
        }

        playback.suspend();

        // The screen is disposed only when the activity is finishing, not on an ordinary pause.
        if (isFinishing()) {
            screen.dispose();
        }

        sensorMonitor.unregisterAllSensors();
        // Cleared so that isTimerRunning reports false after a pause.
        billingManager.queried = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reacquires the wake lock, resumes the screen and starts a new render thread on every call.
     * The remaining steps run only when resumed is true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }

        screen.resume();
        renderView.startRender();

        if (resumed) {
            if (wasPaused) {
                // Lets the next updateUi call resume playback once.
                resumePlaybackPending = true;
                pollController.setPolling(true);
                // Playback restarts here only for users without the status flag who have given
                // consent.
                if (!isPremium()) {
                    if (isConsentGiven()) {
                        playback.restartPlayback();
                    }
                }
            }

            // Sensors are registered for premium users on every resume, even without a prior
            // pause.
            if (isPremium()) {
                sensorMonitor.registerAllSensors();
            }
            wasPaused = false;
        }
    }

    @Override
    public PollController getPollController() {
        return pollController;
    }

    @Override
    public FileController getSettings() {
        return settings;
    }

    @Override
    public void showCreditInfo() {
        String href = "Credit Information";
        String message = "You can use credits to remove adverts, unlock subscriber features "
                + "and to download themes.\n\nTo get more credits you need to watch a reward video, "
                + "each reward is worth 10 credits.\n\nClick 'Get More Credits' button to go to "
                + "the 'Settings' screen and click the 'Watch Video' button.";

        showDialog(href, message);
    }

    @Override
    public PlaybackController getPlayback() {
        return playback;
    }

    @Override
    public SensorMonitor getSensorMonitor() {
        return sensorMonitor;
    }

    @Override
    public ScreenRecorder getScreenRecorder() {
        return recorder;
    }

    /**
     * Rejects null, then pauses and disposes the current screen before the ad rules run. The new
     * screen is resumed and updated once with delta 0 before it is stored, and the render thread
     * picks it up through getScreen only after that. Its ready flag is set at the end unless a
     * prompt dialog is shown.
     */
    @Override
    public void openScreen(Board screen, boolean b, boolean... args) {
        if (screen == null) {
            throw new IllegalArgumentException("Screen must not be null");
        }
        this.screen.pause();
        this.screen.dispose();

        // When the status flag is set, an ad is shown on every switch. Otherwise, with ad removal
        // enabled, a non-zero balance shows an ad and a zero balance shows the credit prompt. Only
        // calls with no extra args spend one credit, so 5 credits become 4.
        if (!settings.isStatusFlag()) {
            if (args.length == 0) {
                if (settings.isAdRemovalEnabled()) {
                    if (settings.getCredits() != 0) {
                        spendCredits(1);
                        playback.showAd();
                    } else {
                        PlaybackController ov = getPlayback();
                        ov.showCreditPrompt();
                    }
                }
            } else {
                if (settings.isAdRemovalEnabled()) {
                    if (settings.getCredits() != 0) {
                        playback.showAd();
                    } else {
                        PlaybackController ov = this.playback;
                        ov.showCreditPrompt();
                    }
                }
            }
        } else {
            playback.showAd();
        }

        screen.resume();
        screen.update(0);
        this.screen = screen;

        // Every fifth call with b true is a prompt point: calls one to four raise the counter to
        // 4, and the fifth raises it to 5, which passes 4 and resets it to 0.
        if (b) {
            clickCounter++;
            boolean showPrompt = false;
            if (clickCounter > 4) {
                clickCounter = 0;
                showPrompt = true;
            }
            // At a prompt point, if ad removal is off or the balance is zero, the dialog is posted
            // to the UI thread and the method returns without setting ready. Otherwise ready is
            // set.
            if (showPrompt) {
                if (!settings.isAdRemovalEnabled()) {
                    Runnable toastRunnable = new Runnable() {
                        @Override
                        public void run() {
                            playback.showPromptDialog();
                        }
                    };
                    runOnUiThread(toastRunnable);
                    return;
                } else {
                    if (settings.getCredits() == 0) {
                        Runnable toastRunnable = new Runnable() {
                            @Override
                            public void run() {
                                playback.showPromptDialog();
                            }
                        };
                        runOnUiThread(toastRunnable);
                        return;
                    } else {
                        this.screen.ready = true;
                        return;
                    }
                }
            }
        }
        this.screen.ready = true;
    }

    @Override
    public ServerClient getServerClient() {
        return serverClient;
    }

    /**
     * Reports only the vertical ratio.
     */
    @Override
    public float getScale() {
        return scaleY;
    }

}
