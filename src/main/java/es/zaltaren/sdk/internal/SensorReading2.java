/*
 * Holds one timestamped sample of six sensor values taken from fixed positions in a float array.
 */
package es.zaltaren.sdk.internal;

/**
 * Data vector with actual sensor readings.
 */
public class SensorReading2 {
    public final float ax;
    public final float ay;
    public final float az;
    public final float gx;
    public final float gy;
    public final float gz;
    public final long timestamp;

    /**
     * Starts false; the constructor does not set it.
     */
    public boolean calibrated;

    /**
     * data needs at least eight entries: 0-2 go to the a fields, 3-5 to the g fields, and 6-7 are
     * also read.
     */
    public SensorReading2(long ts, float[] data) {
        this.ax = data[0];
        this.ay = data[1];
        this.az = data[2];

        this.gx = data[3];
        this.gy = data[4];
        this.gz = data[5];

        float mx = data[6];
        float my = data[7];

        this.timestamp = ts;
    }

    @Override
    public String toString() {
        return "";
    }
}
