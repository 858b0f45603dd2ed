/*
 * Immutable holder of seven colour strings, set once through the constructor and read through
 * public final fields.
 */
package es.zaltaren.sdk.model.organization;

/**
 * The colours of an organization's theme, as "#RRGGBB" strings (null when not set).
 */
public class ThemeColors {

    public final String primary;
    public final String secondary;
    public final String success;
    public final String warning;
    public final String danger;
    public final String info;
    public final String defaultColor;

    /**
     * Parameter order matters to callers that pass values by position, such as the parcel reader
     * in OrganizationTheme: primary, secondary, success, warning, danger, info, then default.
     */
    public ThemeColors(String primary, String secondary, String success, String warning, String danger,
                       String info, String defaultColor) {
        this.primary = primary;
        this.secondary = secondary;
        this.success = success;
        this.warning = warning;
        this.danger = danger;
        this.info = info;
        this.defaultColor = defaultColor;
    }

    @Override
    public String toString() {
        // defaultColor is printed under the name default.
        return "ThemeColors{primary=" + primary + ", secondary=" + secondary + ", success=" + success
                + ", warning=" + warning + ", danger=" + danger + ", info=" + info + ", default=" + defaultColor + '}';
    }
}
