/*
 * Picks a touch handler based on the running platform version, then forwards scale changes and
 * event polling to it.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.util.List;

import app.render.TouchHandler;
import app.render.TouchSource;

public class TouchTracker implements TouchSource {
    TouchHandler handler;

    public TouchTracker(Context context, View view, float scaleX, float scaleY) {
        // SDK is the API level as a string. Levels below 5 get the single-pointer tracker and all
        // others get the multi-touch one.
        if (Integer.parseInt(Build.VERSION.SDK) < 5)
            handler = new SingleTouchTracker(view, scaleX, scaleY);
        else
            handler = new MultiTouchTracker(view, scaleX, scaleY);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        handler.setScale(scaleX, scaleY);
    }

    @Override
    public List<TouchEvent> getEvents() {
        return handler.getEvents();
    }
}
