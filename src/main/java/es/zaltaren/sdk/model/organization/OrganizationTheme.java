/*
 * Resource subtype holding an organization's name, UUID, colour set and logo URL, with a Parcel
 * format that extends the Resource part. writeToParcel writes the Resource part, then the name,
 * UUID, logo, a presence byte and, only when colours exist, seven colour strings; the Parcel
 * constructor reads them in that same order after super(in). The fields are public and not final,
 * so they can change after building.
 */
package es.zaltaren.sdk.model.organization;

import android.os.Parcel;

import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.URL;

/**
 * The branding of the organization that owns the buildings: name, colours and logo.
 */
public class OrganizationTheme extends Resource {

    public String organizationName;
    public String organizationUuid;
    public ThemeColors themeColors;
    public URL logo;

    public OrganizationTheme(Builder builder) {
        super(builder);
        organizationName = builder.organizationName;
        organizationUuid = builder.organizationUuid;
        themeColors = builder.themeColors;
        logo = builder.logo;
    }

    @Override
    public String toString() {
        return "OrganizationTheme{organizationName='" + organizationName + "', organizationUuid='" + organizationUuid
                + "', themeColors=" + themeColors + ", logo=" + logo + "} " + super.toString();
    }

    /**
     * The read order must mirror writeToParcel exactly; a Parcel holds no field names, so any
     * mismatch shifts every later value.
     */
    protected OrganizationTheme(Parcel in) {
        super(in);
        organizationName = in.readString();
        organizationUuid = in.readString();
        logo = in.readParcelable(URL.class.getClassLoader());
        // A zero byte means the theme had no colours, which leaves themeColors null; a non-zero
        // byte is followed by seven strings.
        if (in.readByte() != 0) {
            // Arguments are evaluated left to right, so the strings land in constructor order:
            // primary, secondary, success, warning, danger, info and default, the same order in
            // which they are written.
            themeColors = new ThemeColors(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeResourceToParcel(dest);
        dest.writeString(organizationName);
        dest.writeString(organizationUuid);
        dest.writeParcelable(logo, flags);
        // The presence flag lets a null themeColors survive the round trip: 1 when colours follow,
        // 0 when none do.
        dest.writeByte(themeColors != null ? (byte) 1 : 0);
        if (themeColors != null) {
            dest.writeString(themeColors.primary);
            dest.writeString(themeColors.secondary);
            dest.writeString(themeColors.success);
            dest.writeString(themeColors.warning);
            dest.writeString(themeColors.danger);
            dest.writeString(themeColors.info);
            dest.writeString(themeColors.defaultColor);
        }
    }

    public static final Creator<OrganizationTheme> CREATOR = new Creator<OrganizationTheme>() {
        @Override
        public OrganizationTheme createFromParcel(Parcel in) {
            return new OrganizationTheme(in);
        }

        @Override
        public OrganizationTheme[] newArray(int size) {
            return new OrganizationTheme[size];
        }
    };

    /**
     * Fields left unset stay null in the built theme.
     */
    public static final class Builder extends Resource.Builder<Builder> {
        private String organizationName;
        private String organizationUuid;
        private ThemeColors themeColors;
        private URL logo;

        public Builder organizationName(String organizationName) {
            this.organizationName = organizationName;
            return this;
        }

        public Builder organizationUuid(String organizationUuid) {
            this.organizationUuid = organizationUuid;
            return this;
        }

        public Builder themeColors(ThemeColors themeColors) {
            this.themeColors = themeColors;
            return this;
        }

        public Builder logo(URL logo) {
            this.logo = logo;
            return this;
        }

        public OrganizationTheme build() {
            return new OrganizationTheme(this);
        }
    }
}
