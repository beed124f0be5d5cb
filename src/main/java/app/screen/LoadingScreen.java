/*
 * Shows an animated loading screen while a chain of worker threads prepares the app, then hands
 * over to the home screen or an unavailable screen. The first update loads the logo, title and
 * squiggle frames on the calling thread and flags the asset load, which paint then starts after
 * drawing a frame. From there each step runs on its own thread and starts the next when it
 * finishes: assets, consent, permissions, internet check, server content, themes, subscription,
 * optional adverts, sensors and, for premium users with a magnetometer, calibration. Steps report
 * through addMessage and addLog, whose paired lists paint draws as a table of at most five rows
 * under this screen's lock. Every step except checkInternet catches its exceptions and moves on to
 * the next one.
 */
package app.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.core.BaseActivity;
import app.game.Assets;
import app.game.Board;
import app.render.Engine;
import app.render.Graphics;
import app.render.Image;
import app.screen.recording.StopWatch;

/**
 * Relies on the inherited engine, screenWidth and screenHeight, and casts engine to BaseActivity
 * throughout, so the Engine given to the constructor must be a BaseActivity or the first cast in
 * the constructor fails.
 */
public class LoadingScreen extends Board {
    /**
     * Passed as the tag to each StopWatch start and stop call made by this screen's steps.
     */
    private final String screenTag = "LOADINGSCREEN";
    /**
     * Starts true so the first update performs the one-time image setup that paint depends on.
     */
    private boolean needsInit = true;

    /**
     * Green channel of the pulsing "Please wait" text, kept between 0 and 180 by paint in steps of
     * 15; its starting value of 180 also sets the initial colour of both header paints in the
     * constructor.
     */
    private int greenLevel = 180;
    /**
     * The two lists are paired by index: message i is drawn on the left of row i and its result on
     * the right of the same row. Each step adds one message and one log entry, so the lists stay
     * the same length. Worker threads add to them and the render thread draws them, each holding
     * this screen's lock.
     */
    private List<String> statusMessages = new ArrayList<String>();
    private List<String> statusLog = new ArrayList<String>();

    /**
     * Most of these are set true when their step starts and false once it ends; calibrating, for
     * example, stays true from the start of calibration until the magnetometer reports calibrated
     * or an exception ends the wait.
     */
    private boolean checkingInternet = false;
    private boolean connectingToServer = false;
    private boolean checkingThemes = false;
    private boolean checkingSubscription = false;
    private boolean initialisingAdverts = false;
    private boolean checkingSensors = false;
    private boolean calibrating = false;
    private boolean loadingAssets = false;
    private boolean waitingForEngine = false;
    private boolean checkingPermissions = false;

    /**
     * Paints for the two header lines and for the two columns of the status table, built once in
     * the constructor.
     */
    Paint loadingPaint;
    Paint pleaseWaitPaint;
    Paint messagePaint;
    Paint logPaint;

