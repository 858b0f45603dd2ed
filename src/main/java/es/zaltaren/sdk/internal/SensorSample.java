/*
 * Timestamped sensor reading with a bearing, a status and up to six values.
 */
package es.zaltaren.sdk.internal;

public class SensorSample
{
	public final long timestamp;
	public float bearing = 0;
	public final float[] values = new float[6];

	public int status = 4;

	public SensorSample(long timestamp, float[] values, float bearing, int sensorStatus)
	{
		this.timestamp = timestamp;
		this.bearing = bearing;
		this.status = sensorStatus;

		// Copies the caller's array instead of keeping it. Fewer than six values leave zeros, and
		// more than six throw ArrayIndexOutOfBoundsException.
		System.arraycopy(values, 0, this.values, 0, values.length);
	}

	@Override public String toString()
	{
		return "";
	}
}
