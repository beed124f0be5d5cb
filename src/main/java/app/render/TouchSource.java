/*
 * Input contract: getEvents returns queued TouchEvent records, and setScale sets the coordinate
 * scaling applied to them.
 */
package app.render;

import java.util.List;

public interface TouchSource {
    class TouchEvent {
        public int x, y;
        // 0 = down, 1 = up, 2 = dragged
        public int type;
        public int pointerId;
    }

    List<TouchEvent> getEvents();

    void setScale(float scaleX, float scaleY);
}
