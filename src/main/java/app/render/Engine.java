/*
 * Contract for the central application object handed to every Board. It exposes graphics, touch
 * input, settings and the billing-side managers. It also runs screen changes, dialogs, toasts,
 * logging, credit spending and capture control. Board's constructor uses it to read the graphics
 * size and the credit count from getSettings.
 */
package app.render;

import app.billing.ButtonMenu;
import app.billing.BillingManager;
import app.billing.ConsentManager;
import app.billing.FileController;
import app.billing.PermissionManager;
import app.billing.PlaybackController;
import app.billing.PollController;
import app.billing.SensorMonitor;
import app.billing.ServerClient;
import app.billing.ThemeManager;
import app.game.Board;
import app.screen.recording.ScreenRecorder;

public interface Engine {
    /**
     * Takes an int count of credits to spend. Board keeps its own copy of credits, read once in
     * its constructor.
     */
    void spendCredits(int credits);

    PermissionManager getPermissions();

    /**
     * The trailing boolean flags are variadic, so callers may pass none.
     */
    void openScreen(Board board, boolean close, boolean... values);

    void showDialog(String title, String message);

    void showToast(String value);

    void beginCapture();

    boolean isAdsEnabled();

    float getScale();

    int getBarHeight();

    FileController getSettings();

    void setCapturing(boolean capturing);

    void logException(String tag, Exception exception);

    void logEvent(String event, String screen, String screenClass, String action, String label);

    void showCreditInfo();

    void pause();

    void finishRecording();

    Board getScreen();

    boolean isCapturing();

    PollController getPollController();

    ScreenRecorder getScreenRecorder();

    PlaybackController getPlayback();

    ButtonMenu getButtonMenu();

    Graphics getGraphics();

    TouchSource getTouchSource();

    ThemeManager getThemeManager();

    ConsentManager getConsentManager();

    BillingManager getBillingManager();

    SensorMonitor getSensorMonitor();

    ServerClient getServerClient();
}
