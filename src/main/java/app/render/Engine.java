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

/**
 * Central access point for screens: drawing, touch input, storage, sound, billing, consent,
 * sensors, server access and the active Board.
 */
public interface Engine {
    void setRenderMode(int mode);

    PermissionManager getGraphics();

    void setScreen(Board board, boolean close, boolean... values);

    void putString(String key, String value);

    void playSound(String value);

    void finish2();

    boolean isRunning();

    float getScale();

    int getFrameRate();

    FileController getFileController();

    void setSoundEnabled(boolean soundon);

    void logError(String tag, Exception exception);

    void logEvent(String event, String screen, String screenClass, String action, String label);

    void resume();

    void pause();

    void release();

    Board getBoard();

    boolean isLoaded();

    PollController getPollController();

    ScreenRecorder getScreenRecorder();

    PlaybackController getPlaybackController();

    ButtonMenu getButtonMenu();

    Graphics getCanvas();

    /**
     * Touch events are polled from here rather than pushed to screens.
     */
    TouchSource getTouchSource();

    ThemeManager getThemeManager();

    ConsentManager getConsentManager();

    BillingManager getBillingManager();

    SensorMonitor getSensorMonitor();

    ServerClient getServerClient();
}
