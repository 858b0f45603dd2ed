package es.zaltaren.sdk.internal;

/**
 * A timestamped orientation vector: the rotation quaternion, or the altimeter data read from the
 * native pedometer.
 */
public class OrientationSample {
    public final long timestamp;
    public final float[] values;

    public OrientationSample(long timestamp, float[] values) {
        this.timestamp = timestamp;
        this.values = values;
    }
}
