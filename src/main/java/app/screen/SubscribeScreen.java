/*
 * Shows the subscription screen on top of the shared button menu. paint always draws the
 * background and, once the inherited ready flag is set, the menu, the title and the offer images.
 * update passes touch events to handleTouches under the same ready check. The settings' status
 * flag picks the layout: when set, one centred offer whose images depend on getPlan being 0 or 1;
 * when clear, two offers side by side in the left and right quarters. Presses (type 0) on an offer
 * start a purchase through BaseActivity, and releases (type 1) on a menu frame open another
 * screen.
 */
package app.screen;

import android.graphics.Color;
import android.graphics.Paint;

import app.core.BaseActivity;
import app.game.Assets;
import app.game.Board;
import app.game.Frame;
import app.render.Engine;
import app.render.Graphics;
import app.render.Image;
import app.render.TouchSource;

import java.util.List;

public class SubscribeScreen extends Board {

    Paint titlePaint;
    Paint centerPaint;
    Paint heroPaint;
    Paint woodDarkPaint;
    Paint woodLightPaint;
    Paint labelPaint;
    Paint bigTitlePaint;
    Paint headingPaint;
    Paint whitePaint;
    private boolean initialized;
    /**
     * Copied from the settings plan once in the constructor; drawing and touch handling call
     * getPlan again each time rather than reading this copy.
     */
    private int mode;

    /**
     * Sets up the paints, marks the shared button menu's selection, stores the plan and logs a
     * screen view event, so the engine must already hold its button menu and settings when this
     * screen is built.
     */
    public SubscribeScreen(Engine engine) {
        super(engine);

        // Defining a paint object
        titlePaint = new Paint();
        titlePaint.setTextSize(30);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Assets.dividerColor);

