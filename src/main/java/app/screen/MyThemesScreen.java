/*
 * Lets the user page through the loaded themes ten at a time and pick one, and also switches to
 * other screens from the shared button menu. On each paint, drawPage clamps pageEnd and sets
 * hasPrevPage and hasNextPage. handleTouches, run from update, reads those flags to decide whether
 * paging taps act, moves pageStart, and then maps taps onto thumbnails using the same geometry
 * drawPage uses. Before each touch batch, update restores pageSize, listHeight and the icon Y
 * values. A chosen theme id is written to the settings, and then the theme images and menu buttons
 * are reloaded.
 */
package app.screen;

import android.graphics.Color;
import android.graphics.Paint;

import app.billing.ThemeManager;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.game.Tile;
import app.render.Engine;
import app.render.Graphics;
import app.render.Image;
import app.render.TouchSource.TouchEvent;

import java.util.List;

/**
 * Paged two-column grid of the themes in ThemeManager.themes; tapping a thumbnail makes it the
 * current theme. paint does all the drawing and update handles all the input.
 */
public class MyThemesScreen extends Board {

    private boolean firstPageHighlighted = false;
    private boolean nextPageHighlighted = false;
    private boolean prevPageHighlighted = false;
    private boolean lastPageHighlighted = false;

    /**
     * pageStart is the index of the first theme on the page and stays a multiple of pageSize,
     * because every assignment is 0, a step of pageSize, or the size rounded down to a multiple of
     * pageSize. pageEnd is exclusive.
     */
    private int pageStart = 0;
    private int pageEnd = 0;
    /**
     * update sets this back to 10 before every touch batch. Page counts, paging steps and the
     * number of thumbnails per page all derive from it.
     */
    private int pageSize = 10;
    private int pageNumber = 1;
    /**
     * Top edge of the first thumbnail row, 265. Each later row is 185 pixels lower, so on a full
     * page the fifth row starts at 265 + 4 * 185 = 1005.
     */
    private int listTop = 190 + 75;
    private int defaultListHeight = 970;
    /**
     * Height of the panel behind the grid; update restores it from defaultListHeight before every
     * touch batch.
     */
    private int listHeight = 970;
    /**
     * All four paging icons share this Y; update resets them to it before every batch of
     * touches.
     */
    private int bottomY = 1210;
    private int margin = 20;
    private int footerY = 1330;

    /**
     * Set by drawPage from the current page bounds. They decide both whether the paging icons are
     * drawn and whether taps on their areas act, so a hidden icon's area does nothing.
     */
    boolean hasPrevPage = false;
    boolean hasNextPage = false;

    Paint whiteTextPaint;
    Paint blackTextPaint;
    Paint headerPaint;
    Paint blackCaptionPaint;
    Paint whiteLabelPaint;
    Paint whiteTitlePaint;
    Paint whiteCenterPaint;
    Paint pageCountPaint;
    Paint brownFillPaint;
    Paint lightBrownFillPaint;

    /**
     * Icon positions. All four Y values equal bottomY, and the X values are fixed once in the
     * constructor from screenWidth and the firstButton width.
     */
    private int firstPageY;
    private int prevPageY;
    private int nextPageY;
    private int lastPageY;
    private int firstPageX;
    private int prevPageX;
    private int lastPageX;
    private int nextPageX;

