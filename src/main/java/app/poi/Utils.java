/*
 * Small static helpers: verbose logging under the "HLV" tag, a bit-mask test and a null check.
 */
package app.poi;

import android.util.Log;

public class Utils {

    public static void logDebug(String message) {
        Log.v("HLV", message);
    }

    /**
     * True only when every bit of flagToCheck is set in flagSet. With flagSet 6, flag 2 gives
     * true, while flag 10 gives false because 6 & 10 is 2. A flag of 0 always gives true.
     */
    public static boolean hasFlag(int flagSet, int flagToCheck) {
        return (flagSet & flagToCheck) == flagToCheck;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }
}
