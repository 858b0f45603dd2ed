package es.zaltaren.sdk.internal;

/**
 * Shared numeric constants.
 */
public final class Constants {

    /**
     * Half a metre: points closer than this count as the same place.
     */
    public static final double HALF_VALUE = 0.5;

}