    public MyThemesScreen(Engine engine) {
        super(engine);

        whiteTextPaint = new Paint();
        whiteTextPaint.setTextSize(30);
        whiteTextPaint.setTextAlign(Paint.Align.LEFT);
        whiteTextPaint.setAntiAlias(true);
        whiteTextPaint.setColor(Color.WHITE);

        blackTextPaint = new Paint();
        blackTextPaint.setTextSize(30);
        blackTextPaint.setTextAlign(Paint.Align.LEFT);
        blackTextPaint.setAntiAlias(true);
        blackTextPaint.setColor(Color.BLACK);

        headerPaint = new Paint();
        headerPaint.setTextSize(80);
        headerPaint.setTextAlign(Paint.Align.CENTER);
        headerPaint.setAntiAlias(true);
        headerPaint.setColor(Color.BLACK);

        blackCaptionPaint = new Paint();
        blackCaptionPaint.setTextSize(30);
        blackCaptionPaint.setTextAlign(Paint.Align.CENTER);
        blackCaptionPaint.setAntiAlias(true);
        blackCaptionPaint.setColor(Color.BLACK);

        whiteLabelPaint = new Paint();
        whiteLabelPaint.setTextSize(40);
        whiteLabelPaint.setTextAlign(Paint.Align.LEFT);
        whiteLabelPaint.setAntiAlias(true);
        whiteLabelPaint.setColor(Color.WHITE);

        whiteTitlePaint = new Paint();
        whiteTitlePaint.setTextSize(100);
        whiteTitlePaint.setTextAlign(Paint.Align.CENTER);
        whiteTitlePaint.setAntiAlias(true);
        whiteTitlePaint.setColor(Color.WHITE);

        whiteCenterPaint = new Paint();
        whiteCenterPaint.setTextSize(30);
        whiteCenterPaint.setTextAlign(Paint.Align.CENTER);
        whiteCenterPaint.setAntiAlias(true);
        whiteCenterPaint.setColor(Color.WHITE);

        pageCountPaint = new Paint();
        pageCountPaint.setTextSize(50);
        pageCountPaint.setTextAlign(Paint.Align.CENTER);
        pageCountPaint.setAntiAlias(true);
        pageCountPaint.setColor(Color.RED);

        brownFillPaint = new Paint();
        brownFillPaint.setColor(Color.rgb(101, 67, 33));

        lightBrownFillPaint = new Paint();
        lightBrownFillPaint.setColor(Color.rgb(151, 117, 83));

        // Marks menu button 4 as active; the same call is repeated after a theme is chosen.
        engine.getButtonMenu().setActiveButton(4);

        firstPageY = bottomY;
        updateLayout();
        // arrows and pages
        firstPageY = prevPageY = nextPageY = lastPageY = bottomY;
        firstPageX = 20;
        // Every icon is placed using the firstButton width, so the four icons must be the same
        // width. From the left: first-page (prevArrow), previous-page (prevPage), next-page
        // (nextArrow), and last-page (nextPage) at the right edge.
        prevPageX = 20 + Assets.firstButton.getWidth() + 10;
        // Example with screenWidth 1080 and icons 100 wide: first at 20, previous at 130, last at
        // 960, next at 850.
        lastPageX = screenWidth - 20 - Assets.firstButton.getWidth();
        nextPageX = lastPageX - Assets.firstButton.getWidth() - 10;

        engine.getThemeManager();
        // Themes are loaded in the constructor, so loading comes before every drawPage and
        // handleTouches call on this screen; both index ThemeManager.themes.
        ThemeManager.loadThemes();
        engine.logEvent("screen_name", "My Themes",
                "MyThemesScreen", "Constructor", "");
    }

