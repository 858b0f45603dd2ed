/*
 * Storage contract for ModelApKey records (bulk insert, delete by key, clear, list all) and for
 * BuildingMatches lookups filtered by building, type and prefix.
 */
package es.zaltaren.sdk.internal;

import java.util.List;

public interface EntityDao {
    void insertAll(List<ModelApKey> entity);

    void deleteById(String key);

    void clearAll();

    List<ModelApKey> getAll();

    List<BuildingMatches> queryItems(List<String> buildingIds, List<Long> types, String prefix);

}
