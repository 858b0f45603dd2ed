package es.zaltaren.sdk.v1;

import es.zaltaren.sdk.internal.BuildingFetcher;

/**
 * Legacy access to the SDK's session: the repository that holds the credentials (set by init).
 */
public class ZaltarenLogin {

    public static BuildingFetcher buildingFetcher;
}
