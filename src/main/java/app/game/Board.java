/*
 * Abstract screen base class. The constructor reads the screen size and the stored credit count
 * from the Engine and turns the credits into four digit glyphs through setScore. Subclasses supply
 * the lifecycle, input and drawing methods.
 */
package app.game;

import app.render.Engine;
import app.render.Image;
import app.render.TouchSource;

/**
 * Base class for a game screen.
 */
public abstract class Board {
    public abstract void backButton();

    public abstract void dispose();

    public abstract void resume();

    public abstract void refresh();

    public abstract void pause();

    public abstract void paint(float deltaTime);

    public abstract void update(float deltaTime);

    public int credits = 0;

    public boolean active = false;

    public String text = null;

    /**
     * Fixed at four, which is also the width that setScore pads to.
     */
    public final int slotCount = 4;
    public Image[] digits = new Image[slotCount];
    public boolean ready = false;
    protected final Engine engine;
    protected final int screenWidth;
    protected final int screenHeight;

    public Board(Engine engine) {
        this.engine = engine;

        this.screenWidth = engine.getGraphics().getWidth();
        this.screenHeight = engine.getGraphics().getHeight();

        for (int i = 0; i < slotCount; i++) digits[i] = Assets.digit0;

        this.credits = engine.getSettings().getCredits();

        setScore("" + credits);
    }

    /**
     * Left-pads the string to four characters with zeros, then maps each of the first four
     * characters to a glyph. For example, "42" becomes "0042", and "12345" shows only "1234".
     */
    public void setScore(String value) {
        if (value.length() == 0) {
            value = "0000";
        } else if (value.length() == 1) {
            value = "000" + value;
        } else if (value.length() == 2) {
            value = "00" + value;
        } else if (value.length() == 3) {
            value = "0" + value;
        }

        if (value.length() > 0) {
            for (int i = 0; i < slotCount; i++) {
                digits[i] = Assets.getDigitImage(Character.getNumericValue(value.charAt(i)));
            }
        }
    }


    /**
     * Utility function to detect if a touch event is inside an area.
     */
    protected boolean hitTest(TouchSource.TouchEvent event, int x, int y, int width, int height) {
        // Bounds are exclusive on both sides. With x 10 and width 20, only event.x from 11 to 28
        // counts as a hit.
        return event.x > x && event.x < x + width - 1 &&
                event.y > y && event.y < y + height - 1;
    }
}
