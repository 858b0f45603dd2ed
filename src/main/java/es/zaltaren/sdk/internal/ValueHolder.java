package es.zaltaren.sdk.internal;

/**
 * Mutable holder for a value.
 */
public final class ValueHolder<T> {
    /** Real value. */
    public T value;
    /** Indicates if the value is stale. */
    public boolean stale = false;

    /**
     * Constructor.
     * @param v The value.
     */
    public ValueHolder(T v) {value = v;}

    /**
     * Constructor with stale flag.
     * @param v The value.
     * @param isStale boolean flag to create as stale element.
     */
    public ValueHolder(T v, boolean isStale) {
        value = v;
        // Only this constructor can create a holder already marked stale.
        stale = isStale;
    }
}
