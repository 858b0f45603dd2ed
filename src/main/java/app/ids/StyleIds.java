/*
 * Keeps a single fixed int literal, copied into using code at compile time.
 */
package app.ids;

public final class StyleIds {
    public static final int styleId = 2130772026;
}
