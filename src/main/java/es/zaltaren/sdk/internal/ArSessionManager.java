/*
 * Runs an ARCore session while a visual-odometry motion mode is selected and turns each frame's
 * sensor pose into an ArUpdate published through PositioningState. resume builds a fresh session,
 * resumes it and schedules an ArFrameUpdater on the main-thread handler; pause cancels everything
 * queued on that handler, then pauses the session. createSession resets lastTimestamp to zero, so
 * dispatchPose's per-frame interval restarts with each new session.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

import es.zaltaren.sdk.location.LocationRequest;

public class ArSessionManager {
    public final LocationConfig config;
    public Marker3 listener;
    /**
     * Main-looper handler; pause clears every callback and message on it, including the delayed
     * updater posted by resume.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public long lastTimestamp;
    public Session session;
    public final ArSessionProvider sessionFactory;

    public static ArSessionManager create(Context context, Marker3 listener2) {
        return new ArSessionManager(new ArSessionProvider(context), LocationConfig.instance, listener2);
    }

    public ArSessionManager(ArSessionProvider sessionFactory2, LocationConfig config2, Marker3 listener2) {
        this.sessionFactory = sessionFactory2;
        this.config = config2;
        this.listener = listener2;
    }

    /**
     * Does nothing below API 24 or outside the two visual-odometry modes. A camera failure is
     * rethrown as InternalException2 so it joins createSession failures in the outer catch, where
     * the listener gets a new InternalException2 with the same message instead of an exception
     * escaping.
     */
    public void resume() {
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }
        LocationRequest.MotionMode motionMode = LocationConfig.motionMode;
        if (motionMode == LocationRequest.MotionMode.BY_FOOT_VISUAL_ODOMETRY || motionMode == LocationRequest.MotionMode.VEHICLE_VISUAL_ODOMETRY) {
            try {
                createSession();
                Session session2 = this.session;
                // Null only if the provider returned null, since createSession otherwise sets a
                // session or throws.
                if (session2 != null) {
                    try {
                        session2.resume();
                        this.handler.postDelayed(new ArFrameUpdater(this), 100);
                    } catch (CameraNotAvailableException cameraException) {
                        throw new InternalException2(cameraException.getMessage());
                    }
                }
            } catch (InternalException2 e) {
                this.listener.error(new InternalException2(e.getMessage()));
            }
        }
    }

    public void pause() {
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }
        this.handler.removeCallbacksAndMessages(null);
        Session session2 = this.session;
        if (session2 != null) {
            session2.pause();
        }
    }

    /**
     * Any previous session is closed and dropped first, so at most one is open. Each known ARCore
     * unavailability maps to a fixed message, and the thrown text is that message, a colon and the
     * cause's message, e.g. "Please update ARCore: " plus the cause. A null errorMessage marks
     * success.
     */
    public final void createSession() throws InternalException2 {
        String errorMessage;
        this.lastTimestamp = 0;
        if (this.session != null) {
            this.session.close();
            this.session = null;
        }
        Exception exception = null;
        try {
            this.session = this.sessionFactory.createSession();
            errorMessage = null;
        } catch (UnavailableArcoreNotInstalledException e) {
            errorMessage = "Please install ARCore";
            exception = e;
        } catch (UnavailableApkTooOldException e2) {
            errorMessage = "Please update ARCore";
            exception = e2;
        } catch (UnavailableSdkTooOldException e3) {
            errorMessage = "Please update this app";
            exception = e3;
        } catch (UnavailableDeviceNotCompatibleException e4) {
            errorMessage = "This device does not support AR";
            exception = e4;
        } catch (Exception e5) {
            errorMessage = "Failed to create AR session";
            exception = e5;
        }
        if (errorMessage != null) {
            throw new InternalException2(errorMessage + ": " + exception.getMessage());
        }
    }

    public static void dispatchPose(ArSessionManager monitor, Frame frame) {
        monitor.getClass();
        TrackingState trackingState = frame.getCamera().getTrackingState();
        long timestamp = frame.getTimestamp();
        // Nanoseconds to seconds: last 1,500,000,000 and now 2,000,000,000 give 0.5. On the first
        // frame after createSession lastTimestamp is 0, so the value is the whole timestamp in
        // seconds.
        float elapsedTimeSeconds = ((float) (timestamp - monitor.lastTimestamp)) * 1.0E-9f;
        Pose pose = frame.getAndroidSensorPose();
        float qw = pose.qw();
        float qx = pose.qx();
        float qy = pose.qy();
        float qz = pose.qz();
        // Euler angles of the sensor pose quaternion; the last one is used as yaw
        double sinPitch = (qw * qz - qy * qx) * 2.0;
        // The middle angle's sine is clamped to [-1, 1] so float rounding cannot send asin to NaN;
        // only element 2, atan2(2(qw·qy + qx·qz), 1 − 2(qz² + qy²)), is kept.
        float yaw = new float[]{(float) Math.atan2((qw * qx + qz * qy) * 2.0, 1.0 - (qx * qx + qz * qz) * 2.0), (float) Math.asin(sinPitch > 1.0 ? 1.0 : sinPitch < -1.0 ? -1.0 : sinPitch), (float) Math.atan2((qw * qy + qx * qz) * 2.0, 1.0 - (qz * qz + qy * qy) * 2.0)}[2];
        // Any tracking state other than TRACKING or PAUSED is reported as STOPPED.
        ArUpdate.State arState = trackingState == TrackingState.TRACKING ? ArUpdate.State.TRACKING : trackingState == TrackingState.PAUSED ? ArUpdate.State.PAUSED : ArUpdate.State.STOPPED;
        // tz is passed before ty and qz before qy, so ArUpdate gets y and z in swapped order.
        ArUpdate arUpdate = new ArUpdate(arState, timestamp, elapsedTimeSeconds, pose.tx(), pose.tz(), pose.ty(), yaw, pose.qw(), pose.qx(), pose.qz(), pose.qy());
        PositioningState positioningState = PositioningState.instance;
        // Storing and notifying happen under one lock on PositioningState, so listeners run while
        // it is held.
        synchronized (positioningState) {
            positioningState.orientation = arUpdate;
            for (PositioningState.PositioningListener listener2 : positioningState.listeners) {
                listener2.onOrientationChanged(positioningState.orientation);
            }
        }
        // Set after dispatch so the next frame measures its interval from this one.
        monitor.lastTimestamp = timestamp;
    }
}