    /**
     * Last step for premium users with a magnetometer. Its worker runs the sensor monitor's
     * calibration setup, polls calibrated every 100 ms, then opens the home screen whether
     * calibration finished or threw.
     */
    private void calibrateEmf() {
        new Thread("Loading Screen - Calibrate Magnetometer Thread" ) {
            public void run() {

                try {
                    // Each step sends a screen_name event with its own label before starting its
                    // stopwatch; its catch sends the same kind of event with an Error label and
                    // the stack trace as the last argument.
                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Calibrate EMF Meter", "");

                    StopWatch.start(engine, screenTag, "Calibrating EMF Meter");
                    addMessage("Calibrating EMF Meter");
                    calibrating = true;
                    engine.getSensorMonitor().startCalibration();
                    engine.getSensorMonitor().initSensors();
                    engine.getSensorMonitor().readMaxRanges();
                    engine.getSensorMonitor().registerMagnetometer();
                    // There is no timeout: if calibrated never becomes true, this thread stays
                    // here and the home screen is not opened from this path.
                    while (!engine.getSensorMonitor().calibrated) {
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Turns the stack trace into a string so it can be passed to logEvent below.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string

                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Calibrate EMF Error", sStackTrace);
                }

                // Cleared after the catch, so the flag resets on success and on any caught
                // exception.
                calibrating = false;

                try {
                    // The stopwatch span started above is stopped only after this extra second,
                    // and DONE is logged just before the screen changes.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                StopWatch.stop(engine, screenTag);
                addLog("DONE");

                // Opens the home screen with false; the no-internet dialog opens it with true
                // instead.
                engine.openScreen(new HomeScreen(engine, false), false, false);
            }
        }.start();
    }

    /**
     * Second step, started when assets finish. It requests and shows the consent form, polls every
     * 100 ms until BaseActivity reports consent, then initialises analytics; it adds no status
     * row, and checkPermissions runs afterwards even if any of this throws.
     */
    private void waitForEngine() {
        new Thread() {
            public void run() {
                try {
                    waitingForEngine = true;
                    engine.getConsentManager().requestConsentForm();
                    engine.getConsentManager().showConsentForm();

                    // No timeout: until consent is given, the chain waits here and no later step
                    // starts.
                    while (!((BaseActivity)engine).isConsentGiven()) {
                        Thread.sleep(100);
                    }
                    ((BaseActivity) engine).initAnalytics();
                } catch (Exception e) {
                    e.printStackTrace();

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string
                }
                // Reached on success and on any caught exception, so the permission step follows
                // either way.
                waitingForEngine = false;
                checkPermissions();
            }
        }.start();
    }

    /**
     * Reached from checkSubscription or initAdverts. It initialises sensors through BaseActivity,
     * waits for them, then either hands over to calibrateEmf or, after a one-second pause, opens
     * the home screen itself.
     */
    private void checkSensors() {
        new Thread("Check for Sensors Thread" ) {
            public void run() {

                try {
                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Check Sensors", "");

                    StopWatch.start(engine, screenTag, "Checking for Sensors");
                    addMessage("Checking Device Sensors");
                    checkingSensors = true;
                    ((BaseActivity)engine).initSensors();
                    // initSensors must run before this poll. The thread stays here until
                    // isSensorsInitialized returns true.
                    while (!((BaseActivity)engine).isSensorsInitialized()) {
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string

                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Check Sensors Error", sStackTrace);
                }

                checkingSensors = false;

                StopWatch.stop(engine, screenTag);
                addLog("DONE");

                // Both conditions are needed. A premium user without a magnetometer skips calibration.
                if (((BaseActivity)engine).isPremium() && engine.getSensorMonitor().magnetometer != null) {
                    calibrateEmf();
                } else {
                    // DONE has already been logged, so the final row stays on screen for this
                    // second before the home screen opens.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    engine.openScreen(new HomeScreen(engine, false), false, false);
                }
            }
        }.start();
    }

    /**
     * Reached from connectToServer. When settings report theme updates, it archives themes and
     * applies updates only if archiving succeeded; it then verifies themes in every case, logs
     * DONE or Error and continues to checkSubscription.
     */
    private void checkThemes() {
        new Thread("Check Themes" ) {
            public void run() {

                // Starts true, so an exception thrown before any theme call returns, for example
                // from hasThemeUpdates, still ends with DONE.
                boolean themesOk = true;

                try {
                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Check Themes", "");

                    StopWatch.start(engine, screenTag, "Checking Themes");
                    addMessage("Checking Themes");
                    checkingThemes = true;
                    if (engine.getSettings().hasThemeUpdates()) {
                        // Fills the log cell of the Checking Themes row so the following message
                        // gets its own row. With updates the rows become Checking Themes / blank,
                        // Downloading theme updates / DONE, Updating Themes / final result.
                        addLog(" ");
                        addMessage("Downloading theme updates, please wait");
                        themesOk = engine.getThemeManager().archiveThemes();

                        if (themesOk) {
                            themesOk = engine.getThemeManager().applyUpdates();
                        }
                        addLog("DONE");
                        // This row's result is the DONE or Error added after the catch.
                        addMessage("Updating Themes");
                    }
                    // Replaces the update path's value, so without an exception the final row
                    // reflects verifyThemes alone; archive true, apply false and verify true still
                    // shows DONE.
                    themesOk = engine.getThemeManager().verifyThemes();
                } catch (Exception e) {
                    e.printStackTrace();

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string

                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Check Themes Error", sStackTrace);
                }

                checkingThemes = false;

                StopWatch.stop(engine, screenTag);
                addLog(themesOk ? "DONE" : "Error" );

                checkSubscription();
            }
        }.start();
    }

    /**
     * Reached after permissions. Online with connectTo succeeding goes on to connectToServer;
     * online with connectTo failing, or offline with the settings flag off, opens the unavailable
     * screen; offline with the flag on shows the no-internet dialog. There is no try block here,
     * so an exception from these calls is not caught by this method.
     */
    private void checkInternet() {
        new Thread("Check Internet Connection Thread" ) {
            public void run () {

                checkingInternet = true;

                StopWatch.start(engine, screenTag, "Checking Internet Connection");
                addMessage("Checking Internet Connection");
                // The outcome is read afterwards from lastSuccess, so this call must stay before
                // that check.
                engine.getServerClient().checkInternetConnection();
                StopWatch.stop(engine, screenTag);

                checkingInternet = false;

                if (engine.getServerClient().lastSuccess) {
                    if (engine.getServerClient().connectTo((BaseActivity) engine)) {
                        // This CONNECTED fills the Checking Internet Connection row;
                        // connectToServer adds its own message and its own CONNECTED.
                        addLog("CONNECTED");
                        connectToServer();
                    } else {
                        engine.openScreen(new UnavailableScreen(engine), false);
                    }
                } else if (engine.getSettings().isEnabledFlag()) {

                    // Fills the row before the dialog appears, so the table shows the failure
                    // behind it.
                    addLog("No Connection");
                    showNoInternetDialog();

                } else {
                    engine.openScreen(new UnavailableScreen(engine), false);
                }
            }
        }.start();
    }

    /**
     * Asks for each permission in a fixed order and waits for each answer, granted or refused,
     * before asking for the next. There is no timeout, so a request that is never answered holds
     * the chain at that request.
     */
    private void checkPermissions() {
        new Thread () {
            public void run() {

                try {
                    checkingPermissions = true;

                    StopWatch.start(engine, screenTag, "Checking Permissions");
                    addMessage("Checking Permissions");
                    Thread.sleep(500);

                    engine.getPermissions().requestStorage((BaseActivity) engine);
                    while (!engine.getPermissions().storageGranted) {
                        Thread.sleep(100);
                    }

                    engine.getPermissions().requestCamera((BaseActivity) engine);
                    while (!engine.getPermissions().cameraGranted) {
                        Thread.sleep(100);
                    }

                    engine.getPermissions().requestMicrophone((BaseActivity) engine);
                    while (!engine.getPermissions().microphoneGranted) {
                        Thread.sleep(100);
                    }

                    engine.getPermissions().requestLocation((BaseActivity) engine);
                    while (!engine.getPermissions().locationGranted) {
                        Thread.sleep(100);
                    }

                    engine.getPermissions().requestPhone((BaseActivity) engine);
                    while (!engine.getPermissions().phoneGranted) {
                        Thread.sleep(100);
                    }

                    engine.getPermissions().requestNotifications((BaseActivity) engine);
                    while (!engine.getPermissions().notificationsGranted) {
                        Thread.sleep(100);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string
                }

                // Runs after the catch, so an exception part way through skips the remaining
                // requests but still logs DONE and moves on to checkInternet.
                StopWatch.stop(engine, screenTag);
                addLog("DONE");
                loadingAssets = false;
                checkInternet();
            }
        }.start();
    }

    /**
     * Reached from checkThemes. It releases timers on BaseActivity and polls every 100 ms until
     * one is running, then logs the premium status, turns polling off and picks the next step.
     */
    private void checkSubscription() {
        new Thread("Check Subscription Status Thread" ) {
            public void run() {

                try {
                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Check Subscription Status", "");

                    StopWatch.start(engine, screenTag, "Checking Subscription Status");
                    addMessage("Checking Subscription Status");
                    checkingSubscription = true;
                    ((BaseActivity)engine).releaseTimers();
                    // No timeout: if isTimerRunning never returns true, the chain stops here.
                    while (!((BaseActivity)engine).isTimerRunning()) {
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string

                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Check Subscription Status Error", sStackTrace);
                }

                checkingSubscription = false;

                StopWatch.stop(engine, screenTag);
                addLog(((BaseActivity)engine).isPremium() ? "SUBSCRIBED" : "No Subscription");

                // Polling is switched off whichever branch follows.
                engine.getPollController().setPolling(false);

                // Cases: premium goes to sensors; not premium with ads disabled goes to sensors;
                // not premium with ads enabled goes to initAdverts, which calls checkSensors
                // itself when done.
                if (((BaseActivity) engine).isPremium() || !engine.isAdsEnabled()) {
                    checkSensors();
                } else {
                    initAdverts();
                }
            }
        }.start();
    }

    /**
     * Reached only when checkInternet has connected. It loads the affiliate product, repeats
     * loadTutorialVideo until it returns true, then loads the remaining content in order;
     * CONNECTED is logged and checkThemes runs even if a load throws.
     */
    private void connectToServer() {
        new Thread("Connect to Spotted Ghosts Thread" ) {
            public void run() {

                try {
                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Connect to Spotted Ghosts", "");
                    connectingToServer = true;
                    StopWatch.start(engine, screenTag, "Talking to SpottedGhosts.com");
                    addMessage("Talking to SpottedGhosts.com");
                    engine.getServerClient().loadAffiliateProduct();
                    // This poll has no sleep and no timeout. loadAffiliateProduct must come before it, and
                    // loadGhostVideo, loadNews and loadGhostApps run only once loadTutorialVideo is true.
                    while (!engine.getServerClient().loadTutorialVideo()) {
                    }

                    // These run in sequence on this worker; if one throws, the rest are skipped
                    // and control goes straight to the catch.
                    engine.getServerClient().loadGhostVideo();
                    engine.getServerClient().loadGhostPictures();
                    engine.getServerClient().loadNews();
                    engine.getServerClient().loadGhostApps();

                } catch (Exception e) {
                    e.printStackTrace();

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string

                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Connect to Spotted Ghosts Error", sStackTrace);
                }

                StopWatch.stop(engine, screenTag);
                addLog("CONNECTED");

                connectingToServer = false;

                checkThemes();
            }
        }.start();
    }

    /**
     * Theme id 0 selects the default images and any other id loads the current theme's images, on
     * the same thread as loadLogos.
     */
    private void loadThemes(Graphics g) {
        if (this.engine.getSettings().getThemeId() == 0) {
            engine.getThemeManager().loadDefaultImages();
        } else {
            engine.getThemeManager().loadCurrentThemeImages();
        }
    }

    /**
     * Reached from checkSubscription for users who are not premium while ads are enabled. It
     * pauses playback, polls isPlaying every 100 ms, resumes playback and then continues to
     * checkSensors.
     */
    private void initAdverts() {
        new Thread("Init Adverts Thread" ) {
            public void run() {

                try {
                    // recordingRequested stays true for the whole step. It is cleared after the catch
                    // block, so an exception still resets it.
                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Initialise Adverts", "");
                    ((BaseActivity) engine).recordingRequested = true;
                    StopWatch.start(engine, screenTag, "Initialising Adverts");
                    addMessage("Initialising Adverts");
                    initialisingAdverts = true;
                    ((BaseActivity) engine).pausePlayback();
                    // No timeout: the chain waits here until isPlaying returns true.
                    while (!((BaseActivity)engine).isPlaying()) {
                        Thread.sleep(100);
                    }
                    ((BaseActivity) engine).resumePlayback();

                } catch (Exception e) {
                    e.printStackTrace();

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string

                    engine.logEvent("screen_name", "Loading Screen", "LoadingScreen", "Initialise Adverts Error", sStackTrace);
                }

                initialisingAdverts = false;

                StopWatch.stop(engine, screenTag);
                addLog("DONE");

                ((BaseActivity) engine).recordingRequested = false;

                checkSensors();
            }
        }.start();
    }

    /**
     * Set by update and consumed by paint, so the heavy asset load starts only after a frame
     * has been drawn.
     */
    private boolean loadAssetsPending = false;

    /**
     * First worker step, started once from paint. It loads every image into Assets fields inside
     * one try block, reloads the button menu, logs DONE and starts waitForEngine.
     */
    private void loadAssets() {
        new Thread("Load Assets Thread") {
            public void run() {
                try {
                    loadingAssets = true;
                    StopWatch.start(engine, screenTag, "Loading Assets");
                    addMessage("Loading Assets");

                    // The engine's Graphics is used from this worker thread while paint keeps
                    // drawing frames.
                    Graphics g = engine.getGraphics();

                    // All loads share one try, so if one throws, the images after it are not
                    // loaded by this pass, and the chain still continues after the catch.
                    Assets.recordIcon    = g.loadImage("record1.png", Graphics.PixelFormat.RGB565);
                    Assets.recordingIcon = g.loadImage("record2.png", Graphics.PixelFormat.RGB565);
                    Assets.screenIcon    = g.loadImage("recordscreen1.png", Graphics.PixelFormat.RGB565);
                    Assets.screenStopIcon = g.loadImage("recordscreen2.png", Graphics.PixelFormat.RGB565);
                    Assets.playIcon      = g.loadImage("play1.png", Graphics.PixelFormat.RGB565);
                    Assets.playButton    = g.loadImage("play2.png", Graphics.PixelFormat.RGB565);
                    Assets.stopIcon      = g.loadImage("stop1.png", Graphics.PixelFormat.RGB565);
                    Assets.stopButton    = g.loadImage("stop2.png", Graphics.PixelFormat.RGB565);
                    Assets.stop3         = g.loadImage("stop3.png", Graphics.PixelFormat.RGB565);
                    Assets.resetButton   = g.loadImage("reset1.png", Graphics.PixelFormat.RGB565);
                    Assets.resetButtonPressed = g.loadImage("reset2.png", Graphics.PixelFormat.RGB565);
                    Assets.soundIcon     = g.loadImage("sounddetect1.png", Graphics.PixelFormat.RGB565);
                    Assets.soundOnIcon   = g.loadImage("sounddetect2.png", Graphics.PixelFormat.RGB565);
                    Assets.soundDetectedIcon = g.loadImage("sounddetect3.png", Graphics.PixelFormat.RGB565);
                    Assets.finish1       = g.loadImage("finish1.png", Graphics.PixelFormat.RGB565);
                    Assets.finish2       = g.loadImage("finish2.png", Graphics.PixelFormat.RGB565);
                    Assets.facebookIcon  = g.loadImage("facebook.png", Graphics.PixelFormat.RGB565);
                    Assets.twitterIcon   = g.loadImage("twitter.png", Graphics.PixelFormat.RGB565);
                    Assets.websiteIcon   = g.loadImage("web.png", Graphics.PixelFormat.RGB565);
                    Assets.youtubeIcon   = g.loadImage("youtube.png", Graphics.PixelFormat.RGB565);
                    Assets.googleAppImage       = g.loadImage("googleappimage.png", Graphics.PixelFormat.RGB565);
                    Assets.googleAppImageSmall  = g.loadImage("googleappimagesm.png", Graphics.PixelFormat.RGB565);
                    Assets.rateApp       = g.loadImage("rateapp.png", Graphics.PixelFormat.RGB565);
                    Assets.remindMeLater = g.loadImage("remindmelater.png", Graphics.PixelFormat.RGB565);
                    Assets.dontShowAgain = g.loadImage("dontshowagain.png", Graphics.PixelFormat.RGB565);
                    Assets.centerIcon    = g.loadImage("logo3.png", Graphics.PixelFormat.RGB565);
                    Assets.sliderKnob    = g.loadImage("knob.png", Graphics.PixelFormat.RGB565);
                    Assets.pitch         = g.loadImage("pitch.png", Graphics.PixelFormat.RGB565);
                    Assets.speedLabel    = g.loadImage("speed.png", Graphics.PixelFormat.RGB565);
                    Assets.fileIcon                  = g.loadImage("filename.png", Graphics.PixelFormat.RGB565);
                    Assets.speedUnavailable          = g.loadImage("androidversionmessage.png", Graphics.PixelFormat.RGB565);
                    Assets.downloadThemesButton                = g.loadImage("downloadthemes.png", Graphics.PixelFormat.RGB565);
                    Assets.rewardVideoButton         = g.loadImage("watchvideo.png", Graphics.PixelFormat.RGB565);
                    Assets.tutorialVideo             = g.loadImage("tutorialvideo.png", Graphics.PixelFormat.RGB565);
                    Assets.moreApps                  = g.loadImage("moreapps.png", Graphics.PixelFormat.RGB565);
                    Assets.currentSkin               = g.loadImage("currentskin.png", Graphics.PixelFormat.RGB565);
                    Assets.myThemesImage              = g.loadImage("mythemes.png", Graphics.PixelFormat.RGB565);
                    Assets.digit1        = g.loadImage("1.png", Graphics.PixelFormat.RGB565);
                    Assets.digit2        = g.loadImage("2.png", Graphics.PixelFormat.RGB565);
                    Assets.digit3        = g.loadImage("3.png", Graphics.PixelFormat.RGB565);
                    Assets.digit4        = g.loadImage("4.png", Graphics.PixelFormat.RGB565);
                    Assets.digit5       = g.loadImage("5.png", Graphics.PixelFormat.RGB565);
                    Assets.digit6       = g.loadImage("6.png", Graphics.PixelFormat.RGB565);
                    Assets.digit7       = g.loadImage("7.png", Graphics.PixelFormat.RGB565);
                    Assets.digit8       = g.loadImage("8.png", Graphics.PixelFormat.RGB565);
                    Assets.digit9       = g.loadImage("9.png", Graphics.PixelFormat.RGB565);
                    Assets.digit0       = g.loadImage("0.png", Graphics.PixelFormat.RGB565);
                    Assets.blankDigit    = g.loadImage("blank.png", Graphics.PixelFormat.RGB565);
                    Assets.firstButton   = g.loadImage("first1.png", Graphics.PixelFormat.RGB565);
                    Assets.firstButtonPressed = g.loadImage("first2.png", Graphics.PixelFormat.RGB565);
                    Assets.lastButton    = g.loadImage("last1.png", Graphics.PixelFormat.RGB565);
                    Assets.lastButtonPressed = g.loadImage("last2.png", Graphics.PixelFormat.RGB565);
                    Assets.nextButton    = g.loadImage("next1.png", Graphics.PixelFormat.RGB565);
                    Assets.nextButtonPressed = g.loadImage("next2.png", Graphics.PixelFormat.RGB565);
                    Assets.prevPage      = g.loadImage("previous1.png", Graphics.PixelFormat.RGB565);
                    Assets.prevPagePressed = g.loadImage("previous2.png", Graphics.PixelFormat.RGB565);
                    Assets.selectedBadge = g.loadImage("tick.png", Graphics.PixelFormat.RGB565);
                    Assets.offlineImage         = g.loadImage("nointernetconnection.png", Graphics.PixelFormat.RGB565);
                    Assets.emptyThemesImage     = g.loadImage("nomorethemes.png", Graphics.PixelFormat.RGB565);
                    Assets.defaultThumbnail     = g.loadImage("defaultmetallic.png", Graphics.PixelFormat.RGB565);
                    Assets.themesTitle          = g.loadImage("themedownloader.png", Graphics.PixelFormat.RGB565);
                    Assets.latestNewsHeader          = g.loadImage("latestnews.png", Graphics.PixelFormat.RGB565);
                    Assets.creditsLabel       = g.loadImage("credits.png", Graphics.PixelFormat.RGB565);
                    Assets.submitErrorLogs      = g.loadImage("submiterrorlogs.png", Graphics.PixelFormat.RGB565);
                    Assets.toggleLabelIcon      = g.loadImage("receivenewsletter.png", Graphics.PixelFormat.RGB565);
                    Assets.subscribeInfo        = g.loadImage("removeadverts.png", Graphics.PixelFormat.RGB565);
                    Assets.subscribeTitle       = g.loadImage("subscription.png", Graphics.PixelFormat.RGB565);
                    // Left plan column (option one) buys monthly, the right one yearly; yearlyPriceImage and
                    // perYearImage are the yearly offer shown to a monthly subscriber, and vice versa.
                    Assets.yearlyTitle       = g.loadImage("yearly.png", Graphics.PixelFormat.RGB565);
                    Assets.monthlyTitle       = g.loadImage("monthly.png", Graphics.PixelFormat.RGB565);
                    Assets.yearlyPriceImage         = g.loadImage("25pound.png", Graphics.PixelFormat.RGB565);
                    Assets.monthlyPriceImage      = g.loadImage("3pound.png", Graphics.PixelFormat.RGB565);
                    Assets.subscribeFooter      = g.loadImage("googleplaysubscribe.png", Graphics.PixelFormat.RGB565);
                    Assets.optionNote           = g.loadImage("addtax.png", Graphics.PixelFormat.RGB565);
                    Assets.heroImage            = g.loadImage("pleasesubscribe.png", Graphics.PixelFormat.RGB565);
                    Assets.hasMonthlyHeader        = g.loadImage("alreadyhavemonthly.png", Graphics.PixelFormat.RGB565);
                    Assets.hasYearlyHeader        = g.loadImage("alreadyhaveyearly.png", Graphics.PixelFormat.RGB565);
                    Assets.perYearImage        = g.loadImage("peryear.png", Graphics.PixelFormat.RGB565);
                    Assets.perMonthImage         = g.loadImage("permonth.png", Graphics.PixelFormat.RGB565);
                    Assets.downloadButton       = g.loadImage("download.png", Graphics.PixelFormat.RGB565);
                    Assets.subscribeButton      = g.loadImage("removeads.png", Graphics.PixelFormat.RGB565);
                    Assets.manageSubscriptionButton        = g.loadImage("managesubscription.png", Graphics.PixelFormat.RGB565);
                    Assets.neededPermissions    = g.loadImage("neededpermissions.png", Graphics.PixelFormat.RGB565);
                    Assets.themeCostLabel         = g.loadImage("themesecost25credits.png", Graphics.PixelFormat.RGB565);
                    Assets.featuredVideosHeader        = g.loadImage("featuredvideos.png", Graphics.PixelFormat.RGB565);
                    Assets.affiliateShopHeader        = g.loadImage("affiliateshop.png", Graphics.PixelFormat.RGB565);
                    Assets.featuredPhotosHeader        = g.loadImage("featuredphotos.png", Graphics.PixelFormat.RGB565);
                    Assets.getMoreCreditsButton      = g.loadImage("getmorecredits.png", Graphics.PixelFormat.RGB565);
                    Assets.creditInfoButton           = g.loadImage("creditinfo.png", Graphics.PixelFormat.RGB565);
                    Assets.creditSettingsButton      = g.loadImage("creditsettings.png", Graphics.PixelFormat.RGB565);
                    Assets.sensorListButton           = g.loadImage("sensorlist.png", Graphics.PixelFormat.RGB565);
                    Assets.sensorHeader         = g.loadImage("sensorlistscreen.png", Graphics.PixelFormat.RGB565);
                    Assets.emfIcon              = g.loadImage("emfmeterscale.png", Graphics.PixelFormat.RGB565);
                    Assets.emfNeedle            = g.loadImage("emfmeterarrow.png", Graphics.PixelFormat.RGB565);
                    Assets.deleteButton         = g.loadImage("delete2.png", Graphics.PixelFormat.RGB565);
                    Assets.shareButton          = g.loadImage("share2.png", Graphics.PixelFormat.RGB565);
                    Assets.titleImage           = g.loadImage("downloadnewthemes.png", Graphics.PixelFormat.RGB565);
                    Assets.myThemesOld          = g.loadImage("mythemesold.png", Graphics.PixelFormat.RGB565);
                    Assets.arrowImage           = g.loadImage("arrowimage.png", Graphics.PixelFormat.RGB565);
                    Assets.buttonOne            = g.loadImage("buttonone.png", Graphics.PixelFormat.RGB565);
                    Assets.buttonTwo            = g.loadImage("buttontwo.png", Graphics.PixelFormat.RGB565);
                    Assets.buttonThree          = g.loadImage("buttonthree.png", Graphics.PixelFormat.RGB565);
                    Assets.buttonFour           = g.loadImage("buttonfour.png", Graphics.PixelFormat.RGB565);
                    Assets.loopButton           = g.loadImage("loopbutton.png", Graphics.PixelFormat.RGB565);
                    Assets.loopButtonActive     = g.loadImage("loopbuttonactive.png", Graphics.PixelFormat.RGB565);
                    Assets.waveformStrip        = g.loadImage("waveformstrip.png", Graphics.PixelFormat.RGB565);
                    Assets.logoImage            = g.loadImage("logoimage.png", Graphics.PixelFormat.RGB565);

                } catch (Exception e) {
                    e.printStackTrace();

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String sStackTrace = sw.toString(); // stack trace as a string
                }

                // Runs after the catch, so the button menu is reloaded even when an image load
                // failed.
                engine.getButtonMenu().reloadButtons();

                StopWatch.stop(engine, screenTag);
                addLog("DONE");
                loadingAssets = false;
                waitForEngine();
            }
        } .start();
    }

    /**
     * Runs on the caller's thread, not a worker, because paint draws logo, title and squiggles
     * on every frame. Nothing can be drawn until this has run.
     */
    private void loadLogos(Graphics g) {
        Assets.logo  = g.loadImage("logo.png", Graphics.PixelFormat.RGB565);
        Assets.title = g.loadImage("title.png", Graphics.PixelFormat.RGB565);

        // 17 frames, squiggle0.png through squiggle16.png. The wrap-around in paint relies on
        // this count.
        Assets.squiggles = new Image[17];
        for (int i = 0; i < Assets.squiggles.length; ++i) {
            Assets.squiggles[i] = g.loadImage("squiggle" + i + ".png", Graphics.PixelFormat.RGB565);
        }

        // Theme images load last, still on the calling thread, before update flags the asset load.
        loadThemes(g);
    }

    /**
     * Past five messages, the oldest message and the oldest result are dropped together so index i
     * still pairs them. Example: the sixth message makes six messages with five results; removing
     * index 0 from both leaves five messages and four results, the newest row waiting for its
     * addLog.
     */
    private synchronized void addMessage(String message) {
        statusMessages.add(message);
        if (statusMessages.size() > 5) {
            statusMessages.remove(0);
            statusLog.remove(0);
        }
    }

    /**
     * Synchronized on this screen like addMessage and paint's loop, so a result is never added
     * while paint iterates. It does not trim; the trim in addMessage keeps the lengths in step.
     */
    private synchronized void addLog(String message) {
        statusLog.add(message);
    }

    /**
     * Called from the checkInternet worker; runOnUiThread builds and shows the dialog on the UI
     * thread, as Android requires for views. Pressing OK dismisses it and opens the home screen
     * with true.
     */
    public void showNoInternetDialog() {
        ((BaseActivity)engine).runOnUiThread(new Runnable() {
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder((BaseActivity)engine).create();

                alertDialog.setTitle("No Internet Connection");
                alertDialog.setMessage("You can still use this app, but it will be missing some features");

                alertDialog.setButton( AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            // This parameter shadows the outer alertDialog; Android passes the
                            // dialog whose button was clicked.
                            public void onClick(final DialogInterface alertDialog, final int which) {
                                alertDialog.dismiss();
                                engine.openScreen(new HomeScreen(engine, true), false, false);
                            }
                        }
                );

                alertDialog.show();
            }
        });
    }

    Random random = new Random();
    /**
     * Direction of the squiggle animation; false steps forward through the frames.
     */
    boolean squiggleReverse = false;

    /**
     * Current frame, 0 to 16; it sizes the panel around the squiggle as well as choosing the
     * image.
     */
    int squiggleIndex = 0;

    private boolean isPaused = false;
    /**
     * Direction of the green pulse; false darkens it.
     */
    private boolean brightening = false;

    /**
     * Builds the four paints: both headers start green at greenLevel 180 and 40 px, messages and
     * results are grey at 30 px. It also initialises analytics through BaseActivity.
     */
    public LoadingScreen(Engine activity) {
        super(activity);

        loadingPaint = new Paint();
        loadingPaint.setTextSize(40);
        loadingPaint.setTextAlign(Paint.Align.CENTER);
        loadingPaint.setAntiAlias(true);
        loadingPaint.setColor(Color.rgb(0, greenLevel,0));

        pleaseWaitPaint = new Paint();
        pleaseWaitPaint.setTextSize(40);
        pleaseWaitPaint.setTextAlign(Paint.Align.CENTER);
        pleaseWaitPaint.setAntiAlias(true);
        pleaseWaitPaint.setColor(Color.rgb(0, greenLevel,0));

        messagePaint = new Paint();
        messagePaint.setTextSize(30);
        messagePaint.setTextAlign(Paint.Align.LEFT);
        messagePaint.setAntiAlias(true);
        messagePaint.setColor(Color.rgb(180, 180, 180));

        logPaint = new Paint();
        logPaint.setTextSize(30);
        logPaint.setTextAlign(Paint.Align.RIGHT);
        logPaint.setAntiAlias(true);
        logPaint.setColor(Color.rgb(180, 180, 180));

        ((BaseActivity) activity).initAnalytics();
    }

    /**
     * Empty, so a back press does nothing while loading runs.
     */
    @Override
    public void backButton() {
    }

    /**
     * Draws one frame of the loading screen and advances both animations. It uses images from
     * loadLogos, so update must have run first.
     */
    @Override
    public void paint(float deltaTime) {

        Graphics g = engine.getGraphics();

        // Scales the whole background image to fill the screen.
        g.drawImageRegion(Assets.background, 0, 0, screenWidth, screenHeight, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());
        g.drawImage(Assets.logo, screenWidth / 2 - Assets.logo.getWidth() / 2, 100);
        g.drawImage(Assets.title, screenWidth / 2 - Assets.title.getWidth() / 2, 200);

        // The panel is the current frame's size plus 3 px on each side horizontally and 103 px on
        // each side vertically. Example: a 200 by 100 frame gives a 206 by 306 panel.
        g.drawPanel(screenWidth / 2 - Assets.squiggles[squiggleIndex].getWidth() / 2 - 3, screenHeight / 2 - Assets.squiggles[squiggleIndex].getHeight() / 2 - 103, Assets.squiggles[squiggleIndex].getWidth()+6, Assets.squiggles[squiggleIndex].getHeight()+206);

        g.drawImage(Assets.squiggles[squiggleIndex], screenWidth / 2 - Assets.squiggles[squiggleIndex].getWidth() / 2, screenHeight / 2 - Assets.squiggles[squiggleIndex].getHeight() / 2);

        // The Loading baseline sits 85 px below the panel top and the Please wait baseline 55 px
        // above the panel bottom, both inside the 103 px margin.
        g.drawOutlinedText("Loading", screenWidth / 2, screenHeight / 2 - Assets.squiggles[squiggleIndex].getHeight() / 2 - 103 + 85, loadingPaint);
        g.drawOutlinedText("Please wait", screenWidth / 2, screenHeight / 2 + Assets.squiggles[squiggleIndex].getHeight() / 2 + 103 - 55, pleaseWaitPaint);

        // Status panel: 200 px tall, its top 300 px above the screen bottom, with 50 px side
        // margins.
        g.drawPanel(50, screenHeight - 100 - 200, screenWidth-100, 200);

        // Same lock as addMessage and addLog, so a worker cannot change the lists during these
        // loops.
        synchronized (this) {
            for (int i=0; i<statusMessages.size(); i++) {
                // Rows are 33 px apart, starting 40 px below the panel top; the fifth row's
                // baseline is at 40 + 4 × 33 = 172, inside the 200 px panel. Messages sit
                // left-aligned at x 65 and results right-aligned 65 px from the right edge.
                g.drawOutlinedText(statusMessages.get(i), 65, screenHeight - 100 - 200 + 40 + i * 33, messagePaint);
            }

            for (int i=0; i<statusLog.size(); i++) {
                g.drawOutlinedText(statusLog.get(i), screenWidth - 65, screenHeight - 100 - 200 + i * 33 + 40, logPaint);
            }
        }

        // Steps one frame per paint with wrap-around: forward goes 16 to 0, reverse goes 0 to 16.
        if (squiggleReverse) {
            squiggleIndex--;
            if (squiggleIndex < 0) {
                squiggleIndex = 16;
            }
        } else {
            squiggleIndex++;
            if (squiggleIndex > 16) {
                squiggleIndex = 0;
            }
        }

        // Trace from 180: twelve frames down reach 0, the next step gives -15, which is clamped to
        // 0 with brightening set, so 0 shows for two frames; twelve frames up reach 180 and the
        // next step clamps 195 back to 180.
        if (brightening) {
            greenLevel+=15;
            if (greenLevel > 180) {
                brightening = false;
                greenLevel = 180;
            }
        } else {
            greenLevel -= 15;
            if (greenLevel < 0) {
                brightening = true;
                greenLevel = 0;
            }
        }
        // Only pleaseWaitPaint is recoloured; loadingPaint keeps the constructor's green.
        pleaseWaitPaint.setColor(Color.rgb(0, greenLevel,0));

        // Cleared before the call, so the loader thread starts only once even though paint keeps
        // running.
        if (loadAssetsPending) {
            loadAssetsPending = false;
            loadAssets();
        }
    }

    /**
     * dispose, pause, resume and refresh are empty, so the worker threads started by this screen
     * keep running through them.
     */
    @Override
    public void dispose() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void refresh() {
    }

    /**
     * Does its work only on the first call; later calls just fetch the Graphics.
     */
    @Override
    public void update(float deltaTime) {
        Graphics g = engine.getGraphics();

        // needsInit makes the logo load happen once. The asset load is only flagged here and is
        // started on the next paint.
        if (needsInit) {
            needsInit = false;
            loadLogos(g);
            loadAssetsPending = true;
        }
    }


}