    private void drawPage() {
        Graphics g = engine.getGraphics();
        // The menu is drawn first, then the header image at y 160, then the list panel 20 pixels
        // below it, so the thumbnails paint over the panel.
        engine.getButtonMenu().draw();

        g.drawImage(
                Assets.myThemesImage,
                screenWidth / 2 - Assets.myThemesImage.getWidth() / 2,
                160
        );
        g.drawPanel(
                20,
                160 + Assets.myThemesImage.getHeight() + 20,
                screenWidth - 40,
                listHeight
        );

        // pageEnd is exclusive and clamped to the list size: with 23 themes and pageStart 20 it
        // becomes 23, not 30. handleTouches computes it the same way after a page change.
        pageEnd = pageStart + pageSize;
        engine.getThemeManager();
        if (pageEnd > ThemeManager.themes.size()) {
            engine.getThemeManager();
            pageEnd = ThemeManager.themes.size();
        }

        // Any page after the first has a previous page. A next page exists only when pageEnd
        // stopped short of the list size: with 23 themes, pageStart 10 gives pageEnd 20, which is
        // less than 23.
        if (pageStart > 0) {
            hasPrevPage = true;
        } else {
            hasPrevPage = false;
        }
        engine.getThemeManager();
        if (pageEnd < ThemeManager.themes.size()) {
            hasNextPage = true;
        } else {
            hasNextPage = false;
        }

        int row = 0;
        int col = 0;
        // Because pageStart is a multiple of 10, i % 2 matches col: even indices go in the left
        // column, odd ones in the right, and row advances after each pair. Each image is centred
        // in its half of the screen and nudged 15 pixels toward the middle.
        for (int i = pageStart + 0; i < pageEnd; i++) {
            engine.getThemeManager();
            Tile tile = ThemeManager.themes.get(i);
            Image image = tile.getImage();
            int themeImageX = 0;
            if (i % 2 == 0) {
                themeImageX = screenWidth / 4 - image.getWidth() / 2 + 15;
            } else {
                themeImageX = screenWidth / 2 + screenWidth / 4 - image.getWidth() / 2 - 15;
            }
            // The white rectangle reaches 3 pixels left of and above the image and 4 pixels right
            // of and below it. It is drawn first, so the thumbnail covers its centre and leaves a
            // border.
            g.drawRect(
                    themeImageX - 3,
                    listTop + (row * 185) - 3,
                    image.getWidth() + 7,
                    image.getHeight() + 7,
                    Color.WHITE
            );
            g.drawImage(image, themeImageX, listTop + (row * 185));
            // The badge sits in the thumbnail's bottom-right corner, inset 5 pixels, for the tile
            // whose id equals the saved theme id.
            if (engine.getSettings().getThemeId() == tile.getId()) {
                // mark the selected theme
                g.drawImage(Assets.selectedBadge, themeImageX + image.getWidth() - Assets.selectedBadge.getWidth() - 5,
                        listTop + (row * 185) + image.getHeight() - Assets.selectedBadge.getHeight() - 5);
            }
            col++;
            if (col > 1) {
                row++;
                col = 0;
            }
        }

        // Panel behind the page counter. It starts 10 pixels right of the previous-page icon, 17
        // pixels lower, and is 21 pixels shorter than that icon.
        g.drawPanel(
                prevPageX + Assets.prevPage.getWidth() + 10,
                prevPageY + 17,
                nextPageX - 250,
                Assets.prevPage.getHeight() - 21
        );

        // totalPages is the ceiling of size / pageSize: 23 themes give remainder 3 and two whole
        // pages, so 3 pages; 20 themes give exactly 2. The current page is pageStart / pageSize +
        // 1, so pageStart 20 with 23 themes reads "3 of 3". An empty list shows "0 of 0".
        int totalPages = 0;
        engine.getThemeManager();
        if (ThemeManager.themes.size() > 0) {
            engine.getThemeManager();
            int remainder = ThemeManager.themes.size() % pageSize;
            engine.getThemeManager();
            int wholePages = (ThemeManager.themes.size() - remainder) / pageSize;
            totalPages = wholePages;
            if (remainder > 0) {
                totalPages = wholePages + 1;
            }
            g.drawString(
                    String.valueOf(pageStart / pageSize + 1) + " of " + String.valueOf(totalPages),
                    screenWidth / 2,
                    prevPageY + 73,
                    pageCountPaint
            );
        } else {
            g.drawString(
                    String.valueOf(0) + " of " + String.valueOf(0),
                    screenWidth / 2,
                    prevPageY + 73,
                    pageCountPaint
            );
        }
        // The first and previous icons appear only while hasPrevPage holds, and the next and last
        // icons only while hasNextPage holds.
        if (hasPrevPage) {
            g.drawImage(firstPageHighlighted ? Assets.firstButtonPressed : Assets.firstButton, firstPageX, firstPageY);
            g.drawImage(prevPageHighlighted ? Assets.prevPagePressed : Assets.prevPage, prevPageX, prevPageY);
        }
        if (hasNextPage) {
            g.drawImage(nextPageHighlighted ? Assets.nextButtonPressed : Assets.nextButton, nextPageX, nextPageY);
            g.drawImage(lastPageHighlighted ? Assets.lastButtonPressed : Assets.lastButton, lastPageX, lastPageY);
        }
    }

