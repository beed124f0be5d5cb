/*
 * Feeds SensorMonitor readings by hand. The first test registers a shadow magnetometer, follows
 * the loading screen's calibration steps and sends twenty identical readings. It expects
 * calibration to finish only after the twentieth reading, with the baseline set. The second test
 * overfills the accelerometer and gyroscope histories. It checks that each ends one entry over its
 * size and that readings are clamped to the allowed range.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.core.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorMonitorTest {
    private final BaseActivity host = Robolectric.buildActivity(TestActivity.class).get();

    @Test
    public void loadingScreenCallsFinishCalibrationAfterTwentyReadings() {
        SensorManager manager = (SensorManager) host.getSystemService(Context.SENSOR_SERVICE);
        // A shadow magnetometer added to the manager gives initSensors a magnetic field sensor to
        // find.
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(manager).addSensor(magnetometer);
        SensorMonitor monitor = new SensorMonitor(host);

        // The order of LoadingScreen.calibrateEmf.
        monitor.startCalibration();
        monitor.initSensors();
        monitor.readMaxRanges();
        monitor.registerMagnetometer();
        for (int i = 0; i < 20; i++) {
            // Checked before each send, so calibration must not complete before the twentieth
            // reading arrives.
            assertFalse(monitor.calibrated);
            shadowOf(manager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(magnetometer, new float[]{30f, 40f, 0f}).setTimestamp(i).build());
        }

        assertTrue(monitor.calibrated);
        assertFalse(monitor.calibrating);
        assertEquals(50.0, SensorMonitor.magneticBaseline, 1e-9);
        // After the twenty calibration readings, the X history is expected to hold a single entry.
        assertEquals(1, monitor.magnetHistoryX.size());
    }

    @Test
    public void historiesKeepAtMostOneOverTheirSizeAndClamp() {
        SensorMonitor monitor = new SensorMonitor(host);
        // With a maximum range of 5, each added 9 should be stored as 5.
        monitor.accelMaxRange = 5f;
        for (int i = 0; i < 600; i++) {
            monitor.addClampedDeltaX(9f);
            monitor.addGyroZ(-400f);
        }

        // 600 additions are more than either history keeps, so both lists end at their size + 1.
        assertEquals(monitor.accelHistorySize + 1, monitor.accelHistoryX.size());
        assertEquals(5f, monitor.accelHistoryX.get(0), 0f);
        assertEquals(monitor.gyroHistorySize + 1, monitor.gyroHistoryZ.size());
        // The gyro reading of -400 is expected to be stored as -360.
        assertEquals(-360f, monitor.gyroHistoryZ.get(500), 0f);
    }
}
