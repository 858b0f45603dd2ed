/*
 * Holds one fixed int literal that callers compile in as a constant.
 */
package app.ids;

public final class RawIds {
    public static final int rawId = 2131623943;
}
