package app.ids;

/**
 * Compile-time constants: code using them holds copies, so changes need recompiling callers.
 */
public final class LayoutIds {
    public static final int resIdFirst = 2131886082;

    public static final int resIdSecond = 2131886362;
}
