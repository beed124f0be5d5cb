/*
 * Builds and runs a settings screen. paint stretches the background to the full screen, and once
 * ready it draws the button menu, a theme header, a subscription panel, a credit bar and a
 * newsletter toggle row. update reloads the credit count from settings on each call and passes
 * that frame's touch events to handleTouches. The layout fields set in the constructor are shared
 * by the draw methods and the hit tests, and drawHeader rewrites the theme button positions on
 * every paint. The plansVisible flag is set by tapping the subscribe button and cleared by the
 * back button, and it decides which layout the panel draws while isStatusFlag is false.
 */
package app.screen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import app.core.BaseActivity;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.render.Engine;
import app.render.Graphics;
import app.render.TouchSource.TouchEvent;

/**
 * engine, screenWidth, screenHeight, ready, credits, digits, setScore and hitTest are not declared
 * here, so they come from Board or its supertypes.
 */
public class SettingsScreen extends Board {
    /**
     * Paints are built once in the constructor and reused on every frame. drawSubscriptionPanel
     * changes smallWhitePaint's size and alignment as it draws, and those changes persist until
     * the next change.
     */
    Paint accentPaint;
    Paint warningPaint;
    Paint smallWhitePaint;
    Paint smallBlackPaint;
    Paint largeBlackPaint;
    Paint centeredBlackPaint;
    Paint mediumWhitePaint;
    Paint largeWhitePaint;
    Paint centeredWhitePaint;
    Paint darkBrownPaint;
    Paint lightBrownPaint;

    /**
     * Hit box for the theme preview image. The constructor sets X and Y first, and drawHeader
     * overwrites them on each paint.
     */
    private int myThemesButtonX, myThemesButtonY, myThemesButtonWidth, myThemesButtonHeight;
    private int downloadThemesButtonX, downloadThemesButtonY, downloadThemesButtonWidth, downloadThemesButtonHeight;

    /**
     * Anchor of the credit bar. The credit buttons, the toggle row and its divider are all placed
     * relative to these four values.
     */
    private int creditBoxX, creditBoxY, creditBoxWidth, creditBoxHeight;

    /**
     * Set left to right, with each button placed 16 px after the right edge of the previous one.
     * For example, creditSettingsButtonX is 20 + 180 + 16 = 216.
     */
    private int creditSettingsButtonX, creditSettingsButtonY, moreCreditsButtonX, moreCreditsButtonY;
    private int creditInfoButtonX, creditInfoButtonY;
    /**
     * Subscription panel rectangle. With a screenWidth of 1080 it is 20, 490, 1040, 500, so it
     * spans y 490 to 990.
     */
    private int panelX, panelY, panelWidth, panelHeight;

    /**
     * Hit box of the manage subscription button, which is centred on the left quarter of the panel
     * and drawn at the same spot.
     */
    private int upgradeX, upgradeY, upgradeWidth, upgradeHeight;

    private boolean initialized = false;
    /**
     * Only consulted while isStatusFlag is false. It is set by tapping the subscribe button and
     * cleared by the first back press.
     */
    private boolean plansVisible = false;

