/*
 * Robolectric tests that drive MainActivity through its screens by tapping screen coordinates and
 * pressing dialog buttons. After each step they wait with App.runUntil for the expected screen,
 * dialog title, toast text or settings value, rather than asserting at a fixed moment. The dialog
 * and toast helpers poll the latest AlertDialog or toast until it matches. Tests that change
 * shared data restore it in finally blocks, so later tests start from the same data: one rewrites
 * appcheck.txt, another fills the stub store's static purchase list.
 */
package com.SpottedGhosts.EVPRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import app.game.Assets;
import app.render.Graphics;
import app.screen.CreditScreen;
import app.screen.HomeScreen;
import app.screen.LoadingScreen;
import app.screen.SettingsScreen;
import app.screen.SubscribeScreen;
import app.screen.UnavailableScreen;

/** Screens I: offline and disabled starts, Home, Credit settings, Settings, reward video, Subscribe. */
public class ScreensOneTest extends App {
    /**
     * Waits until the newest AlertDialog has this title, then returns it. Prepending "" turns the
     * CharSequence title into a String for equals, and a null title becomes "null" instead of
     * throwing.
     */
    private static AlertDialog dialog(MainActivity a, String title) {
        App.runUntil(a, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * ShadowToast may report no toast yet; text.equals(null) is false, so polling simply goes on.
     */
    private static void toast(MainActivity a, String text) {
        App.runUntil(a, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineStartAfterAnOnlineOneWarnsThenGoesHome() {
        // This online start comes first, so the offline start below follows an online one, as the
        // test name requires.
        start(HomeScreen.class);
        App.network(RuntimeEnvironment.getApplication(), false);
        MainActivity a = start(LoadingScreen.class);
        dialog(a, "No Internet Connection").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        App.runUntil(a, () -> a.getScreen() instanceof HomeScreen);
    }

    @Test
    public void disabledAppShowsUnavailable() throws Exception {
        // Writing "disabled" into appcheck.txt makes the start end on UnavailableScreen. The old
        // bytes are read first and written back in finally, so other tests see the file as it was.
        Path check = App.data.resolve("appcheck.txt");
        byte[] was = Files.readAllBytes(check);
        Files.write(check, "disabled".getBytes());
        try {
            MainActivity a = start(UnavailableScreen.class);
            // Runs on after the start, so the assertion checks the screen the app stays on, not a
            // passing one.
            App.run(a, 500);
            assertTrue(a.getScreen() instanceof UnavailableScreen);
        } finally {
            Files.write(check, was);
        }
    }

    @Test
    public void homeButtonsAndNavTab() {
        MainActivity a = start(HomeScreen.class);
        App.tap(a, 787, 485);
        dialog(a, "Credit Information").dismiss();
        App.tap(a, 787, 365);
        // Waits for ready as well as the class, so the next tap reaches a screen that has finished
        // setting up.
        App.runUntil(a, () -> a.getScreen() instanceof CreditScreen && a.getScreen().ready);
        App.tap(a, 75, 75);
        App.runUntil(a, () -> a.getScreen() instanceof HomeScreen && a.getScreen().ready);
        App.tap(a, 675, 75);
        App.runUntil(a, () -> a.getScreen() instanceof SettingsScreen);
    }

    @Test
    public void creditToggleSurvivesRestart() {
        MainActivity a = start(HomeScreen.class);
        App.tap(a, 787, 365);
        App.runUntil(a, () -> a.getScreen() instanceof CreditScreen && a.getScreen().ready);
        // This tap turns on EMF auto start; the fresh start reads settings back, so the assertion
        // shows the value was stored, not only held in memory.
        App.tap(a, 822, 602);
        assertTrue(start(HomeScreen.class).getSettings().isEmfAutoStart());
    }

    @Test
    public void refusedPurchaseChangesNothing() {
        MainActivity a = start(HomeScreen.class);
        App.tap(a, 675, 75);
        App.runUntil(a, () -> a.getScreen() instanceof SettingsScreen && a.getScreen().ready);
        // The stub BillingClient cancels every billing flow, so this purchase attempt must end in
        // "Purchase Canceled" with premium off and the 15 starting credits untouched.
        App.tap(a, 450, 920);
        App.tap(a, 225, 700);
        toast(a, "Purchase Canceled");
        assertFalse(a.isPremium());
        assertEquals(15, a.getSettings().getCredits());
    }

    @Test
    public void ownedSubscriptionRefusedByVerificationLeavesUserUnsubscribed() throws Exception {
        // purchaseState 1 is PURCHASED in the stub Purchase, so the store reports an owned monthly
        // subscription; the app's verification refuses it, as the expected toast shows.
        BillingClient.addPurchase(new Purchase("{\"productId\":\"evp_recorder_monthly_subscription\","
                + "\"purchaseState\":1,\"purchaseToken\":\"token\"}", "signature"));
        // The stub's purchase list is static and has no public remover, so it is emptied by
        // reflection afterwards; otherwise later tests would start with this subscription owned.
        try {
            MainActivity a = start(HomeScreen.class);
            toast(a, "Error : invalid Purchase");
            assertFalse(a.isPremium());
        } finally {
            ((List<?>) ReflectionHelpers.getStaticField(BillingClient.class, "purchases")).clear();
        }
    }

    @Test
    public void rewardVideoAddsTenCreditsUntilTooMany() {
        MainActivity a = start(HomeScreen.class);
        App.tap(a, 675, 75);
        App.runUntil(a, () -> a.getScreen() instanceof SettingsScreen && a.getScreen().ready);
        App.tap(a, 502, 1136);
        dialog(a, "Reward Video").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Credits go from 15 to 15 + 10 = 25, so the third and fourth digit images must be the
        // ones for 2 and 5.
        App.run(a, 300);
        assertSame(Assets.getDigitImage(2), a.getScreen().digits[2]);
        assertSame(Assets.getDigitImage(5), a.getScreen().digits[3]);
        // At 9990 credits the reward is refused with a toast and the count stays at 9990.
        a.getSettings().setCredits(9990);
        App.tap(a, 502, 1136);
        toast(a, "You have too many credits");
        assertEquals(9990, a.getSettings().getCredits());
    }

    /** The third opening offers the subscription; its columns show the plan their tap buys. */
    @Test
    public void subscribeScreenOffersMonthlyLeftYearlyRight() {
        // These two starts only count openings; the offer dialog is awaited on the third.
        start(HomeScreen.class);
        start(HomeScreen.class);
        MainActivity a = start(HomeScreen.class);
        dialog(a, "Fed up of Adverts? Want more Functionality?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.runUntil(a, () -> a.getScreen() instanceof SubscribeScreen && a.getScreen().ready);
        // Left column: launchMonthlyPurchase (monthly SKU); right column: launchAnnualPurchase (annual SKU).
        App.runUntil(a, () -> shows(a, "monthly.png", 75, 350) && shows(a, "3pound.png", 125, 400)
                && shows(a, "yearly.png", 525, 350) && shows(a, "25pound.png", 575, 400));
    }

    /**
     * Loads the asset as RGB565 and draws it into a new RGB_565 bitmap of the same size. The
     * config then matches the screen's, since Bitmap.sameAs also compares config and size. That
     * copy is compared pixel for pixel with the region of HostDisplay.screen at (x, y).
     */
    private static boolean shows(MainActivity a, String asset, int x, int y) {
        Bitmap art = a.getGraphics().loadImage(asset, Graphics.PixelFormat.RGB565).getBitmap();
        Bitmap want = Bitmap.createBitmap(art.getWidth(), art.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(want).drawBitmap(art, 0, 0, null);
        return want.sameAs(Bitmap.createBitmap(HostDisplay.screen, x, y, art.getWidth(), art.getHeight()));
    }
}
