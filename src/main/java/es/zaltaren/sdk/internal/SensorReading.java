/*
 * Holds one timestamped sensor sample, with at most three values copied into its own three-element
 * array and an accuracy that can be reassigned.
 */
package es.zaltaren.sdk.internal;

public class SensorReading {

    public final long timestamp;
    public final float[] values;
    public float accuracy;

    public SensorReading(long timestamp, float[] values, float accuracy) {
        super();

        this.values = new float[3];
        this.timestamp = timestamp;

        this.accuracy = accuracy;

        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    @Override
    public String toString() {

        return "";
    }
}
