/*
 * Carries a title, subtitle, tags, a source record and a proximity mode across Android parcels;
 * RequestCreator reads the fields back in the exact order writeToParcel writes them.
 */
package es.zaltaren.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationRequest2 implements Parcelable {

    public static final RequestCreator CREATOR = new RequestCreator();

    public final String title;
    public final String subtitle;
    public final SyncRecord source;
    public final ProximityMode mode;
    public String[] tags;

    public NavigationRequest2(
            String title,
            String[] tags,
            String subtitle,
            SyncRecord source,
            ProximityMode mode
    ) {
        this.tags = tags;
        // Mode is the only argument checked for null, because writeToParcel calls ordinal() on it;
        // title, subtitle, tags and source may be null.
        Intrinsics.checkNotNullParameter(mode, "mode");
        this.mode = mode;
        this.title = title;
        this.subtitle = subtitle;
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "parcel");
        dest.writeString(this.title);
        // A null tags array is written as a length of -1 and comes back as null from
        // createStringArray.
        dest.writeStringArray(this.tags);
        dest.writeString(this.subtitle);
        dest.writeParcelable(this.source, flags);
        // Mode travels as its ordinal, so reordering the ProximityMode constants changes how
        // stored parcels decode; an ordinal outside values() throws ArrayIndexOutOfBoundsException
        // on reading.
        dest.writeInt(this.mode.ordinal());
    }

    public static final class RequestCreator implements Parcelable.Creator<NavigationRequest2> {
        @Override
        public NavigationRequest2 createFromParcel(Parcel source) {
            Intrinsics.checkNotNullParameter(source, "parcel");
            return new NavigationRequest2(
                    source.readString(),
                    source.createStringArray(),
                    source.readString(),
                    source.readParcelable(SyncRecord.class.getClassLoader()),
                    ProximityMode.values()[source.readInt()]
            );
        }

        @Override
        public NavigationRequest2[] newArray(int count) {
            return new NavigationRequest2[count];
        }
    }

    static {
        String tag = "";
        new NavigationRequest2(tag, new String[0], tag, SyncRecord.EMPTY, ProximityMode.NORMAL);

    }
}
