/*
 * Turns a RouteStep into an Indication, giving it the remaining distance, the step length and its
 * floor change, with floors converted to order indexes through the given map.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.RouteStep;

import java.util.Map;

public class IndicationFactory {

    public IndicationFactory() {
    }

    public final Indication createIndication(double distanceTilTarget, RouteStep indication, Map<String, Integer> floorIdToOrderMap) {
        // Unboxing to int throws a NullPointerException if a floor identifier is not in the map.
        int originFloorIndex = floorIdToOrderMap.get(indication.getFrom().getFloorIdentifier());
        int targetFloorIndex = floorIdToOrderMap.get(indication.getTo().getFloorIdentifier());
        // The floor change is target index minus origin index. For example, origin 1 and target 3
        // give 2, and going back down gives -2.
        return new Indication(indication.getId(), distanceTilTarget, indication.getDistance().doubleValue(), targetFloorIndex - originFloorIndex, targetFloorIndex);
    }
}
