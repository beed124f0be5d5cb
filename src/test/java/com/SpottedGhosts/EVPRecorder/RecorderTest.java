/*
 * Runs the Recorder screen inside the app, reached from Home by its nav tab in openRecorder. It
 * checks recording, waveform images, playback, sound detection, the EMF meter, credits, screen
 * recording and pause. Each test begins with a magnetometer of range 1000 registered and every
 * media source reported as 10 s long. It then drives the screen with taps at canvas points and
 * waits until a private field of the current screen, a shadow's state or a file shows the effect.
 * HostVisualizer reports a capture size range, and LoudRoom keeps the microphone level high for
 * the test that opts into it.
 */
package com.SpottedGhosts.EVPRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import app.billing.FileController;
import app.billing.SensorMonitor;
import app.game.Assets;
import app.render.Image;
import app.screen.HomeScreen;
import app.screen.RecorderScreen;

/**
 * The Recorder screen, reached by its nav tab from Home: audio recording with its waveform image,
 * playback from a seek point, sound-detect and EMF charges and prompts, screen recording and pause.
 * Canvas points: screen button (830,217), record (830,352), play (830,487), sound detect
 * (830,622), waveform strip y 693..813, EMF panel (149,948).
 */
@Config(shadows = {HostDisplay.class, RecorderTest.HostVisualizer.class})
public class RecorderTest extends App {
    /** Robolectric's Visualizer has no capture size range, which a device always reports. */
    @Implements(Visualizer.class)
    public static class HostVisualizer extends ShadowVisualizer {
        /**
         * Reports 128 as the smallest and 1024 as the largest capture size.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }
    }

    /** A microphone in a room where something keeps sounding. */
    @Implements(MediaRecorder.class)
    public static class LoudRoom extends ShadowMediaRecorder {
        /**
         * Each level read returns 20000, so the level never drops.
         */
        @Implementation
        protected int getMaxAmplitude() {
            return 20000;
        }
    }

    private MainActivity activity;
    private Sensor magnetometer;

    // The magnetometer and the media info provider are set before App.start, so the app finds them
    // on its first run.
    @Before
    public void openRecorder() {
        Context context = RuntimeEnvironment.getApplication();
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(magnetometer).setMaximumRange(1000);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(magnetometer);
        // Every data source reports 10000 ms, so strip positions convert to times in a 10 s file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = App.start(HomeScreen.class);
        // (225, 75) is the Recorder tab of the nav bar.
        App.tap(activity, 225, 75);
        App.runUntil(activity, () -> activity.getScreen() instanceof RecorderScreen);
    }

    // Reads from whatever screen is current at the call, not from the one the test began on.
    private <T> T field(String name) {
        return ReflectionHelpers.getField(activity.getScreen(), name);
    }

    private void tap(int x, int y, BooleanSupplier until) {
        App.tap(activity, x, y);
        App.runUntil(activity, until);
    }

    /** Starts a recording and returns the file its recorder writes to. */
    private String record() {
        // Waits until the recorder exists and its shadow reports STATE_RECORDING; the same button
        // at (830, 352) stops recording when tapped again.
        tap(830, 352, () -> field("audioRecorder") != null
                && shadowOf(this.<MediaRecorder>field("audioRecorder")).getState() == ShadowMediaRecorder.STATE_RECORDING);
        return shadowOf(this.<MediaRecorder>field("audioRecorder")).getOutputPath();
    }

    // The waveform image carries the recording's name with .png in place of .3gp.
    private File waveImage(String recording) {
        return new File(FileController.waveFormImagesDir, new File(recording).getName().replace(".3gp", ".png"));
    }

