package es.zaltaren.sdk.internal;

import java.util.Locale;

public class NumberUtils {

    /**
     * Rounds the integer part of the input number up to a multiple of a given number.
     * Numbers below the multiple give the multiple itself; a multiple of zero gives the ceiling.
     * @param number number to round up
     * @param multipleOf multiple of...
     * @return multiple number
     */
    public static int roundUpToMultiple(double number, int multipleOf) {
        // A zero multiple cannot be divided by, so the plain ceiling is returned.
        if (multipleOf == 0) {
            return (int)Math.ceil(number);
        }
        if (number < multipleOf) {
            return multipleOf; // multipleOf cannot be zero here
        }
        // The fraction is dropped before rounding, so 25.9 with multiple 5 gives 25, not 30.
        int integerValue = (int) number;
        // Integer ceiling division. For 23.7 and 5: (23 + 4) / 5 = 5, times 5 = 25.
        return ((integerValue + multipleOf - 1) / multipleOf) * multipleOf;
    }


    /**
     * Rounds the number to the precision specified in decimals
     *
     * Example:
     *
     * double numberToFormat = 1.53113455678446;
     *
     * If decimals is 3 the result will be 1.531
     * If decimals is 4 the result will be 1.5311
     *
     * @param decimals number of decimals to format the number
     * @param numberToFormat number to format
     * @return formatted number
     */
    public static double formatDecimals(int decimals, double numberToFormat) {
        // Locale.ENGLISH forces a dot separator so parseDouble can read the text back. Formatting
        // rounds half-up, e.g. 1.5318 at 3 decimals gives 1.532.
        return Double.parseDouble(String.format(Locale.ENGLISH, "%." + decimals + "f", numberToFormat));
    }
}
