/*
 * Reuses objects to cut allocation. obtain takes the most recently released item or asks the
 * factory for a new one, and release stores items only up to maxSize.
 */
package app.game;

import java.util.ArrayList;
import java.util.List;

public class Pool<T> {
    public interface Factory<T> {
        public T create();
    }

    private final List<T> freeItems;
    private final Pool.Factory<T> factory;
    private final int maxSize;

    public Pool(Pool.Factory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        this.freeItems = new ArrayList<T>(maxSize);
    }

    public void release(T item) {
        if (freeItems.size() < maxSize)
            freeItems.add(item);
    }

    public T obtain() {
        T item;
        if (freeItems.size() == 0) {
            item = factory.create();
        } else {
            // Removing from the end avoids shifting the backing list. Items come back exactly as
            // they were released, old field values included.
            item = freeItems.remove(freeItems.size() - 1);
        }
        return item;
    }
}
