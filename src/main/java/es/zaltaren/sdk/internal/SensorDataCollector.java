/*
 * Receives Android sensor events, turns them into timestamped samples and publishes them to the
 * listeners of the shared PositioningState singleton. Gyroscope, magnetic, accelerometer and
 * pressure events each keep their own last timestamp, so the time since the previous event of that
 * type goes with each sample; the first event of a type only records its timestamp. Accelerometer
 * events also drive a half-second tick that reads pose data from the native pedometer, and
 * pressure events read its altimeter data. Light readings only affect the pose calibration flag,
 * and magnetic accuracy changes are broadcast as compass calibration statuses.
 */
package es.zaltaren.sdk.internal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.v1.nat.NativePedometerProvider;
import es.zaltaren.sdk.v1.nat.PedometerDelegate;

public final class SensorDataCollector implements SensorEventListener {

    /**
     * Starts above zero, so pose data can be marked calibrated before any light event arrives.
     */
    public float lightLevel = 2.0f;
    /**
     * Nanosecond event timestamps; 0 means no event of that type has been seen, so no delta is
     * computed.
     */
    public long lastAccelerationTimestamp = 0;
    public long lastMagneticTimestamp = 0;
    public long lastGyroscopeTimestamp = 0;
    public long lastPressureTimestamp = 0;
    public boolean lastCalibrated = false;
    /**
     * Wall clock minus elapsed-realtime clock in milliseconds, taken once at construction and
     * added to event times to give epoch milliseconds.
     */
    public final long timeOffset;
    /**
     * Seconds of accelerometer time since the last pose tick.
     */
    public float accumulatedTime = 0;

    public PedometerDelegate pedometer;

