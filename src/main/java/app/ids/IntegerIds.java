/*
 * Holds one fixed int literal, inlined into callers as a compile-time constant.
 */
package app.ids;

public final class IntegerIds {
    public static final int integerId = 2131034119;
}
