/*
 * Turns a JSON theme string into an OrganizationTheme. organization_name and organization_uuid are
 * required, while the colors, logo path, dates, id and custom fields are optional. The nested
 * colors object goes to ThemeColorsParser, the dates go to the shared epoch date parser, and
 * custom_fields goes to the shared custom fields parser before everything is passed to the
 * builder.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.organization.OrganizationTheme;
import es.zaltaren.sdk.model.organization.ThemeColors;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrganizationThemeParser implements JsonParser {

    /**
     * Static, so one date parser and one custom fields parser are shared by every instance.
     */
    public static DateFormats.EpochDefaultDateParser DATE_PARSER = new DateFormats.EpochDefaultDateParser();
    public static CustomFieldsParser CUSTOM_FIELDS_PARSER = new CustomFieldsParser();

    public ThemeColorsParser colorsParser;

    public OrganizationThemeParser() {
        colorsParser = new ThemeColorsParser();
    }

    @Override
    public Object parse(String theme) throws JSONException {
        JSONObject themeObject = new JSONObject(theme);

        // getString throws JSONException when either key is missing, which aborts the whole parse.
        String organizationName = themeObject.getString("organization_name");
        String organizationUuid = themeObject.getString("organization_uuid");

        JSONObject themeColorsJson = themeObject.optJSONObject("colors");
        // An absent key and a JSON null both give "", which then leads to a null logo below.
        String themeLogoPath = themeObject.isNull("logo_path") ? "" : themeObject.optString("logo_path", "");
        // An absent key and a JSON null both give null, and the date parser receives that null as
        // it stands.
        String createdAtRaw = themeObject.isNull("created_at") ? null : themeObject.optString("created_at", null);
        String updatedAtRaw = themeObject.isNull("updated_at") ? null : themeObject.optString("updated_at", null);

        // ThemeColorsParser takes a string, so the nested object is passed back to it in
        // serialized form.
        ThemeColors themeColors = themeColorsJson == null ? null : (ThemeColors) colorsParser.parse(themeColorsJson.toString());
        URL logo = themeLogoPath.isEmpty() ? null : new URL(themeLogoPath);
        String identifier = themeObject.isNull("id") ? null : themeObject.optString("id", null);

        // custom_fields is read as a string, with "" when it is absent or null.
        String customFieldsStr = themeObject.isNull("custom_fields") ? "" : themeObject.optString("custom_fields", "");

        Map<String, String> customFields = CUSTOM_FIELDS_PARSER.parse(customFieldsStr);
        Date updatedAt = DATE_PARSER.parse(updatedAtRaw);
        Date createdAt = DATE_PARSER.parse(createdAtRaw);

        // The chained setters return builder supertypes, so the chain is cast back to
        // OrganizationTheme.Builder before build().
        return ((OrganizationTheme.Builder) new OrganizationTheme.Builder()
                .organizationName(organizationName)
                .organizationUuid(organizationUuid)
                .themeColors(themeColors)
                .logo(logo)
                .updatedAt(updatedAt)
                .createdAt(createdAt)
                .identifier(identifier)
                .customFields(customFields))
                .build();

    }


}
