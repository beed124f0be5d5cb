package app.game;

import android.graphics.Bitmap;

import java.util.ArrayList;

import app.render.Image;

/**
 * Global holder of loaded images and widgets; every field is static and stays null until something
 * assigns it.
 */
public class Assets {
    public static Image image1;
    public static Image image2;
    public static Image image3;
    public static Image image4;
    public static Image image5;
    public static Image image6;
    public static Image image7;
    public static Image image8;
    public static Image image9;
    public static Image image10;
    public static Image image11;
    public static Image image12;
    public static Image image13;
    public static Image image14;
    public static Image image15;
    public static Image image16;
    public static Image image17;
    public static Image image18;
    public static Image image19;
    public static Image image20;
    public static Image image21;
    public static Image image22;
    public static Image image23;
    public static Image image24;
    public static Image image25;
    public static Image image26;
    public static Image image27;
    public static Image image28;
    public static Image image29;
    public static Image image30;
    public static Image image31;
    public static Image image32;
    public static Image image33;
    public static Image image34;
    public static Image image35;
    public static Image image36;
    public static Image image37;
    public static Image image38;
    public static Image image39;
    public static Image image40;
    public static Image image41;
    public static Image image42;
    public static Image image43;
    public static Image image44;
    public static Image image45;
    public static Image image46;
    public static Image image47;
    public static Image image48;
    public static Image image49;
    public static Image image50;
    public static Image image51;
    public static Image image52;
    public static Image image53;
    public static Image image54;
    public static Image image55;
    public static Image image56;
    public static Image image57;
    public static Image image58;
    public static Image image59;
    public static Image image60;
    public static Image image61;
    public static Image image62;
    public static Image image63;
    public static Image image64;
    public static Image image65;
    public static Image image66;
    public static Image image67;
    public static Image image68;
    public static Image image69;
    public static Image image70;
    public static Image image71;
    public static Image image72;
    public static Image image73;
    public static Image image74;
    public static Image image75;
    public static Image image76;
    public static Image image77;
    public static Image[] images;

    public static Image image78;
    public static Image image79;
    public static Image image80;
    public static Image image81;
    public static Image image82;
    public static Image image83;
    public static Image image84;

    public static Label label1;
    public static Label label2;
    public static Label label3;
    public static Image image85;
    public static Image image86;
    public static Button button1;
    public static Image image87;
    public static Image image88;

    public static Button button2;
    public static Image image89;
    public static Image image90;
    public static Button button3;
    public static Image image91;
    public static Image image92;

    public static Background background;
    public static Image image93;

    public static Image image94;
    public static Image image95;
    public static Image image96;
    public static Image image97;
    public static Image image98;
    public static Image image99;
    public static Image image100;
    public static Image image101;
    public static Image image102;
    public static Image image103;
    public static Image image104;
    public static Image image105;
    public static Image image106;
    public static Image image107;
    public static Image image108;
    public static Image image109;
    public static Image image110;
    public static Image image111;
    public static Image image112;
    public static Image image113;
    public static Bitmap bitmap;

    public static int number;
    public static boolean flag;

    public static String text;

    /**
     * Shared text entries; this list starts empty rather than null.
     */
    public static ArrayList<TextInfo> sprites = new ArrayList<TextInfo>();

    /**
     * Maps a digit to its score glyph: 1 to 9 have their own images, while 0 and any other value,
     * including the -1 Character.getNumericValue gives for non-digits, fall back to image18, which
     * Board also uses for empty slots.
     */
    public static Image getImage(int value) {
        switch (value) {
            case 1:
                return image3;
            case 2:
                return image5;
            case 3:
                return image7;
            case 4:
                return image9;
            case 5:
                return image10;
            case 6:
                return image11;
            case 7:
                return image12;
            case 8:
                return image14;
            case 9:
                return image16;
        }

        return image18;
    }

    public static GhostVideo ghostVideo;
}
