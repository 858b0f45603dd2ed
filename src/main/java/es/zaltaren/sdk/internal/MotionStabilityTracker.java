/*
 * Estimates whether the device is moving from gyroscope readings and posts battery-saver movement
 * or idle tasks. Each reading is added on the main handler. Once more than 1000 ms have passed
 * since the window began, the per-axis standard deviations decide whether a scale factor decays or
 * grows. The clamped factor then picks which task, if any, is posted on the callback handler. All
 * other sensor callbacks do nothing.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class MotionStabilityTracker implements PositioningState.PositioningListener, ListenerContainer {

    public final PositioningState source;
    public final Handler mainHandler;
    public final Handler callbackHandler;
    /**
     * Readings of the current window, touched only inside runnables posted to the main handler.
     */
    public final List<SensorReading> samples = new ArrayList<>();
    /**
     * Zero means no window has started yet, so the first reading starts one.
     */
    public long lastSampleTime = 0;
    public ListenerContainer.Listener listener;
    /**
     * Starts at 1, the fully moving end of the range.
     */
    public float scaleFactor = 1f;

    public MotionStabilityTracker(Handler mainHandler, Handler callbackHandler, PositioningState source) {
        this.source = source;
        this.mainHandler = mainHandler;
        this.callbackHandler = callbackHandler;
    }

    public static boolean hasListener(MotionStabilityTracker tracker) {
        return tracker.listener != null;
    }

    /**
     * Population standard deviation, dividing by n. For example, the values 1 and 3 give a mean of
     * 2, a variance of (1+1)/2 = 1 and a result of 1.
     */
    public final Float standardDeviation(List<Float> values) {
        float sum = 0f;
        for (float v : values) {
            sum += v;
        }
        Float average = sum / values.size();

        float variance = 0f;
        for (float v : values) {
            variance += Math.pow(v - average, 2);
        }

        return (float) Math.sqrt(variance / values.size());
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStepsChanged(SensorSample steps) {

    }

    @Override
    public void onWifiScansChanged(WifiScanBatch wifiScans) {

    }

    @Override
    public void onBleScansChanged(BatchEvent event) {

    }

    @Override
    public void onQuaternionChanged(OrientationSample orientationSample) {

    }

    @Override
    public void onOrientationChanged(DeviceOrientation orientationSeventeen) {

    }

    @Override
    public void onAccelerationChanged(SensorSample accelerationSince) {

    }

    @Override
    public void onGyroscopeChanged(final SensorReading ongyroscopeChanged) {
        // Posting moves every change to samples, lastSampleTime and scaleFactor onto the main
        // handler's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                samples.add(ongyroscopeChanged);

                if (lastSampleTime == 0) {
                    lastSampleTime = System.currentTimeMillis();
                }
                long currentTime = System.currentTimeMillis();
                // Every second we check whether the movement is stable.
                if (currentTime - lastSampleTime > 1000) {

                    List<Float> x = new ArrayList<>();
                    List<Float> y = new ArrayList<>();
                    List<Float> z = new ArrayList<>();

                    // Each reading must hold at least three values, for the x, y and z axes.
                    for (int i = 0; i < samples.size(); i++) {
                        x.add(samples.get(i).values[0]);
                        y.add(samples.get(i).values[1]);
                        z.add(samples.get(i).values[2]);
                    }

                    Float xd = standardDeviation(x);
                    Float yd = standardDeviation(y);
                    Float zd = standardDeviation(z);

                    // We use this as a kind of scaling factor: if the movement is stable
                    // we slowly decrease it, and if there was movement we quickly increase it.
                    if (xd < 0.1 && yd < 0.1 && zd < 0.1) {
                        // Decay is slow: from 1.0 the factor needs about 46 stable windows to fall
                        // below 0.5 and about 80 to fall below 0.3. It stops once at or below 0.1,
                        // possibly just under it.
                        if (scaleFactor > 0.1) {
                            scaleFactor *= 0.985f;
                        }
                    } else {
                        // Growth is fast: from 0.1 about 7 moving windows pass 0.5. A factor of
                        // 0.9 becomes 1.17, which the clamp below caps.
                        if (scaleFactor < 1.f) {
                            scaleFactor *= 1.3f;
                        }
                    }

                    // We need a value that is a minimum of 0 and a maximum of 1
                    Float maxValue = Float.valueOf(Math.max(0, Math.min(1.f, scaleFactor)));
                    // Above 0.5 the device is considered to be moving, below 0.3 idle
                    if (maxValue > 0.5f) {
                        // Between 0.3 and 0.5 neither task is posted, so a state is only reported
                        // once the factor has clearly crossed one of the thresholds.
                        callbackHandler.post(new BatterySaverMovementTask(MotionStabilityTracker.this));
                    } else if (maxValue < 0.3f){
                        callbackHandler.post(new BatterySaverIdleTask(MotionStabilityTracker.this));
                    }

                    // The samples are cleared and the window restarts at the current time, so each
                    // check sees only about the last second of readings.
                    samples.clear();
                    lastSampleTime = currentTime;
                }
            }
        });

    }

    @Override
    public void onRotationVectorChanged(SensorReading2 onrotationVectorChange) {

    }

    @Override
    public void onPressureChanged(PressureSample onpressureChanged) {

    }
}