    public SettingsScreen(Engine engine) {
        super(engine);
        Log.d("ANDROIDGAME", engine.hashCode() + "");
        this.accentPaint = new Paint();
        this.accentPaint.setTextSize(45.0F);
        this.accentPaint.setTextAlign(Paint.Align.CENTER);
        this.accentPaint.setColor(Color.YELLOW);
        this.accentPaint.setAntiAlias(true);

        this.warningPaint = new Paint();
        this.warningPaint.setTextSize(60.0F);
        this.warningPaint.setTextAlign(Paint.Align.CENTER);
        this.warningPaint.setAntiAlias(true);
        this.warningPaint.setColor(Color.rgb(180, 0, 0));
        this.smallWhitePaint = new Paint();
        this.smallWhitePaint.setTextSize(30.0F);
        this.smallWhitePaint.setTextAlign(Paint.Align.LEFT);
        this.smallWhitePaint.setAntiAlias(true);
        this.smallWhitePaint.setColor(Color.WHITE);
        this.smallBlackPaint = new Paint();
        this.smallBlackPaint.setTextSize(30.0F);
        this.smallBlackPaint.setTextAlign(Paint.Align.LEFT);
        this.smallBlackPaint.setAntiAlias(true);
        this.smallBlackPaint.setColor(Color.BLACK);
        this.largeBlackPaint = new Paint();
        this.largeBlackPaint.setTextSize(80.0F);
        this.largeBlackPaint.setTextAlign(Paint.Align.CENTER);
        this.largeBlackPaint.setAntiAlias(true);
        this.largeBlackPaint.setColor(Color.BLACK);
        this.centeredBlackPaint = new Paint();
        this.centeredBlackPaint.setTextSize(30.0F);
        this.centeredBlackPaint.setTextAlign(Paint.Align.CENTER);
        this.centeredBlackPaint.setAntiAlias(true);
        this.centeredBlackPaint.setColor(Color.BLACK);
        this.mediumWhitePaint = new Paint();
        this.mediumWhitePaint.setTextSize(40.0F);
        this.mediumWhitePaint.setTextAlign(Paint.Align.LEFT);
        this.mediumWhitePaint.setAntiAlias(true);
        this.mediumWhitePaint.setColor(Color.WHITE);
        this.largeWhitePaint = new Paint();
        this.largeWhitePaint.setTextSize(100.0F);
        this.largeWhitePaint.setTextAlign(Paint.Align.CENTER);
        this.largeWhitePaint.setAntiAlias(true);
        this.largeWhitePaint.setColor(Color.WHITE);
        this.centeredWhitePaint = new Paint();
        this.centeredWhitePaint.setTextSize(30.0F);
        this.centeredWhitePaint.setTextAlign(Paint.Align.CENTER);
        this.centeredWhitePaint.setAntiAlias(true);
        this.centeredWhitePaint.setColor(Color.WHITE);
        this.darkBrownPaint = new Paint();
        this.darkBrownPaint.setColor(Color.rgb(101, 67, 33));
        this.lightBrownPaint = new Paint();
        this.lightBrownPaint.setColor(Color.rgb(151, 117, 83));
        // Initial theme button positions. The download badge starts 20 px right of the preview,
        // and both X values are replaced once drawHeader runs.
        myThemesButtonX = (this.screenWidth / 2);
        myThemesButtonY = 200;
        myThemesButtonWidth = Assets.myThemesImage.getWidth();
        myThemesButtonHeight = Assets.myThemesImage.getHeight();
        downloadThemesButtonX = myThemesButtonX + myThemesButtonWidth + 20;
        downloadThemesButtonY = myThemesButtonY;
        downloadThemesButtonWidth = Assets.downloadThemesButton.getWidth();
        downloadThemesButtonHeight = Assets.downloadThemesButton.getHeight();
        creditBoxX = 20;
        creditBoxY = 1030;
        creditBoxWidth = 180;
        creditBoxHeight = 100;
        // creditSettingsButtonY sits 6 px below the credits label. With a label 40 px tall that is
        // 1030 + 40 + 6 = 1076.
        creditSettingsButtonX = creditBoxX + creditBoxWidth + 16;
        creditSettingsButtonY = creditBoxY + Assets.creditsLabel.getHeight() + 6;
        moreCreditsButtonX = creditSettingsButtonX + Assets.creditSettingsButton.getWidth() + 16;
        moreCreditsButtonY = creditSettingsButtonY;
        creditInfoButtonX = moreCreditsButtonX + Assets.getMoreCreditsButton.getWidth() + 16;
        creditInfoButtonY = moreCreditsButtonY;
        panelX = 20;
        panelY = 490;
        // Leaves a 20 px margin on each side. A screenWidth of 1080 gives a width of 1040.
        panelWidth = this.screenWidth - 40;
        panelHeight = 500;
        // Centres the button on the panel's left quarter. With panelWidth 1040 the centre is 20 +
        // 260 = 280, so a 200 px button gets upgradeX 180.
        upgradeX = panelX + panelWidth / 4 - Assets.manageSubscriptionButton.getWidth() / 2;
        // 490 + 410 = 900, which is 90 px above the panel's bottom edge at 990.
        upgradeY = panelY + 410;
        upgradeWidth = Assets.manageSubscriptionButton.getWidth();
        upgradeHeight = Assets.manageSubscriptionButton.getHeight();
        // Marks menu entry 4 as active when this screen is built.
        engine.getButtonMenu().setActiveButton(4);
        // Records a screen view event through the engine each time the screen is constructed.
        engine.logEvent("screen_name", "Settings", "SettingsScreen", "Constructor", "");
    }

