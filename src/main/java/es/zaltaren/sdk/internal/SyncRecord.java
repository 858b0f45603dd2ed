/*
 * Parcelable record of a name, an identifier, a timestamp and two URLs, built from a
 * SyncRecordBuilder or from a Parcel. Both constructors start from defaults ("-1" strings, time 0,
 * URL.EMPTY) and overwrite only what they receive, so EMPTY holds exactly those defaults.
 * writeToParcel and the Parcel constructor use one field order, and equals and hashCode cover the
 * same five fields.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.URL;

import java.util.Date;

/**
 * Record with a name, an identifier, a date, a url and a fallback url.
 */
public final class SyncRecord implements Parcelable {
    public String identifier;
    public String name;
    /**
     * Kept as epoch milliseconds; getDate wraps it in a new Date on each call, so changing a
     * returned Date leaves the record unchanged.
     */
    public long   timestampMillis;
    public URL    url;
    public URL    fallbackUrl;

    public static final SyncRecord EMPTY = new SyncRecord(new SyncRecordBuilder());

    /**
     * Android uses this creator to rebuild records and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<SyncRecord> CREATOR = new Parcelable.Creator<SyncRecord>() {
        public SyncRecord createFromParcel(Parcel in) {
            return new SyncRecord(in);
        }

        public SyncRecord[] newArray(int size) {
            return new SyncRecord[size];
        }
    };

    /**
     * Builder fields left null keep their defaults; the Date is reduced to its milliseconds, so
     * later changes to the builder's Date do not reach the record.
     */
    public SyncRecord(SyncRecordBuilder builder) {
        super();
        this.name = "-1";
        this.identifier = "-1";
        this.timestampMillis = 0L;
        this.url = URL.EMPTY;
        this.fallbackUrl = URL.EMPTY;

        if (SyncRecordBuilder.getName(builder) != null) {
            this.name = SyncRecordBuilder.getName(builder);
        }
        if (SyncRecordBuilder.getIdentifier(builder) != null) {
            this.identifier = SyncRecordBuilder.getIdentifier(builder);
        }
        if (SyncRecordBuilder.getDate(builder) != null) {
            this.timestampMillis = SyncRecordBuilder.getDate(builder).getTime();
        }
        if (SyncRecordBuilder.getUrl(builder) != null) {
            this.url = SyncRecordBuilder.getUrl(builder);
        }
        if (SyncRecordBuilder.getFallbackUrl(builder) != null) {
            this.fallbackUrl = SyncRecordBuilder.getFallbackUrl(builder);
        }
    }

    /**
     * Fields are read in the order writeToParcel writes them, and any mismatch would shift every
     * later value. A null Parcel keeps all defaults, while null strings read from the Parcel
     * replace them.
     */
    public SyncRecord(Parcel in) {
        this.name = "-1";
        this.identifier = "-1";
        this.timestampMillis = 0L;
        this.url = URL.EMPTY;
        this.fallbackUrl = URL.EMPTY;
        if (in != null) {
            this.name = in.readString();
            this.identifier = in.readString();
            this.timestampMillis = in.readLong();
            // URL's class loader is passed so its Parcelable creator can be found.
            this.url = in.readParcelable(URL.class.getClassLoader());
            this.fallbackUrl = in.readParcelable(URL.class.getClassLoader());
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public Date getDate() {
        return new Date(this.timestampMillis);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only exact SyncRecord instances can be equal, and each field comparison allows null on both
     * sides.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && SyncRecord.class == o.getClass()) {
            SyncRecord that = (SyncRecord) o;
            if (that.timestampMillis != this.timestampMillis) {
                return false;
            } else {
                if (this.name != null) {
                    if (!this.name.equals(that.name)) {
                        return false;
                    }
                } else if (that.name != null) {
                    return false;
                }

                if (this.identifier != null) {
                    if (!this.identifier.equals(that.identifier)) {
                        return false;
                    }
                } else if (that.identifier != null) {
                    return false;
                }

                if (this.url != null) {
                    if (!this.url.equals(that.url)) {
                        return false;
                    }
                } else if (that.url != null) {
                    return false;
                }

                if (this.fallbackUrl != null) {
                    return this.fallbackUrl.equals(that.fallbackUrl);
                } else {
                    return that.fallbackUrl == null;
                }
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = this.name != null ? this.name.hashCode() : 0;
        result = 31 * result + (this.identifier != null ? this.identifier.hashCode() : 0);
        // Folds the timestamp's high 32 bits into its low ones, the same mix Long.hashCode uses.
        result = 31 * result + (int) (this.timestampMillis ^ this.timestampMillis >>> 32);
        result = 31 * result + (this.url != null ? this.url.hashCode() : 0);
        result = 31 * result + (this.fallbackUrl != null ? this.fallbackUrl.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "";
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.identifier);
        dest.writeLong(this.timestampMillis);
        dest.writeParcelable(this.url, flags);
        dest.writeParcelable(this.fallbackUrl, flags);
    }

    /**
     * Plain holder read through static getters by the SyncRecord constructor; any field may be
     * null.
     */
    public static final class SyncRecordBuilder {
        public String name;
        public String identifier;
        public Date date;
        public URL url;
        public URL fallbackUrl;

        public static String getName(SyncRecordBuilder builder) {
            return builder.name;
        }

        public static String getIdentifier(SyncRecordBuilder builder) {
            return builder.identifier;
        }

        public static Date getDate(SyncRecordBuilder builder) {
            return builder.date;
        }

        public static URL getUrl(SyncRecordBuilder builder) {
            return builder.url;
        }

        public static URL getFallbackUrl(SyncRecordBuilder builder) {
            return builder.fallbackUrl;
        }
    }
}
