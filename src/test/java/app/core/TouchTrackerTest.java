/*
 * Checks that a TouchTracker attached to a plain View turns the view's dispatched MotionEvents
 * into queued TouchSource.TouchEvent records. The records have their coordinates scaled by the
 * tracker's factors, and each getEvents call hands out the queue and empties it. Events are built
 * with MotionEvent.obtain and pushed through View.dispatchTouchEvent, so they reach the tracker as
 * touches would.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import app.render.TouchSource;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchTrackerTest {
    /**
     * A single-pointer event with zero down and event times and no meta state; only the action and
     * position matter here.
     */
    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void viewTouchesQueueScaledEventsUntilPolled() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The factors 0.5 and 2 scale x and y respectively, as the expected values below show.
        TouchTracker tracker = new TouchTracker(view.getContext(), view, 0.5f, 2f);

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 50));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 60));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 120, 70));

        List<TouchSource.TouchEvent> events = tracker.getEvents();
        assertEquals(3, events.size());
        // Each row is type, x, y: DOWN at (100, 50) becomes type 0 at (50, 100), MOVE at (110, 60)
        // type 2 at (55, 120), UP at (120, 70) type 1 at (60, 140).
        int[][] expected = {{0, 50, 100}, {2, 55, 120}, {1, 60, 140}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], events.get(i).type);
            assertEquals(expected[i][1], events.get(i).x);
            assertEquals(expected[i][2], events.get(i).y);
        }
        // A second call returns an empty list, so each call takes the queued events out.
        assertTrue(tracker.getEvents().isEmpty());

        // setScale replaces the factors for later events; with 1 and 1 the raw position passes
        // through.
        tracker.setScale(1f, 1f);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 30, 40));
        TouchSource.TouchEvent down = tracker.getEvents().get(0);
        assertEquals(30, down.x);
        assertEquals(40, down.y);
    }

    @Test
    public void aCancelLiftsEveryPointer() {
        View view = new View(RuntimeEnvironment.getApplication());
        TouchTracker tracker = new TouchTracker(view.getContext(), view, 1f, 1f);
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // POINTER_DOWN carries the new pointer's index above ACTION_POINTER_INDEX_SHIFT, here 1,
        // so the pointer with id 1 goes down.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));

        List<TouchSource.TouchEvent> events = tracker.getEvents();
        // Two downs, then one up for each pointer, in id order 0 then 1.
        assertEquals(4, events.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(1, events.get(2 + i).type);
            assertEquals(i, events.get(2 + i).pointerId);
        }
    }
}
