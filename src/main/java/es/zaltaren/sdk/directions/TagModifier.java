package es.zaltaren.sdk.directions;

import java.io.Serializable;

/**
 * A tag of the route graph's edges that a {@link DirectionsModifier} avoids or prioritizes.
 */
public class TagModifier implements Serializable {

    private final String tag;

    public TagModifier(Builder builder) {
        this.tag = builder.tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "TagModifier{tag='" + tag + "'}";
    }

    public static final class Builder {
        private String tag;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public TagModifier build() {
            return new TagModifier(this);
        }
    }
}
