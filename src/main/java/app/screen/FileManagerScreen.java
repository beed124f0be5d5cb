/*
 * Lists recorded audio files or screen-recorded videos one page at a time and opens the entry that
 * is tapped. The constructor sets the layout and calls loadFileList, which refills files and
 * thumbnails on a background thread and sets loaded when it finishes. Each frame, paint calls
 * renderFrame, which draws the mode tabs, the page controls, the list or grid, and loading text
 * while loaded is false. update sends touches to handleTouchEvents, which switches modes, changes
 * page or picks an entry. Paging works in two halves: touch handling moves scrollOffset and
 * pageNumber, and drawPageControls recomputes endIndex, hasPrevPage and hasNextPage from them,
 * which the next touch pass then reads.
 */
package app.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.SpottedGhosts.EVPRecorder.VideoActivity;

import app.billing.FileController;
import app.core.BaseActivity;
import app.core.BitmapImage;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.screen.recording.ScreenRecorder;
import app.render.Engine;
import app.render.Graphics;
import app.render.TouchSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Screen with two modes. Audio shows one row per file with a waveform image, and video shows a
 * three-column grid with a frame from each clip.
 */
public class FileManagerScreen extends Board {

    private Random random;
    /**
     * Entries of the current mode's folder in reverse name order, cleared and refilled by the
     * loader thread.
     */
    private ArrayList<File> files;
    /**
     * Holds one entry per file at the same index as files, null where building that image threw.
     */
    private ArrayList<BitmapImage> thumbnails;
    private String selectedName;
    /**
     * Index in files of the first entry on the current page.
     */
    private int scrollOffset;
    /**
     * Exclusive end of the visible range. drawPageControls recomputes it each frame, clamped to
     * files.size().
     */
    private int endIndex;
    /**
     * These four flags pick the pressed or normal button image in drawPageControls.
     */
    private boolean firstPagePressed;
    private boolean nextPagePressed;
    private boolean prevPagePressed;
    private boolean lastPagePressed;
    private final int audioMode;
    private final int videoMode;
    /**
     * Holds audioMode (1) or videoMode (2). It selects the folder, the layout, and which draw and
     * pick method runs.
     */
    private int currentMode;
    /**
     * Set when an audio entry is picked and passed to AnalyserScreen.
     */
    private static String selectedPath;
    /**
     * Both set in drawPageControls. They decide whether the page buttons are drawn and whether
     * taps on them act.
     */
    boolean hasPrevPage;
    boolean hasNextPage;
    /**
     * Takes the value 6, 7, 8 or 9, depending on mode, premium or credit status, and bar height.
     */
    private int itemsPerPage;
    /**
     * One-based page shown in the "n of m" label.
     */
    private int pageNumber;
    private int reserved;
    /**
     * Volatile because the loader thread and the UI thread both write it. False while the lists
     * are being rebuilt.
     */
    private volatile boolean loaded;
    private boolean needsReload;
    /**
     * loadingTick counts frames spent loading and drives the growing dots in loadingDots.
     */
    private int loadingTick;
    private String loadingDots;
    /**
     * The most recent loader thread. Each new load joins the one held here before starting.
     */
    private volatile Thread loader;
    Paint fileNamePaint;
    Paint gridLabelPaint;
    Paint titlePaint;
    Paint pageInfoPaint;
    private final int highlightColor;
    Paint durationPaint;
    Paint blackTitlePaint;
    Paint blackSmallPaint;
    Paint whiteLeftPaint;
    Paint hugeTitlePaint;
    Paint whiteCenterPaint;
    Paint brownPaint;
    Paint lightBrownPaint;
    /**
     * Button positions, the list origin, the audio row size and the video cell size, all in screen
     * pixels.
     */
    private int firstButtonY,nextButtonY,prevButtonY,lastButtonY,firstButtonX,prevButtonX,lastButtonX,nextButtonX,gridCellWidth,gridCellHeight,listX,listY,itemWidth,itemHeight;

