/*
 * A route segment made of a floor identifier and its points, sent across Android parcels.
 * writeToParcel and CREATOR must stay symmetrical: first the string, then the list.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.RouteSegment;

import java.util.ArrayList;
import java.util.List;

public final class PointListParcel extends AbstractRouteSegment {
    public PointListParcel(String floorIdentifier, List<Point> points) {
        super(floorIdentifier, points);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel. Reordering these lines
        // would corrupt the data read back.
        dest.writeString(floorIdentifier);
        dest.writeList(points);
    }

    public static final Parcelable.Creator<PointListParcel> CREATOR = new Parcelable.Creator<PointListParcel>() {
        @SuppressWarnings("unchecked")
        @Override
        public PointListParcel createFromParcel(Parcel source) {
            String floorId = source.readString();
            // The RouteSegment class loader is used to recreate the Point elements. readArrayList
            // returns a raw list, hence the unchecked suppression.
            ArrayList<Point> points = source.readArrayList(RouteSegment.class.getClassLoader());
            return new PointListParcel(floorId, points);
        }

        @Override
        public PointListParcel[] newArray(int size) {
            return new PointListParcel[size];
        }
    };
}
