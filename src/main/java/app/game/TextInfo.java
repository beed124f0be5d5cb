/*
 * Mutable holder with getters and setters for a text entry's name, text, date and font name. Every
 * field is null until its setter runs, and the date is kept as a plain string.
 */
package app.game;

/**
 * Holds one text entry's name, content, colour and font.
 */
public class TextInfo {
    private String name;
    private String text;
    private String date;
    private String fontName;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    public String getDate() {
        return date;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
