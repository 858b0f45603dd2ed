/*
 * Records a calibration walk: each call to addPosition closes the previous PositionSample at the
 * new point and opens another, and sensor, Wi-Fi and BLE callbacks append their readings to that
 * last open sample. Every accepted reading is also appended as a SensorEvent2 to the shared
 * eventBuilder, whose building fields and device metadata are set in the constructor. Callbacks
 * store samples only after started is true and at least one position exists. listener must be
 * assigned before addPosition or any rotation-vector, Wi-Fi or BLE callback. buildReport then sums
 * distances and scan counts, or picks an error code when hasEnoughScans fails.
 */
package es.zaltaren.sdk.internal;

import org.altbeacon.beacon.Beacon;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Build;

import es.zaltaren.sdk.calibration.CalibrationListener;
import es.zaltaren.sdk.calibration.CalibrationManager;
import es.zaltaren.sdk.calibration.CalibrationRequest;
import es.zaltaren.sdk.calibration.internal.CalibrationManagerImpl;
import es.zaltaren.sdk.model.calibration.CalibrationReport;
import es.zaltaren.sdk.model.calibration.LocalCalibration;
import es.zaltaren.sdk.model.location.BeaconFilter;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups of samples for one calibration session.
 */
public class CalibrationSession implements PositioningState.PositioningListener {

    /**
     * This is the caller's list itself, not a copy, so samples added here also appear in the
     * caller's list; the last element is the open sample that receives readings.
     */
    public final List<PositionSample> samples;
    /**
     * Kept equal to samples.size() by the constructor and addPosition; buildReport loops only up
     * to this count.
     */
    public int scanCount;
    public final long calibrationId;
    public final LocalCalibration localCalibration;
    /**
     * Checked for expiry by addPosition, hasEnoughScans and buildReport, and restarted together
     * with wifiScanTimes when both have expired.
     */
    public TimeoutTracker<Beacon> bleScanTimes;
    public TimeoutTracker<ScanResult> wifiScanTimes;
    /**
     * Set from outside this class; while false, addPosition returns false and the callbacks store
     * no samples or events.
     */
    public boolean started;
    public boolean recordAccelerometer, recordGyroscope;
    public CalibrationManagerImpl calibrationStore;
    public CalibrationListener listener;
    public CalibrationRequest calibrationRequest;
    public KnownNetworkList knownNetworkList;
    public ItemHolder itemHolder;

    /**
     * Collects the building header, the metadata from sendCalibrationStart and every SensorEvent2
     * produced during the session.
     */
    public BuildingModel.Builder eventBuilder;

    public CalibrationSession(
            long uniqueId,
            List<PositionSample> previousClosedSamples,
            final String mac,
            CalibrationRequest calibrationRequest,
            TimeoutTracker<Beacon> bleTimeouts,
            TimeoutTracker<ScanResult> wifiTimeouts,
            CalibrationManagerImpl calibrationStore
    ) {
        this.calibrationId = uniqueId;
        this.samples = previousClosedSamples;
        // Starts at the number of earlier samples, so a resumed session counts them as well.
        this.scanCount = previousClosedSamples.size();
        // Removes colons and upper-cases the MAC, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
        final String validMac = mac.replace(":", "").toUpperCase();
        // Integer.valueOf throws NumberFormatException unless the floor identifier is numeric.
        localCalibration = new LocalCalibration(
                validMac,
                calibrationRequest.getBuilding().getIdentifier(),
                Integer.valueOf(calibrationRequest.getFloor().getIdentifier()),
                new Date(),
                uniqueId
        );
        this.bleScanTimes = bleTimeouts;
        this.wifiScanTimes = wifiTimeouts;
        this.recordAccelerometer = calibrationRequest.isRecordAcc();
        this.recordGyroscope = calibrationRequest.isRecordGyro();
        this.calibrationStore = calibrationStore;
        this.calibrationRequest = calibrationRequest;
        this.knownNetworkList = new KnownNetworkList();
        this.itemHolder = new ItemHolder();
        // Long.parseLong requires a numeric building identifier; height and width come from the
        // building's dimensions, narrowed to float.
        this.eventBuilder = BuildingModel.newBuilder()
                .setBuildingId(Long.parseLong(calibrationRequest.getBuilding().getIdentifier()))
                .setFloor(calibrationRequest.getFloor().getIdentifier())
                .setInitialTimestamp(System.currentTimeMillis())
                .setHeight((float)calibrationRequest.getBuilding().getDimensions().getHeight())
                .setWidth((float) calibrationRequest.getBuilding().getDimensions().getWidth());
        // Has to run after eventBuilder is assigned, because sendCalibrationStart writes the
        // metadata into it.
        sendCalibrationStart(validMac, calibrationRequest.getBeaconFilters(), recordAccelerometer);
    }

