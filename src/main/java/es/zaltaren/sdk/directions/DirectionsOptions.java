package es.zaltaren.sdk.directions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The modifiers of a route request: graph tags to avoid or to prioritize.
 */
public class DirectionsOptions implements Serializable {

    private final List<DirectionsModifier> modifiers;

    public DirectionsOptions(Builder builder) {
        modifiers = Collections.unmodifiableList(new ArrayList<>(builder.modifiers));
    }

    public List<DirectionsModifier> getModifiers() {
        return modifiers;
    }

    /**
     * Whether some modifier has the given action.
     */
    public boolean contains(DirectionsModifier.Actions action) {
        for (DirectionsModifier modifier : modifiers) {
            if (modifier.getAction() == action) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether some modifier uses one of the legacy accessibility tags.
     */
    public boolean containsLegacyOptions() {
        for (DirectionsModifier modifier : modifiers) {
            for (TagModifier tag : modifier.getTags()) {
                for (DirectionsModifier.LEGACY_OPTIONS legacy : DirectionsModifier.LEGACY_OPTIONS.values()) {
                    if (legacy.getValue().equals(tag.getTag())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "DirectionsOptions{modifiers=" + modifiers + '}';
    }

    public static final class Builder {
        private final List<DirectionsModifier> modifiers = new ArrayList<>();

        /**
         * Adds a modifier as an AVOID one, whatever action it was built with.
         */
        public Builder avoidModifier(DirectionsModifier modifier) {
            modifiers.add(new DirectionsModifier.Builder().action(DirectionsModifier.Actions.AVOID)
                    .tags(modifier.getTags()).build());
            return this;
        }

        /**
         * Adds a modifier as a PRIORITIZE one, whatever action it was built with.
         */
        public Builder prioritizeModifier(DirectionsModifier modifier) {
            modifiers.add(new DirectionsModifier.Builder().action(DirectionsModifier.Actions.PRIORITIZE)
                    .tags(modifier.getTags()).build());
            return this;
        }

        public DirectionsOptions build() {
            return new DirectionsOptions(this);
        }
    }
}
