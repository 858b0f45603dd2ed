/*
 * Picks the building whose stored access points best match one scan. The scanned MAC strings are
 * deduplicated and parsed as longs, then the DAO is queried with every pairing of a chunk of known
 * ids and a chunk of scanned ids. The match counts are summed per building, and the building with
 * the highest total is returned if it reaches the threshold. knownBssids starts empty and is a
 * public field, so match returns null until a caller fills it.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public class ApMatcher {
  public List<String> knownBssids;

  public final EntityDao apDao;

  public final int threshold;

  public String match(ScansData scanData) {
    Intrinsics.checkNotNullParameter(scanData, "scanData");
    // toSet drops repeated MACs, so an id seen twice in one scan is sent to the DAO once.
    Iterable macs = CollectionsKt.toSet(scanData.macs);
    List scanBssids = new ArrayList(CollectionsKt.collectionSizeOrDefault(macs, 10));

    for (String mac : (Iterable<String>) macs) {
      // Long.parseLong throws NumberFormatException for any MAC string that is not a decimal
      // number, which aborts the whole match.
      scanBssids.add(Long.parseLong(mac));
    }

    // If either list is empty no query runs and the method falls through to return null.
    if (!scanBssids.isEmpty() && !this.knownBssids.isEmpty()) {
      // Known ids are cut into chunks of at most 450; for example 1000 ids give chunks of 450, 450
      // and 100, and the first chunk is always the largest.
      List modelApKeys = CollectionsKt.chunked(this.knownBssids, 450);
      // each query holds one chunk of known ids plus one chunk of scanned ids, 990 ids at most
      List chunkedBssids = CollectionsKt.chunked(scanBssids, 990 - ((List) CollectionsKt.first(modelApKeys)).size());
      List results = new ArrayList();

      // Every scanned chunk is queried against every known chunk. With 1000 known ids and 600
      // scanned ids, scanned chunks hold 540, so 2 scanned chunks times 3 known chunks make 6
      // queries.
      for (List scanChunk : (List<List>) chunkedBssids) {
        for (List knownChunk : (List<List>) modelApKeys) {
          results.addAll(this.apDao.queryItems(knownChunk, CollectionsKt.toList(scanChunk), scanData.type));
        }
      }

      // LinkedHashMap keeps buildings in the order they first appear in the results, and the
      // stable sort below keeps that order among equal totals, so the first-seen building wins a
      // tie.
      Map<String, List<BuildingMatches>> byBuilding = new LinkedHashMap<>();
      for (Object result : results) {
        BuildingMatches buildingMatches = (BuildingMatches) result;
        String buildingId = buildingMatches.buildingId;
        List<BuildingMatches> group = byBuilding.get(buildingId);
        if (group == null) {
          group = new ArrayList<>();
          byBuilding.put(buildingId, group);
        }

        group.add(buildingMatches);
      }

      List<BuildingMatches> totals = new ArrayList<>(byBuilding.size());
      for (Map.Entry<String, List<BuildingMatches>> entry : byBuilding.entrySet()) {
        String currentBuildingId = entry.getKey();
        List<BuildingMatches> group = entry.getValue();
        List<Integer> counts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(group, 10));

        for (BuildingMatches buildingMatches : group) {
          counts.add(buildingMatches.matches);
        }

        // A group is created only when its first entry is added, so every group has at least one
        // count to start the sum.
        Iterator<Integer> countIterator = counts.iterator();
        if (!countIterator.hasNext()) {
          throw new UnsupportedOperationException("Empty collection can't be reduced.");
        }

        int accumulator = countIterator.next();
        while (countIterator.hasNext()) {
          accumulator = accumulator + countIterator.next();
        }

        totals.add(new BuildingMatches(currentBuildingId, accumulator));
      }

      List sorted = CollectionsKt.sortedWith(totals, new CountComparator<>());
      // The sort puts the largest total first. With threshold 5, a best total of 4 gives null and
      // a best total of 5 returns that building.
      if (!sorted.isEmpty() && ((BuildingMatches) CollectionsKt.first(sorted)).matches >= this.threshold) {
        return ((BuildingMatches) CollectionsKt.first(sorted)).buildingId;
      }
    }

    return null;
  }

  public ApMatcher(EntityDao modelApsDao, int threshold) {
    super();
    Intrinsics.checkNotNullParameter(modelApsDao, "modelApsDao");
    this.apDao = modelApsDao;
    this.threshold = threshold;
    this.knownBssids = CollectionsKt.emptyList();
  }
}
