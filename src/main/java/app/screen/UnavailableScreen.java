/*
 * Draws a fixed notice screen: the background, the logo centred at the top, and three centred
 * lines of outlined text saying the app is no longer available and asking the user to uninstall
 * it. No state is read.
 */
package app.screen;

import android.graphics.Color;
import android.graphics.Paint;

import app.game.Assets;
import app.game.Board;
import app.render.Engine;
import app.render.Graphics;

/**
 * Every lifecycle and input hook is empty, so once this screen is shown nothing here moves away
 * from it; paint only draws.
 */
public class UnavailableScreen extends Board {

    private Paint titlePaint;

    /**
     * Only one paint is built: 50-pixel white text centred on the given x, shared by all three
     * lines.
     */
    public UnavailableScreen(Engine engine) {
        super(engine);

        titlePaint = new Paint();
        titlePaint.setTextSize(50);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.WHITE);
    }

    @Override
    public void backButton() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void paint(float deltaTime) {
        Graphics g = engine.getGraphics();
        // The screen is cleared to black and then covered by the background stretched to full
        // size.
        g.clearScreen(Color.BLACK);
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
        g.drawImage(
                Assets.logo,
                (screenWidth / 2) - (Assets.logo.getWidth() / 2),
                10
        );
        // The three lines share x = screenWidth / 2 and sit at the vertical middle and 60 and 120
        // pixels below it; on a 1920-high screen that is 960, 1020 and 1080.
        g.drawOutlinedText(
                "This App is no longer Available",
                screenWidth / 2, screenHeight / 2,
                titlePaint
        );
        g.drawOutlinedText(
                "Sorry for the inconvenience",
                screenWidth / 2, screenHeight / 2 + 60,
                titlePaint
        );
        g.drawOutlinedText(
                "Please uninstall it",
                screenWidth / 2, screenHeight / 2 + 120,
                titlePaint
        );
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
    }
}
