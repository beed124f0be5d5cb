/*
 * Runs a dedicated thread that, on each pass, updates and paints the activity's current screen,
 * then stretches the shared bitmap onto this SurfaceView and sleeps 6 ms. startRender and
 * stopRender bracket that thread and are driven by the activity's resume and pause.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.PrintWriter;
import java.io.StringWriter;

public class RenderView extends SurfaceView implements Runnable {
    BaseActivity activity;
    Thread renderThread = null;
    SurfaceHolder holder;
    /**
     * Volatile so the render thread sees the write made by stopRender and leaves its loop.
     */
    volatile boolean running = false;
    Bitmap bitmap;

    public RenderView(BaseActivity activity, Bitmap bitmap) {
        super(activity);
        this.activity = activity;
        this.bitmap = bitmap;
        holder = getHolder();
    }

    /**
     * Requires startRender to have run, since renderThread starts null. It keeps retrying join
     * after interrupts until the thread has ended.
     */
    public void stopRender() {
        running = false;
        while (true) {
            try {
                renderThread.join();
                break;
            } catch (InterruptedException e) {
            }
        }
    }

    public void startRender() {
        running = true;
        renderThread = new Thread(this);
        renderThread.start();
    }

    @Override
    public void run() {
        Rect dst = new Rect();
        long startTime = System.nanoTime();
        while (running) {
            // continue also skips the sleep, so the loop spins until the surface becomes valid.
            if (!holder.getSurface().isValid())
                continue;

            // Elapsed nanoseconds divided by ten million, so a 16 ms frame yields 1.6. The cap
            // below limits it to 3.15, which is 31.5 ms.
            float deltaTime = (System.nanoTime() - startTime) / 10000000.000f;
            startTime = System.nanoTime();

            // cap the frame delta
            if (deltaTime > 3.15f)
                deltaTime = 3.15f;

            // Update, paint and blit are caught separately, so a failure in one is logged with its
            // stack trace and the others still run.
            try {
                activity.getScreen().update(deltaTime);
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String sStackTrace = sw.toString();
                activity.logEvent("screen_name", "Android Fast Render View", "Run", "updateScreenSettings", sStackTrace);
            }

            try {
                activity.getScreen().paint(deltaTime);
            } catch (Exception e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String sStackTrace = sw.toString();
                activity.logEvent("screen_name", "Android Fast Render View", "Run", "paint", sStackTrace);
            }

            try {
                // A null source rect with the clip bounds as the destination stretches the whole
                // bitmap over the surface.
                Canvas canvas = holder.lockCanvas();
                canvas.getClipBounds(dst);
                canvas.drawBitmap(bitmap, null, dst, null);
                holder.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String sStackTrace = sw.toString();
                activity.logEvent("screen_name", "Android Fast Render View", "Run", "canvas", sStackTrace);
            }

            try {
                Thread.sleep(6);
            } catch (InterruptedException e) {
            }
        }
    }
}