    /**
     * Builds the DeviceInfo2 metadata from calibrationId, the normalized MAC, the Android release
     * and API level, and LocationConfig flags, then stores it on eventBuilder.
     */
    public final void sendCalibrationStart(String mac, List<BeaconFilter> beaconFilters, boolean recordAccelerometer) {
        DeviceInfo2.Builder metadata = DeviceInfo2.newBuilder()
                .setDeviceId(calibrationId)
                .setDeviceVendor(mac)
                .setOsVersion("Android " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT)
                .setSdkVersion("Android " + "2.72.0")
                .setUseBle(LocationConfig.outdoorEnabled)
                .setUseWifi(LocationConfig.gpsEnabled)
                .setUseAccelerometer(recordAccelerometer);

        // Adds one proximity UUID entry per filter, in list order; an empty filter list adds none.
        for (BeaconFilter beaconFilter : beaconFilters) {
            metadata.addBeaconFilters(ProximityUuidProto.newBuilder().setProximityUuid(beaconFilter.getUuid()).build());
        }
        metadata.setEnableWifiVirtualMacSupport(LocationConfig.wifiVirtualMacSupportEnabled);
        eventBuilder.setMetadata(metadata.build());
    }

    /**
     * Adds a new sample to this session.
     *
     * @param position in cartesian coordinates.
     * @return false if not started.
     */
    public boolean addPosition(CartesianCoordinate position) {
        if (!started) {
            return false;
        }
        // Throws when no store is set, even though the store is not otherwise used here.
        if (calibrationStore == null) {
            throw new RuntimeException("CalibrationManager is null");
        }
        checkListener();

        final boolean bleTimedOut = bleScanTimes.isExpired();
        final boolean wifiTimedOut = wifiScanTimes.isExpired();

        // TIMEOUT is reported only when both BLE and Wi-Fi have expired; both trackers are then
        // restarted, so the error is not raised on every later position, and the position is still
        // recorded.
        final boolean allScansTimeout = bleTimedOut && wifiTimedOut;
        if (allScansTimeout) {
            bleScanTimes.restart();
            wifiScanTimes.restart();
            listener.onError(CalibrationManager.Code.TIMEOUT);
        }
        final double height = calibrationRequest.getBuilding().getDimensions().getHeight();

        // Flips the y axis against the building height: with height 50 and y 10, the stored y is
        // 40.
        CartesianCoordinate mirrorPosition = new CartesianCoordinate(
                position.getX(),
                height - position.getY()
        );

        // The same instant closes the previous sample and opens the new one, so consecutive
        // samples touch in time.
        final long current = System.currentTimeMillis();
        // Updates the previous scan (the current contains the scans prior to this new position)
        if (!samples.isEmpty()) {
            PositionSample lastContainerSample = samples.get(samples.size() - 1);
            lastContainerSample.endPosition = mirrorPosition;
            lastContainerSample.endTimestamp = current;
        }
        Position2f.Builder gt = Position2f
                .newBuilder().setX((float) mirrorPosition.getX()).setY((float) mirrorPosition.getY());
        // The ground-truth event reads the clock again, so its timestamp can differ slightly from
        // current.
        SensorEvent2.Builder builder = SensorEvent2.newBuilder().setTimestamp(System.currentTimeMillis()).setGt(gt);
        eventBuilder.addEvents(builder.build());
        // Adds the new sample, ready to be filled
        PositionSample newContainerSample = new PositionSample();
        newContainerSample.startTimestamp = current;
        newContainerSample.startPosition = mirrorPosition;
        // The new sample has no end position until the next addPosition, and readings go into it
        // until then.
        samples.add(newContainerSample);
        scanCount = samples.size();
        // Update status
        if (samples.size() > 1) {
            // Uses the sample closed just above: 6 m covered in 4000 ms gives 1.5 m/s. A zero
            // interval gives Infinity, or NaN when the distance is also zero, because double
            // division does not throw.
            PositionSample lastSample = samples.get(samples.size() - 2);
            double distance = GeometryUtils.distance(lastSample.startPosition, lastSample.endPosition);
            final double timeInSeconds = (lastSample.endTimestamp - lastSample.startTimestamp) / 1000D;
            double speedMpS = distance / timeInSeconds;
            listener.onSpeedUpdate((float) speedMpS);
            // totalDistance is a float that grows over the whole session and is never reset in
            // this class.
            totalDistance += distance;
            listener.onDistanceCalibratedUpdate(totalDistance);
        }
        return true;
    }

