/*
 * Animation-frame record that is fixed after construction except for the selected flag. One
 * constructor takes no images and an explicit size; the other reads the size from the normal
 * image.
 */
package app.game;

import app.render.Image;

/**
 * One animation frame; getImage chooses the selected or normal image by the selected flag, which can
 * change after construction.
 */
public class Frame {
    private Image image = null;
    private Image selectedImage = null;
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;
    private int screenId;
    private int type;
    private String name;
    private boolean selected;

    /**
     * Leaves both images null, so getImage returns null whichever way selected is set.
     */
    public Frame(int screenId, int type, String name, int offsetX, int offsetY, int width, int height, boolean selected) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.screenId = screenId;
        this.name = name;
        this.selected = selected;
        this.type = type;
    }

    /**
     * Width and height come from the normal image, so image must not be null. selectedImage may
     * differ in size but is never measured.
     */
    public Frame(int screenId, Image image, Image selectedImage,
                 int type, String name, int offsetX, int offsetY, boolean selected) {
        super();
        this.image = image;
        this.selectedImage = selectedImage;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.screenId = screenId;
        this.name = name;
        this.selected = selected;
        this.type = type;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenId() {
        return screenId;
    }

    public Image getImage() {
        // Returns null when the chosen image was never supplied.
        return selected ? selectedImage : image;
    }

    public int getType() {
        return type;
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

    public boolean isSelected() {
        return selected;
    }

    /**
     * The parameter becomes the selected flag directly, so true makes getImage return
     * selectedImage.
     */
    public void setSelected(boolean flipped) {
        this.selected = flipped;
    }
}
