/*
 * Tile record of id, label, image and colour, fixed at construction. The three-argument
 * constructor defaults the colour to Color.BLACK.
 */
package app.game;

import android.graphics.Color;

import app.render.Image;

public class Tile {

    private int id;
    private String label;
    private Image image;
    private int color;

    public Tile(int id, String label, Image image) {
        this.id = id;
        this.label = label;
        this.image = image;
        this.color = Color.BLACK;
    }

    /**
     * The colour is an Android packed colour int, stored as given.
     */
    public Tile(int id, String label, Image image, int color) {
        super();
        this.id = id;
        this.label = label;
        this.image = image;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public Image getImage() {
        return image;
    }
}
