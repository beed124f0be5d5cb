package app.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.core.BaseActivity;

/**
 * Adverts and the reward video. The app names no advert SDK, so this is the app's own stand-in:
 * there is no banner (its height is 0, and the banner calls have nothing to act on), the
 * interstitial is the app's prompt dialog, and the reward video is a placeholder dialog; closing
 * it runs the app's reward of 10 credits.
 */
public class PlaybackController {
    private BaseActivity activity;

    /** The interstitial or reward video now showing, or null. */
    public AlertDialog activeOverlay = null;
    /**
     * Set by an advert that takes back presses for itself; BaseActivity.onBackPressed then only
     * clears them. The stand-in's dialogs take back presses themselves, so it leaves them false.
     */
    public boolean backIntercepted = false;
    public boolean exitRequested = false;
    /** Cleared by a theme download; the stand-in does not read them. */
    public boolean flagJ = false;
    public boolean flagM = false;
    /** Adverts are ready. The stand-in has nothing to load, so they are ready from the start. */
    public boolean adsReady = true;

    public PlaybackController(BaseActivity activity) {
        this.activity = activity;
    }

    /** Height of the banner: there is none. */
    public int getBarHeight() {
        return 0;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void suspend() {
    }

    public void restartPlayback() {
    }

    public void release() {
    }

    public void showAd() {
    }

    public void onCreditsAdded() {
    }

    public void onCreditsDepleted() {
    }

    public void onAdsRemoved() {
    }

    public void onAdsRestored() {
    }

    /**
     * The interstitial, shown in place of the screen that BaseActivity.openScreen left not ready;
     * closing it makes that screen ready. Subscribers see no adverts, so their screen is made
     * ready at once.
     */
    public void showPromptDialog() {
        if (activity.isPremium()) {
            activity.getScreen().ready = true;
            return;
        }
        showOverlay("Advert", "Adverts can be turned off with In App Credits or a Subscription.", new Runnable() {
            @Override
            public void run() {
                activity.getScreen().ready = true;
            }
        });
    }

    /**
     * Tells a user without enough credits how to get more, and offers the reward video.
     */
    public void showCreditPrompt() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Not Enough Credits")
                        .setMessage("Watch a reward video to get 10 more credits.")
                        .setPositiveButton("Watch Video", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.showRewardVideo();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }

    /**
     * The placeholder reward video; once the user closes it, 10 credits are added.
     */
    public void startRewardVideo() {
        showOverlay("Reward Video", "Close this video to get 10 credits.", new Runnable() {
            @Override
            public void run() {
                activity.addCredits(10);
            }
        });
    }

    /**
     * Shows an advert dialog that only its Close button dismisses, and runs onClose after it has
     * gone. Callers may be on any thread.
     */
    private void showOverlay(final String title, final String message, final Runnable onClose) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activeOverlay = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("Close", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activeOverlay = null;
                                onClose.run();
                            }
                        })
                        .show();
            }
        });
    }
}
