/*
 * A mutable holder that recorders fill in place: the timestamps and positions are assigned
 * directly, and each sensor list starts empty and grows by appending.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * What a calibration session recorded between two marked positions.
 */
public class PositionSample {
    /**
     * Stays 0 until the recorder sets it.
     */
    public long startTimestamp;
    public long endTimestamp;
    /**
     * Both positions stay null until set.
     */
    public CartesianCoordinate startPosition;
    public CartesianCoordinate endPosition;
    /**
     * These list fields are final, so readings are added to the existing lists rather than
     * replacing them.
     */
    public final List<WifiScanBatch> wifiScans = new ArrayList<>();
    public final List<BatchEvent> bleScans = new ArrayList<>();
    public final List<PressureSample> pressures = new ArrayList<>();
    public final List<SensorSample> accelerations = new ArrayList<>();
    public final List<SensorSample> steps = new ArrayList<>();
    public final List<SensorReading> gyroscopes = new ArrayList<>();
}
