package es.zaltaren.sdk.model;

import android.os.Parcelable;

/**
 * Something placed on a floor of a building.
 */
public interface FloorResource extends Parcelable {

    String getBuildingIdentifier();

    String getFloorIdentifier();
}
