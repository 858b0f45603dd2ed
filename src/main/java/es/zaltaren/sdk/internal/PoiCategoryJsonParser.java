/*
 * Builds a PoiCategory from a JSON object string: the id and code, optional unselected and
 * selected icon URLs, an optional public flag, and a name holding English and Spanish texts.
 * Missing or null strings are passed on as null.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.I18nString;
import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.cartography.PoiCategory;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoiCategoryJsonParser implements ResponseParser {

    @Override
    public Object parse(String jsonString) throws JSONException{
        JSONObject jsonObject = new JSONObject(jsonString);
        PoiCategory.Builder builder = new PoiCategory.Builder();
        builder.identifier(jsonObject.isNull("id") ? null : jsonObject.optString("id", null))
                .code(jsonObject.isNull("code") ? null : jsonObject.optString("code", null));

        String iconUrl = jsonObject.isNull("icon_url") ? null : jsonObject.optString("icon_url", null);
        // The icons and the public flag are set only when their key holds a non-null value;
        // otherwise the builder's own value is left untouched.
        if (iconUrl != null) {
            builder.unselectedIcon(new URL(iconUrl));
        }
        String selectedIconUrl = jsonObject.isNull("selected_icon_url") ? null : jsonObject.optString("selected_icon_url", null);
        if (!jsonObject.isNull("selected_icon_url")) {
            builder.selectedIcon(new URL(selectedIconUrl));
        }

        if (!jsonObject.isNull("public")){
            builder.isPublic(jsonObject.optBoolean("public"));
        }

        // Names are keyed by the three-letter ISO 639-2 codes from Locale, "eng" and "spa", and a
        // missing or null name value is put as null.
        builder.name(new I18nString.Builder().put(Locale.ENGLISH.getISO3Language(),
                jsonObject.isNull("name_en")? null : jsonObject.optString("name_en", null))
                .put(new Locale("es").getISO3Language(),
                        jsonObject.isNull("name_es") ? null : jsonObject.optString("name_es", null))
                .build());
        return builder.build();
    }
}
