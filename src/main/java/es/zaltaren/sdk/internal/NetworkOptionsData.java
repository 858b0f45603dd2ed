/*
 * Holds network settings: a cache strategy, defaulting to TIMED_CACHE, and an image-preload flag,
 * defaulting to true. applyOptions merges in public NetworkOptions, and the class travels across
 * Android Parcels. equals and hashCode use exactly these two fields. The parcel layout is the
 * strategy's enum name as a string followed by an int flag, and the Creator reads it back in that
 * order.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.configuration.network.NetworkOptions;
import es.zaltaren.sdk.configuration.network.NetworkOptions.CacheStrategy;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkOptionsData implements NetworkSettings {
  public static final Creator CREATOR = new Creator();
  public CacheStrategy cacheStrategy= CacheStrategy.TIMED_CACHE;
  public boolean preloadImages = true;

  public NetworkOptionsData() {
  }

  public NetworkOptionsData(Builder options) {
    this();
    // Copies both fields from the Builder, whose defaults match the field defaults here.
    this.cacheStrategy = options.getCacheStrategy2();
    this.preloadImages = options.getPreloadImages2();
  }

  /**
   * Overwrites only the fields that are non-null in other and returns this so calls can chain.
   * Example: other with a null strategy and preloadImages false keeps the current strategy and
   * sets preloadImages to false. A null other leaves everything unchanged.
   */
  public final NetworkOptionsData applyOptions(NetworkOptions other) {
    if (other != null) {
      CacheStrategy cacheStrategy2 = other.getCacheStrategy();
      if (cacheStrategy2 != null) {
        this.cacheStrategy = cacheStrategy2;
      }

      Boolean preloadImages2 = other.getPreloadImages();
      if (preloadImages2 != null) {
        this.preloadImages = preloadImages2;
      }
    }

    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other != null && other instanceof NetworkOptionsData) {
      NetworkOptionsData it = (NetworkOptionsData)other;
      return this.cacheStrategy == it.cacheStrategy && this.preloadImages == it.preloadImages;
    } else {
      return false;
    }
  }

  @Override
  public CacheStrategy getCacheStrategy() {
    return this.cacheStrategy;
  }

  @Override
  public Boolean getPreloadImages() {
    return this.preloadImages;
  }

  @Override
  public int hashCode() {
    int result = this.cacheStrategy.hashCode();
    // Combines the strategy's hash with 1 or 0 for the flag, matching the two fields that equals
    // compares.
    return result * 31 + (this.preloadImages ? 1 : 0);
  }

  @Override
  public String toString() {
    return
        "NetworkOptions{"
            + "cacheStrategy="
            + this.cacheStrategy
            + "preloadImages="
            + this.preloadImages
            + "}";
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    Intrinsics.checkNotNullParameter(parcel, "parcel");
    // Writes the enum name so the Creator can restore it with valueOf. The write order must match
    // the read order in createFromParcel.
    parcel.writeString(this.cacheStrategy.name());
    parcel.writeInt(this.preloadImages ? 1 : 0);
  }

  public static final class Creator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
      CacheStrategy strategy;
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      NetworkOptionsData networkOptionsData = new NetworkOptionsData();
      String name = parcel.readString();
      // A null name falls back to TIMED_CACHE. A name that is not an enum constant makes valueOf
      // throw IllegalArgumentException.
      if (name == null) {
        strategy = null;
      } else {
        strategy = CacheStrategy.valueOf(name);
      }
      if(strategy==null){
        strategy = CacheStrategy.TIMED_CACHE;
      }

      networkOptionsData.cacheStrategy = strategy;
      // Only exactly 1 reads as true, mirroring the 1/0 written by writeToParcel.
      networkOptionsData.preloadImages = parcel.readInt() == 1;
      return networkOptionsData;
    }

    @Override
    public Object[] newArray(int size) {
      return new NetworkOptionsData[size];
    }
  }

  public static final class Builder {
    public CacheStrategy cacheStrategy = CacheStrategy.TIMED_CACHE;
    public boolean preloadImages = true;

    public final CacheStrategy getCacheStrategy2() {
      return this.cacheStrategy;
    }

    public final boolean getPreloadImages2() {
      return this.preloadImages;
    }
  }
}
