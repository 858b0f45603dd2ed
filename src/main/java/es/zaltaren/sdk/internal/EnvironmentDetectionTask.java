/*
 * Periodic job that reads the two most recent satellite snapshots from the detector's outdoor
 * locator. It logs how many entries in the newest snapshot have a positive heading value. When at
 * least one snapshot exists, it asks the indoor/outdoor classifier for a positioning mode and
 * stores that mode on the detector.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Each run reschedules outdoorRunnable after outdoorInterval, so the cycle continues even when
 * no snapshots exist.
 */
public class EnvironmentDetectionTask implements Runnable {
    public final IndoorOutdoorLocator detector;

    public EnvironmentDetectionTask(IndoorOutdoorLocator detector) {
        this.detector = detector;
    }

    @Override public void run() {
        List<TimestampedList> data = detector.outdoorLocator.getRecentSatellites(2);
        // The cast requires getRecentSatellites to return an ArrayList; any other List
        // implementation would throw ClassCastException here.
        ArrayList<TimestampedList> snapshots = (ArrayList) data;
        // Satellites with a positive signal-to-noise ratio in the latest snapshot
        int usableSatellites;
        if (!snapshots.isEmpty()) {
            usableSatellites = 0;
            // Only the last element, the newest snapshot, is counted. An empty list leaves the
            // count at 0.
            for (SensorSample2 sample : snapshots.get(snapshots.size() - 1).items) {
                if (sample.heading > 0.0F) {
                    usableSatellites++;
                }
            }
        } else {
            usableSatellites = 0;
        }
        detector.logger.log("satellites snr > 0:" + usableSatellites);
        if(!snapshots.isEmpty()) {
            // outdoorStrategy must be an IndoorOutdoorClassifier. averageSignal is read after
            // classify, so the log shows the value from this classification.
            detector.positioningMode = ((IndoorOutdoorClassifier) detector.outdoorStrategy).classify(data);
            detector.logger.log(String.format("Detected environment: %s averageSnr: %s",
                    detector.positioningMode,
                    Float.valueOf(((IndoorOutdoorClassifier) detector.outdoorStrategy).averageSignal)));
        }
        Objects.toString(detector.positioningMode);
        detector.outdoorHandler.postDelayed(detector.outdoorRunnable, detector.outdoorInterval);
    }
}
