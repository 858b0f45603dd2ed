/*
 * Holds a collection of AltBeacon beacons together with one timestamp; the collection is stored by
 * reference, not copied.
 */
package es.zaltaren.sdk.internal;

import java.util.Collection;
import org.altbeacon.beacon.Beacon;

public class BatchEvent
{
	public final long timestamp;
	public final Collection<Beacon> entries;

	public BatchEvent(long currentTimestamp, Collection<Beacon> beacons)
	{
		timestamp = currentTimestamp;
		entries = beacons;
	}

	@Override public String toString()
	{
		return "";
	}
}
