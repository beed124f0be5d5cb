package com.SpottedGhosts.EVPRecorder;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import app.screen.HomeScreen;

/**
 * The start: the launcher runs the loading screen against the vendor server stand-in and reaches
 * Home; what the screen shows then is saved as target/screen.png.
 */
public class StartTest extends App {
    @Test
    public void startReachesHome() throws Exception {
        MainActivity activity = App.start(HomeScreen.class);
        App.run(activity, 1000);
        App.saveScreen("target/screen.png");
        assertTrue(new File("target/screen.png").length() > 0);
    }

    @Test
    public void anErrorAfterAServerCallGoesToAnalytics() {
        MainActivity activity = App.start(HomeScreen.class);
        activity.logException("StartTest", new Exception("failed"));
        App.runUntil(activity, () -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("ERROR ")));
    }
}
