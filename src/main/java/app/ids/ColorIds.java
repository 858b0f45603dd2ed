/*
 * Holds fixed int literals as compile-time constants, which any using code copies in when it
 * compiles.
 */
package app.ids;

public final class ColorIds {
    public static final int colorIdA = 2131099795;

    public static final int colorIdB = 2131099796;

    public static final int colorIdC = 2131100221;

    public static final int colorIdD = 2131100379;
}