    private void handleTouches(List<TouchEvent> touchEvents, float scrollVelocity) {
        int len = touchEvents.size();
        for (int i = 0; i < len; i++) {
            TouchEvent tevent = touchEvents.get(i);
            // Each type 1 event is checked against the menu buttons, then the four paging icons,
            // then the thumbnails, in that order, with no early exit between them.
            if (tevent.type == 1) {
                for (int j = 0; j < engine.getButtonMenu().getCount(); j++) {
                    Frame button = engine.getButtonMenu().getFrame(j);
                    // Navigation buttons are those of type 0. The fourth hitTest argument is
                    // getHeight(), and getScreenId() picks the destination: 1 RecorderScreen, 6 HomeScreen, 3
                    // FileManagerScreen, 4 SettingsScreen, 5 AboutScreen. Any other value does
                    // nothing.
                    if (button.getType() == 0) {
                        if (hitTest(tevent, button.getOffsetX(), button.getOffsetY(), button.getWidth(), button.getHeight())) {
                            if (button.getScreenId() == 1) {
                                engine.openScreen(new RecorderScreen(engine), true);
                            } else if (button.getScreenId() == 6) {
                                engine.openScreen(new HomeScreen(engine, true), true);
                            } else if (button.getScreenId() == 3) {
                                engine.openScreen(new FileManagerScreen(engine), true);
                            } else if (button.getScreenId() == 4) {
                                engine.openScreen(new SettingsScreen(engine), true);
                            } else if (button.getScreenId() == 5) {
                                engine.openScreen(new AboutScreen(engine), true);
                            }
                        }
                    }
                }
                // check if I clicked on the prev or next arrow / page
                if (hitTest(tevent, nextPageX, nextPageY, Assets.nextButton.getWidth(), Assets.nextButton.getHeight())) {
                    // Next adds one pageSize while pageStart is below the size rounded down to a
                    // multiple of pageSize. With 23 themes that limit is 20, so pageStart goes 0,
                    // 10, 20 and stops.
                    if (hasNextPage) {
                        if (pageStart <
                                (engine.getThemeManager().themes.size() - (engine.getThemeManager().themes.size() % pageSize))) {
                            pageStart = pageStart + pageSize;
                        }
                    }
                }
                // Previous steps back one page and clamps at 0.
                if (hitTest(tevent, prevPageX, prevPageY, Assets.prevPage.getWidth(), Assets.prevPage.getHeight())) {
                    if (hasPrevPage) {
                        pageStart = pageStart - pageSize;
                        if (pageStart < 0) {
                            pageStart = 0;
                        }
                    }
                }
                if (hitTest(tevent, firstPageX, firstPageY, Assets.firstButton.getWidth(), Assets.firstButton.getHeight())) {
                    if (hasPrevPage) {
                        pageStart = 0;
                    }
                }
                // Last jumps to the size rounded down to a multiple of pageSize. With 23 themes
                // that is 20. With 30 it would be 30, past the last index 29, so it falls back to
                // 30 - 10 = 20.
                if (hitTest(tevent, lastPageX, lastPageY, Assets.lastButton.getWidth(), Assets.lastButton.getHeight())) {
                    if (hasNextPage) {
                        pageStart = engine.getThemeManager().themes.size() - (engine.getThemeManager().themes.size() % pageSize);
                        if (pageStart > engine.getThemeManager().themes.size() - 1) {
                            pageStart = engine.getThemeManager().themes.size() - pageSize;
                        }
                    }
                }

                // select the tapped theme
                int row = 0;
                int col = 0;
                // Hit areas repeat the drawPage geometry exactly, for the current pageStart,
                // possibly just changed above, and its pageEnd.
                pageEnd = Math.min(pageStart + pageSize, ThemeManager.themes.size());
                for (int ii = pageStart + 0; ii < pageEnd; ii++) {
                    engine.getThemeManager();
                    Tile tile = ThemeManager.themes.get(ii);
                    Image image = tile.getImage();
                    int themeImageX = 0;
                    if (ii % 2 == 0) {
                        themeImageX = screenWidth / 4 - image.getWidth() / 2 + 15;
                    } else {
                        themeImageX = screenWidth / 2 + screenWidth / 4 - image.getWidth() / 2 - 15;
                    }
                    // A hit on a thumbnail saves its id as the theme id and reloads the current
                    // theme images and the menu buttons. It then reactivates menu button 4, as the
                    // constructor does.
                    if (hitTest(tevent, themeImageX, listTop + (row * 185), image.getWidth(), image.getHeight())) {
                        engine.getSettings().setThemeId(tile.getId());
                        engine.getThemeManager().loadCurrentThemeImages();
                        engine.getButtonMenu().reloadButtons();
                        engine.getButtonMenu().setActiveButton(4);
                    }
                    col++;
                    if (col > 1) {
                        row++;
                        col = 0;
                    }
                }
            }
        }
    }

    @Override
    public void backButton() {
        // Back opens SettingsScreen, passing false where the menu buttons pass true.
        engine.openScreen(new SettingsScreen(engine), false);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void paint(float deltaTime) {
        Graphics g = engine.getGraphics();
        // The whole background image is scaled to fill the screen before anything else is drawn.
        g.drawImageRegion(
                Assets.background,
                0,
                0,
                screenWidth,
                screenHeight,
                0, 0,
                Assets.background.getWidth(),
                Assets.background.getHeight()
        );
        // Until ready is set, only the background shows; update likewise skips touches until then.
        if (ready) {
            drawPage();
        }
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

    @Override
    public void update(float scrollVelocity) {
        List<TouchEvent> touchEvents = engine.getTouchSource().getEvents();
        // Layout values are restored before the touch batch, so handleTouches hit-tests against
        // bottomY, pageSize 10 and the default list height.
        firstPageY = bottomY;
        pageSize = 10;
        listHeight = defaultListHeight;
        updateLayout();
        firstPageY = prevPageY = nextPageY = lastPageY = bottomY;
        // An exception from handleTouches is caught and dropped, which ends that batch without
        // reaching the caller.
        try {
            if (ready)
                handleTouches(touchEvents, scrollVelocity);
        } catch (Exception e) {
        }
    }

    public void updateLayout() {
        // footerY is screenHeight minus the bar height times engine.getScale(), minus the credits
        // label height and a further 85, truncated to int, then minus 20. For example, 1920 - 60 *
        // 2 - 40 - 85 = 1675, so footerY is 1655.
        footerY = (int) (screenHeight - (engine.getBarHeight() * engine.getScale()) - Assets.creditsLabel.getHeight() - 5.0F - 80.0F) - 20;
    }

}
