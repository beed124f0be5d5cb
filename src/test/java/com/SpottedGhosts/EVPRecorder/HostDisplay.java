/*
 * Gives Robolectric's SurfaceView a holder whose drawing lands in one shared bitmap. getHolder
 * returns the same holder for a given view, and that holder's lockCanvas wraps the static screen
 * bitmap while its surface reports itself valid. unlockCanvasAndPost does nothing, since the
 * drawing is already in the bitmap, and callback, size and format calls are ignored. Tests then
 * read pixels of screen or save it as a PNG.
 */
package com.SpottedGhosts.EVPRecorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display part that Robolectric lacks: every SurfaceView gets a holder with a valid
 * surface whose canvas draws into {@link #screen}, the picture a user would see.
 */
@Implements(SurfaceView.class)
public class HostDisplay extends ShadowSurfaceView {
    /**
     * Shared by every shadowed view and every test in the process; its 900x1600 size matches the
     * canvas points the tests tap.
     */
    public static final Bitmap screen = Bitmap.createBitmap(900, 1600, Bitmap.Config.RGB_565);

    private static final Surface surface = new Surface() {
        @Override
        public boolean isValid() {
            return true;
        }
    };

    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            // Each lock returns a new Canvas over the same bitmap, so clip and transform state
            // never carry over from one frame to the next.
            return new Canvas(screen);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored; the whole bitmap is drawable.
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, screen.getWidth(), screen.getHeight());
        }

        // Callbacks are dropped, so this holder never calls any of them.
        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