        labelPaint = new Paint();
        labelPaint.setTextSize(30);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);

        bigTitlePaint = new Paint();
        bigTitlePaint.setTextSize(80);
        bigTitlePaint.setTextAlign(Paint.Align.CENTER);
        bigTitlePaint.setAntiAlias(true);
        bigTitlePaint.setColor(Color.BLACK);

        centerPaint = new Paint();
        centerPaint.setTextSize(30);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.BLACK);

        headingPaint = new Paint();
        headingPaint.setTextSize(40);
        headingPaint.setTextAlign(Paint.Align.LEFT);
        headingPaint.setAntiAlias(true);
        headingPaint.setColor(Color.WHITE);

        heroPaint = new Paint();
        heroPaint.setTextSize(100);
        heroPaint.setTextAlign(Paint.Align.CENTER);
        heroPaint.setAntiAlias(true);
        heroPaint.setColor(Color.WHITE);

        whitePaint = new Paint();
        whitePaint.setTextSize(30);
        whitePaint.setTextAlign(Paint.Align.CENTER);
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        woodDarkPaint = new Paint();
        woodDarkPaint.setColor(Color.rgb(101, 67, 33));

        woodLightPaint = new Paint();
        woodLightPaint.setColor(Color.rgb(151, 117, 83));

        // Frames 0 to 5 are reset so that only frame 4 is drawn selected while this screen is
        // shown. This assumes the button menu holds at least six frames.
        engine.getButtonMenu().getFrame(0).setSelected(false);
        engine.getButtonMenu().getFrame(1).setSelected(false);
        engine.getButtonMenu().getFrame(2).setSelected(false);
        engine.getButtonMenu().getFrame(3).setSelected(false);
        engine.getButtonMenu().getFrame(4).setSelected(true);
        engine.getButtonMenu().getFrame(5).setSelected(false);

        mode = engine.getSettings().getPlan();

        engine.logEvent("screen_name", "Subscribe", "SubscribeScreen", "Constructor", "");

    }

    @Override
    public void backButton() {
        // Back opens SettingsScreen with false, while the menu frames in handleTouches open their
        // screens with true.
        engine.openScreen(new SettingsScreen(engine), false);
    }

    @Override
    public void pause() {
    }

    @Override
    public void paint(float deltaTime) {
        // The background image is scaled from its own size to the full screen, for example
        // 720x1280 onto 1080x1920. Until the ready flag inherited from Board is set, only that
        // background appears.
        Graphics g = engine.getGraphics();

        // Draw background image
        g.drawImageRegion(Assets.background, 0, 0, screenWidth, screenHeight,
                0, 0, Assets.background.getWidth(), Assets.background.getHeight());

        if (ready) {
            drawButtons();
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
        // Events are fetched on every update, even while ready is false; in that case they are not
        // handled.
        List<TouchSource.TouchEvent> touchEvents = engine.getTouchSource().getEvents();
        // Any exception from touch handling is logged, so the update loop keeps running.
        try {

            if (ready) {
                handleTouches(touchEvents, deltaTime);
            }

        } catch (Exception e) {
            engine.logException("SubscribeScreen - update", e);
        }

    }

    /**
     * Each image is centred on a column by subtracting half its width from the column centre:
     * screenWidth / 2 for one column, screenWidth / 4 and screenWidth / 2 + screenWidth / 4 for
     * two. On a 1080-wide screen a 300-wide image centred at 270 gets x 120.
     */
    private void drawButtons() {

        Graphics g = engine.getGraphics();

        Image titleImg = Assets.subscribeTitle;
        // The menu is drawn before the title image, so the title paints over any frame it
        // overlaps.
        engine.getButtonMenu().draw();
        g.drawImage(titleImg, screenWidth / 2 - titleImg.getWidth() / 2, 250);

        // With the flag set, plan 0 and plan 1 each draw a header at y 350, then a price at y 630,
        // a detail at 760 and the note at 830. Any other plan value draws only the menu and title.
        if (engine.getSettings().isStatusFlag()) {
            Image priceImg;
            Image detailImg;
            if (engine.getSettings().getPlan() == 0) {
                Image subHeader = Assets.hasMonthlyHeader;
                g.drawImage(subHeader, screenWidth / 2 - subHeader.getWidth() / 2, 350);

                priceImg = Assets.yearlyPriceImage;
                g.drawImage(priceImg, screenWidth / 2 - priceImg.getWidth() / 2, 450 + 180);

                detailImg = Assets.perYearImage;
                g.drawImage(detailImg, screenWidth / 2 - detailImg.getWidth() / 2, 450 + 180 + 130);

                Image noteImg = Assets.optionNote;
                g.drawImage(noteImg, screenWidth / 2 - noteImg.getWidth() / 2, 450 + 180 + 130 + 70);
            }

            else if (engine.getSettings().getPlan() == 1) {
                Image subHeader = Assets.hasYearlyHeader;
                g.drawImage(subHeader, screenWidth / 2 - subHeader.getWidth() / 2, 350);

                priceImg = Assets.monthlyPriceImage;
                g.drawImage(priceImg, screenWidth / 2 - priceImg.getWidth() / 2, 450 + 180);

                detailImg = Assets.perMonthImage;
                g.drawImage(detailImg, screenWidth / 2 - detailImg.getWidth() / 2, 450 + 180 + 130);

                Image noteImg = Assets.optionNote;
                g.drawImage(noteImg, screenWidth / 2 - noteImg.getWidth() / 2, 450 + 180 + 130 + 70);
            }

        } else {
            Image oneImg = Assets.monthlyTitle;
            g.drawImage(oneImg, screenWidth / 4 - oneImg.getWidth() / 2, 350);

            Image twoImg = Assets.yearlyTitle;
            // With integer division on a 1081-wide screen, the right-column centre is 540 + 270 =
            // 810.
            g.drawImage(twoImg, screenWidth / 2 + (screenWidth / 4) - twoImg.getWidth() / 2, 350);

            Image oneImg2 = Assets.monthlyPriceImage;
            // Both price images sit at y 400 (450 - 50), which is also the top of the purchase hit
            // boxes in handleTouches. The notes follow at 530, and the info and footer images at
            // 630 and 760.
            g.drawImage(oneImg2, screenWidth / 4 - oneImg2.getWidth() / 2, 450 - 50);

            Image twoImg2 = Assets.yearlyPriceImage;
            g.drawImage(twoImg2, screenWidth / 2 + (screenWidth / 4) - twoImg2.getWidth() / 2, 450 - 50);

            Image oneTxt = Assets.optionNote;
            g.drawImage(oneTxt, screenWidth / 4 - oneTxt.getWidth() / 2, 450 + 80);

            Image twoTxt = Assets.optionNote;
            g.drawImage(twoTxt, screenWidth / 2 + (screenWidth / 4) - twoTxt.getWidth() / 2, 450 + 80);

            Image infoImg = Assets.subscribeInfo;
            g.drawImage(infoImg, screenWidth / 2 - infoImg.getWidth() / 2, 450 + 180);

            Image yourSubImg = Assets.subscribeFooter;
            g.drawImage(yourSubImg, screenWidth / 2 - yourSubImg.getWidth() / 2, 450 + 180 + 130);
        }

    }

    /**
     * Walks the events in order and returns after the first action, so once a purchase or screen
     * change starts, later events in the same batch are not looked at. Type 0 events are tested
     * against the purchase areas and type 1 events against the menu frames. Other types do
     * nothing.
     */
    private void handleTouches(List<TouchSource.TouchEvent> touchEvents, float deltaTime) {
        int len = touchEvents.size();

        for (int i = 0; i < len; i++) {
            TouchSource.TouchEvent event = touchEvents.get(i);

            if (event.type == 0) {
                if (engine.getSettings().isStatusFlag()) {
                    // The hit area starts at the button top (y 630) and reaches down 200 px plus
                    // the note height, so it covers the button, the info and the note. The width
                    // of monthlyPriceImage is used for both plan types.
                    if (hitTest(event, screenWidth / 2 - Assets.monthlyPriceImage.getWidth() / 2, 450 + 180, Assets.monthlyPriceImage.getWidth(), Assets.optionNote.getHeight() + 200)) {
                        // Plan 0 launches the annual purchase and plan 1 the monthly one.
                        if (engine.getSettings().getPlan() == 0) {
                            ((BaseActivity) engine).launchAnnualPurchase();
                            return;
                        }
                        if (engine.getSettings().getPlan() == 1) {
                            ((BaseActivity) engine).launchMonthlyPurchase();
                            return;
                        }

                    }
                } else { // Not subscribed - free version

                    // Both boxes are 200 px tall from y 400 and are centred on their column using
                    // optionNote's width, so their horizontal extent follows the note image rather
                    // than the price image drawn at that height.
                    if (hitTest(event, screenWidth / 4 - Assets.optionNote.getWidth() / 2, 450 - 50, Assets.optionNote.getWidth(), 200)) {
                        ((BaseActivity) engine).launchMonthlyPurchase();
                        return;
                    }

                    if (hitTest(event, screenWidth / 2 + (screenWidth / 4) - Assets.optionNote.getWidth() / 2, 450 - 50, Assets.optionNote.getWidth(), 200)) {
                        ((BaseActivity) engine).launchAnnualPurchase();
                        return;
                    }

                }
            }

            if (event.type == 1) {

                // Only frames of type 0 are hit-tested. A hit on a frame with a screen id other
                // than 1, 3, 4, 5 or 6 (for example 2) matches no branch, and the loop goes on to
                // the next frame.
                for (int i1 = 0; i1 < engine.getButtonMenu().getCount(); i1++) {
                    Frame frame = engine.getButtonMenu().getFrame(i1);

                    if (frame.getType() == 0) {
                        if (hitTest(event, frame.getOffsetX(), frame.getOffsetY(), frame.getWidth(), frame.getHeight())) {

                            // Only this branch clears the frame's selected flag before opening its
                            // screen.
                            if (frame.getScreenId() == 1) {
                                frame.setSelected(false);
                                engine.openScreen(new RecorderScreen(engine), true);
                                return;
                            }

                            if (frame.getScreenId() == 6) {
                                engine.openScreen(new HomeScreen(engine, true), true);
                                return;
                            }

                            if (frame.getScreenId() == 3) {
                                engine.openScreen(new FileManagerScreen(engine), true);
                                return;
                            }

                            if (frame.getScreenId() == 4) {
                                engine.openScreen(new SettingsScreen(engine), true);
                                return;
                            }

                            if (frame.getScreenId() == 5) {
                                engine.openScreen(new AboutScreen(engine), true);
                                return;
                            }

                        }
                    }

                }

            }

        }

    }

}
