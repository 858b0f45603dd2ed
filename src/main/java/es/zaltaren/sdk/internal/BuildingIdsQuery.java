/*
 * Collects the distinct building ids of a list of realtime holders and joins them into a query
 * string of repeated "b" parameters separated by ampersands.
 */
package es.zaltaren.sdk.internal;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BuildingIdsQuery {
    public static String buildQuery(List<RealtimeHolder> realtimeHolders) {
        // The HashSet drops duplicate ids, so the parameter order follows the set's iteration
        // order rather than the input order.
        Set<String> buildingIds = new HashSet<>();
        for (RealtimeHolder holder : realtimeHolders) {
            // The indoor building id wins; the outdoor closest building is used when indoor is
            // null.
            String buildingId = holder.getRealtimePosition().indoor != null ? holder.getRealtimePosition().indoor.buildingId : holder.getRealtimePosition().outdoor.buildingId;
            buildingIds.add(buildingId);
        }

        StringBuilder queryBuilder = new StringBuilder();
        for (Iterator<String> iterator = buildingIds.iterator(); iterator.hasNext();) {
            String id = iterator.next();
            // Only the last id gets no trailing ampersand, so ids 7 and 9 give a string such as
            // "b=7&b=9", and an empty list gives "".
            if (iterator.hasNext()) {
                queryBuilder.append(String.format("b=%s&", id));
            } else {
                queryBuilder.append(String.format("b=%s", id));
            }
        }
        return queryBuilder.toString();
    }
}
