package es.zaltaren.sdk.internal;

import android.content.Context;

/**
 * The application context a calibration starts and stops its service with.
 */
public class CalibrationStorage {

    public final Context context;

    public CalibrationStorage(Context context) {
        this.context = context;
    }
}
