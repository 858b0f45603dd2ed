/*
 * Swaps its arguments so that larger counts sort first. It casts both arguments to
 * BuildingMatches, so other element types throw ClassCastException.
 */
package es.zaltaren.sdk.internal;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Orders building matches by descending match count. */
public final class CountComparator<T> implements Comparator {
  @Override
  public final int compare(Object t1, Object t2) {
    return ComparisonsKt.compareValues(((BuildingMatches) t2).matches, ((BuildingMatches) t1).matches);
  }
}
