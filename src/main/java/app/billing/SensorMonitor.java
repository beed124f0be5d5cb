/*
 * Collects readings from the device's motion, magnetic and environmental sensors and exposes them
 * as public fields and rolling per-axis histories for other code to read. initSensors lazily
 * obtains the SensorManager and the default sensors and reads their maximum ranges. Each register
 * method calls it first, so it must have run before the unregister and trigger methods touch the
 * manager. Every sensor event passes through onSensorChanged, which dispatches on sensor type,
 * updates the matching fields and histories, and then recomputes azimuth, pitch and roll from the
 * latest accelerometer and magnetometer vectors. Many reading fields are static, so all instances
 * share them and each constructor call resets some of them to zero.
 */
package app.billing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.BaseActivity;

public class SensorMonitor extends TriggerEventListener implements SensorEventListener {

    private BaseActivity context;

    /**
     * Noise floor for accelerometer deltas: a per-axis change smaller than 1 between consecutive
     * readings is recorded as 0.
     */
    private final float threshold = 1f;
    final float smoothingFactor = 0.8f;

    private float[] gravityValues = new float[3];
    /**
     * Receive boxed rounded magnetometer readings during calibration; emptied when calibration
     * completes or the magnetometer is unregistered.
     */
    private ArrayList magXSamples = new ArrayList<>(), magYSamples = new ArrayList<>(), magZSamples = new ArrayList<>();

    private boolean setupStarted = false;
    /**
     * Set once initSensors has run its setup block, even if no SensorManager could be obtained.
     */
    public boolean initialized;

    /**
     * Latest accelerometer and magnetometer vectors, copied from each event so later events cannot
     * change them; both start as zeros, and the orientation step after every event reads them.
     */
    public float[] accelValues = new float[3];
    public float[] magneticValues = new float[3];

    /**
     * Default sensor of each type, or null where the device lacks one; assigned only by
     * initSensors.
     */
    public Sensor accelerometer, magnetometer, gravitySensor, lightSensor, pressureSensor, ambientTemperatureSensor, humiditySensor, proximitySensor, gyroscope, linearAcceleration, stationaryDetector, heartbeat, motionDetector, significantMotion, heartRate;

    /**
     * Holds the SensorManager's answer to the last trigger request, and
     * cancelSignificantMotionTrigger clears it.
     */
    private boolean significantMotionTriggerRequested = false;

    public boolean calibrated = false;
    /**
     * Starts true, so the first 20 magnetometer readings after registration calibrate
     * automatically; volatile so a write from another thread is seen by the thread delivering
     * sensor events.
     */
    public volatile boolean calibrating = true;

    public final int calibrationSampleCount = 20;

    /**
     * Count of calibration samples taken so far; compared for equality with
     * calibrationSampleCount, then reset to 0.
     */
    public int calibrationStep;

    /**
     * Maximum ranges reported by each sensor, filled by readMaxRanges; a missing sensor leaves its
     * field at 0.
     */
    public float magnetMaxRange, accelMaxRange, gravityMaxRange, ambientTemperatureMaxRange, pressureMaxRange,
            lightMaxRange, humidityMaxRange, proximityMaxRange, gyroscopeMaxRange, linearAccelerationMaxRange, significantMotionMaxRange;

    // Phone Motion
    public static float deltaX;
    public static float deltaY;
    public static float deltaZ;

    /**
     * Previous accelerometer reading used to compute per-axis deltas; hasPreviousAccel stays false
     * until the first reading seeds these.
     */
    private float prevAccelX;
    private float prevAccelY;
    private float prevAccelZ;
    private boolean hasPreviousAccel;

    /**
     * Rolling histories of thresholded and clamped accelerometer deltas, appended by the
     * addClampedDelta methods from onSensorChanged.
     */
    public List<Float> accelHistoryZ = new ArrayList<>();
    public List<Float> accelHistoryX = new ArrayList<>();
    public List<Float> accelHistoryY = new ArrayList<>();
    public int accelHistorySize = 500;

