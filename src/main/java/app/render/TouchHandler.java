package app.render;

import android.view.View;

import java.util.List;

/**
 * Touch event handler interface that must be implemented for multi-touch and touch devices.
 */
public interface TouchHandler extends View.OnTouchListener {
    /**
     * Returns events queued since the previous call; the list object is reused.
     */
    List<TouchSource.TouchEvent> getEvents();

    void setScale(float scaleX, float scaleY);
}
