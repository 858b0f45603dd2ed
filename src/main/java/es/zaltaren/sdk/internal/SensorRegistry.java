package es.zaltaren.sdk.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * The device's motion, pressure and light sensors, delivered to one SensorDataCollector that
 * publishes them to the positioning state. Sensors the device lacks are null and skipped.
 */
public class SensorRegistry {
    public final SensorManager sensorManager;
    public final SensorDataCollector sensorListener;
    public final Sensor accelerometer;
    public final Sensor gyroscope;
    public final Sensor magnetometer;
    public final Sensor gravityRotationVector;
    public final Sensor pressure;
    public final Sensor light;

    public SensorRegistry(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new SensorDataCollector(false);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gravityRotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        pressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    /**
     * Rates in microseconds, as the battery saver resumes them: accelerometer 10 Hz, gyroscope
     * and rotation vector 200 Hz.
     */
    public void start() {
        register(accelerometer, 100000);
        register(gyroscope, 5000);
        register(magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
        register(gravityRotationVector, 5000);
        register(pressure, SensorManager.SENSOR_DELAY_NORMAL);
        register(light, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void register(Sensor sensor, int periodUs) {
        if (sensor != null) {
            sensorManager.registerListener(sensorListener, sensor, periodUs);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(sensorListener);
    }
}
