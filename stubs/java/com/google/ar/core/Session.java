// Stand-in for ARCore's (com.google.ar:core) Session, which the registry does not serve.
package com.google.ar.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.SessionPausedException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;

/**
 * Tracks the device's orientation with the platform's rotation-vector sensor (no camera odometry is
 * available here, so the translation stays at the origin). Poses are given in a gravity-aligned world
 * frame with Y up and north along -Z.
 */
public class Session {
    private static final float HALF_SQRT2 = (float) Math.sqrt(0.5);

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private boolean paused = true;
    private long timestamp;
    private float[] rotation;

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] q = new float[4];
            SensorManager.getQuaternionFromVector(q, event.values);
            // q is w, x, y, z with Z up (east-north-up); turn the world -90 degrees about X so Z up becomes Y up
            float w = HALF_SQRT2 * q[0] + HALF_SQRT2 * q[1];
            float x = HALF_SQRT2 * q[1] - HALF_SQRT2 * q[0];
            float y = HALF_SQRT2 * q[2] + HALF_SQRT2 * q[3];
            float z = HALF_SQRT2 * q[3] - HALF_SQRT2 * q[2];
            synchronized (Session.this) {
                rotation = new float[] {x, y, z, w};
                timestamp = event.timestamp;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Session(Context context) throws UnavailableDeviceNotCompatibleException {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor s = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        sensor = s != null ? s : sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            throw new UnavailableDeviceNotCompatibleException("No rotation vector sensor");
        }
    }

    /** The texture camera images would go to; no camera image is produced here. */
    public void setCameraTextureName(int textureName) {
    }

    public synchronized void resume() throws CameraNotAvailableException {
        if (!paused) {
            return;
        }
        if (!sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME, new Handler(Looper.getMainLooper()))) {
            throw new CameraNotAvailableException("The rotation vector sensor could not be started");
        }
        paused = false;
    }

    public synchronized void pause() {
        sensorManager.unregisterListener(listener);
        paused = true;
    }

    /** Releases the session; it is not used again. */
    public void close() {
        pause();
    }

    /** The latest orientation; PAUSED until the sensor has reported once. */
    public synchronized Frame update() throws CameraNotAvailableException {
        if (paused) {
            throw new SessionPausedException("Session is paused");
        }
        if (rotation == null) {
            return new Frame(timestamp, TrackingState.PAUSED, new Pose(new float[3], new float[] {0, 0, 0, 1}));
        }
        return new Frame(timestamp, TrackingState.TRACKING, new Pose(new float[3], rotation.clone()));
    }
}