    public SensorDataCollector(boolean debugMode) {
        // Pose, hand and altimeter data are read through casts to NativePedometerProvider, so a
        // different PedometerDelegate here would throw ClassCastException.
        pedometer = new NativePedometerProvider(debugMode, LocationConfig.getInstance());
        timeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * Called when there is a new sensor event. Note that "on changed" is somewhat of a
     * misnomer, as this will also be called if we have a new reading from a sensor with the
     * exact same sensor values (but a newer timestamp).
     *
     * See {@link SensorManager SensorManager}
     * for details on possible sensor types.
     * See also {@link SensorEvent}.
     *
     * <p>NOTE: The application doesn't own the
     * {@link SensorEvent event}
     * object passed as a parameter and therefore cannot hold on to it.
     * The object may be part of an internal pool and may be reused by
     * the framework.
     *
     * @param event the {@link SensorEvent SensorEvent}.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Listener iteration and the shared fields are updated while holding this singleton's
        // lock.
        PositioningState state = PositioningState.instance;

        // Handle the different types:
        switch (event.sensor.getType()) {
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
            case Sensor.TYPE_GYROSCOPE:
                // The delta is in seconds: for example, two timestamps 20,000,000 ns apart give
                // 0.02 s.
                if (lastGyroscopeTimestamp != 0) {
                    float deltaTime = (event.timestamp - lastGyroscopeTimestamp) * 0.000000001f;
                    // The sensor type goes into the sample, which tells apart the two gyroscope
                    // types that share this case.
                    SensorSample sensorSample = new SensorSample(toEpochMillis(event), event.values, deltaTime, event.sensor.getType());
                    synchronized (state) {
                        for (PositioningState.PositioningListener listener : state.listeners) {
                            listener.onStepsChanged(sensorSample);
                        }
                    }
                }
                lastGyroscopeTimestamp = event.timestamp;
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                if (lastMagneticTimestamp != 0) {
                    float deltaTime = (event.timestamp - lastMagneticTimestamp) * 0.000000001f;
                    // Here the last argument is the event's accuracy, not the sensor type.
                    SensorSample sample = new SensorSample(toEpochMillis(event),
                            event.values, deltaTime, event.accuracy);
                    synchronized (state) {
                        for (PositioningState.PositioningListener listener : state.listeners) {
                            listener.onAccelerationChanged(sample);
                        }
                    }
                }
                lastMagneticTimestamp = event.timestamp;
                break;

            case Sensor.TYPE_ACCELEROMETER:
                if (lastAccelerationTimestamp != 0) {
                    float deltaTime = (event.timestamp - this.lastAccelerationTimestamp) * 0.000000001f;
                    SensorReading reading = new SensorReading(toEpochMillis(event), event.values, deltaTime);
                    synchronized (state) {
                        for (PositioningState.PositioningListener listener : state.listeners) {
                            listener.onGyroscopeChanged(reading);
                        }
                    }

                    // Pose data is refreshed every half second
                    accumulatedTime += deltaTime;
                    // The accumulator resets to 0, and any overshoot is dropped; for example, with
                    // events 0.2 s apart, every third event produces a tick.
                    if (accumulatedTime >= 0.5) {
                        accumulatedTime = 0;
                        SensorReading2 rotationVector = ((NativePedometerProvider) pedometer).getPoseData();
                        state.started = ((NativePedometerProvider) pedometer).isPhoneInHand();

                        // Calibrated only when IMU use is enabled, gz truncates to 1 and the last
                        // light level is above zero; gz 1.7 counts, while 0.9 does not.
                        if (LocationConfig.imuEnabled && (int) rotationVector.gz == 1 && lightLevel > 0) {
                            rotationVector.calibrated = true;
                            if (!lastCalibrated) {
                                lastCalibrated = true;
                            }
                        } else {
                            rotationVector.calibrated = false;
                            if (lastCalibrated) {
                                lastCalibrated = false;
                            }
                        }

                        // The pose is stored before listeners run and under the same lock, so
                        // state.rotationVector already holds it when they are notified.
                        synchronized (state) {
                            state.rotationVector = rotationVector;
                            for (PositioningState.PositioningListener listener : state.listeners) {
                                listener.onRotationVectorChanged(state.rotationVector);
                            }
                        }
                    }
                }
                lastAccelerationTimestamp = event.timestamp;
                break;

            case Sensor.TYPE_LIGHT:
                this.lightLevel = event.values[0];
                break;

            case Sensor.TYPE_PRESSURE:
                if (lastPressureTimestamp != 0) {
                    float deltaTime = (event.timestamp - lastPressureTimestamp) * 0.000000001f;

                    PressureSample sample = new PressureSample(toEpochMillis(event), event.values[0], deltaTime);
                    synchronized (state) {
                        state.pressure = sample;
                        for (PositioningState.PositioningListener listener : state.listeners) {
                            listener.onPressureChanged(state.pressure);
                        }
                    }

                    // Altimeter data is read after each timed pressure sample and published under
                    // a separate acquisition of the lock.
                    OrientationSample qvector = ((NativePedometerProvider) pedometer).getAltimeterData();
                    synchronized (state) {
                        state.quaternion = qvector;
                        for (PositioningState.PositioningListener listener : state.listeners) {
                            listener.onQuaternionChanged(state.quaternion);
                        }
                    }
                }
                lastPressureTimestamp = event.timestamp;
                break;
        }
    }

    public final long toEpochMillis(SensorEvent event) {
        // For example, timestamp 5,000,000,000 ns with an offset of 1,000 ms gives 6,000 ms.
        return (event.timestamp / 1_000_000L) + timeOffset;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only the magnetic sensor is reported: unreliable or low accuracy asks for compass
        // calibration, and any other level clears that request.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_UNRELIABLE:
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    SensorErrorBroadcaster.broadcastStatus(LocationStatus.COMPASS_CALIBRATION_NEEDED);
                    break;

                default:
                    SensorErrorBroadcaster.broadcastStatus(LocationStatus.COMPASS_CALIBRATION_NOT_NEEDED);
                    break;
            }
        }
    }
}
