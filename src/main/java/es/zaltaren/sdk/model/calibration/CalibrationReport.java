/*
 * Carries either the counts a finished calibration gathered or an error code, depending on which
 * constructor built it; isValid tells the two apart by whether the code is null.
 */
package es.zaltaren.sdk.model.calibration;

import es.zaltaren.sdk.calibration.CalibrationManager;

/**
 * What a calibration recorded, or why it cannot be saved.
 */
public class CalibrationReport {

    private final float trajectoryLength;
    private final int scanCount;
    private final int wifiCount;
    private final int bleCount;
    private final int wifiUniqueCount;
    private final int bleUniqueCount;
    /**
     * Null when the counts constructor built the report, or when the error constructor was given
     * null.
     */
    private final CalibrationManager.Code error;

    public CalibrationReport(float trajectoryLength, int scanCount, int wifiCount, int bleCount,
                             int wifiUniqueCount, int bleUniqueCount) {
        this.trajectoryLength = trajectoryLength;
        this.scanCount = scanCount;
        this.wifiCount = wifiCount;
        this.bleCount = bleCount;
        this.wifiUniqueCount = wifiUniqueCount;
        this.bleUniqueCount = bleUniqueCount;
        this.error = null;
    }

    /**
     * Error reports carry zero for every count. Passing a null code gives a report that isValid
     * accepts, still with all counts zero.
     */
    public CalibrationReport(CalibrationManager.Code error) {
        this.trajectoryLength = 0;
        this.scanCount = 0;
        this.wifiCount = 0;
        this.bleCount = 0;
        this.wifiUniqueCount = 0;
        this.bleUniqueCount = 0;
        this.error = error;
    }

    /** Whether the calibration can be saved. */
    public final boolean isValid() {
        return error == null;
    }

    /** Metres walked. */
    public final float getTrajectoryLength() {
        return trajectoryLength;
    }

    @Override
    public String toString() {
        return "CalibrationReport{trajectoryLength=" + trajectoryLength + ", scanCount=" + scanCount
                + ", wifiCount=" + wifiCount + ", bleCount=" + bleCount + ", wifiUniqueCount=" + wifiUniqueCount
                + ", bleUniqueCount=" + bleUniqueCount + ", error=" + error + '}';
    }
}
