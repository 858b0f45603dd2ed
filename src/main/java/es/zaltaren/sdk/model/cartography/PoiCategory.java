/*
 * Models a point-of-interest category with a code, a localized name, two icon URLs and a public
 * flag, on top of the base fields that Resource handles. Instances come either from the nested
 * Builder, whose build() passes itself to the Builder constructor, or from an Android Parcel
 * through CREATOR, which calls the Parcel constructor. Fields start at empty defaults, and the
 * Builder constructor only overwrites those whose builder value is non-null. writeToParcel and the
 * Parcel constructor must agree on field order, and equals and hashCode cover the same category
 * fields plus the base class's.
 */
package es.zaltaren.sdk.model.cartography;

import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.model.I18nString;
import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.URL;

import java.io.Serializable;
import java.util.Locale;

/**
 * Represents a POI category.
 * This includes its data like unique code, name, POI icons (selected and unselected) etc...
 */
public class PoiCategory extends Resource implements Parcelable{

    /**
     * Rebuilds a category from a Parcel by delegating to the Parcel constructor, and allocates
     * arrays of the right type for Parcelable array support.
     */
    @SuppressWarnings("all")
    public static final Creator<PoiCategory> CREATOR = new Creator() {

        /**
         * @param in A Parcel that contains the PoiCategory.
         */
        @Override
        public Object createFromParcel(Parcel in) {
            return new PoiCategory(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new PoiCategory[size];
        }
    };

    /**
     * These empty-value defaults stay in place whenever a Builder leaves the matching field null,
     * so a category built with only a code still has a non-null name and icons.
     */
    public String code = "";
    public I18nString name = I18nString.EMPTY;
    public URL unselectedIconUrl = URL.EMPTY;
    public URL selectedIconUrl = URL.EMPTY;
    public boolean isPublic = false;
    /**
     * Built through the Builder with no icons set, so both icon URLs keep URL.EMPTY; the name
     * carries a Spanish and an English entry, and the category is marked public.
     */
    public static final PoiCategory DEFAULT = new Builder()
            .code("zaltaren-no-category")
            .name(new I18nString.Builder().put("es", "Sin categor\u00eda").put(Locale.ENGLISH, "No category").build())
            .isPublic(true)
            .build();

    public PoiCategory(Parcel in) {
        // Base state is read first to match writeToParcel, which writes identifier, updatedAt,
        // createdAt and customFields before the category fields; reading out of order would shift
        // every later value.
        super(in);
        code = in.readString();
        name = in.readParcelable(I18nString.class.getClassLoader());
        unselectedIconUrl = in.readParcelable(URL.class.getClassLoader());
        selectedIconUrl = in.readParcelable(URL.class.getClassLoader());
        // The public flag travels as one byte, 0x01 for true, and any non-zero byte reads back as
        // true.
        isPublic = in.readByte() != 0x00;
    }

    public PoiCategory(Builder builder) {
        super(builder);
        // Each value is copied only when the builder holds a non-null value. For example, a
        // builder whose isPublic is null yields isPublic false instead of failing on unboxing a
        // null Boolean.
        if (Builder.getCode2(builder) != null) {
            this.code = Builder.getCode2(builder);
        }
        if (Builder.getName2(builder) != null) {
            this.name = Builder.getName2(builder);
        }
        if (Builder.getUnselectedIcon(builder) != null) {
            this.unselectedIconUrl = Builder.getUnselectedIcon(builder);
        }
        if (Builder.getSelectedIcon(builder) != null) {
            this.selectedIconUrl = Builder.getSelectedIcon(builder);
        }
        if (Builder.getIsPublic(builder) != null) {
            this.isPublic = Builder.getIsPublic(builder);
        }
    }

    /**
     * Returns category's unique code
     */
    public final String getCode() {
        return code;
    }

    public final boolean isPublic(){
        return this.isPublic;
    }

    /**
     * Shortcut for getNameAsI18n().defaultValue();
     * @return Category's friendly name
     */
    public final String getName() {
        // The choice of which localized entry to return is left to defaultValue() of the stored
        // I18nString.
        return name.defaultValue();
    }

    /**
     * Returns category's friendly name
     */
    public I18nString getNameAsI18n() { return  name; }

    /**
     * Returns the unselected category icon as an URL
     */
    public final URL getUnselectedIconUrl() {
        return unselectedIconUrl;
    }

    /**
     * Returns category's selected icon as an URL
     */
    public final URL getSelectedIconUrl() {
        return selectedIconUrl;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the read order of the Parcel constructor together
        // with super(in): the four base values, then code, name, the unselected icon, the selected
        // icon and the public byte.
        dest.writeString(identifier);
        dest.writeLong(updatedAt);
        dest.writeLong(createdAt);
        dest.writeSerializable((Serializable)customFields);
        dest.writeString(code);
        dest.writeParcelable(name, flags);
        dest.writeParcelable(unselectedIconUrl, flags);
        dest.writeParcelable(selectedIconUrl, flags);
        dest.writeByte(isPublic ? (byte)0x01 : 0x00);
    }

    /**
     * Builder for {@link PoiCategory} object.
     */
    public static final class Builder extends Resource.Builder<Builder> {
        /**
         * Null in these fields means "not set", and the PoiCategory constructor then keeps its own
         * default. isPublic is a Boolean so that "not set" can be told apart from false.
         */
        public String code;
        public I18nString name;
        public URL unselectedIcon;
        public URL selectedIcon;
        public Boolean isPublic;

        public Builder() {
            super();
        }

        /**
         * Seeds the builder with every value of an existing category, with the base fields handled
         * by super, so single fields can be changed before build().
         */
        public Builder(PoiCategory category) {
            super(category);
            this.code = category.getCode();
            this.name = category.getNameAsI18n();
            this.unselectedIcon = category.getUnselectedIconUrl();
            this.selectedIcon = category.getSelectedIconUrl();
            this.isPublic = category.isPublic();
        }

        /**
         * These static accessors read the builder's fields on behalf of the PoiCategory
         * constructor.
         */
        public static String getCode2(Builder builder) {
            return builder.code;
        }

        public static I18nString getName2(Builder builder) {
            return builder.name;
        }

        public static URL getUnselectedIcon(Builder builder) {
            return builder.unselectedIcon;
        }

        public static URL getSelectedIcon(Builder builder) {
            return builder.selectedIcon;
        }

        public static Boolean getIsPublic(Builder builder) {
            return builder.isPublic;
        }

        /**
         * Setters return this for chaining. Passing null resets the field to "not set", which
         * makes the built category fall back to its default.
         */
        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder isPublic(Boolean isPublic) {
            this.isPublic = isPublic;
            return this;
        }

        public Builder name(I18nString name) {
            this.name = name;
            return this;
        }

        public Builder selectedIcon(URL selectedIcon) {
            this.selectedIcon = selectedIcon;
            return this;
        }

        public Builder unselectedIcon(URL unselectedIcon) {
            this.unselectedIcon = unselectedIcon;
            return this;
        }

        public PoiCategory build() {
            return new PoiCategory(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass() comparison, a subclass instance never equals a PoiCategory,
        // and super.equals must also hold before the category fields are compared.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PoiCategory that = (PoiCategory) o;

        if (isPublic != that.isPublic) return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (unselectedIconUrl != null ? !unselectedIconUrl.equals(that.unselectedIconUrl) : that.unselectedIconUrl != null)
            return false;
        return selectedIconUrl != null ? selectedIconUrl.equals(that.selectedIconUrl) : that.selectedIconUrl == null;
    }

    @Override
    public int hashCode() {
        // Folds the fields that equals compares into the base hash with multiplier 31, using 0 for
        // null and 1 or 0 for the flag, which keeps it in step with equals for the category
        // fields.
        int result = super.hashCode();
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (unselectedIconUrl != null ? unselectedIconUrl.hashCode() : 0);
        result = 31 * result + (selectedIconUrl != null ? selectedIconUrl.hashCode() : 0);
        result = 31 * result + (isPublic ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PoiCategory{" +
                "code='" + code + '\'' +
                ", name=" + name +
                ", unselectedIconUrl=" + unselectedIconUrl +
                ", selectedIconUrl=" + selectedIconUrl +
                ", isPublic=" + isPublic +
                "} " + super.toString();
    }
}
