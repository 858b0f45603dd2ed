/*
 * Builds relative storage paths: cache and account paths sit under a SHA-1 of the base URL, so
 * each server gets its own folder, while building paths join their identifiers with slashes.
 */
package es.zaltaren.sdk.internal;

public final class UrlPaths {

    public static String cachePath(String endpoint) {
        // Example: endpoint E maps to cache, then the base-URL hash, then the hash of E, joined by
        // slashes.
        return String.format("%s/%s/%s", "cache", DeviceUtils.sha1(ApiEndpoints.BASE_URL.toUrl()), DeviceUtils.sha1(endpoint));
    }

    public static String accountPath(String cacheName) {
        return String.format("%s/%s", DeviceUtils.sha1(ApiEndpoints.BASE_URL.toUrl()), cacheName);
    }

    public static String buildingPath(String buildingIdentifier, String name) {
        return "buildings/" + buildingIdentifier + "/" + name;
    }

    public static String buildingFloorPath(String buildingId, String floorId, String name) {
        return "buildings/" + buildingId + "/" + floorId + "/" + name;
    }

}
