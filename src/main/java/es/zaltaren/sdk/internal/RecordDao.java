/*
 * Stores RealtimePosition records. Inserts take varargs positions, updates take found items, and
 * per-user queries return RealtimeHolder lists from a start time, optionally up to an end time.
 */
package es.zaltaren.sdk.internal;

import java.util.List;

/**
 * Data access for stored RealtimePosition records.
 */
public interface RecordDao {

    void insertAll(RealtimePosition... positions);

    void updateAll(List<RealtimeFoundItem> items);

    void delete(List<RealtimePosition> positions);

    List<Long> getIds();

    List<RealtimeHolder> findSince(String userId, long fromTime);

    List<RealtimeHolder> findBetween(String userId, long fromTime, long toTime);

    void removeByIds(List<String> ids);
}