    /**
     * True only with at least two samples, at least one non-empty Wi-Fi or BLE batch, and, when
     * started, not both trackers expired.
     */
    public boolean hasEnoughScans() {
        boolean hasTwoSamples = samples.size() >= 2;
        boolean hasScans = !hasNoScans(samples);
        boolean allScansTimeout;
        if (started) {
            boolean bleTimedOut = bleScanTimes.isExpired();
            boolean wifiTimedOut = wifiScanTimes.isExpired();
            allScansTimeout = bleTimedOut && wifiTimedOut;
        } else {
            allScansTimeout = false;
        }
        return hasTwoSamples && hasScans && !allScansTimeout;
    }

    public CalibrationReport buildReport() {
        final boolean enoughScans = hasEnoughScans();
        if (enoughScans) {
            float trajectoryLength = 0;
            int wifisCount = 0;
            int bleCount = 0;
            int wifiUniqueCount = 0;
            int bleUniqueCount = 0;
            // Stops before the last sample, which is still open and has no end position.
            for (int i = 0; i < scanCount - 1; i++) {
                PositionSample sample = samples.get(i);
                trajectoryLength += GeometryUtils.distance(sample.startPosition, sample.endPosition);
            }
            // Counts raw readings across all batches, so an access point seen in five scans counts
            // five times.
            for (int i = 0; i < scanCount; i++) {
                PositionSample sam = samples.get(i);
                for (WifiScanBatch event : sam.wifiScans) {
                    wifisCount += event.scanResults.size();
                }
            }
            for (int i = 0; i < scanCount; i++) {
                PositionSample batchEvent = samples.get(i);
                for (BatchEvent event : batchEvent.bleScans) {
                    bleCount += event.entries.size();
                }
            }
            // Distinct access points are counted by BSSID string.
            Set<String> wifiMacs = new HashSet<>();
            for (int i = 0; i < scanCount; i++) {
                PositionSample sam = samples.get(i);
                for (WifiScanBatch event : sam.wifiScans) {
                    for (ScanResult scanResult : event.scanResults) {
                        wifiMacs.add(scanResult.BSSID);
                    }
                }
            }
            wifiUniqueCount = wifiMacs.size();

            // Distinct beacons are counted by their BeaconIdConverter id.
            Set<Long> bleIds = new HashSet<Long>();
            for (int i = 0; i < scanCount; i++) {
                PositionSample sam = samples.get(i);
                for (BatchEvent event : sam.bleScans) {
                    for (Beacon beacon : event.entries) {
                        bleIds.add(BeaconIdConverter.toId(beacon));
                    }
                }
            }
            bleUniqueCount = bleIds.size();
            return new CalibrationReport(trajectoryLength, scanCount, wifisCount, bleCount,
                            wifiUniqueCount, bleUniqueCount);
        } else {
            // Expiry is checked here whether or not started is set, and it takes precedence:
            // TIMEOUT first, then EMPTY_SCAN, then NOT_ENOUGH_SCANS, otherwise UNKNOWN.
            boolean allScansTimeout = bleScanTimes.isExpired() && wifiScanTimes.isExpired();
            CalibrationManager.Code errorCode;
            if (allScansTimeout) {
                errorCode = CalibrationManager.Code.TIMEOUT;
            } else if (hasNoScans(samples)) {
                errorCode = CalibrationManager.Code.EMPTY_SCAN;
            } else if (samples.size() < 2) {
                errorCode = CalibrationManager.Code.NOT_ENOUGH_SCANS;
            } else {
                errorCode = CalibrationManager.Code.UNKNOWN;
            }
            return new CalibrationReport(errorCode);
        }
    }