    public List<Float> magnetHistoryY = new ArrayList<>();
    public List<Float> magnetHistoryX = new ArrayList<>();
    public List<Float> magnetHistoryZ = new ArrayList<>();
    public int magneticHistorySize = 500;

    public List<Float> gravityHistoryX = new ArrayList<>();
    public List<Float> gravityHistoryY = new ArrayList<>();
    public List<Float> gravityHistoryZ = new ArrayList<>();
    public int gravityHistorySize = 500;

    public List<Float> gyroHistoryX = new ArrayList<>();
    public List<Float> gyroHistoryY = new ArrayList<>();
    public List<Float> gyroHistoryZ = new ArrayList<>();
    public int gyroHistorySize = 500;

    public List<Float> reservedHistoryOne = new ArrayList<>();
    public List<Float> reservedHistoryTwo = new ArrayList<>();
    public List<Float> reservedHistoryThree = new ArrayList<>();

    /**
     * Static, so every instance shares one copy; onSensorChanged writes them through this.
     */
    public static float
            // ambient temperature, light, pressure, relative humidity, device temperature and proximity readings
            temperature, lightLevel, pressure, humidity, deviceTemperature, proximity,
            // Gravity sensor x, y, z raw values as SensorEvent
            gravityX, gravityY, gravityZ,
            // Accelerometer values with Gravity Removed x, y, z raw values as SensorEvent (Absolute movement of PHONE)
            linearAccX, linearAccY, linearAccZ,
            gyroX, gyroY, gyroZ;
    /**
     * Orientation angles in radians from SensorManager.getOrientation and their degree
     * conversions, overwritten after every sensor event.
     */
    public float absoluteHumidity, azimuth, pitch, roll;
    public double azimuthDegrees, pitchDegrees, rollDegrees;

    /**
     * magneticBaseline holds the magnitude computed from the calibration averages; magX/Y/Z and
     * magneticStrength otherwise track the latest reading.
     */
    public static double
            magneticBaseline,
            magX, magY, magZ,
            // Magnetic Field Magnitude sqrt(x * x + y * y + z * z); aka the sampled magnetic field around the phone
            magneticStrength;

    /**
     * Captured once; its current rotation is read on every event to remap the rotation matrix.
     */
    private Display display;

    public static int magXCounter, magYCounter, magZCounter;

    /**
     * Shared formatter set by initSensors: three decimals, '.' separator and no forced integer
     * digit, so 3.14159 formats as 3.142 and 0.5 as .500.
     */
    public static DecimalFormat decimalFormat;

