/*
 * Shows a confirmation for one theme and, on a release over the download button, runs the download
 * once. The touch handler sets downloadStarted and posts a task to the UI thread. That task opens
 * a modal progress dialog and starts a worker thread that calls downloadTheme. downloadTheme
 * downloads the theme by id, stores it as the current theme, reloads themes, images and menu
 * buttons, and takes 25 credits when the user is not premium. It then dismisses the dialog and
 * returns to ThemeBrowserScreen. progressDialog is written on the UI thread and read on the
 * worker, which works because showProgress returns before the thread starts.
 */
package app.screen;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;

import app.billing.ThemeManager;
import app.core.BaseActivity;
import app.game.Assets;
import app.game.Board;
import app.game.Tile;
import app.render.Engine;
import app.render.Graphics;
import app.render.Image;
import app.render.TouchSource;

import java.util.List;

/**
 * Confirms and downloads the single theme passed in. The back button returns to ThemeBrowserScreen.
 */
public class ThemeDownloaderScreen extends Board {

    private Tile theme;
    /**
     * Set on the first hit and not reset in this class, so later taps, during or after the
     * download, start nothing.
     */
    private boolean downloadStarted = false;
    private boolean downloadDone = false;
    /**
     * Created by showProgress before the worker starts and dismissed by downloadTheme at the end.
     */
    private ProgressDialog progressDialog;

    Paint textPaint;
    Paint smallTextPaint;
    Paint labelPaint;
    Paint statusPaint;

    /**
     * The theme's label, image and id are read later without a null check, so theme must not be
     * null.
     */
    public ThemeDownloaderScreen(Engine engine, Tile theme) {
        super(engine);

        // Defining a paint object
        statusPaint = new Paint();
        statusPaint.setTextSize(30);
        statusPaint.setTextAlign(Paint.Align.LEFT);
        statusPaint.setAntiAlias(true);
        statusPaint.setColor(Color.GREEN);

        labelPaint = new Paint();
        labelPaint.setTextSize(30);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Assets.dividerColor);

        textPaint = new Paint();
        textPaint.setTextSize(40);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        smallTextPaint = new Paint();
        smallTextPaint.setTextSize(25);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setColor(Color.WHITE);

        this.theme = theme;
        engine.logEvent("screen_name", "Theme Downloader", "ThemeDownloaderScreen", "Constructor", "");

    }

    @Override
    public void backButton() {
        engine.openScreen(new ThemeBrowserScreen(engine), false);
    }

    @Override
    public void pause() {
    }

    @Override
    public void paint(float deltaTime) {
        // Details are drawn only once ready is set; before that, only the scaled background shows.
        Graphics g = engine.getGraphics();

        // Draw background image
        g.drawImageRegion(Assets.background, 0, 0, screenWidth, screenHeight,
                0, 0, Assets.background.getWidth(), Assets.background.getHeight());

        if (ready) {
            drawDownloadInfo();
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void update(float deltaTime) {
        List<TouchSource.TouchEvent> touchEvents = engine.getTouchSource().getEvents();
        try {

            if (ready) {
                handleTouches(touchEvents, deltaTime);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Fixed y positions: title 20, cost label 130, divider 250, panel from 290, text lines at 350
     * and 425, theme image from 470, prompt at 700 and download button at 820.
     */
    private void drawDownloadInfo() {

        Graphics g = engine.getGraphics();
        Image titleImg = Assets.themesTitle;

        g.drawImage(titleImg, screenWidth / 2 - titleImg.getWidth() / 2, 20);

        Image costNoteImg = Assets.themeCostLabel;
        g.drawImage(costNoteImg, screenWidth / 2 - costNoteImg.getWidth() / 2, 130);

        g.drawPanel(20, 290, screenWidth - 40, 490);
        g.drawRect(20, 250, screenWidth - 40, 4, Assets.dividerColor);

        g.drawString("You are about to download:", screenWidth / 2, 350, textPaint);

        // textPaint is centre-aligned, so x = screenWidth / 2 places the middle of each string at
        // the screen's centre.
        g.drawString(theme.getLabel(), screenWidth / 2, 425, textPaint);
        g.drawImage(theme.getImage(), screenWidth / 2 - theme.getImage().getWidth() / 2, 470);

        g.drawString("Click 'Download' when ready", screenWidth / 2, 700, textPaint);

        Image downloadImg = Assets.downloadButton;
        g.drawImage(downloadImg, screenWidth / 2 - downloadImg.getWidth() / 2, 820);
    }

    private void handleTouches(List<TouchSource.TouchEvent> touchEvents, float deltaTime) {
        int len = touchEvents.size();

        for (int i = 0; i < len; i++) {
            TouchSource.TouchEvent event = touchEvents.get(i);

            if (event.type == 1) {
                // The hit box uses downloadButton's width and is 100 px tall from y 820, the same top
                // as the drawn download button.
                if (hitTest(event, screenWidth / 2 - Assets.downloadButton.getWidth() / 2, 820, Assets.downloadButton.getWidth(), 100)) {
                    // The flag is set before the UI task is posted, so a second release in the
                    // same batch or a later update cannot start a second download.
                    if (!downloadStarted) {
                        downloadStarted = true;
                        // Start thread to do the download process.
                        ((BaseActivity) engine).runOnUiThread(new Runnable() {
                            public void run() {
                                showProgress();
                                new Thread("Download Skin Thread") {
                                    public void run() {
                                        downloadTheme();
                                    }
                                }.start();
                            }
                        });

                    }
                }
            }

        }
    }

    /**
     * Runs on the worker thread.
     */
    public void downloadTheme() {

        ((BaseActivity) engine).downloadTheme(theme.getId());
        ((BaseActivity) engine).setFlagM(false);
        // The new theme id is stored and the theme marked seen only after the activity's download
        // call returns.
        engine.getSettings().setThemeId(theme.getId());
        engine.getSettings().markSeen(theme);

        ((BaseActivity) engine).setFlagJ(false);
        // Themes, current images and menu buttons are reloaded only after the new id has been
        // stored.
        ThemeManager.loadThemes();

        engine.getThemeManager().loadCurrentThemeImages();
        engine.getButtonMenu().reloadButtons();

        // Non-premium users pay 25 credits, for example 100 becomes 75.
        if(!((BaseActivity) engine).isPremium()) {
            int credits = engine.getSettings().getCredits();
            engine.getSettings().setCredits(credits - 25);
        }
        engine.pause();

        progressDialog.dismiss();

        engine.showToast("Theme download complete");
        downloadDone = true;

        engine.openScreen(new ThemeBrowserScreen(engine), false);

    }

    /**
     * Must be called on the UI thread. Because the dialog is not cancelable, it stays up until
     * downloadTheme dismisses it.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog((BaseActivity) engine);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Downloading Theme");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
