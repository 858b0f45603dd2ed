package es.zaltaren.sdk.internal;

import android.content.Context;

import java.io.File;

/**
 * Holds the internal directory where calibrations are stored.
 */
public class CalibrationStorage2 {

    public File calibrationsDir;

    public CalibrationStorage2(Context context) {
        // The "calibrations" directory is resolved once, at construction.
        calibrationsDir = FileUtils2.getInternalDir(context, "calibrations");
    }

}
