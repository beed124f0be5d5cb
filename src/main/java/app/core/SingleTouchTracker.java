/*
 * Single-pointer counterpart of the multi-touch tracker. Each touch callback yields one pooled
 * TouchEvent with scaled coordinates, queued in pendingEvents. getEvents recycles the previous
 * batch and then swaps that queue into the returned list; both steps run under the tracker's lock.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.game.Pool;
import app.render.TouchHandler;
import app.render.TouchSource.TouchEvent;

public class SingleTouchTracker implements TouchHandler {
    /**
     * Last known press state and scaled position of the single pointer.
     */
    boolean pressed;
    int touchX;
    int touchY;
    List<TouchEvent> activeEvents = new ArrayList<TouchEvent>();
    List<TouchEvent> pendingEvents = new ArrayList<TouchEvent>();
    Pool<TouchEvent> eventPool;
    float scaleX;
    float scaleY;

    public SingleTouchTracker(View view, float scaleX, float scaleY) {
        Pool.Factory<TouchEvent> factory = new Pool.Factory<TouchEvent>() {
            @Override
            public TouchEvent create() {
                return new TouchEvent();
            }
        };

        eventPool = new Pool<TouchEvent>(factory, 100);
        view.setOnTouchListener(this);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        synchronized (this) {
            TouchEvent touchEvent = eventPool.obtain();
            // Down and move mark the pointer pressed, while up and cancel both report type 1 and
            // release it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchEvent.type = 0; // down
                    pressed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchEvent.type = 2; // dragged
                    pressed = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchEvent.type = 1; // up
                    pressed = false;
                    break;
            }

            // Every event, whatever its action, gets the scaled position truncated toward zero.
            // For example, getY 101 with scaleY 1.5 gives 151.
            touchEvent.x = touchX = (int) (event.getX() * scaleX);
            touchEvent.y = touchY = (int) (event.getY() * scaleY);
            pendingEvents.add(touchEvent);

            return true;
        }
    }

    @Override
    public List<TouchEvent> getEvents() {
        synchronized (this) {
            int len = activeEvents.size();
            // Returns the previous batch to the pool, so lists from an earlier call must not be
            // kept. The same list object is reused for each call.
            for (int i = 0; i < len; i++)
                eventPool.release(activeEvents.get(i));
            activeEvents.clear();

            activeEvents.addAll(pendingEvents);
            pendingEvents.clear();
            return activeEvents;
        }
    }
}