    @Override
    public void backButton() {
        // The first back press only closes the plans view. When the plans view is not shown, back
        // opens HomeScreen.
        if (plansVisible) {
            plansVisible = false;
        } else engine.openScreen(new HomeScreen(engine, true), false);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void paint(float delta) {
        Graphics g = engine.getGraphics();//get graphics from engine
        // Drawn before the ready check, so the background appears even while the rest of the
        // screen is not drawn.
        g.drawImageRegion(Assets.background, 0, 0, this.screenWidth, this.screenHeight, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());
        if (ready) {
            drawScreen();
        }
    }

    @Override
    public void update(float delta) {
        // Events are fetched before the ready check, so events that arrive while the screen is not
        // ready are read but not acted on.
        List<TouchEvent> list = engine.getTouchSource().getEvents();//get list of events from engine
        try {
            if (this.ready) {
                // The credit count is refreshed from settings on every update and passed to
                // setScore as a decimal string, so the credit bar follows the stored value.
                credits = engine.getSettings().getCredits();
                setScore(credits + "");
                handleTouches(list, delta);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void drawScreen() {
        engine.getGraphics();
        // Draw order is menu, header, subscription panel, credit bar, then toggle row. Later calls
        // paint over earlier ones where they overlap.
        engine.getButtonMenu().draw();
        // drawHeader runs before touches are handled against myThemesButtonX, myThemesButtonY, downloadThemesButtonX and
        // downloadThemesButtonY, so it has to stay in this sequence for those hit tests to match what is shown.
        drawHeader();
        drawSubscriptionPanel();
        drawCreditBar();
        drawToggle();
    }

    private void drawToggle() {
        // Every y value in this row is derived from creditSettingsButtonY, so moving the credit
        // bar moves the toggle and its divider with it.
        Graphics g = engine.getGraphics();
        // The toggle row is placed relative to creditSettingsButtonY. Its box top is creditSettingsButtonY +
        // creditBoxHeight + 50, which is creditSettingsButtonY + 150.
        g.drawImage(Assets.toggleLabelIcon, 20, creditSettingsButtonY + creditBoxHeight + 70);
        // A 75 px black square with a 70 px white square inset by 3 px, which leaves a black
        // border. handleTouches tests the same outer 75 px square, so both must change together.
        g.drawRect(this.screenWidth - 98, creditSettingsButtonY + creditBoxHeight + 50, 75, 75, Color.BLACK);
        g.drawRect(this.screenWidth - 98 + 3, creditSettingsButtonY + creditBoxHeight + 50 + 3, 70, 70, Color.WHITE);
        // The setting is read on every frame, so a tap that flips it shows or hides the badge on
        // the next paint.
        if (engine.getSettings().isNewsletterEnabled()) {
            g.drawImage(Assets.selectedBadge, this.screenWidth - 98 + 3 + 10, creditSettingsButtonY + creditBoxHeight + 50 + 12);
        }
        // The divider sits 60 + 73 + 20 px below creditSettingsButtonY + creditBoxHeight, under the toggle row.
        g.drawRect(20, creditSettingsButtonY + creditBoxHeight + 60 + 73 + 20, this.screenWidth - 40, 4, Assets.dividerColor);
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {

    }

    @Override
    public void refresh() {
    }

    private void drawHeader() {
        Graphics g = engine.getGraphics();
        // The current skin image is centred horizontally at y 160.
        g.drawImage(Assets.currentSkin, screenWidth / 2 - (Assets.currentSkin.getWidth() / 2), 160);
        // The thumbnail frame is 7 px larger than the thumbnail and starts 3 px above and left of
        // it, which leaves a border around the image drawn next.
        g.drawRect(20, 227, Assets.thumbnail.getWidth() + 7, Assets.thumbnail.getHeight() + 7, Assets.dividerColor);
        g.drawImage(Assets.thumbnail, 23, 230);
        // These four reassignments replace the constructor values, so after the first draw the
        // preview and badge hit tests in handleTouches use these positions. myThemesButtonWidth and
        // myThemesButtonHeight are never reassigned.
        myThemesButtonX = Assets.thumbnail.getWidth() + 95;
        downloadThemesButtonX = screenWidth - 20 - Assets.downloadThemesButton.getWidth();
        myThemesButtonY = 250;
        downloadThemesButtonY = 250;
        g.drawImage(Assets.myThemesImage, myThemesButtonX, myThemesButtonY);
        // The badge is stretched to the preview's height so both header images line up. Its hit
        // test still uses downloadThemesButtonHeight, the source image height taken in the constructor.
        g.drawImageRegion(Assets.downloadThemesButton, downloadThemesButtonX, downloadThemesButtonY, Assets.downloadThemesButton.getWidth(), Assets.myThemesImage.getHeight(), 0, 0, Assets.downloadThemesButton.getWidth(), Assets.downloadThemesButton.getHeight());
        // Divider separating the header from the subscription title drawn at y 430.
        g.drawRect(20, 410, screenWidth - 40, 4, Assets.dividerColor);
    }

    private void drawSubscriptionPanel() {
        Graphics g = engine.getGraphics();
        // The title is centred horizontally above the panel.
        g.drawImage(Assets.subscribeTitle, screenWidth / 2 - (Assets.subscribeTitle.getWidth() / 2), 430);
        g.drawPanel(panelX, panelY, panelWidth, panelHeight);
        g.drawRect(panelX, panelY + panelHeight + 20, panelWidth, 4, Assets.dividerColor);
        // Three layouts are possible. isStatusFlag with plan 0 or plan 1 shows the current plan
        // and a switch offer. Otherwise the panel shows either the subscribe prompt or the
        // two-plan view, depending on plansVisible.
        if (engine.getSettings().isStatusFlag()) {
            if (engine.getSettings().getPlan() == 0) {
                // Size and alignment are set here because the plan 0 branch leaves smallWhitePaint
                // at size 30 and the plan 1 branch leaves it centred.
                smallWhitePaint.setTextSize(35.0F);
                smallWhitePaint.setTextAlign(Paint.Align.LEFT);
                g.drawOutlinedText("Thank you for your support", panelX + 20, panelY + 55, smallWhitePaint);
                g.drawOutlinedText("It is greatly appreciated!", panelX + 20, panelY + 95, smallWhitePaint);
                smallWhitePaint.setTextAlign(Paint.Align.CENTER);
                // The left column is centred at panelX + panelWidth / 4, which is x 280 with a
                // screenWidth of 1080.
                g.drawOutlinedText("You have a", panelX + panelWidth / 4, panelY + 200, smallWhitePaint);
                g.drawOutlinedText("MONTHLY", panelX + panelWidth / 4, panelY + 273, accentPaint);
                g.drawOutlinedText("Subscription", panelX + panelWidth / 4, panelY + 340, smallWhitePaint);

                // Drawn at upgradeX and upgradeY, the same box handleTouches tests for the manage
                // action.
                g.drawImage(Assets.manageSubscriptionButton, upgradeX, upgradeY);
                // The right column is centred at screenWidth / 2 + panelWidth / 4. With a
                // screenWidth of 1080 that is 540 + 260 = 800.
                g.drawOutlinedText("Upgrade now", screenWidth / 2 + panelWidth / 4, panelY + 90, smallWhitePaint);
                g.drawOutlinedText("for only", screenWidth / 2 + panelWidth / 4, panelY + 140, smallWhitePaint);
                g.drawImage(Assets.yearlyPriceImage,screenWidth / 2 + panelWidth / 4 - (Assets.yearlyPriceImage.getWidth() / 2), panelY + 140);
                g.drawImage(Assets.perYearImage,screenWidth / 2 + panelWidth / 4 - (Assets.perYearImage.getWidth() / 2), panelY + 260);
                g.drawImage(Assets.optionNote, screenWidth / 2 + panelWidth / 4 - (Assets.optionNote.getWidth() / 2), panelY + 320);
                // Drops back to size 30 for the footnote. That size persists until the next branch
                // sets it to 35 again.
                smallWhitePaint.setTextSize(30.0F);
                g.drawOutlinedText("(£11 yearly saving)", screenWidth / 2 + panelWidth / 4, panelY + 440, smallWhitePaint);
            } else if (engine.getSettings().getPlan() == 1) {
                smallWhitePaint.setTextSize(35.0F);
                smallWhitePaint.setTextAlign(Paint.Align.LEFT);
                g.drawOutlinedText("Thank you for your support", panelX + 20, panelY + 55, smallWhitePaint);
                g.drawOutlinedText("It is greatly appreciated!", panelX + 20, panelY + 95, smallWhitePaint);
                smallWhitePaint.setTextAlign(Paint.Align.CENTER);
                g.drawOutlinedText("You have a", panelX + panelWidth / 4, panelY + 200, smallWhitePaint);
                g.drawOutlinedText("YEARLY", panelX + panelWidth / 4, panelY + 273, accentPaint);
                g.drawOutlinedText("Subscription", panelX + panelWidth / 4, panelY + 340, smallWhitePaint);

                g.drawImage(Assets.manageSubscriptionButton, upgradeX, upgradeY);
                g.drawOutlinedText("You can", screenWidth / 2 + panelWidth / 4, panelY + 90, smallWhitePaint);
                g.drawOutlinedText("downgrade for", screenWidth / 2 + panelWidth / 4, panelY + 140, smallWhitePaint);
                g.drawImage(Assets.monthlyPriceImage,screenWidth / 2 + panelWidth / 4 - (Assets.monthlyPriceImage.getWidth() / 2), panelY + 140);
                g.drawImage(Assets.perMonthImage,screenWidth / 2 + panelWidth / 4 - (Assets.perMonthImage.getWidth() / 2), panelY + 260);
                g.drawImage(Assets.optionNote, screenWidth / 2 + panelWidth / 4 - (Assets.optionNote.getWidth() / 2), panelY + 320);
            }
        } else {
            // Without isStatusFlag, the prompt image and subscribe button show until the button is
            // tapped. After that, two plan columns replace them.
            if(!plansVisible) {
                g.drawImage(Assets.heroImage, screenWidth / 2 - (Assets.heroImage.getWidth() / 2), 520);
                g.drawImage(Assets.subscribeButton, screenWidth / 2 - (Assets.subscribeButton.getWidth() / 2), 870);
            }
            else {
                // The columns are centred on each half of the screen. With a screenWidth of 1080
                // the centres are 270 and 810.
                g.drawImage(Assets.monthlyTitle, screenWidth / 4 - (Assets.monthlyTitle.getWidth() / 2), 540);
                g.drawImage(Assets.yearlyTitle, screenWidth / 2 + screenWidth / 4 - (Assets.yearlyTitle.getWidth() / 2), 540);
                g.drawImage(Assets.monthlyPriceImage, screenWidth / 4 - (Assets.monthlyPriceImage.getWidth() / 2), 580);
                g.drawImage(Assets.yearlyPriceImage, screenWidth / 2 + screenWidth / 4 - (Assets.yearlyPriceImage.getWidth() / 2), 580);
                g.drawImage(Assets.optionNote, screenWidth / 4 - (Assets.optionNote.getWidth() / 2), 720);
                g.drawImage(Assets.optionNote, screenWidth / 2 + screenWidth / 4 - (Assets.optionNote.getWidth() / 2), 720);
                g.drawImage(Assets.subscribeFooter, screenWidth / 2 - (Assets.subscribeFooter.getWidth() / 2), 850);
            }
        }
    }

    /**
     * Checks each event in order against the current layout. An action that returns stops the
     * loop, so events after it in the same batch are ignored.
     */
    private void handleTouches(List<TouchEvent> list, float delta) {
        int len = list.size();
        for (int i = 0; i < len; ++i) {
            TouchEvent event = list.get(i);
            // Type 0 events drive the subscription actions, and type 1 events drive navigation and
            // the other buttons.
            if (event.type == 0) {
                if(plansVisible) {
                    // Each plan column's hit box is as wide as optionNote and centred like the
                    // drawn column. It starts at y 500 and is optionNote's height plus 730 tall.
                    if (hitTest(event, screenWidth / 4 - Assets.optionNote.getWidth() / 2, 500, Assets.optionNote.getWidth(), Assets.optionNote.getHeight() + 730)) {
                        // Monthly Subscription
                        ((BaseActivity) engine).launchMonthlyPurchase();
                    }
                    if (hitTest(event, screenWidth / 2 + screenWidth / 4 - Assets.optionNote.getWidth() / 2, 500, Assets.optionNote.getWidth(), Assets.optionNote.getHeight() + 730)) {
                        // Annual Subscription
                        ((BaseActivity) engine).launchAnnualPurchase();
                    }
                }
                if (!engine.getSettings().isStatusFlag()) {
                    // Matches the drawn subscribe button at y 870. Tapping it switches the panel
                    // to the two-plan view on the next paint.
                    if (hitTest(event, screenWidth / 2 - Assets.subscribeButton.getWidth() / 2, 870, Assets.subscribeButton.getWidth(), Assets.subscribeButton.getHeight())) {
                        plansVisible = true;
                    }
                }
                if (engine.getSettings().isStatusFlag()) {
                    if (hitTest(event, upgradeX, upgradeY, upgradeWidth, upgradeHeight)) {
                        // The variable holds a full store subscription page address, not a bare
                        // package name. It is built from the plan's product identifier and the
                        // app's package name.
                        String packageName = "";
                        if (engine.getSettings().getPlan() == 0) {
                            engine.getBillingManager();
                            packageName = "https://play.google.com/store/account/subscriptions?sku=" + "evp_recorder_monthly_subscription" + "&package=" + ((BaseActivity) engine).getApplicationContext().getPackageName();
                        } else if (engine.getSettings().getPlan() == 1) {
                            engine.getBillingManager();
                            packageName = "https://play.google.com/store/account/subscriptions?sku=" + "evp_recorder_annual_subscription" + "&package=" + ((BaseActivity) engine).getApplicationContext().getPackageName();
                        }
                        // ACTION_VIEW lets the system choose an app that can open the address.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(packageName));
                        ((BaseActivity) engine).startActivity(intent);
                        return;
                    }
                    // Covers the panel's right half. With a screenWidth of 1080 that is x 540 to
                    // 1060 and y 490 to 990. It is checked after the manage button, so a tap on
                    // that button never reaches this test.
                    if (hitTest(event, panelX + panelWidth / 2, panelY, panelWidth / 2, panelHeight)) {
                        if (engine.getSettings().getPlan() == 0) {
                            // Monthly Subscription
                            ((BaseActivity) engine).launchUpgradeToAnnual();
                        } else if (engine.getSettings().getPlan() == 1) {
                            // Annual Subscription
                            ((BaseActivity) engine).launchDowngradeToMonthly();
                        }
                        return;
                    }
                }
            }
            // Only menu frames of type 0 or 4 are hit-tested. Screen ids 1, 6, 3 and 5 open the
            // recorder, home, file manager and about screens.
            if (event.type == 1) {
                for (int j = 0; j < engine.getButtonMenu().getCount(); ++j) {
                    Frame frame = engine.getButtonMenu().getFrame(j);
                    if (frame.getType() == 0 || frame.getType() == 4) {
                        if (hitTest(event, frame.getOffsetX(), frame.getOffsetY(), frame.getWidth(), frame.getHeight())) {
                            if (frame.getScreenId() == 1) {
                                // Only the recorder entry clears its frame's selection before the
                                // screen changes.
                                frame.setSelected(false);
                                engine.openScreen(new RecorderScreen(engine), true);
                            } else if (frame.getScreenId() == 6) {
                                engine.openScreen(new HomeScreen(engine, true), true);
                            } else if (frame.getScreenId() == 3) {
                                engine.openScreen(new FileManagerScreen(engine), true);
                            } else if (frame.getScreenId() == 5) {
                                engine.openScreen(new AboutScreen(engine), true);
                            }
                        }
                    }
                }
                if (hitTest(event, this.screenWidth - 98, creditSettingsButtonY + creditBoxHeight + 50, 75, 75)) {
                    // Flips the stored newsletter setting. drawToggle reads the setting back to
                    // show or hide the badge.
                    engine.getSettings().setNewsletterEnabled(!engine.getSettings().isNewsletterEnabled());
                    return;
                }
                // Uses the positions drawHeader wrote on the last paint, with the width and height
                // taken in the constructor.
                if (hitTest(event, myThemesButtonX, myThemesButtonY, myThemesButtonWidth, myThemesButtonHeight)) {
                    engine.openScreen(new MyThemesScreen(engine), false);
                    return;
                }
                if (hitTest(event, downloadThemesButtonX, downloadThemesButtonY, downloadThemesButtonWidth, downloadThemesButtonHeight)) {
                    engine.openScreen(new ThemeBrowserScreen(engine), false);
                    return;
                }
                //check if share button pressed
                if (hitTest(event, creditInfoButtonX, creditInfoButtonY, Assets.creditInfoButton.getWidth(), Assets.creditInfoButton.getHeight())) {
                    // This box is the credit info button drawn last in the credit bar, and tapping
                    // it calls the engine's showCreditInfo.
                    this.engine.showCreditInfo();
                    return;
                }
                if (hitTest(event, creditSettingsButtonX, creditSettingsButtonY, Assets.creditSettingsButton.getWidth(), Assets.creditSettingsButton.getHeight())) {
                    // Opens CreditScreen from the first button in the credit bar.
                    engine.openScreen(new CreditScreen(engine), true);
                    return;
                }

                if (hitTest(event, moreCreditsButtonX, moreCreditsButtonY, Assets.getMoreCreditsButton.getWidth(), Assets.getMoreCreditsButton.getHeight())) {
                    ((BaseActivity) engine).showRewardVideo();
                    return;
                }
            }
        }
    }

    /**
     * Draws the nav icon, a panel holding the four digits images spaced 35 px apart starting 17 px
     * in, the three buttons, and a divider 20 px below them.
     */
    public void drawCreditBar() {
        Graphics g = engine.getGraphics();
        g.drawImage(Assets.creditsLabel, creditBoxX - 25, creditBoxY);
        g.drawPanel(creditBoxX, creditBoxY + Assets.creditsLabel.getHeight() + 10, creditBoxWidth, creditBoxHeight);
        for (int i = 0; i < 4; ++i) {
            // The digit images come from the inherited digits array. Their x positions are 37, 72,
            // 107 and 142 with creditBoxX at 20.
            g.drawImage(digits[i], creditBoxX + 12 + 5 + (i * 35), creditBoxY + Assets.creditsLabel.getHeight() + 10 + 20);
        }
        g.drawImage(Assets.creditSettingsButton, creditSettingsButtonX, creditSettingsButtonY);
        g.drawImage(Assets.getMoreCreditsButton, moreCreditsButtonX, moreCreditsButtonY);
        g.drawImage(Assets.creditInfoButton, creditInfoButtonX, creditInfoButtonY);
        // Placed 20 px below the bottom of the credit buttons, using creditSettingsButton's height
        // for the whole row.
        g.drawRect(20, creditSettingsButtonY + Assets.creditSettingsButton.getHeight() + 20, screenWidth - 40, 4, Assets.dividerColor);
    }

}
