package com.SpottedGhosts.EVPRecorder;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.screen.HomeScreen;

/**
 * The start: the launcher runs the loading screen against the vendor server stand-in and reaches
 * Home; what the screen shows then is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDisplay.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @BeforeClass
    public static void server() throws Exception {
        App.startServer();
    }

    @AfterClass
    public static void stop() {
        App.stopServer();
    }

    @After
    public void close() {
        App.close();
    }

    @Test
    public void startReachesHome() throws Exception {
        App.network(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = App.start(HomeScreen.class);
        App.run(activity, 1000);
        App.saveScreen("target/screen.png");
        assertTrue(new File("target/screen.png").length() > 0);
    }
}
