/*
 * Turns Android multi-touch callbacks into pooled TouchEvent objects with coordinates scaled into
 * game space. The constructor registers the tracker on the view. onTouch then appends events to
 * pendingEvents and updates the per-slot pressed, position and id arrays. getEvents recycles the
 * batch it returned last time and hands over everything queued since. Both methods lock on the
 * tracker, so the touch callback and the reader never change the two lists at once.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.game.Pool;
import app.render.TouchHandler;
import app.render.TouchSource.TouchEvent;

public class MultiTouchTracker implements TouchHandler {
    /**
     * Per-slot state is indexed by pointer index within the MotionEvent, not by pointer id. Only
     * the first ten pointers are tracked, and pointerIds holds -1 for an empty slot.
     */
    boolean[] pressed = new boolean[10];
    int[] touchX = new int[10];
    int[] touchY = new int[10];
    int[] pointerIds = new int[10];
    List<TouchEvent> activeEvents = new ArrayList<TouchEvent>();
    /**
     * Touch callbacks fill pendingEvents. activeEvents is the list last returned by getEvents and
     * stays valid only until the next getEvents call.
     */
    List<TouchEvent> pendingEvents = new ArrayList<TouchEvent>();
    Pool<TouchEvent> eventPool;
    float scaleX;
    float scaleY;

    public MultiTouchTracker(View view, float scaleX, float scaleY) {
        Pool.Factory<TouchEvent> factory = new Pool.Factory<TouchEvent>() {
            @Override
            public TouchEvent create() {
                return new TouchEvent();
            }
        };

        // Up to 100 released events are kept for reuse; any beyond that are dropped.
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
    public boolean onTouch(View v, MotionEvent event) {
        synchronized (this) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // This is the index of the pointer that went down or up, taken from the shifted
            // pointer bits of the action. It is 0 for a plain down or up.
            int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            int pointerCount = event.getPointerCount();

            TouchEvent touchEvent;
            int i = 0;
            for (i = 0; i < 10; i++) {
                // Slots past the current pointer count are cleared on every event, whatever the
                // action.
                if (i >= pointerCount) {
                    pressed[i] = false;
                    pointerIds[i] = -1;
                    continue;
                }
                int pointerId = event.getPointerId(i);
                if (event.getAction() != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_CANCEL && i != pointerIndex) {
                    // if it's an up/down/out event, mask the id to see if we should process it for this touch
                    // point; a cancel ends every pointer
                    continue;
                }
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        touchEvent = eventPool.obtain();
                        touchEvent.type = 0; // down
                        touchEvent.pointerId = pointerId;
                        // Raw view coordinates are scaled and then truncated. For example, x 540
                        // with scaleX 0.5 gives 270, and 333 gives 166.
                        touchEvent.x = touchX[i] = (int) (event.getX(i) * scaleX);
                        touchEvent.y = touchY[i] = (int) (event.getY(i) * scaleY);
                        pressed[i] = true;
                        pointerIds[i] = pointerId;
                        pendingEvents.add(touchEvent);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchEvent = eventPool.obtain();
                        touchEvent.type = 1; // up
                        touchEvent.pointerId = pointerId;
                        touchEvent.x = touchX[i] = (int) (event.getX(i) * scaleX);
                        touchEvent.y = touchY[i] = (int) (event.getY(i) * scaleY);
                        pressed[i] = false;
                        pointerIds[i] = -1;
                        pendingEvents.add(touchEvent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchEvent = eventPool.obtain();
                        touchEvent.type = 2; // dragged
                        touchEvent.pointerId = pointerId;
                        touchEvent.x = touchX[i] = (int) (event.getX(i) * scaleX);
                        touchEvent.y = touchY[i] = (int) (event.getY(i) * scaleY);
                        pressed[i] = true;
                        pointerIds[i] = pointerId;
                        pendingEvents.add(touchEvent);
                        break;
                }
            }

            return true;
        }
    }

    @Override
    public List<TouchEvent> getEvents() {
        synchronized (this) {
            int len = activeEvents.size();
            // Events from the previous batch go back to the pool here, so a caller must finish
            // with a returned list before calling again.
            for (int i = 0; i < len; i++)
                eventPool.release(activeEvents.get(i));
            activeEvents.clear();

            activeEvents.addAll(pendingEvents);
            pendingEvents.clear();
            // The same list object is returned every time and is refilled on the next call.
            return activeEvents;
        }
    }
}