    /**
     * Returns true for an empty list, for samples without batches, and for samples whose batches
     * are all empty; once a reading of one kind is found, later samples skip that kind.
     */
    public final boolean hasNoScans(final List<PositionSample> samples) {
        boolean hasWifiScan = false;
        boolean hasBleScan = false;
        for (PositionSample sample : samples) {
            if (!hasWifiScan) {
                List<WifiScanBatch> scans = sample.wifiScans;
                for (WifiScanBatch batch : scans) {
                    List<ScanResult> results = batch.scanResults;
                    hasWifiScan = hasWifiScan || results.size() > 0;
                }
            }
            if (!hasBleScan) {
                List<BatchEvent> scans = sample.bleScans;
                for (BatchEvent batch : scans) {
                    Collection<Beacon> results = batch.entries;
                    hasBleScan = hasBleScan || results.size() > 0;
                }
            }
        }
        return !hasBleScan && !hasWifiScan;
    }


    /**
     * Throws before any listener call; addPosition, onRotationVectorChanged, onWifiScansChanged
     * and onBleScansChanged call it first.
     */
    public final void checkListener() {
        if (listener == null) {
            throw new RuntimeException("CalibrationListener is null");
        }
    }

    /**
     * lastPosition, totalPedometerDistance and lastStepTimeMillis hold the pedometer state kept by
     * onRotationVectorChanged between calls.
     */
    public CartesianCoordinate lastPosition;
    public float totalPedometerDistance;
    public float totalDistance;
    /**
     * Set to reading.gx at the end of each onRotationVectorChanged call and read as motionProb by
     * the next call.
     */
    public float stepLength;
    public long lastStepTimeMillis;

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onPressureChanged(PressureSample pressure) {
        // Pressure is dropped until a position opens a sample and the session is started.
        if (samples.isEmpty()) {
            return;
        }

        if (!started) {
            return;
        }

        PositionSample sample = samples.get(samples.size() - 1);
        sample.pressures.add(pressure);
        // The event keeps the sample's own timestamp, not the time of this call.
        PressureMessage barometerMessage = PressureMessage
                .newBuilder()
                .setPressure(pressure.value)
                .build();

        SensorEvent2 sensorEvent = SensorEvent2.newBuilder()
                .setTimestamp(pressure.timestamp)
                .setBarometer(barometerMessage).build();
        eventBuilder.addEvents(sensorEvent);
    }

    @Override
    public void onAccelerationChanged(SensorSample acceleration) {
        if (samples.isEmpty()) {
            return;
        }
        if (!started) {
            return;
        }

        PositionSample sample = samples.get(samples.size() - 1);
        // Expects values to hold at least three elements, which become the event's Mag vector.
        sample.accelerations.add(acceleration);
        Vector3Message.Builder vector3MessageBuilder = Vector3Message
                .newBuilder()
                .setMx(acceleration.values[0])
                .setMy(acceleration.values[1])
                .setMz(acceleration.values[2]);
        SensorEvent2 sensorEvent = SensorEvent2.newBuilder()
                .setTimestamp(acceleration.timestamp)
                .setMag(vector3MessageBuilder)
                .build();
        eventBuilder.addEvents(sensorEvent);
    }

    @Override
    public void onStepsChanged(SensorSample steps) {
        // Step samples are kept only when recordGyroscope is set, and their three values are
        // written as a gyro event.
        if (samples.isEmpty() || !recordGyroscope) {
            return;
        }
        if (!started) {
            return;
        }
        PositionSample sample = samples.get(samples.size() - 1);
        sample.steps.add(steps);
        Point3D gyroMessage = Point3D
                .newBuilder()
                .setX(steps.values[0])
                .setY(steps.values[1])
                .setZ(steps.values[2]).build();
        SensorEvent2 sensorEvent = SensorEvent2.newBuilder()
                .setTimestamp(steps.timestamp)
                .setGyroEvent(gyroMessage)
                .build();
        eventBuilder.addEvents(sensorEvent);
    }

