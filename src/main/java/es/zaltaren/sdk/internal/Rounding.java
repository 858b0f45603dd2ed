package es.zaltaren.sdk.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds the values of the realtime uploads to a number of decimals.
 */
public final class Rounding {

    private Rounding() {
    }

    /**
     * The value rounded half up to the given decimals, e.g. round(2, 1.005) gives 1.01; NaN and
     * the infinities are returned as they are.
     */
    public static double round(int decimals, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
