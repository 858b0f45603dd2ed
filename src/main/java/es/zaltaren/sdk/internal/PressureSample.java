package es.zaltaren.sdk.internal;

/**
 * A barometer reading: the pressure in hPa, and the seconds since the previous reading as its
 * accuracy.
 */
public class PressureSample {
    public final long timestamp;
    public final float pressure;
    public final float value;
    public final float accuracy;

    public PressureSample(long timestamp, float pressure, float accuracy) {
        this.timestamp = timestamp;
        this.pressure = pressure;
        this.value = pressure;
        this.accuracy = accuracy;
    }
}