    private AlertDialog dialog(String title) {
        // Waits for any dialog, then checks the title of the latest one; a test that needs a later
        // dialog resets the shadow first.
        App.runUntil(activity, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // 100 ms lets the click's effect reach the screen.
        App.run(activity, 100);
    }

    private int credits() {
        return activity.getSettings().getCredits();
    }

    private static long timerThreads() {
        // java.util.Timer names its thread "Timer-" plus a number, so this counts live timer
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void recordingWritesTimestampedFileAndWaveformImage() {
        String path = record();
        // The file sits in a Recordings directory and is named by a timestamp of digits with the
        // extension .3gp.
        assertTrue(path, path.matches(".*/Recordings/\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.3gp"));
        // Tapping record again stops it, and the waveform image is written for the finished file.
        tap(830, 352, () -> waveImage(path).exists());
        // every frame, also those before the first level sample, is drawn whole
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().noneMatch(log -> log.msg.contains("method=paint")));
    }

    @Test
    public void soundDetectIsNotSwitchedUnderARunningRecordingSoTheRecordingIsKept() {
        // With auto start on, switching sound detect during a recording must leave that recording
        // intact.
        activity.getSettings().setSoundDetectAutoStart(true);
        String path = record();
        // Sound detect is tapped while recording; stopping afterwards must still produce the
        // waveform image.
        App.tap(activity, 830, 622);
        tap(830, 352, () -> waveImage(path).exists());
    }

    @Test
    @Config(shadows = LoudRoom.class)
    public void continuousSoundKeepsOneTimerAndEachSegmentGetsItsOwnWaveform() {
        activity.getSettings().setSoundDetectAutoStart(true);
        // Sound detect is on before the count, so its own timer is part of the baseline.
        tap(830, 622, () -> field("soundDetectMode"));
        long timers = timerThreads();
        record();
        App.run(activity, 1000);
        // A second of steady sound must not add timer threads.
        assertTrue(timerThreads() <= timers);
        this.<TimerTask>field("autoStopTask").run(); // the segment's minute is up
        // A new segment starts with a short level history; fewer than 5 entries means the old
        // segment's samples were not carried into it.
        assertTrue(this.<List<?>>field("amplitudeHistory").size() < 5);
    }

    @Test
    @Config(qualifiers = "de")
    public void seekTimeReadsRightWhereDecimalsTakeACommaAndReplayReleasesTheLastVisualizer() {
        String path = record();
        tap(830, 352, () -> waveImage(path).exists());
        tap(830, 487, () -> field("playing"));
        // The first playback's Visualizer is kept to check that replaying released it.
        Visualizer first = field("visualizer");
        tap(830, 487, () -> !this.<Boolean>field("playing"));
        // (380, 750) lies in the waveform strip, which spans y 693 to 813.
        App.tap(activity, 380, 750);
        // 4.993 s, as in tapOnStripWhileIdleSetsWherePlaybackStarts
        Image[] seconds = {Assets.getDigitImage(4), Assets.getDigitImage(9), Assets.getDigitImage(9), Assets.getDigitImage(3)};
        // Slots 6 to 9 of digitImages hold the seconds and milliseconds shown.
        App.runUntil(activity, () -> Arrays.equals(seconds, Arrays.copyOfRange(this.<Image[]>field("digitImages"), 6, 10)));
        tap(830, 487, () -> field("playing"));
        // The earlier Visualizer must have been released, so using it throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, first::getCaptureSize);
    }

    @Test
    public void tapOnStripWhileIdleSetsWherePlaybackStarts() {
        String path = record();
        tap(830, 352, () -> waveImage(path).exists());
        App.tap(activity, 380, 750);
        tap(830, 487, () -> field("mediaPlayer") != null);
        MediaPlayer player = field("mediaPlayer");
        App.runUntil(activity, () -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        // The player reads the file just recorded.
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        // (380 - 20) px of the 721-px seek range of a 10 s file
        assertEquals(4993, player.getCurrentPosition(), 10);
    }

    @Test
    public void soundDetectionCostsOneCreditAndItsPromptCanBeSwitchedOff() {
        App.tap(activity, 830, 622);
        // The neutral button switches the prompt off; this first activation costs a credit,
        // leaving 14.
        click(dialog("Record on Sound Detection"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(14, credits());
        // Switching sound detect off costs nothing.
        tap(830, 622, () -> !this.<Boolean>field("soundDetectMode"));
        // Clearing the dialog record lets the check below see that no prompt appears.
        ShadowAlertDialog.reset();
        tap(830, 622, () -> field("soundDetectMode"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second activation, without a prompt, still costs one credit.
        assertEquals(13, credits());
    }

    @Test
    public void screenRecordingOnThisAndroidShowsItsNoticeAndRefusalIsHandled() {
        App.tap(activity, 830, 217);
        // The notice dialog appears and no capture starts yet.
        dialog("Record Screen");
        assertFalse(activity.isCapturing());
        // Drains every intent started for a result and checks that none used request code 22, the
        // code the refusal below answers.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            assertNotEquals(22, started.requestCode);
        // Answers request 22 as refused: a toast explains it and capture stays off.
        shadowOf(activity).callOnActivityResult(22, Activity.RESULT_CANCELED, null);
        assertEquals("Screen Recording Permission Denied :(", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isCapturing());
    }

    @Test
    public void emfMeterCalibratesOverTwentySamplesThenFollowsTheField() {
        App.tap(activity, 149, 948);
        // Confirming the EMF prompt costs one credit, leaving 14.
        click(dialog("EMF Meter"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(14, credits());
        SensorMonitor views = activity.getSensorMonitor();
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        // Events only reach the monitor once it listens to the magnetometer.
        App.runUntil(activity, () -> sensors.hasListener(views, magnetometer));
        for (int i = 0; i < 20; i++) {
            assertTrue(views.calibrating);
            // Each of the 20 samples is (30, 40, 0), a field of 50, and calibration lasts until
            // all 20 are in.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(new float[]{30, 40, 0}).build());
        }
        assertFalse(views.calibrating);
        // With every sample at 50, the baseline comes out as 50.
        assertEquals(50, SensorMonitor.magneticBaseline, 0.001);
        // (60, 80, 0) is a field of 100, 50 above the baseline.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{60, 80, 0}).build());
        // the needle's angle: 160 / 1000 (range) * 100 (field) - 80
        App.runUntil(activity, () -> this.<Integer>field("emfNeedleAngle") == -64);
    }

    @Test
    public void withoutCreditsTheEmfMeterStaysOffAndCreditsAreOffered() {
        // With no credits, tapping the panel offers credits instead of turning the meter on.
        activity.getSettings().setCredits(0);
        App.tap(activity, 149, 948);
        dialog("Not Enough Credits");
        assertEquals("Not enough credits, please get some more", ShadowToast.getTextOfLatestToast());
        assertFalse(this.<Boolean>field("emfEnabled"));
    }

    @Test
    public void pauseStopsTheRecordingUnlessBackgroundRecordingIsOn() {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // With background recording on, pausing keeps the recording going.
        activity.getSettings().setBackgroundRecordingEnabled(true);
        String path = record();
        host.callActivityOnPause(activity);
        assertEquals(13, credits());
        assertTrue(field("recording"));
        host.callActivityOnResume(activity);
        // After resuming, background recording is turned off, so the next pause stops the
        // recording and writes its waveform image.
        activity.getSettings().setBackgroundRecordingEnabled(false);
        host.callActivityOnPause(activity);
        assertFalse(field("recording"));
        assertTrue(waveImage(path).exists());
    }
}
