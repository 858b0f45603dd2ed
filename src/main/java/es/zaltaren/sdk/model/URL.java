/*
 * Wraps an address string and turns null into the empty string, so value is never null and equals,
 * hashCode and toString need no null checks; it parcels as that single string.
 */
package es.zaltaren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Address of a remote resource (a map, an icon, a picture).
 */
public class URL implements Parcelable {

    public static final URL EMPTY = new URL("");

    private final String value;

    public URL(String value) {
        this.value = value != null ? value : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return value.equals(((URL) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    public static final Creator<URL> CREATOR = new Creator<URL>() {
        @Override
        public URL createFromParcel(Parcel in) {
            // A null string written to the parcel comes back through the constructor as the empty
            // string, which equals EMPTY.
            return new URL(in.readString());
        }

        @Override
        public URL[] newArray(int size) {
            return new URL[size];
        }
    };
}
