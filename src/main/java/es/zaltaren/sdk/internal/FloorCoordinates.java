/*
 * Pairs each floor's level, keyed by floor identifier, with a coordinate converter built from the
 * building's dimensions, center and rotation, and carries both across Android parcels. The parcel
 * holds the entry count, then each key and level, then the converter, and the Parcel constructor
 * reads them back in that same order. Equality and hash use both the level map and the converter.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import kotlin.collections.MapsKt;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FloorCoordinates implements Parcelable {

    public Map<String, Integer> floorLevels;
    public CoordinateConverter converter;

    public FloorCoordinates(Collection<Floor> floors, Building building) {
        // Sized to the floor count; if two floors share an identifier, the later floor's level
        // replaces the earlier one.
        Map<String, Integer> auxMap = new LinkedHashMap<>(floors.size());
        for (Floor floor : floors) {
            auxMap.put(floor.getIdentifier(), floor.getLevel());
        }
        // Copied with Kotlin's toMap, which keeps the floors' iteration order.
        this.floorLevels = MapsKt.toMap(auxMap);
        this.converter = new CoordinateConverter(building.getDimensions(), building.getCenter(), building.getRotation());
    }


    public FloorCoordinates(Parcel in) {
        // Must mirror writeToParcel: count, then key and value pairs, then converter. A map
        // rebuilt here is a HashMap, so its iteration order can differ from the sender's, but
        // Map.equals ignores order, so equals still holds.
        int size = in.readInt();
        floorLevels = new HashMap<String, Integer>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            Integer val = (Integer) in.readValue(Integer.class.getClassLoader());
            floorLevels.put(key, val);
        }
        converter = in.readParcelable(CoordinateConverter.class.getClassLoader());
    }

    public CoordinateConverter getConverter() {
        return converter;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(floorLevels.size());
        for (Map.Entry<String, Integer> entry : floorLevels.entrySet()) {
            dest.writeString(entry.getKey());
            // writeValue tags the boxed Integer with its type, which readValue needs on the other
            // side; a null level comes back as null.
            dest.writeValue(entry.getValue());
        }
        dest.writeParcelable(converter, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FloorCoordinates> CREATOR = new Creator<FloorCoordinates>() {
        @Override
        public FloorCoordinates createFromParcel(Parcel in) {
            return new FloorCoordinates(in);
        }

        @Override
        public FloorCoordinates[] newArray(int size) {
            return new FloorCoordinates[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FloorCoordinates that = (FloorCoordinates) o;

        if (floorLevels != null ? !floorLevels.equals(that.floorLevels) : that.floorLevels != null)
            return false;
        return converter != null ? converter.equals(that.converter) : that.converter == null;

    }

    @Override
    public int hashCode() {
        int result = floorLevels != null ? floorLevels.hashCode() : 0;
        result = 31 * result + (converter != null ? converter.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "";
    }
}
