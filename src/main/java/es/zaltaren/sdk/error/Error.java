/*
 * Represents an SDK error as a domain, a numeric code, a message and a Bundle of extras, and makes
 * it Parcelable so it can be passed in a Parcel. writeToParcel and the Parcel constructor must
 * write and read the same four values in the same order. Both constructors are protected, so
 * instances come from subclasses or from CREATOR.
 */
package es.zaltaren.sdk.error;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error reported by the SDK: a numeric code within a domain, a message and extra details.
 */
public class Error implements Parcelable {

    /**
     * Area of the SDK an error comes from.
     */
    public enum Domain {
        INTERNAL, COMMUNICATION, LOCATION, ROUTE
    }

    protected final Domain domain;
    protected final int code;
    protected final String message;
    protected final Bundle extras;

    protected Error(Domain domain, int code, String message, Bundle extras) {
        this.domain = domain;
        this.code = code;
        this.message = message;
        // Null extras become an empty Bundle. The Parcel constructor does the same, so getExtras
        // never returns null.
        this.extras = extras != null ? extras : new Bundle();
    }

    protected Error(Parcel in) {
        int d = in.readInt();
        // The -1 written for a null domain reads back as null. Any other value indexes
        // Domain.values(), so the writer and the reader must share the same enum order.
        domain = d < 0 ? null : Domain.values()[d];
        code = in.readInt();
        message = in.readString();
        Bundle b = in.readBundle(Error.class.getClassLoader());
        extras = b != null ? b : new Bundle();
    }

    public final Domain getDomain() {
        return domain;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    public final Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "Error{domain=" + domain + ", code=" + code + ", message='" + message + "', extras=" + extras + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(domain == null ? -1 : domain.ordinal());
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeBundle(extras);
    }

    /**
     * Android's Parcelable contract requires this public static CREATOR. createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
