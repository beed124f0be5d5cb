package app.game;

import app.render.Image;

/**
 * One animation frame; getImage chooses the flipped or normal image by the flipped flag, which can
 * change after construction.
 */
public class Frame {
    /**
     * Both images stay null with the coordinate constructor, so getImage then returns null.
     */
    private Image image = null;
    private Image flippedImage = null;
    private int offsetX;
    private int offsetY;
    private int width;
    private int x;
    private int y;
    private int frameCount;
    private String name;
    private boolean flipped;

    public Frame(int y, int frameCount, String name, int offsetX, int offsetY, int width, int x, boolean flipped) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.x = x;
        this.y = y;
        this.name = name;
        this.flipped = flipped;
        this.frameCount = frameCount;
    }

    public Frame(int frameCount, Image image, Image flippedImage,
                 int width, String name, int offsetX, int offsetY, boolean flipped) {
        super();
        this.image = image;
        this.flippedImage = flippedImage;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = image.getWidth();
        this.x = image.getHeight();
        this.y = frameCount;
        this.name = name;
        this.flipped = flipped;
        this.frameCount = width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Image getImage() {
        return flipped ? flippedImage : image;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