    public FileManagerScreen(Engine engine) {
        super(engine);
        random = new Random();
        files = new ArrayList<>();
        thumbnails = new ArrayList<>();
        selectedName = null;
        scrollOffset = 0;
        endIndex = 0;
        firstPagePressed = false;
        nextPagePressed = false;
        prevPagePressed = false;
        lastPagePressed = false;
        audioMode = 1;
        videoMode = 2;
        currentMode = audioMode;
        hasPrevPage = false;
        hasNextPage = false;
        itemsPerPage = 8;
        pageNumber = 1;
        reserved = 0;
        loaded = false;
        needsReload = false;
        loadingTick = 0;
        loadingDots = "";
        Log.d("ANDROIDGAME", engine.hashCode() + "");
        fileNamePaint = new Paint();
        fileNamePaint.setTextSize(25);
        fileNamePaint.setTextAlign(Paint.Align.LEFT);
        fileNamePaint.setAntiAlias(true);
        fileNamePaint.setColor(Color.YELLOW);
        gridLabelPaint = new Paint();
        gridLabelPaint.setTextSize(25);
        gridLabelPaint.setTextAlign(Paint.Align.CENTER);
        gridLabelPaint.setAntiAlias(true);
        gridLabelPaint.setColor(Color.YELLOW);
        titlePaint = new Paint();
        titlePaint.setTextSize(45);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.WHITE);
        pageInfoPaint = new Paint();
        pageInfoPaint.setTextSize(40);
        pageInfoPaint.setTextAlign(Paint.Align.CENTER);
        pageInfoPaint.setAntiAlias(true);
        pageInfoPaint.setColor(Color.RED);
        highlightColor = Color.rgb(150, 150, 0);
        durationPaint = new Paint();
        durationPaint.setTextSize(20);
        durationPaint.setTextAlign(Paint.Align.CENTER);
        durationPaint.setAntiAlias(true);
        durationPaint.setColor(highlightColor);
        blackTitlePaint = new Paint();
        blackTitlePaint.setTextSize(80);
        blackTitlePaint.setTextAlign(Paint.Align.CENTER);
        blackTitlePaint.setAntiAlias(true);
        blackTitlePaint.setColor(Color.BLACK);
        blackSmallPaint = new Paint();
        blackSmallPaint.setTextSize(30);
        blackSmallPaint.setTextAlign(Paint.Align.CENTER);
        blackSmallPaint.setAntiAlias(true);
        blackSmallPaint.setColor(Color.BLACK);
        whiteLeftPaint = new Paint();
        whiteLeftPaint.setTextSize(40);
        whiteLeftPaint.setTextAlign(Paint.Align.LEFT);
        whiteLeftPaint.setAntiAlias(true);
        whiteLeftPaint.setColor(Color.WHITE);
        hugeTitlePaint = new Paint();
        hugeTitlePaint.setTextSize(100);
        hugeTitlePaint.setTextAlign(Paint.Align.CENTER);
        hugeTitlePaint.setAntiAlias(true);
        hugeTitlePaint.setColor(Color.WHITE);
        whiteCenterPaint = new Paint();
        whiteCenterPaint.setTextSize(30);
        whiteCenterPaint.setTextAlign(Paint.Align.CENTER);
        whiteCenterPaint.setAntiAlias(true);
        whiteCenterPaint.setColor(Color.WHITE);
        brownPaint = new Paint();
        brownPaint.setColor(Color.rgb(101, 67, 33));
        lightBrownPaint = new Paint();
        lightBrownPaint.setColor(Color.rgb(151, 117, 83));
        // Marks bottom-menu button 3 as active. renderFrame repeats this every frame.
        engine.getButtonMenu().setActiveButton(3);
        int baseButtonY = 1350;
        firstButtonY = baseButtonY;
        // Premium users, or users with ad removal and more than 0 credits, get 9 rows, and the
        // button row moves down 130 to y 1480. Unlike layoutAudioMode, the constructor does not
        // check getBarHeight().
        if (((BaseActivity) engine).isPremium()) {
            itemsPerPage = 9;
            firstButtonY = baseButtonY+130;
        } else if (engine.getSettings().isAdRemovalEnabled() && engine.getSettings().getCredits() > 0) {
            itemsPerPage = 9;
            firstButtonY = baseButtonY+130;
        }
        nextButtonY = firstButtonY;
        prevButtonY = firstButtonY;
        lastButtonY = firstButtonY;
        firstButtonX = 20;
        // All four x positions use firstButton's width with a 10 px gap. For example, with screen
        // width 1080 and button width 150, first sits at 20, prev at 180, last at 910 and next at
        // 750.
        prevButtonX = firstButtonX + Assets.firstButton.getWidth() + 10;
        lastButtonX = screenWidth - 20 - Assets.firstButton.getWidth();
        nextButtonX = lastButtonX - Assets.firstButton.getWidth() - 10;
        listX = 20;
        // The list starts at y 292, just below the tab strip that ends at 290. Rows are 122 tall
        // but drawn 132 apart, which leaves 10 px gaps.
        listY = 272 + 20;
        itemWidth = screenWidth - 40;
        itemHeight = 102 + 20;
        // Three cells plus four 20 px margins fill the width. At 1080 each cell is 333 wide, and
        // the third column spans 726 to 1059.
        gridCellWidth = (screenWidth - 80) / 3;
        gridCellHeight = 320 + 20;
        loadFileList();
        engine.logEvent("screen_name",
                "File Manager" ,
                "FileManager",
                "Constructor",
                "");
    }

    /**
     * Rebuilds files and thumbnails on a background thread, after any earlier one has ended. The
     * draw methods skip both lists from the clearing until loaded is set at the end of the thread.
     */
    private void loadFileList() {
        // Joining the previous thread makes loads run one after another, so two threads never fill
        // the lists at the same time. If the join is interrupted, the load carries on anyway.
        final Thread previous = loader;
        loader = new Thread("SetupFileListThread") {
            @Override
            public void run() {
                try {
                    if (previous != null)
                        previous.join();
                } catch (InterruptedException e) {
                }
                // Clearing takes the screen's lock, which drawAudioList and drawVideoGrid also
                // hold, so a draw in progress finishes before the lists empty.
                synchronized (FileManagerScreen.this) {
                    loaded = false;
                    files.clear();
                    thumbnails.clear();
                }
                File folder;

                // currentMode is read when the thread runs, not when loadFileList is called.
                if (currentMode == FileManagerScreen.this.audioMode) {
                    folder = new File(engine.getSettings().recordingsDir);
                } else
                    folder = new File(engine.getSettings().screenRecordingsDir);
                try {
                    // listFiles gives null for a missing or unreadable folder. Arrays.sort then
                    // throws, the catch swallows it, and files stays empty, so the page label
                    // reads "0 of 0". Reversing the sort puts names in descending order.
                    File[] allFiles = folder.listFiles();
                    Arrays.sort(allFiles);
                    files.addAll(Arrays.asList(allFiles));
                    Collections.reverse(files);
                } catch (Exception e) {
                }
                if (files.size() > 0) {
                    for (int i = 0; i < files.size(); i++) {
                        BitmapImage thumbnail = null;
                        if (currentMode == FileManagerScreen.this.audioMode) {
                            try {
                                // The waveform is looked up by the file's name with ".3gp"
                                // replaced by ".png". It is scaled to itemWidth - 5 by 100 so it
                                // fits inside a 122 px row drawn 20 below the row's top.
                                Bitmap bmp = FileController.loadWaveForm(files.get(i).getName().replace(".3gp", ".png"));
                                bmp = Bitmap.createScaledBitmap(bmp, itemWidth - 5, 100, true);
                                thumbnail = new BitmapImage(bmp, Graphics.PixelFormat.RGB565);
                            } catch (Exception e) {
                            }
                        } else if (currentMode == FileManagerScreen.this.videoMode) {
                            // w equals gridCellWidth. The frame is w - 80 wide and drawn 40 in,
                            // which centres it. Its 290 px height leaves room for the label
                            // baseline at cell height minus 15.
                            int w = (screenWidth - 80) / 3;
                            try {
                                // Concatenating with "" turns the File into its path string.
                                Bitmap bmp = ScreenRecorder.getFrameFromVideo("" + files.get(i));
                                bmp = Bitmap.createScaledBitmap(bmp, w - 80, 290, true);
                                thumbnail = new BitmapImage(bmp, Graphics.PixelFormat.RGB565);
                            } catch (Exception e) {
                            }
                        } else {
                            continue;
                        }
                        // A null is added when loading failed, so thumbnails.get(i) still lines up
                        // with files.get(i).
                        thumbnails.add(thumbnail);
                    }
                }
                // A load that a newer one follows leaves loaded to that one.
                if (loader == this)
                    loaded = true;
            }
        };
        // Returns at once. The screen shows "Loading" until this thread sets loaded.
        loader.start();
    }

    /**
     * Checks the frame's type 1 events in this order: nav bar, tabs, page buttons, then entries. A
     * tab or page action returns, and the rest of the batch is dropped.
     */
    private void handleTouchEvents(final List<TouchSource.TouchEvent> events, final float deltaTime) {
        int coff = currentMode;
        int len = events.size();
        for (int eventIndex = 0; eventIndex < len; eventIndex++) {
            TouchSource.TouchEvent event = events.get(eventIndex);
            // Only events of type 1 take any action.
            if (event.type == 1) {
                // navigation bar buttons
                for (int i = 0; i < engine.getButtonMenu().getCount(); i++) {
                    Frame f = engine.getButtonMenu().getFrame(i);
                    // Only frames of type 0 are hit-tested. Their getScreenId() value picks
                    // the target screen, and 2 does nothing.
                    if (f.getType() == 0) {
                        // Hit frames with other screen ids do nothing. Opening a screen does not
                        // end the loop.
                        if(hitTest(event, f.getOffsetX(), f.getOffsetY(), f.getWidth(), f.getHeight())){
                            if (f.getScreenId() == 1)
                                engine.openScreen(new RecorderScreen(engine), true);
                            else if (f.getScreenId() == 6)
                                engine.openScreen(new HomeScreen(engine, true), true);
                            else if (f.getScreenId() == 2)
                                continue;
                            else if (f.getScreenId() == 4)
                                engine.openScreen(new SettingsScreen(engine), true);
                            else if (f.getScreenId() == 5)
                                engine.openScreen(new AboutScreen(engine), true);
                        }
                    }
                }
                // The tab strip spans y 160 to 290 and is split into a left half (audio) and a
                // right half (video). Switching clears loaded, goes back to page 1, applies that
                // mode's layout and reloads.
                if(hitTest(event,0, 160, screenWidth / 2, 130)){
                    currentMode = audioMode;
                    loaded = false;
                    scrollOffset = 0;
                    pageNumber = 1;
                    layoutAudioMode();
                    loadFileList();
                    return;
                }
                if(hitTest(event, screenWidth / 2, 160, screenWidth / 2, 130)){
                    currentMode = videoMode;
                    loaded = false;
                    scrollOffset = 0;
                    pageNumber = 1;
                    layoutVideoMode();
                    loadFileList();
                    return;
                }
                if(hitTest(event, nextButtonX, nextButtonY, Assets.nextButton.getWidth(), Assets.nextButton.getHeight())){
                    // The limit is the start of the last partial page. For example, with 20 files
                    // at 8 per page the limit is 16, so offset 0 becomes 8 and offset 8 becomes
                    // 16.
                    if (hasNextPage && scrollOffset < files.size() - (files.size() % itemsPerPage)) {
                        scrollOffset += itemsPerPage;
                        pageNumber++;
                        return;
                    }
                }
                // Clamps the offset at 0 and the page at 1.
                if(hitTest(event, prevButtonX, prevButtonY, Assets.prevPage.getWidth(), Assets.prevPage.getHeight())){
                    if (hasPrevPage) {
                        scrollOffset -= itemsPerPage;
                        if (scrollOffset < 0)
                            scrollOffset = 0;
                        pageNumber--;
                        if (pageNumber < 1)
                            pageNumber = 1;
                        return;
                    }
                }
                // hasPrevPage is needed because the first button is only drawn when there is a
                // previous page.
                if(hitTest(event,firstButtonX,  firstButtonY, Assets.firstButton.getWidth(), Assets.firstButton.getHeight())){
                    if (hasPrevPage) {
                        scrollOffset = 0;
                        pageNumber = 1;
                        return;
                    }
                }
                if(hitTest(event,lastButtonX, lastButtonY, Assets.lastButton.getWidth(), Assets.lastButton.getHeight())){
                    if (hasNextPage) {
                        // Jumps to the start of the last partial page. For 20 files at 8 per page,
                        // the offset becomes 16 and the page 2 + 1 = 3. When the count is an exact
                        // multiple, for example 16 files, 16 is past the end, so the offset drops
                        // back a full page to 8 and the page is 2.
                        scrollOffset = files.size() - (files.size() % itemsPerPage);
                        if (scrollOffset > files.size() - 1)
                            scrollOffset = files.size() - itemsPerPage;
                        if (scrollOffset < 0)
                            scrollOffset = 0;
                        int remainder = files.size() % itemsPerPage;
                        pageNumber = (files.size() - remainder) / itemsPerPage;
                        if (remainder > 0)
                            pageNumber++;
                        return;
                    }
                }
                // hasPrevPage, hasNextPage and endIndex come from the last drawn frame, so hits
                // match what was on screen. While loading, no entry is on screen to pick.
                if (!loaded)
                    continue;
                if (currentMode == audioMode)
                    pickAudioFile(event);
                else if (currentMode == videoMode)
                    pickVideoFile(event);
            }
            // Type 2 events are skipped outright. Events of any other type also do nothing.
            if (event.type == 2) {
                continue;
            }
        }
    }

    /**
     * Draws files from scrollOffset up to endIndex, one row every 132 px. It is synchronized with
     * the loader's clear so the lists cannot empty partway through.
     */
    private synchronized void  drawAudioList(final Graphics graphics) {
        if(!loaded)return;
        if (files == null || files.size() <= 0)
            return;
        int row = 0;
        for (int i = scrollOffset; i < endIndex; ++i, ++row) {
            graphics.drawPanel(listX, listY + 132 * row, itemWidth, itemHeight);
            final String fileName = files.get(i).getName();
            try {
                // Any exception from fetching or drawing the thumbnail is dropped, so the row
                // still gets its panel and name. The name is drawn last and sits on top.
                graphics.drawImage(thumbnails.get(i), listX + 2, listY + 132 * row + 20);
            } catch (Exception e) {
            }
            graphics.drawString(fileName, listX + 10, listY + 30 + 132 * row, fileNamePaint);
        }
    }

    /**
     * Fills three columns left to right, then wraps to the next row, with a pitch of cell size
     * plus 20. For example, the fifth entry on a page lands in column 1, row 1.
     */
    private synchronized void drawVideoGrid(final Graphics graphics) {
        if(!loaded)return;
        if (files == null || files.size() <= 0)
            return;
        int row = 0, col = 0;
        for (int i = scrollOffset; i < endIndex; ++i) {
            graphics.drawPanel(listX + (gridCellWidth + 20) * col, listY + (gridCellHeight + 20) * row, gridCellWidth, gridCellHeight);
            // The label drops ".mp4" from the name.
            String label = files.get(i).getName().replace(".mp4", "");
            try {
                graphics.drawImage(thumbnails.get(i), listX + (gridCellWidth + 20) * col + 40, listY + (gridCellHeight + 20) * row + 2);
            } catch (Exception e) {
            }
            graphics.drawString(label, listX + (gridCellWidth + 20) * col + (gridCellWidth / 2), listY + (gridCellHeight + 20) * row + (gridCellHeight - 15), gridLabelPaint);
            ++col;
            if (col == 3) {
                ++row;
                col = 0;
            }
        }
    }

    /**
     * Uses the same 132 px row step and panel size as drawAudioList, so a tap matches the row
     * drawn there. Only the first matching row opens.
     */
    private void pickAudioFile(final TouchSource.TouchEvent event) {
        int j = scrollOffset;
        int row = 0;
        while (j < endIndex) {
            if(hitTest(event,listX, listY + 132 * row, itemWidth, itemHeight)){
                // The path is built from recordingsDir and the file name, not taken from the File
                // object.
                selectedPath = engine.getSettings().recordingsDir + File.separator + files.get(j).getName();
                selectedName = files.get(j).getName();
                engine.openScreen(new AnalyserScreen(engine, selectedPath), true);
                break;
            }
            ++j;
            ++row;
        }
    }

    /**
     * Uses the same cell geometry as drawVideoGrid. The matching entry opens in VideoActivity with
     * its name, path and status flag as extras, request code 0.
     */
    private void pickVideoFile(final TouchSource.TouchEvent event) {
        int j = scrollOffset;
        int col = 0, row = 0;
        while (j < endIndex) {
            if(hitTest(event, listX + (gridCellWidth + 20) * col, listY + (gridCellHeight + 20) * row, gridCellWidth, gridCellHeight)){
                String path = engine.getSettings().screenRecordingsDir + File.separator + files.get(j).getName();
                Intent intent = new Intent((Context) engine, VideoActivity.class);
                intent.putExtra("com.spottedghosts.evprecrder.filename", files.get(j).getName());
                intent.putExtra("com.spottedghosts.evprecrder.filepath", path);
                intent.putExtra("com.spottedghosts.evprecrder.subscription", engine.getSettings().isStatusFlag());
                ((BaseActivity) engine).startActivityForResult(intent, 0);
                // refresh() rebuilds the list once while this flag is set, then clears it.
                needsReload = true;
                break;
            }
            ++j;
            ++col;
            if (col == 3) {
                ++row;
                col = 0;
            }
        }
    }

    /**
     * Called when switching to the audio tab. The constructor applies similar rules itself.
     */
    private void layoutAudioMode() {
        int baseButtonY = 1350;
        // Without premium or a subscription level above 0: 8 rows, or 7 with the button row raised
        // 130 when getBarHeight() exceeds 300. Otherwise: 9 rows with the row lowered 130.
        if (!((BaseActivity) engine).isPremium() && (!engine.getSettings().isAdRemovalEnabled() || engine.getSettings().getCredits() <= 0)) {
            firstButtonY = baseButtonY;
            itemsPerPage = 8;
            // With 7 rows the button row sits at 1220.
            if (engine.getBarHeight() > 300) {
                itemsPerPage = 7;
                firstButtonY = baseButtonY -130;
            }
        } else {
            itemsPerPage = 9;
            firstButtonY = baseButtonY+130;
        }
        // All four page buttons share one row, and only x differs between them.
        nextButtonY = firstButtonY;
        prevButtonY = firstButtonY;
        lastButtonY = firstButtonY;
    }

    /**
     * Called when switching to the video tab.
     */
    private void layoutVideoMode() {
        // This gives 3 full rows of 3 cells. When getBarHeight() exceeds 300 it drops to 6 cells,
        // with the button row moved up from 1360 to 1220.
        itemsPerPage = 9;
        int baseButtonY = 1360;
        firstButtonY = baseButtonY;
        if (engine.getBarHeight() > 300) {
            itemsPerPage = 6;
            firstButtonY = baseButtonY -140;
        }
        // Keeps the four buttons on the row chosen above.
        nextButtonY = firstButtonY;
        prevButtonY = firstButtonY;
        lastButtonY = firstButtonY;
    }

    /**
     * Must run before the list is drawn, because endIndex is set here. Touch handling also relies
     * on the flags set here.
     */
    private void drawPageControls(final Graphics graphics) {
        if (scrollOffset < 0)
            scrollOffset = 0;
        // For example, with 20 files, offset 16 and 8 per page, endIndex 24 is clamped to 20, so
        // hasPrevPage is true and hasNextPage is false.
        endIndex = scrollOffset + itemsPerPage;
        if (endIndex > files.size())
            endIndex = files.size();
        if (scrollOffset > 0)
            hasPrevPage = true;
        else
            hasPrevPage = false;
        if (endIndex < files.size())
            hasNextPage = true;
        else
            hasNextPage = false;
        if (hasPrevPage) {
            graphics.drawImage((firstPagePressed) ? Assets.firstButtonPressed : Assets.firstButton, firstButtonX, firstButtonY);
            graphics.drawImage((prevPagePressed) ? Assets.prevPagePressed : Assets.prevPage, prevButtonX, prevButtonY);
        }
        if (hasNextPage) {
            graphics.drawImage((nextPagePressed) ? Assets.nextButtonPressed : Assets.nextButton, nextButtonX, nextButtonY);
            graphics.drawImage((lastPagePressed) ? Assets.lastButtonPressed : Assets.lastButton, lastButtonX, lastButtonY);
        }
        // Panel behind the page label, placed between the prev button and the next button.
        graphics.drawPanel(prevButtonX + Assets.prevPage.getWidth() + 10, prevButtonY + 17, nextButtonX - 250, Assets.prevPage.getHeight()-21);
        if (files.size() > 0) {
            // Page count is rounded up. For example, 20 files at 8 per page gives 2 pages with
            // remainder 4, so the count is 3.
            int remainder = files.size() % itemsPerPage;
            int pageCount = (files.size() - remainder) / itemsPerPage;
            if (remainder > 0)
                pageCount++;
            graphics.drawString(pageNumber + " of " + pageCount, screenWidth / 2, prevButtonY + 73, pageInfoPaint);
        } else
            graphics.drawString("0 of 0", screenWidth / 2, prevButtonY + 73, pageInfoPaint);
    }

    /**
     * Order matters here: drawPageControls sets endIndex before drawAudioList or drawVideoGrid
     * reads it.
     */
    private void renderFrame() {
        Graphics graphics = engine.getGraphics();
        engine.getButtonMenu().draw();
        engine.getButtonMenu().setActiveButton(3);
        drawModeTabs(graphics);
        drawPageControls(graphics);
        if (currentMode == audioMode)
            drawAudioList(graphics);
        else if (currentMode == videoMode)
            drawVideoGrid(graphics);
        if (!loaded) {
            graphics.drawOutlinedText("Loading, please wait", screenWidth / 2, screenHeight / 2 - 10, titlePaint);
            // A dot is added every 8 frames. When the sixth dot would appear, tick and dots reset
            // to a single dot, so the animation cycles from one to five dots.
            if ((loadingTick % 8) == 0) {
                loadingDots += ".";
                if (loadingDots.length() > 5) {
                    loadingTick = 0;
                    loadingDots = ".";
                }
            }
            graphics.drawOutlinedText(loadingDots, screenWidth / 2, screenHeight / 2 + 50, titlePaint);
            // Counts the thumbnails built so far as a progress figure.
            graphics.drawOutlinedText(thumbnails.size() + " files found", screenWidth / 2, screenHeight / 2 + 130, titlePaint);
            ++loadingTick;
        } else {
            loadingTick = 0;
            loadingDots = "";
        }
    }

    /**
     * A black divider splits the strip at mid-width. The selected label sits 10 px lower, and the
     * black and dark grey strokes swap sides between the two modes.
     */
    private void drawModeTabs(final Graphics graphics) {
        graphics.drawRect(screenWidth / 2 - 2, 165, 5, 110, Color.BLACK);
        if (currentMode == audioMode) {
            graphics.drawOutlinedText("Audio Files", screenWidth / 4, 245, titlePaint);
            graphics.drawOutlinedText("Video Files", screenWidth / 2 + screenWidth / 4, 235, titlePaint);
            graphics.drawRect(screenWidth / 2 + 2, 167, screenWidth / 2 - 22, 3, Color.DKGRAY);
            graphics.drawRect(screenWidth - 23, 167, 3, 108, Color.DKGRAY);
            graphics.drawRect(20, 165, screenWidth / 2 - 20, 5, Color.BLACK);
            graphics.drawRect(screenWidth / 2, 270, screenWidth / 2 - 20, 5, Color.BLACK);

        } else if (currentMode == videoMode) {
            graphics.drawOutlinedText("Audio Files", screenWidth / 4, 235, titlePaint);
            graphics.drawOutlinedText("Video Files", screenWidth / 2 + screenWidth / 4, 245, titlePaint);
            graphics.drawRect(20, 167, screenWidth / 2 - 22, 3, Color.DKGRAY);
            graphics.drawRect(20, 167, 3, 108, Color.DKGRAY);
            graphics.drawRect(20, 270, screenWidth / 2 - 20, 5, Color.BLACK);
            graphics.drawRect(screenWidth / 2, 165, screenWidth / 2 - 20, 5, Color.BLACK);
        }
    }
    @Override
    public void backButton() {
        // Goes back to HomeScreen, passing false as openScreen's second argument where the nav bar
        // passes true.
        engine.openScreen(new HomeScreen(engine, true), false);
    }

    @Override
    public void dispose() {
        // Empties both lists when the screen is disposed.
        files.clear();
        thumbnails.clear();
    }

    @Override
    public void paint(final float deltaTime) {
        Graphics g = engine.getGraphics();
        // Stretches the whole background image over the screen. The content layer waits for ready,
        // a field of Board.
        g.drawImageRegion(Assets.background, 0, 0, screenWidth, screenHeight, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());
        if (ready)
            renderFrame();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void refresh() {
        // Set by pickVideoFile, so the list is rebuilt once after a video is opened and not on
        // every refresh.
        if (needsReload) {
            needsReload = false;
            loadFileList();
        }
    }

    @Override
    public void update(final float deltaTime) {
        List<TouchSource.TouchEvent> events = engine.getTouchSource().getEvents();
        // Any exception in touch handling is dropped, and with it the rest of that batch of
        // events.
        try {
            if (ready)
                handleTouchEvents(events, deltaTime);
        } catch (Exception e) {
        }
    }
}
