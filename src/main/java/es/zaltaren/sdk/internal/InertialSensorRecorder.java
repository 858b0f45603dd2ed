package es.zaltaren.sdk.internal;

import android.location.Location;

/**
 * Records the accelerometer, gyroscope, step and pressure samples that the sensor hub publishes
 * into the session's inertial file, as "type,timestamp,values…" lines.
 */
public class InertialSensorRecorder extends SensorListenerBase {
    public final boolean enabled;
    public final InertialFileWriter fileWriter = new InertialFileWriter();
    public final PositioningState sensorHub;

    public InertialSensorRecorder(PositioningState sensorHub, boolean enabled) {
        this.sensorHub = sensorHub;
        this.enabled = enabled;
    }

    public void record(String type, long timestamp, float[] values) {
        StringBuilder line = new StringBuilder(type).append(',').append(timestamp);
        for (float v : values) {
            line.append(',').append(v);
        }
        fileWriter.write(line.toString());
    }

    @Override
    public void onAccelerationChanged(SensorSample sample) {
        record("ACC", sample.timestamp, sample.values);
    }

    @Override
    public void onGyroscopeChanged(SensorReading sample) {
        record("GYRO", sample.timestamp, sample.values);
    }

    @Override
    public void onStepsChanged(SensorSample sample) {
        record("STEP", sample.timestamp, sample.values);
    }

    @Override
    public void onPressureChanged(PressureSample sample) {
        record("PRESSURE", sample.timestamp, new float[]{sample.pressure});
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onRotationVectorChanged(SensorReading2 sample) {
    }

    @Override
    public void onQuaternionChanged(OrientationSample quaternion) {
    }

    @Override
    public void onOrientationChanged(DeviceOrientation orientation) {
    }

    @Override
    public void onBleScansChanged(BatchEvent scan) {
    }

    @Override
    public void onWifiScansChanged(WifiScanBatch scan) {
    }
}
