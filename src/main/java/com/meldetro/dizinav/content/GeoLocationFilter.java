/*
 * Predicate over GeoLocation values; accept returns true for values to keep.
 */
package com.meldetro.dizinav.content;

public abstract class GeoLocationFilter {
  public abstract boolean accept(final GeoLocation geoLocation);
}
