/*
 * Global registry of images and related state, shared across screens through public static fields.
 * Nothing here loads them, so each Image, Label, Button and Background field stays null until
 * assigned, and the other fields keep their defaults. getDigitImage maps a number to one of the
 * ten digit glyphs used for score displays.
 */
package app.game;

import android.graphics.Bitmap;

import java.util.ArrayList;

import app.render.Image;

public class Assets {
    /**
     * Image fields are plain static references with no synchronization or lifetime management.
     * Recycling an image does not clear the field that points to it.
     */
    public static Image recordIcon;
    public static Image recordingIcon;
    /**
     * The ten digit glyphs are interleaved with other icons; within this class only getDigitImage
     * reads them.
     */
    public static Image digit1;
    public static Image screenIcon;
    public static Image digit2;
    public static Image screenStopIcon;
    public static Image digit3;
    public static Image playIcon;
    public static Image digit4;
    public static Image digit5;
    public static Image digit6;
    public static Image digit7;
    public static Image playButton;
    public static Image digit8;
    public static Image stopIcon;
    public static Image digit9;
    public static Image stopButton;
    public static Image digit0;
    public static Image stop3;
    public static Image resetButton;
    public static Image resetButtonPressed;
    public static Image soundIcon;
    public static Image soundOnIcon;
    public static Image soundDetectedIcon;
    public static Image finish1;
    public static Image finish2;
    public static Image facebookIcon;
    public static Image twitterIcon;
    public static Image websiteIcon;
    public static Image youtubeIcon;
    public static Image googleAppImage;
    public static Image googleAppImageSmall;
    public static Image rateApp;
    public static Image remindMeLater;
    public static Image dontShowAgain;
    public static Image centerIcon;
    public static Image sliderKnob;
    public static Image pitch;
    public static Image speedLabel;
    public static Image fileIcon;
    public static Image speedUnavailable;
    public static Image downloadThemesButton;
    public static Image rewardVideoButton;
    public static Image tutorialVideo;
    public static Image moreApps;
    public static Image currentSkin;
    public static Image myThemesImage;
    public static Image blankDigit;
    /**
     * The navigation buttons from firstButton to prevPage each have a Pressed variant alongside
     * the normal image.
     */
    public static Image firstButton;
    public static Image firstButtonPressed;
    public static Image lastButton;
    public static Image lastButtonPressed;
    public static Image nextButton;
    public static Image nextButtonPressed;
    public static Image prevPage;
    public static Image prevPagePressed;
    public static Image selectedBadge;
    public static Image offlineImage;
    public static Image emptyThemesImage;
    public static Image defaultThumbnail;
    public static Image themesTitle;
    public static Image latestNewsHeader;
    public static Image creditsLabel;
    public static Image toggleLabelIcon;
    public static Image submitErrorLogs;
    public static Image subscribeInfo;
    public static Image subscribeTitle;
    public static Image yearlyTitle;
    public static Image monthlyTitle;
    public static Image yearlyPriceImage;
    public static Image monthlyPriceImage;
    public static Image subscribeFooter;
    public static Image optionNote;
    public static Image heroImage;
    public static Image hasMonthlyHeader;
    public static Image hasYearlyHeader;
    public static Image perYearImage;
    /**
     * This is an array of images rather than a single field, so its length is fixed by whatever
     * array is assigned to it.
     */
    public static Image[] squiggles;

    public static Image perMonthImage;
    public static Image downloadButton;
    public static Image subscribeButton;
    public static Image manageSubscriptionButton;
    public static Image neededPermissions;
    public static Image themeCostLabel;
    public static Image featuredVideosHeader;

    /**
     * These ghost entries are Sprites (Label or Button), not Images. They carry their own name,
     * tag and visibility, and they release their image through Sprite.dispose.
     */
    public static Label ghostPicture1;
    public static Label ghostPicture2;
    public static Label ghostPicture3;
    public static Image affiliateShopHeader;
    public static Image featuredPhotosHeader;
    public static Button ghostApp1;
    public static Image getMoreCreditsButton;
    public static Image creditInfoButton;

    public static Button ghostApp2;
    public static Image creditSettingsButton;
    public static Image sensorListButton;
    public static Button ghostApp3;
    public static Image sensorHeader;
    public static Image emfIcon;

    public static Image background;
    /**
     * Typed as the Background sprite subclass, unlike the surrounding Image fields.
     */
    public static Background affiliateProduct;
    public static Image emfNeedle;

    public static Image deleteButton;
    public static Image shareButton;
    public static Image titleImage;
    public static Image myThemesOld;
    public static Image arrowImage;
    public static Image buttonOne;
    public static Image buttonTwo;
    public static Image buttonThree;
    public static Image buttonFour;
    public static Image loopButton;
    public static Image loopButtonActive;
    public static Image waveformStrip;
    public static Image logoImage;
    public static Image logo;
    public static Image title;
    public static Image homeMain1;
    public static Image homeMain2;
    public static Image home1;
    public static Image home2;
    public static Image analyser1;
    public static Image analyser2;
    public static Image fileManager1;
    public static Image fileManager2;
    public static Image settings1;
    public static Image settings2;
    public static Image about1;
    public static Image about2;
    public static Image thumbnail;
    /**
     * Held as a raw Bitmap rather than an Image wrapper, so it has no pixel format and fits
     * Bitmap-based calls such as Graphics.drawBitmap directly.
     */
    public static Bitmap tutorialThumbnail;

    /**
     * A packed colour int that stays 0 until set, which as ARGB is fully transparent.
     */
    public static int dividerColor;
    /**
     * False until set; this class never changes it.
     */
    public static boolean openedManyTimes;

    /**
     * Identifier string for the tutorial video, null until assigned.
     */
    public static String tutorialVideoId;

    /**
     * This is the only field initialized here. The list is shared, non-null and starts empty, so
     * readers can iterate it before any news is added. ArrayList is not synchronized.
     */
    public static ArrayList<TextInfo> newsItems = new ArrayList<TextInfo>();

    /**
     * Maps a digit to its score glyph: 1 to 9 have their own images, while 0 and any other value,
     * including the -1 Character.getNumericValue gives for non-digits, fall back to digit0, which
     * Board also uses for empty slots.
     */
    public static Image getDigitImage(int value) {
        switch (value) {
            case 1:
                return digit1;
            case 2:
                return digit2;
            case 3:
                return digit3;
            case 4:
                return digit4;
            case 5:
                return digit5;
            case 6:
                return digit6;
            case 7:
                return digit7;
            case 8:
                return digit8;
            case 9:
                return digit9;
        }

        return digit0;
    }

    /**
     * Declared after getDigitImage but, like the other fields, a static reference left null until
     * assigned.
     */
    public static GhostVideo ghostVideo;
}
