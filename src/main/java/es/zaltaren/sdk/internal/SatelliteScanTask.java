package es.zaltaren.sdk.internal;

import java.util.List;

// Task that runs to detect environment type
public class SatelliteScanTask implements Runnable {
    public final IndoorOutdoorLocator scanner;

    public SatelliteScanTask(IndoorOutdoorLocator indoorOutdoorLocator) {
        scanner = indoorOutdoorLocator;
    }

    @Override
    public void run() {
        // outdoorRunnable -> detect outside-vs-inside
        GpsLocationProvider gnssLocationProvider = scanner.outdoorLocator;
        // A stopped provider is started again and outdoorCount goes back to 0. Start
        // failures are only printed.
        if (!gnssLocationProvider.started) {
            try {
                gnssLocationProvider.start(scanner.context);
            } catch (InternalException3 | InternalException ex) {
                ex.printStackTrace();
            }
            scanner.outdoorCount = 0;
        }
        List<TimestampedList> gsvMessage = scanner.outdoorLocator.getRecentSatellites(2);
        scanner.logger.log("satellites: " + gsvMessage.size());
        // The first six runs classify. After that, outdoorCount must climb to 5 through 1 s
        // reschedules with no classification before classifying resumes.
        if (scanner.indoorCount <= 5) {
            scanner.indoorCount += 1;
        } else if (scanner.outdoorCount >= 5) {
            scanner.outdoorCount += 1;
        } else {
            scanner.outdoorHandler.postDelayed(scanner.outdoorRunnable, 1000);
            int numberOfSats = scanner.outdoorCount;
            gsvMessage.size();
            scanner.outdoorCount += 1;
            return;
        }
        scanner.positioningMode = ((IndoorOutdoorClassifier) scanner.outdoorStrategy).classify(gsvMessage);       // calculate avg gps snr
        scanner.logger.log(String.format("Detected environment: %s averageSnr: %s", scanner.positioningMode, ((IndoorOutdoorClassifier) scanner.outdoorStrategy).averageSignal));
        int stopCondition = 10;
        // After the first six runs, once outdoorCount reaches 10, GNSS is stopped and the next run
        // waits outdoorInterval instead of 1 s.
        if (scanner.indoorCount > 5 && scanner.outdoorCount >= stopCondition) {
            scanner.outdoorLocator.stop();
            scanner.outdoorHandler.postDelayed(scanner.outdoorRunnable, scanner.outdoorInterval);
            return;
        }
        scanner.outdoorHandler.postDelayed(scanner.outdoorRunnable, 1000);
    }
}
