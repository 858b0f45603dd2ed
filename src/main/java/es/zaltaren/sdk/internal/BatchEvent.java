package es.zaltaren.sdk.internal;

import java.util.Collection;

/**
 * Timestamped batch; the entries collection is stored as given, not copied.
 */
public class BatchEvent
{
	public final long timestamp;
	public final Collection<al.c_2> entries;

	public BatchEvent(long currentTimestamp, Collection<al.c_2> scanResults)
	{
		timestamp = currentTimestamp;
		entries = scanResults;
	}

	@Override public String toString()
	{
		return "";
	}
}
