package com.SpottedGhosts.EVPRecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.core.BaseActivity;
import app.game.Board;

/**
 * Base of the tests that run the app the way its host does: the vendor server stand-in over a copy of its data, the
 * launcher activity with the host display, and a user who answers the system's permission
 * requests and taps the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDisplay.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class App {
    public static Process server;
    public static Path data;
    private static ShadowActivity.PermissionsRequest answered;

    /** Starts the vendor server stand-in on a free port and points the app at it. */
    @BeforeClass
    public static void startServer() throws Exception {
        Path source = Paths.get("stubs/server/data");
        data = Files.createTempDirectory("vendor-data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path f : (Iterable<Path>) files::iterator)
                Files.copy(f, data.resolve(source.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/VendorServer.java", "0", data.toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("vendor.server", "https://127.0.0.1:" + started.replaceAll(".*127\\.0\\.0\\.1:(\\d+).*", "$1"));
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("vendor.server");
        server.destroy();
        try (Stream<Path> files = Files.walk(data)) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Before
    public void online() {
        network(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void closeApp() {
        close();
    }

    /** Robolectric's network infos have no type name; the app counts WIFI and MOBILE ones. */
    public static void network(Context context, boolean connected) {
        for (NetworkInfo info : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /**
     * Closes the app if it runs (a restart), starts the launcher activity and runs it until the
     * given screen is showing.
     */
    public static MainActivity start(Class<? extends Board> until) {
        close();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity activity = controller.get();
        runUntil(activity, () -> until.isInstance(activity.getScreen()));
        return activity;
    }

    /** Closes the started activities, so their render threads stop drawing on the host display. */
    public static void close() {
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    /** Runs the app's main thread, answering permission requests as granted, until done is true. */
    public static void runUntil(BaseActivity activity, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + activity.getScreen());
            shadowOf(Looper.getMainLooper()).idle();
            grantPermissions(activity);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for a while (frames are drawn, background work goes on). */
    public static void run(BaseActivity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        runUntil(activity, () -> System.currentTimeMillis() > end);
    }

    private static void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        shadowOf(activity).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }

    /** A tap at a point of the app's 900x1600 canvas, then frames for the screen to take it. */
    public static void tap(BaseActivity activity, int x, int y) {
        float sx = (float) BaseActivity.nativeDx / BaseActivity.resDx;
        float sy = (float) BaseActivity.nativeDy / BaseActivity.resDy;
        long t = SystemClock.uptimeMillis();
        android.view.View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        view = ((android.view.ViewGroup) ((android.view.ViewGroup) view).getChildAt(0)).getChildAt(0);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * sx, y * sy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x * sx, y * sy, 0));
        run(activity, 300);
    }

    /** Saves what the screen shows. */
    public static void saveScreen(String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            HostDisplay.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
