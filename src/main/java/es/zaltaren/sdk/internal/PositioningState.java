/*
 * Holds process-wide snapshots of the latest positioning inputs, such as orientation, pressure,
 * scan batches and locations, together with a list of PositioningListener callbacks. A shared
 * instance is exposed through getInstance. The accessors synchronize on that instance's monitor,
 * while the listener list is wrapped by Collections.synchronizedList. reset replaces the sensor
 * and scan snapshots with zeroed placeholders, so readers get non-null objects from construction
 * onward.
 */
package es.zaltaren.sdk.internal;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PositioningState {

    public boolean started;
    /**
     * Collections.synchronizedList locks on the list itself, a different monitor from the one the
     * synchronized methods of this class use.
     */
    public final List<PositioningListener> listeners = Collections.synchronizedList(new ArrayList<>());

    public interface PositioningListener {
        void onLocationChanged(Location location);

        void onAccelerationChanged(SensorSample sample);

        void onGyroscopeChanged(SensorReading sample);

        void onRotationVectorChanged(SensorReading2 sample);

        void onQuaternionChanged(OrientationSample quaternion);

        void onOrientationChanged(DeviceOrientation orientation);

        void onPressureChanged(PressureSample pressure);

        void onBleScansChanged(BatchEvent scan);

        void onWifiScansChanged(WifiScanBatch scan);

        void onStepsChanged(SensorSample stepsSample);
    }

    public SensorReading2 rotationVector;
    public OrientationSample quaternion;
    public DeviceOrientation orientation;
    public BatchEvent bleScans;
    public WifiScanBatch wifiScans;
    public PressureSample pressure;
    /**
     * Both locations start as Location objects with provider "NO_LOCATION", and reset does not
     * change them.
     */
    public Location currentLocation = new Location("NO_LOCATION");
    public Location lastKnownLocation = new Location("NO_LOCATION");

    /**
     * Replaces only the rotation vector, quaternion, orientation, scan and pressure fields. The
     * listeners, started and both locations keep their values.
     */
    synchronized public void reset() {

        rotationVector = new SensorReading2(0, new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
        quaternion = new OrientationSample(0, new float[]{0f, 0f, 0f, 0f});
        orientation = new DeviceOrientation();

        System.arraycopy(new float[]{0f, 0f, 0f}, 0, new float[3], 0, 3);

        System.arraycopy(new float[]{0f, 0f, 0f}, 0, new float[3], 0, 3);

        System.arraycopy(new float[]{0f, 0f, 0f, 0f, 0f, 0f}, 0, new float[6], 0, 6);

        bleScans = new BatchEvent(0, new ArrayList<>());
        wifiScans = new WifiScanBatch(0, new ArrayList<>());
        pressure = new PressureSample(0, 0f, 0f);
    }

    /**
     * Created during class initialization, so the constructor's reset has already run before
     * getInstance can return it.
     */
    public final static PositioningState instance = new PositioningState();

    public PositioningState() {
        Collections.emptyList();
        reset();
    }

    public static PositioningState getInstance() {
        return instance;
    }

    synchronized public void addListener(PositioningListener listener) {
        listeners.add(listener);
    }

    synchronized public DeviceOrientation getOrientation() {
        return orientation;
    }


    synchronized public PressureSample getPressure() {
        return pressure;
    }

    synchronized public Location getLastKnownLocation(){
        return lastKnownLocation;
    }

    synchronized public Location getCurrentLocation() {return currentLocation;}

    synchronized public void setBleScans(BatchEvent scans) {
        bleScans = scans;
    }

    synchronized public void setWifiScans(WifiScanBatch scans) {
        wifiScans = scans;
    }

    /**
     * The live list; iterate it holding this state's lock.
     */
    public List<PositioningListener> getListeners() {
        return listeners;
    }

    synchronized public void removeAllListeners() {
        listeners.clear();
    }
}
