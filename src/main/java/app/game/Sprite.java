/*
 * Base for named, tagged on-screen objects that hold an optional Image and a visibility flag
 * starting false.
 */
package app.game;

import app.render.Image;

public class Sprite {
    private String name;
    private String tag;
    private Image image;
    /**
     * Only the visibility accessors are synchronized; the other fields have no locking.
     */
    private boolean visible = false;

    public void dispose() {
        if (image != null) {
            image.recycle();
            // Clearing the reference makes a second dispose call do nothing.
            image = null;
        }
    }

    public Image getImage() {
        return image;
    }

    public String getTag() {
        return tag;
    }

    public synchronized boolean isVisible() {
        return visible;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