    /**
     * Resets the shared static readings, so constructing another instance clears values an earlier
     * one gathered. The context must provide the window service to capture the display.
     */
    public SensorMonitor(BaseActivity context) {
        this.context = context;
        this.magX = 0.0d;
        this.magY = 0.0d;
        this.magZ = 0.0d;
        this.magXCounter = 0;
        this.magYCounter = 0;
        this.magZCounter = 0;
        this.magneticStrength = 0.0d;
        this.deltaX = 0f;
        this.deltaY = 0f;
        this.deltaZ = 0f;
        this.gravityX = 0f;
        this.gravityY = 0f;
        this.gravityZ = 0f;
        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Null until initSensors obtains it, and null again if fetching sensors throws; isAvailable
     * and every register and unregister method test it.
     */
    private SensorManager sensorManager;

    // called from unregisterAllSensors() to remove the trigger
    public void cancelSignificantMotionTrigger() {
        // Requires sensorManager to be set; it is dereferenced without a null check.
        sensorManager.cancelTriggerSensor(this, this.significantMotion);
        this.significantMotionTriggerRequested = false;
    }

    /**
     * The oldest entry is removed only when size already exceeds the limit, before adding, so the
     * list holds up to accelHistorySize + 1 (501) entries. Values are clamped to plus or minus the
     * accelerometer range. If that range was never read it is 0, and every value becomes 0.
     */
    public void addClampedDeltaX(float value) {
        if (this.accelHistoryX.size() > this.accelHistorySize) this.accelHistoryX.remove(0);
        if (value > this.accelMaxRange) value = this.accelMaxRange;
        if (value < (-1 * this.accelMaxRange)) value = (-1 * this.accelMaxRange);
        this.accelHistoryX.add(value);
    }

    /**
     * Same trimming and clamping as addClampedDeltaX, for the Z history.
     */
    public void addClampedDeltaZ(float value) {
        if (this.accelHistoryZ.size() > this.accelHistorySize) this.accelHistoryZ.remove(0);
        if (value > this.accelMaxRange) value = this.accelMaxRange;
        if (value < (-1 * this.accelMaxRange)) value = (-1 * this.accelMaxRange);
        this.accelHistoryZ.add(value);
    }

    public void addClampedDeltaY(float value) {
        if (this.accelHistoryY.size() > this.accelHistorySize)
            this.accelHistoryY.remove(0);
        if (value > this.accelMaxRange) value = this.accelMaxRange;
        if (value < (-1 * this.accelMaxRange)) value = (-1 * this.accelMaxRange);
        this.accelHistoryY.add(value);
    }

    /**
     * Magnetometer histories receive rounded values and are trimmed like the accelerometer lists,
     * holding up to 501 entries, but are not clamped.
     */
    public void addMagnetometerX(float value) {
        if (this.magnetHistoryX.size() > this.magneticHistorySize) this.magnetHistoryX.remove(0);
        this.magnetHistoryX.add(value);
    }

    public void addMagnetometerY(float value) {
        if (this.magnetHistoryY.size() > this.magneticHistorySize) this.magnetHistoryY.remove(0);
        this.magnetHistoryY.add(value);
    }

    public void addMagnetometerZ(float value) {
        if (this.magnetHistoryZ.size() > this.magneticHistorySize) this.magnetHistoryZ.remove(0);
        this.magnetHistoryZ.add(value);
    }

    /**
     * Gravity samples are stored unclamped and trimmed to at most gravityHistorySize + 1 entries.
     */
    public void addGravityX(float value) {
        if (this.gravityHistoryX.size() > this.gravityHistorySize) this.gravityHistoryX.remove(0);
        this.gravityHistoryX.add(value);
    }

    public void addGravityY(float value) {
        if (this.gravityHistoryY.size() > this.gravityHistorySize) this.gravityHistoryY.remove(0);
        this.gravityHistoryY.add(value);
    }

    public void addGravityZ(float value) {
        if (this.gravityHistoryZ.size() > this.gravityHistorySize) this.gravityHistoryZ.remove(0);
        this.gravityHistoryZ.add(value);
    }

    /**
     * Values arrive in degrees per second and are clamped to plus or minus 360: 7 rad/s converts
     * to about 401 and is stored as 360. Only the history entry is clamped; gyroX keeps the full
     * value.
     */
    public void addGyroX(float value) {
        if (this.gyroHistoryX.size() > this.gyroHistorySize) this.gyroHistoryX.remove(0);
        if (value > 360f) value = 360f;
        if (value < -360f) value = -360f;
        this.gyroHistoryX.add(value);
    }

    public void addGyroY(float value) {
        if (this.gyroHistoryY.size() > this.gyroHistorySize) this.gyroHistoryY.remove(0);
        if (value > 360f) value = 360f;
        if (value < -360f) value = -360f;
        this.gyroHistoryY.add(value);
    }

    public void addGyroZ(float value) {
        if (this.gyroHistoryZ.size() > this.gyroHistorySize) this.gyroHistoryZ.remove(0);
        if (value > 360f) value = 360f;
        if (value < -360f) value = -360f;
        this.gyroHistoryZ.add(value);
    }

    /**
     * Once a SensorManager is obtained, the null check makes later calls skip all setup. If none
     * could be obtained, each call repeats the whole setup.
     */
    public void initSensors() {
        if (this.sensorManager == null) {
            this.setupStarted = true;

            // Locale.US symbols keep formatted numbers independent of the device locale.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setDecimalSeparator('.');
            this.decimalFormat = new DecimalFormat("#.000", symbols);

            // Any exception while fetching the service or sensors leaves sensorManager null, so
            // isAvailable reports false; sensors fetched before the failure stay assigned.
            try {
                this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if (this.sensorManager != null) {
                    this.sensorManager.getSensorList(Sensor.TYPE_ALL);
                    this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    this.lightSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                    this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                    this.pressureSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                    this.ambientTemperatureSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                    this.humiditySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                    this.gyroscope = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    this.gravitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                    this.significantMotion = this.sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
                    this.motionDetector = this.sensorManager.getDefaultSensor(Sensor.TYPE_MOTION_DETECT);
                    this.linearAcceleration = this.sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                    this.heartbeat = this.sensorManager.getDefaultSensor(Sensor.TYPE_HEART_BEAT);
                    this.heartRate = this.sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
                    this.stationaryDetector = this.sensorManager.getDefaultSensor(Sensor.TYPE_STATIONARY_DETECT);
                }
            } catch (Exception e) {
                this.sensorManager = null;
            }

            // Runs even without a SensorManager, in which case the sensor fields are null and
            // every range stays 0.
            readMaxRanges();

            gravityValues[0] = 9.81f;
            gravityValues[1] = 9.81f;
            gravityValues[2] = 9.81f;

            this.initialized = true;
        }
    }

    /**
     * Takes temperature in Celsius and relative humidity in percent, scales an exponential
     * vapour-pressure term by humidity and divides by absolute temperature. Example: 25 and 50
     * give exp(440.5 / 268.12) ≈ 5.170, times 6.112 ≈ 31.60, times 216.7 × 0.5 ≈ 3424, divided by
     * 298.15 ≈ 11.48. Relative humidity 0 yields 0.
     */
    public float calcAbsoluteHumidity(float temperatureInCelsius, float relativeHumidity) {
        float absoluteHumidity = (float) (relativeHumidity / 100f * 216.7f * 6.112f * Math.exp((17.62f * temperatureInCelsius) / (243.12f + temperatureInCelsius)) / (temperatureInCelsius + 273.15f));
        return absoluteHumidity;
    }

    /**
     * Euclidean length of the current magX/Y/Z; readings (3, 4, 12) give 13.
     */
    public void updateMagnitude() {
        this.magneticStrength = Math.sqrt((this.magX * this.magX) + (this.magY * this.magY) + (this.magZ * this.magZ));
    }

    /**
     * Accuracy changes are ignored; final, so subclasses cannot handle them either.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Each sensor type has its own branch and one event matches at most one of them; the
     * orientation step at the end then runs for every event, whatever the sensor.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            this.magX = event.values[0];
            this.magY = event.values[1];
            this.magZ = event.values[2];
            this.magneticValues = event.values.clone();
            this.updateMagnitude();

            // Calibration collects rounded samples. When exactly calibrationSampleCount (20) have
            // arrived, the per-axis averages replace magX/Y/Z and their magnitude becomes
            // magneticBaseline. This is the magnitude of the averages, not the average of the
            // magnitudes: averages (30, 40, 0) give 50.
            if (this.calibrating) {

                // Samples are rounded to whole units before averaging, so the averages and the
                // baseline inherit that rounding.
                magXSamples.add(Math.round(event.values[0]));
                magYSamples.add(Math.round(event.values[1]));
                magZSamples.add(Math.round(event.values[2]));

                calibrationStep++;
                // Equality, not >=, so the block runs once on the 20th sample and resets
                // calibrationStep inside it.
                if (calibrationStep == calibrationSampleCount) {

                    double xSum = 0d;

                    for (int i = 0; i < magXSamples.size(); i++) {
                        // Each boxed sample is turned into a string and parsed back to a double
                        // before summing.
                        xSum += Double.parseDouble("" + magXSamples.get(i));
                    }

                    // Divides by the fixed count rather than the list size; they match because the
                    // lists and the counter are always reset together.
                    double xAverage = xSum / (double) calibrationSampleCount;

                    double ySum = 0d;

                    for (int i = 0; i < magYSamples.size(); i++) {
                        ySum += Double.parseDouble("" + magYSamples.get(i));
                    }

                    double yAverage = ySum / (double) calibrationSampleCount;

                    double zSum = 0d;

                    for (int i = 0; i < magZSamples.size(); i++) {
                        zSum += Double.parseDouble("" + magZSamples.get(i));
                    }

                    // The averages stand in magX/Y/Z only until the next magnetic event overwrites
                    // them with raw values.
                    this.magX = xAverage;
                    this.magY = yAverage;
                    this.magZ = zSum / (double) calibrationSampleCount;
                    this.updateMagnitude();
                    this.magneticBaseline = this.magneticStrength;
                    this.calibrating = false;
                    this.calibrated = true;
                    this.calibrationStep = 0; // reset sample count for next calibration
                    magXSamples.clear();
                    magYSamples.clear();
                    magZSamples.clear();

                }

            }

            // Checked after the calibration block, so the event that completes calibration is also
            // the first written to the magnetic history; earlier readings are never recorded.
            if (this.calibrated) {
                addMagnetometerX(Math.round(event.values[0]));
                addMagnetometerY(Math.round(event.values[1]));
                addMagnetometerZ(Math.round(event.values[2]));
            }

        }

        // The first reading only seeds the previous values; each later reading stores the absolute
        // per-axis change since the one before.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float ax = event.values[0];
            float ay = event.values[1];
            float az = event.values[2];

            accelValues = event.values.clone();

            if (!this.hasPreviousAccel) {
                this.prevAccelX = ax;
                this.prevAccelY = ay;
                this.prevAccelZ = az;
                this.hasPreviousAccel = true;
            } else {
                // Example: previous Z 9.5 and new 9.9 give 0.4, below threshold, so 0; a new 11.0
                // then gives 1.5, which is kept. The previous values update either way.
                this.deltaX = Math.abs(this.prevAccelX - ax);
                this.deltaY = Math.abs(this.prevAccelY - ay);
                this.deltaZ = Math.abs(this.prevAccelZ - az);

                if (this.deltaX < threshold) this.deltaX = 0f;
                if (this.deltaY < threshold) this.deltaY = 0f;
                if (this.deltaZ < threshold) this.deltaZ = 0f;

                this.prevAccelX = ax;
                this.prevAccelY = ay;
                this.prevAccelZ = az;

                // Histories get clamped copies; the static deltaX/Y/Z keep the thresholded,
                // unclamped values.
                addClampedDeltaX(this.deltaX);
                addClampedDeltaZ(this.deltaZ);
                addClampedDeltaY(this.deltaY);
            }
        }

        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            this.linearAccX = event.values[0];
            this.linearAccY = event.values[1];
            this.linearAccZ = event.values[2];
        }

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

            // Gyroscope rates in radians per second are converted to degrees per second before
            // being stored and clamped.
            this.gyroX = (float) Math.toDegrees(event.values[0]);
            this.gyroY = (float) Math.toDegrees(event.values[1]);
            this.gyroZ = (float) Math.toDegrees(event.values[2]);

            addGyroX(this.gyroX);
            addGyroY(this.gyroY);
            addGyroZ(this.gyroZ);
        }

        // Replaces the 9.81 seeds set by initSensors with the reported vector.
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {

            gravityValues[0] = event.values[0];
            gravityValues[1] = event.values[1];
            gravityValues[2] = event.values[2];

            this.gravityX = gravityValues[0];
            this.gravityY = gravityValues[1];
            this.gravityZ = gravityValues[2];

            addGravityX(this.gravityX);
            addGravityY(this.gravityY);
            addGravityZ(this.gravityZ);

        }

        // Absolute humidity is refreshed only on temperature events, using the last stored
        // humidity, which is 0 until a humidity event arrives; humidity events alone do not
        // refresh it.
        if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
            this.temperature = event.values[0];
            if (this.humiditySensor != null) {
                this.absoluteHumidity = this.calcAbsoluteHumidity(this.temperature, this.humidity);
            }
        }
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            this.lightLevel = event.values[0];
        }
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            this.pressure = event.values[0];
        }
        if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
            this.humidity = event.values[0];
        }
        if (event.sensor.getType() == Sensor.TYPE_TEMPERATURE) {
            this.deviceTemperature = event.values[0];
        }
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            this.proximity = event.values[0];
        }

        // Recomputed after every event from the stored accelValues and magneticValues, with no
        // inclination matrix requested.
        final float[] rotationMatrix = new float[9];
        float[] remapped = new float[9];

        // getRotationMatrix returns false when a vector is unusable, such as the initial zero
        // arrays; then orientations stays all zeros and azimuth, pitch and roll become 0.
        boolean gotRotation = SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magneticValues);

        // Remaps device axes to the current screen rotation so the angles follow the displayed
        // orientation; ROTATION_0 uses the matrix unchanged.
        switch (this.display.getRotation()) {
            case Surface.ROTATION_0:
                remapped = rotationMatrix.clone();
                break;
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remapped);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remapped);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remapped);
                break;
        }

        final float[] orientations = new float[3];

        if (gotRotation) {
            SensorManager.getOrientation(remapped, orientations);
        }

        this.azimuth = orientations[0]; // Compass
        this.pitch = orientations[1]; // Pitch
        this.roll = orientations[2]; // Roll

        // Degrees are computed before the dead zone below, so pitchDegrees and rollDegrees are
        // never zeroed by it.
        this.azimuthDegrees = Math.toDegrees(this.azimuth);
        this.pitchDegrees = Math.toDegrees(this.pitch);
        this.rollDegrees = Math.toDegrees(this.roll);

        // Dead zone of 0.05 radians, about 2.9 degrees, for the radian pitch and roll only;
        // azimuth has none.
        if (Math.abs(this.pitch) < 0.05f) this.pitch = 0f;
        if (Math.abs(this.roll) < 0.05f) this.roll = 0f;

    }

    @Override
    public void onTrigger(TriggerEvent event) {
        // The trigger fires once and is then disarmed. It is re-armed only while the flag says it
        // was requested, so cancelSignificantMotionTrigger clearing the flag stops the cycle.
        if (this.significantMotionTriggerRequested) { //Is triggered once, need to re-register
            requestSignificantMotionTrigger();
        }
    }

    /**
     * Does not reset calibrationStep or the sample lists; a calibration already in progress
     * continues from its current count.
     */
    public void startCalibration() {
        this.calibrated = false;
        this.calibrating = true;
    }

    /**
     * False until initSensors has obtained a SensorManager.
     */
    public boolean isAvailable() {
        return this.sensorManager != null;
    }

    /**
     * Ensures setup, then registers only the proximity and light sensors at the normal rate.
     */
    public void registerBasicSensors() {
        initSensors();
        if (this.sensorManager != null) {
            this.sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            Log.d("SENSOR_DEFAULT", "Registered");
        }
    }

    /**
     * Returns the SensorManager's registration result, or false when there is no manager or no
     * magnetometer.
     */
    public boolean registerMagnetometer() {
        boolean enabled = false;
        initSensors();
        if (this.sensorManager != null && this.magnetometer != null) {
            Log.d("SENSOR_EMF", "Magnetometer Registered");
            enabled = this.sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        return enabled;
    }

    /**
     * Registers the motion and environmental sensors but not the magnetometer, proximity or light
     * sensors, which have their own methods, and also arms the significant-motion trigger.
     */
    public void registerAllSensors() {
        initSensors();
        if (this.sensorManager != null) {
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.linearAcceleration, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.ambientTemperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.humiditySensor, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.stationaryDetector, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.heartbeat, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.heartRate, SensorManager.SENSOR_DELAY_NORMAL);
            this.sensorManager.registerListener(this, this.motionDetector, SensorManager.SENSOR_DELAY_NORMAL);
            requestSignificantMotionTrigger();
        }
    }

    /**
     * Stores whether the one-shot request was accepted; relies on sensorManager being set whenever
     * significantMotion is non-null.
     */
    public void requestSignificantMotionTrigger() {
        if (this.significantMotion != null) {
            this.significantMotionTriggerRequested = sensorManager.requestTriggerSensor(this, this.significantMotion);
            if (this.significantMotionTriggerRequested) System.out.println("TRUE");
        }
    }

    /**
     * Replaces each list with a new empty one instead of clearing it, so a caller still holding an
     * old list keeps the old data and sees no further appends.
     */
    public void clearHistories() {
        this.accelHistoryZ = new ArrayList<>();
        this.accelHistoryX = new ArrayList<>();
        this.accelHistoryY = new ArrayList<>();
        this.magnetHistoryY = new ArrayList<>();
        this.magnetHistoryX = new ArrayList<>();
        this.magnetHistoryZ = new ArrayList<>();
        this.gravityHistoryX = new ArrayList<>();
        this.gravityHistoryY = new ArrayList<>();
        this.gravityHistoryZ = new ArrayList<>();
        this.gyroHistoryX = new ArrayList<>();
        this.gyroHistoryY = new ArrayList<>();
        this.gyroHistoryZ = new ArrayList<>();
        this.reservedHistoryOne = new ArrayList<>();
        this.reservedHistoryTwo = new ArrayList<>();
        this.reservedHistoryThree = new ArrayList<>();
    }

    /**
     * Reads each available sensor's maximum range; fields for missing sensors keep their previous
     * value.
     */
    public void readMaxRanges() {
        if (this.magnetometer != null) this.magnetMaxRange = magnetometer.getMaximumRange();
        if (this.accelerometer != null)
            this.accelMaxRange = accelerometer.getMaximumRange();
        if (this.gravitySensor != null) this.gravityMaxRange = gravitySensor.getMaximumRange();
        if (this.ambientTemperatureSensor != null)
            this.ambientTemperatureMaxRange = ambientTemperatureSensor.getMaximumRange();
        if (this.lightSensor != null) this.lightMaxRange = lightSensor.getMaximumRange();
        if (this.pressureSensor != null) this.pressureMaxRange = pressureSensor.getMaximumRange();
        if (this.humiditySensor != null) this.humidityMaxRange = humiditySensor.getMaximumRange();
        if (this.proximitySensor != null)
            this.proximityMaxRange = proximitySensor.getMaximumRange();
        if (this.gyroscope != null) this.gyroscopeMaxRange = gyroscope.getMaximumRange();
        if (this.linearAcceleration != null)
            this.linearAccelerationMaxRange = linearAcceleration.getMaximumRange();
        if (this.significantMotion != null)
            this.significantMotionMaxRange = significantMotion.getMaximumRange();
    }

    /**
     * Undoes registerBasicSensors; does nothing when there is no SensorManager.
     */
    public void unregisterBasicSensors() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this, this.proximitySensor);
            this.sensorManager.unregisterListener(this, this.lightSensor);
            Log.d("SENSOR_DEFAULT", "unRegistered");
        }
    }

    /**
     * Drops any partial calibration and clears calibrated but leaves calibrating as it is. After a
     * completed calibration, calibrating is false, so re-registering records no history until
     * startCalibration is called.
     */
    public void unregisterMagnetometer() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this, this.magnetometer);
            this.calibrationStep = 0;
            magXSamples.clear();
            magYSamples.clear();
            magZSamples.clear();
            this.calibrated = false;
        }
    }

    /**
     * Undoes registerAllSensors; the magnetometer, proximity and light listeners stay registered.
     */
    public void unregisterAllSensors() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this, this.accelerometer);
            this.sensorManager.unregisterListener(this, this.linearAcceleration);
            this.sensorManager.unregisterListener(this, this.gyroscope);
            this.sensorManager.unregisterListener(this, this.gravitySensor);
            this.sensorManager.unregisterListener(this, this.ambientTemperatureSensor);
            this.sensorManager.unregisterListener(this, this.pressureSensor);
            this.sensorManager.unregisterListener(this, this.humiditySensor);
            this.sensorManager.unregisterListener(this, this.stationaryDetector);
            this.sensorManager.unregisterListener(this, this.heartRate);
            this.sensorManager.unregisterListener(this, this.heartbeat);
            this.sensorManager.unregisterListener(this, this.motionDetector);
            cancelSignificantMotionTrigger();
        }
    }

}
