/*
 * Tests PlaybackController on a TestActivity whose screen is a Board that does nothing. Each
 * dialog the controller shows is fetched through Robolectric's latest-dialog shadow, then closed
 * with its positive button, and the main looper is idled so posted work runs. The reward video
 * adds ten credits only once it is closed. The interstitial keeps the screen not ready until it is
 * closed. A premium user gets no dialog at all.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import app.game.Board;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    private TestActivity activity;
    private PlaybackController playback;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TestActivity.class).get();
        playback = new PlaybackController(activity);
        // Empty overrides give the controller a screen whose ready flag can be read without
        // drawing or updating anything.
        activity.screen = new Board(activity) {
            public void backButton() { }
            public void dispose() { }
            public void resume() { }
            public void refresh() { }
            public void pause() { }
            public void paint(float x) { }
            public void update(float distance) { }
        };
    }

    private AlertDialog shownDialog() {
        // Idles the looper first so a posted show has run; the shadow returns null when no dialog
        // was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void close(AlertDialog dialog) {
        // After the positive button is clicked, idling lets the dismissal callbacks run before the
        // test checks their effects.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardVideoGivesTenCreditsOnceClosed() {
        playback.startRewardVideo();
        AlertDialog video = shownDialog();
        // While it is open, the controller keeps the dialog as activeOverlay, and no credits have
        // been added yet.
        assertSame(video, playback.activeOverlay);
        assertEquals(0, activity.creditsAdded);

        close(video);
        // Closing adds the reward: 0 + 10 = 10 credits, and the overlay reference is cleared.
        assertEquals(10, activity.creditsAdded);
        assertNull(playback.activeOverlay);
    }

    @Test
    public void interstitialLeavesTheScreenNotReadyUntilClosed() {
        playback.showPromptDialog();
        AlertDialog advert = shownDialog();
        assertFalse(activity.screen.ready);

        close(advert);
        assertTrue(activity.screen.ready);
        // The interstitial gives no credits when closed.
        assertEquals(0, activity.creditsAdded);
    }

    @Test
    public void subscribersGetNoInterstitial() {
        // TestActivity.isPremium returns this flag, so the controller sees a subscriber.
        activity.premium = true;
        playback.showPromptDialog();
        assertNull(shownDialog());
        assertTrue(activity.screen.ready);
    }
}
