/*
 * Holds a membership check used to price graph edges, plus a fixed set of cost levels.
 */
package es.zaltaren.sdk.internal;

import java.util.List;

public class EdgeCostCalculator {

    /**
     * Returns true at the first identifier found in currentNames. An empty locationIdentifiers
     * list gives false.
     */
    public final boolean containsAny(List<String> currentNames, List<String> locationIdentifiers) {
        boolean containsAny = false;
        for (String name : locationIdentifiers) {
            if (currentNames.contains(name)) {
                containsAny = true;
                break;
            }
        }
        return containsAny;
    }

    public enum CostLevel {
        ALMOST_CERO(0.001), ALMOST_INFINITE(100.00), LEVEL_ADDITIONAL_COST(5.000);

        public Double value;

        CostLevel(Double value) {
            this.value = value;
        }
    }
}