    @Override
    public void onGyroscopeChanged(SensorReading gyroscope) {
        // These readings are kept only when recordAccelerometer is set, and their three values are
        // written as an accelerometer event.
        if (samples.isEmpty() || !recordAccelerometer) {
            return;
        }
        if (!started) {
            return;
        }
        PositionSample sample = samples.get(samples.size() - 1);
        sample.gyroscopes.add(gyroscope);

        SensorEvent2 sensorEvent = SensorEvent2.newBuilder()
                .setTimestamp(gyroscope.timestamp)
                .setAccEvent(
                        AccelerometerSample.newBuilder()
                                .setAccx(gyroscope.values[0])
                                .setAccy(gyroscope.values[1])
                                .setAccz(gyroscope.values[2]))
                .build();
        eventBuilder.addEvents(sensorEvent);
    }

    @Override
    public void onOrientationChanged(DeviceOrientation o) {
    }

    @Override
    public void onQuaternionChanged(OrientationSample positionVector) {
    }

    @Override
    public void onRotationVectorChanged(SensorReading2 reading) {
        // ax and ay become the motion's x and y, and az becomes its yaw.
        final float ux = reading.ax;
        final float uy = reading.ay;
        final float uz = reading.az;
        // Holds gx from the previous call, because stepLength is overwritten only at the end of
        // this method.
        final float motionProb = stepLength;
        long timestamp = System.currentTimeMillis();
        if (!samples.isEmpty() && started) {
            checkListener();

            SensorEvent2.Builder inertialEventBuilder = SensorEvent2.newBuilder();
            MotionPrediction.Builder motionBuilder = MotionPrediction.newBuilder();
            motionBuilder.setMotionProb(motionProb);
            motionBuilder.setX(ux);
            motionBuilder.setY(uy);
            motionBuilder.setYaw(uz);
            inertialEventBuilder.setTimestamp(timestamp);
            inertialEventBuilder.setInertial(motionBuilder);
            SensorEvent2 calibrationEvent = inertialEventBuilder.build();
            eventBuilder.addEvents(calibrationEvent);

            // On the first call the time is only stamped. Later calls within 1 s add motionProb
            // times the distance moved since lastPosition. At 1 s or more the sum divided by the
            // elapsed seconds is reported and reset: 2.4 over 1200 ms gives 2.0.
            long timeSinceLastStep = timestamp - this.lastStepTimeMillis;
            CartesianCoordinate currentPosition = new CartesianCoordinate(ux, uy);
            if (this.lastStepTimeMillis != 0 && timeSinceLastStep >= 1000) {
                float pedometerSpeedMpS = (float) (totalPedometerDistance / (timeSinceLastStep / 1000D));
                listener.onPedometerSpeedUpdate(pedometerSpeedMpS);
                this.lastStepTimeMillis = timestamp;
                totalPedometerDistance = 0;
            } else if (this.lastStepTimeMillis == 0) {
                this.lastStepTimeMillis = timestamp;
            } else {
                totalPedometerDistance += motionProb * currentPosition.distanceTo(lastPosition);
            }
            lastPosition = currentPosition;
        }
        // Updated even when the session is not started or has no samples.
        stepLength = reading.gx;
    }


