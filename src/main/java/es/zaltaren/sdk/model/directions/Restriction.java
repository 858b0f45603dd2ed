/*
 * Pairs a directions modifier with a route step index, both set through the chained Builder and
 * shown only through toString.
 */
package es.zaltaren.sdk.model.directions;

import es.zaltaren.sdk.directions.DirectionsModifier;

/**
 * A modifier of the request that the route could not honour, and the step where it failed.
 */
public class Restriction {

    private final DirectionsModifier modifier;
    private final int routeStepIndex;

    public Restriction(Builder builder) {
        modifier = builder.modifier;
        routeStepIndex = builder.routeStepIndex;
    }

    @Override
    public String toString() {
        return "Restriction{modifier=" + modifier + ", routeStepIndex=" + routeStepIndex + '}';
    }

    public static final class Builder {
        private DirectionsModifier modifier;
        /**
         * Fields left unset keep the Java defaults: a null modifier and a step index of 0.
         */
        private int routeStepIndex;

        public Builder modifier(DirectionsModifier modifier) {
            this.modifier = modifier;
            return this;
        }

        public Builder routeStepIndex(int routeStepIndex) {
            this.routeStepIndex = routeStepIndex;
            return this;
        }

        public Restriction build() {
            return new Restriction(this);
        }
    }
}
