package app.game;

import android.graphics.Bitmap;

import java.util.ArrayList;

import app.render.Image;

/**
 * Global holder of loaded images and widgets; every field is static and stays null until something
 * assigns it.
 */
public class Assets {
    public static Image recordIcon;
    public static Image recordingIcon;
    public static Image image3;
    public static Image screenIcon;
    public static Image image5;
    public static Image screenStopIcon;
    public static Image image7;
    public static Image playIcon;
    public static Image image9;
    public static Image image10;
    public static Image image11;
    public static Image image12;
    public static Image playButton;
    public static Image image14;
    public static Image stopIcon;
    public static Image image16;
    public static Image stopButton;
    public static Image image18;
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
    public static Image badgeImage;
    public static Image rewardVideoButton;
    public static Image tutorialVideo;
    public static Image moreApps;
    public static Image currentSkin;
    public static Image previewImage;
    public static Image blankDigit;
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
    public static Image headerImage;
    public static Image bottomBarImage;
    public static Image toggleLabelIcon;
    public static Image submitErrorLogs;
    public static Image subscribeInfo;
    public static Image subscribeTitle;
    public static Image optionTwoTitle;
    public static Image optionOneTitle;
    public static Image monthlyPrice;
    public static Image optionOneButton;
    public static Image subscribeFooter;
    public static Image optionNote;
    public static Image heroImage;
    public static Image planTwoHeader;
    public static Image planOneHeader;
    public static Image monthlyDetail;
    public static Image[] squiggles;

    public static Image yearlyDetail;
    public static Image downloadButton;
    public static Image subscribeButton;
    public static Image upgradeButton;
    public static Image neededPermissions;
    public static Image themesHeader;
    public static Image sectionImage1;

    public static Label ghostPicture1;
    public static Label ghostPicture2;
    public static Label ghostPicture3;
    public static Image sectionImage2;
    public static Image sectionImage3;
    public static Button ghostApp1;
    public static Image helpButtonImage;
    public static Image infoButton;

    public static Button ghostApp2;
    public static Image backButtonImage;
    public static Image backButton;
    public static Button ghostApp3;
    public static Image sensorHeader;
    public static Image emfIcon;

    public static Image background;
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
    public static Bitmap tutorialThumbnail;

    public static int dividerColor;
    public static boolean openedManyTimes;

    public static String tutorialVideoId;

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