    @Override
    public void onWifiScansChanged(WifiScanBatch wifiScanBatch) {
        // Checked before the started gate, because listener.onWifiScanned is called on every
        // batch.
        checkListener();
        List<ScanResult> scanResults = wifiScanBatch.scanResults;
        if (!samples.isEmpty() && started) {
            PositionSample sample = samples.get(samples.size() - 1);
            sample.wifiScans.add(wifiScanBatch);

            SensorEvent2.Builder sensorEventBuilder = SensorEvent2.newBuilder()
                    .setTimestamp(wifiScanBatch.timestamp);
            ReadingsMessage.Builder readingsMessageBuilder = ReadingsMessage.newBuilder();
            // Each event carries at most 90 readings; null results and null BSSIDs are skipped and
            // do not count towards the limit.
            int maxWifi = 90;
            int count  = 0;
            for (ScanResult result : scanResults) {
                if (count >= maxWifi) {
                    break;
                }
                if (result == null) {
                    continue;
                }
                if (result.BSSID==null) {
                    continue;
                }
                WifiSignal.Builder builder1 = WifiSignal.newBuilder();
                String macString = result.BSSID.replace(":", "");
                // Parses the BSSID as hex, so "aa:bb:cc:dd:ee:ff" becomes 0xAABBCCDDEEFF; any
                // non-hex BSSID throws NumberFormatException.
                long mac = Long.parseLong(macString, 16);
                builder1.setMac(mac);
                // Stores the absolute level, so -67 dBm is written as 67.
                builder1.setRssi(Math.abs(result.level));
                Math.abs(result.level);
                readingsMessageBuilder.addReadings(builder1);
                count ++;
            }
            sensorEventBuilder.setWifi(readingsMessageBuilder);
            SensorEvent2 sensorEvent3 = sensorEventBuilder.build();
            eventBuilder.addEvents(sensorEvent3);
            int size = scanResults.size();
        }

        // Runs whether or not the session has started and has no 90-entry limit; each network is
        // added once, with duplicates judged by equals on a list scan.
        for (ScanResult scan: scanResults) {
            if (scan == null || scan.BSSID == null) {
                continue;
            }
            String macString = scan.BSSID.replace(":", "");
            long mac = Long.parseLong(macString, 16);
            String ssid = scan.SSID;
            int freq = scan.frequency;
            WifiSsid wifiSsid =
                    WifiSsid.newBuilder()
                            .setMac(mac)
                            .setIs5Ghz(freq > 4900 && freq < 5900) // 5 GHz band
                            .setSsid(ssid)
                            .build();

            if (!itemHolder.items.contains(wifiSsid)) {
                itemHolder.items.add(wifiSsid);
            }
        }

        // Empty batches add no timestamp to the tracker.
        if (!wifiScanBatch.scanResults.isEmpty()) {
            wifiScanTimes.timestamps.add(System.currentTimeMillis());
        }
        // Reports the raw batch size, including any null entries skipped above.
        listener.onWifiScanned(wifiScanBatch.scanResults.size());

    }

    @Override
    public void onBleScansChanged(BatchEvent bleScanBatch) {
        checkListener();

        // As with Wi-Fi, readings are stored and sent only once started and a sample is open; BLE
        // readings have no count limit.
        if (!samples.isEmpty() && started) {
            PositionSample sample = samples.get(samples.size() - 1);
            sample.bleScans.add(bleScanBatch);

            SensorEvent2.Builder sensorEventBuilder = SensorEvent2.newBuilder()
                    .setTimestamp(bleScanBatch.timestamp);
            ReadingsMessage2.ReadingsMessageBuilder builder = ReadingsMessage2.newBuilder();
            for (Beacon beacon : bleScanBatch.entries) {
                WifiSignal.Builder builder1 = WifiSignal.newBuilder();
                long mac = BeaconIdConverter.toId(beacon);
                builder1.setMac(mac);
                // Uses the beacon id as the mac and stores the RSSI as an absolute value, so -80
                // becomes 80.
                builder1.setRssi(Math.abs(beacon.getRssi()));
                beacon.getRssi();
                Math.abs(beacon.getRssi());
                builder.addReadings(builder1.build());
            }
            sensorEventBuilder.setBle(builder.build());
            SensorEvent2 sensorEvent3 = sensorEventBuilder.build();
            eventBuilder.addEvents(sensorEvent3);
        }

        // Records each beacon's id with its first identifier as layout, whether or not the session
        // has started; entries already in the list are not added again.
        for (Beacon beacon : bleScanBatch.entries) {
            long mac = BeaconIdConverter.toId(beacon);
            String iBeacon = beacon.getId1().toString();

            MacLayoutMessage block = MacLayoutMessage
                    .newBuilder()
                    .setMac(mac)
                    .setLayout(iBeacon).build();
            if (!knownNetworkList.knownNetworks.contains(block)) {
                knownNetworkList.knownNetworks.add(block);
            }
        }

        // A timestamp is recorded only for batches with at least one beacon.
        if (!bleScanBatch.entries.isEmpty()) {
            bleScanTimes.timestamps.add(System.currentTimeMillis());
        }
        listener.onBleScanned(bleScanBatch.entries.size());

    }

}
