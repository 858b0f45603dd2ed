/*
 * Holds a point of interest as a Resource plus a position, a name, an HTML text and a category,
 * created from a Builder or from a Parcel. The Builder constructor takes the position as given,
 * even when it is null. It copies name, infoHtml and category only when they are not null, so
 * those keep their defaults of "" and PoiCategory.DEFAULT. writeToParcel and the Parcel
 * constructor share one field order, and CREATOR uses the Parcel constructor to rebuild instances.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;

import es.zaltaren.sdk.model.Resource;

/**
 * A point of interest: a place with a name, a description and a category.
 */
public class Poi extends Resource {

    public Point position;
    public String name = "";
    public String infoHtml = "";
    public PoiCategory category = PoiCategory.DEFAULT;

    public Poi(Builder builder) {
        super(builder);
        position = builder.position;
        if (builder.name != null) name = builder.name;
        if (builder.infoHtml != null) infoHtml = builder.infoHtml;
        if (builder.category != null) category = builder.category;
    }

    protected Poi(Parcel in) {
        super(in);
        // Each parcelable is read with its own class's loader, in the order writeToParcel wrote
        // them: position, name, infoHtml, category.
        position = in.readParcelable(Point.class.getClassLoader());
        name = in.readString();
        infoHtml = in.readString();
        category = in.readParcelable(PoiCategory.class.getClassLoader());
    }

    public final PoiCategory getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        Poi that = (Poi) o;
        // The builder path lets only position be null, so position alone is compared in a
        // null-safe way.
        return (position != null ? position.equals(that.position) : that.position == null)
                && name.equals(that.name) && infoHtml.equals(that.infoHtml) && category.equals(that.category);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null position adds 0. infoHtml is left out of the hash, which still agrees with equals
        // because equal objects also have equal infoHtml.
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + name.hashCode();
        return 31 * result + category.hashCode();
    }

    @Override
    public String toString() {
        return "Poi{position=" + position + ", name='" + name + "', category=" + category + "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeResourceToParcel(dest);
        dest.writeParcelable(position, flags);
        dest.writeString(name);
        dest.writeString(infoHtml);
        dest.writeParcelable(category, flags);
    }

    public static final Creator<Poi> CREATOR = new Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel in) {
            return new Poi(in);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };

    public static class Builder extends Resource.Builder<Builder> {
        public Point position;
        public String name;
        public String infoHtml;
        public PoiCategory category;

        /**
         * Position is the only value this builder asks for up front; name, infoHtml and category
         * are set through the chained setters.
         */
        public Builder(Point position) {
            this.position = position;
        }

        public Builder(Poi poi) {
            super(poi);
            position = poi.position;
            name = poi.name;
            infoHtml = poi.infoHtml;
            category = poi.category;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder infoHtml(String infoHtml) {
            this.infoHtml = infoHtml;
            return this;
        }

        public Builder category(PoiCategory category) {
            this.category = category;
            return this;
        }

        public Poi build() {
            return new Poi(this);
        }
    }
}
