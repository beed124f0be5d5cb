package app.billing;

import android.os.Handler;
import android.os.Looper;

import app.core.BaseActivity;

/**
 * Polls the subscription: while running, it asks billing to restore purchases once a minute, and
 * the answer reaches BaseActivity.updateUi. Loading starts it once the subscription is known, Home
 * and About run it while they are shown, and the activity stops it on pause and starts it again on
 * resume.
 */
public class PollController {
    private static final long POLL_INTERVAL_MS = 60000;

    private BaseActivity activity;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            activity.getBillingManager().restorePurchases();
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public PollController(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * (Re)starts the poll. With checkNow, as after a pause, during which the subscription may have
     * changed, the first check is made at once; otherwise after one interval.
     */
    public void setPolling(boolean checkNow) {
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, checkNow ? 0 : POLL_INTERVAL_MS);
    }

    public void stopPolling() {
        handler.removeCallbacks(poll);
    }
}
