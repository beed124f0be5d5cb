package app.billing;

import android.graphics.Bitmap;

import app.core.BaseActivity;
import app.core.CanvasRenderer;
import app.game.Board;
import app.render.Graphics;

/**
 * A BaseActivity that tests attach but never create: it draws into its own bitmap, keeps plain
 * settings, and records the credits it is given.
 */
public class TestActivity extends BaseActivity {
    public final Bitmap bitmap = Bitmap.createBitmap(900, 1600, Bitmap.Config.RGB_565);
    private final Graphics graphics = new CanvasRenderer(null, bitmap);
    private FileController settings;
    public boolean premium;
    public int creditsAdded;

    @Override
    protected Board createScreen() {
        return null;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public FileController getSettings() {
        if (settings == null) {
            settings = new FileController(this);
        }
        return settings;
    }

    @Override
    public boolean isPremium() {
        return premium;
    }

    @Override
    public void addCredits(int credits) {
        creditsAdded += credits;
    }
}
