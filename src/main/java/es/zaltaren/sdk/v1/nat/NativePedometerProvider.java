/*
 * Feeds device sensor events into the shared NativePedometer and exposes its outputs. The
 * constructor creates the native pedometer and altimeter, applies the configured motion mode and
 * only then registers with PositioningState. After that, each sensor callback forwards its values
 * array to a native send method, some gated by static LocationConfig flags, while several
 * callbacks do nothing. getPoseData and getAltimeterData poll the native side and stamp each
 * result with the current wall-clock time.
 */
package es.zaltaren.sdk.v1.nat;

import android.location.Location;

import es.zaltaren.sdk.internal.BatchEvent;
import es.zaltaren.sdk.internal.LocationConfig;
import es.zaltaren.sdk.internal.DeviceOrientation;
import es.zaltaren.sdk.internal.OrientationSample;
import es.zaltaren.sdk.internal.PositioningState;
import es.zaltaren.sdk.internal.PressureSample;
import es.zaltaren.sdk.internal.SensorReading;
import es.zaltaren.sdk.internal.SensorReading2;
import es.zaltaren.sdk.internal.SensorSample;
import es.zaltaren.sdk.internal.WifiScanBatch;
import es.zaltaren.sdk.location.LocationRequest;

public class NativePedometerProvider implements PedometerDelegate, PositioningState.PositioningListener {

    // configuration
    public final LocationConfig config;
    public final NativePedometer pedometer;

    // constructor
    public NativePedometerProvider(boolean enabled, LocationConfig config) {
        this.config = config;

        this.pedometer = NativePedometer.instance;
        // phoneInHand is true only when both the constructor flag and config.isEnabled() hold; the
        // initial mode '0' is replaced by applyMotionMode right after.
        this.pedometer.newPedometer(enabled && config.isEnabled(), '0');

        this.pedometer.newAltimeter();

        // Runs after newPedometer, so a car mode from the config overrides the '0' passed at
        // creation.
        applyMotionMode(config.getMotionMode());

        // Registration comes last, after the native objects are created and the mode is set.
        PositioningState.getInstance().addListener(this);
    }

    public SensorReading2 getPoseData() {
        // The timestamp is taken when the data is polled, not when the sensor produced it.
        float[] data = this.pedometer.getData();
        return new SensorReading2(System.currentTimeMillis(), data);
    }

    public OrientationSample getAltimeterData(){
        float[] data = this.pedometer.getDataAltimeter();
        return new OrientationSample(System.currentTimeMillis(), data);
    }

    public boolean isPhoneInHand() {
        return this.pedometer.isPhoneInHand();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onAccelerationChanged(SensorSample accelerometer) {
        // process the event
        float[] values = accelerometer.values;
        float timestamp = accelerometer.bearing;
        int sensorAccuracy = accelerometer.status;
        // The static flag is read on every event; while it is false, the reading is dropped.
        if (LocationConfig.imuEnabled) {
            pedometer.sendMagneticField(values, sensorAccuracy, timestamp);
        }

    }

    @Override
    public void onGyroscopeChanged(SensorReading gyroscope) {
        // process the event
        float[] values = gyroscope.values;
        float accuracy = gyroscope.accuracy;
        // Forwarded without any flag check.
        pedometer.sendAcc(values, accuracy);

    }

    @Override
    public void onOrientationChanged(DeviceOrientation orientation) {

    }

    /**
     * Forwards to sendGyro only when LocationConfig.gyroEnabled.
     */
    @Override
    public void onStepsChanged(SensorSample step) {
        // process the event
        float[] values = step.values;
        float timestamp = step.bearing;
        if (LocationConfig.gyroEnabled) {
            pedometer.sendGyro(values, timestamp);
        }
    }

    @Override
    public void onPressureChanged(PressureSample pressure) {
        // process the event
        pedometer.sendPressure(pressure.timestamp, pressure.pressure, pressure.accuracy);
    }

    @Override
    public void onQuaternionChanged(OrientationSample quaternion) {
    }

    @Override
    public void onRotationVectorChanged(SensorReading2 rotationVector) {
    }

    @Override
    public void onWifiScansChanged(WifiScanBatch batch) {
    }

    @Override
    public void onBleScansChanged(BatchEvent batch) {
    }

    /**
     * Maps in two steps. BY_CAR, RADIOMAX and VEHICLE_VISUAL_ODOMETRY become car ('1'); every
     * other mode, including BY_FOOT_VISUAL_ODOMETRY, becomes foot ('0'). The default branch of the
     * second switch is never reached, because outputMode is always one of the two constants. A
     * null mode throws NullPointerException at the first switch.
     */
    public final void applyMotionMode(LocationRequest.MotionMode mode) {
        final PedometerDelegate.PedometerMode outputMode;
        switch (mode){
            case BY_CAR:
            case RADIOMAX:
            case VEHICLE_VISUAL_ODOMETRY:
                outputMode = PedometerDelegate.PedometerMode.BY_CAR;
                break;
            default:
                outputMode = PedometerDelegate.PedometerMode.BY_FOOT;
                break;
        }
        switch (outputMode) {
            case BY_CAR:
                pedometer.setMotionMode('1');
                break;

            case BY_FOOT:
                pedometer.setMotionMode('0');
                break;

            default:
                break;
        }
    }


}
