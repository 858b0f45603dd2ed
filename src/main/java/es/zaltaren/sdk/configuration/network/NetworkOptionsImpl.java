/*
 * Holds the two network options in final fields, set from a Builder at construction, so a built
 * NetworkOptions never changes even if its Builder is reused. Both values start as null in the
 * Builder, which keeps the SDK's default.
 */
package es.zaltaren.sdk.configuration.network;

/**
 * {@link NetworkOptions} as built by its {@link Builder}; unset values are null.
 */
public class NetworkOptionsImpl implements NetworkOptions {

    private final CacheStrategy cacheStrategy;
    private final Boolean preloadImages;

    public NetworkOptionsImpl(Builder builder) {
        cacheStrategy = builder.cacheStrategy;
        preloadImages = builder.preloadImages;
    }

    @Override
    public CacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }

    @Override
    public Boolean getPreloadImages() {
        return preloadImages;
    }

    @Override
    public String toString() {
        return "NetworkOptions{cacheStrategy=" + cacheStrategy + ", preloadImages=" + preloadImages + '}';
    }

    public static final class Builder {
        private CacheStrategy cacheStrategy;
        private Boolean preloadImages;

        public Builder setCacheStrategy(CacheStrategy cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }

        public Builder setPreloadImages(Boolean preloadImages) {
            this.preloadImages = preloadImages;
            return this;
        }

        /**
         * Each call makes a new instance from the Builder's current values. Setter calls made
         * afterwards affect only the instances built after them.
         */
        public NetworkOptions build() {
            return new NetworkOptionsImpl(this);
        }
    }
}
