package es.zaltaren.sdk.internal;

import android.os.Parcelable;

import es.zaltaren.sdk.configuration.network.NetworkOptions;

/**
 * Network options that can also be passed in a Parcel.
 */
public interface NetworkSettings extends NetworkOptions, Parcelable {

    @Override
    CacheStrategy getCacheStrategy();

    /**
     * Boxed Boolean: using it directly in a condition unboxes it and throws on null.
     */
    @Override
    Boolean getPreloadImages();
}
