/*
 * Builds a Poi from one POI JSON object. A position key selects an indoor point with building,
 * floor, lat/lng and x/y. Without it, an outdoor point is built from location with building and
 * lat/lng only. Identity, name, HTML info, category and custom fields are then set on a
 * Poi.Builder, and the POI type, when present, is added to the custom fields map.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.PoiCategory;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a {@link Poi} from Json in Zaltaren format.
 */
public final class PoiParser implements JsonParser<Poi> {

    @Override
    public Poi parse(final String jsonStringPoi) throws JSONException {

        // Null or empty text gives null, which JsonListParser drops from its list.
        if (jsonStringPoi == null || jsonStringPoi.isEmpty()) return null;

        JSONObject object = new JSONObject(jsonStringPoi);
        Point point;
        // has() is true even for a JSON null position; in that case positionObject is null and the
        // floor and both coordinates stay null.
        if (object.has("position")) {
            // Indoor POI.
            JSONObject positionObject = object.optJSONObject("position");
            String buildingId = object.isNull("project_id") ? null : object.optString("project_id", null);
            String floorId = positionObject == null || positionObject.isNull("floor_id")
                ? null : positionObject.optString("floor_id", null);


            final String stringAux = positionObject == null ? null : positionObject.toString();
            // A missing lat or lng defaults to 0.0, so a position of {"x":3} gives coordinate
            // (0.0, 0.0) and cartesian (3.0, 0.0).
            Coordinate coordinate =
                    (stringAux == null || stringAux.isEmpty()) ? null
                            : new Coordinate(new JSONObject(stringAux)
                            .optDouble("lat", 0.0),
                            new JSONObject(stringAux).optDouble("lng", 0.0));


            final String stringAux2 = positionObject == null ? null : positionObject.toString();

            CartesianCoordinate cartesianCoordinate = (stringAux2 == null || stringAux2.isEmpty()) ? null :
                    new CartesianCoordinate(new JSONObject(stringAux2)
                            .optDouble("x", 0.0), new JSONObject(stringAux2)
                            .optDouble("y", 0.0));


            point = new Point(buildingId, floorId,
                    coordinate, cartesianCoordinate);
        } else {

            // Outdoor points carry no floor and no cartesian coordinate.
            JSONObject locationObject = object.optJSONObject("location");

            String buildingId = object.isNull("project_id") ? null : object.optString("project_id", null);

            final String stringAux2Outdoor = locationObject == null ? null : locationObject.toString();

            Coordinate coordinate =
                    (stringAux2Outdoor == null || stringAux2Outdoor.isEmpty()) ? null
                            : new Coordinate(new JSONObject(stringAux2Outdoor)
                            .optDouble("lat", 0.0),
                            new JSONObject(stringAux2Outdoor).optDouble("lng", 0.0));
            point = new Point(buildingId,
                    coordinate);
        }
        String id = object.isNull("id") ? null : object.optString("id", null);

        String name = object.isNull("name") ? null : object.optString("name", null);

        String content = object.isNull("info") ? null : object.optString("info", null);

        Poi.Builder builder = ((Poi.Builder) new Poi.Builder(point).identifier(id))
                .name(name)
                .infoHtml(content);

        String categoryIdentifier = object.isNull("category_id") ? null : object.optString("category_id", null);
        // The category is built from its identifier alone, which is null when category_id is
        // missing.
        PoiCategory poiCategory = ((PoiCategory.Builder) new PoiCategory.Builder().identifier(categoryIdentifier)).build();
        builder.category(poiCategory);

        // optString on an array returns the array's JSON text, which parseCustomFields parses
        // again.
        String customFieldsObject = object.isNull("custom_fields") ? null : object.optString("custom_fields", null);
        Map<String, String> customFields = parseCustomFields(customFieldsObject);


        // POI type.
        if (!object.isNull("type")) {
            // type must be an object when present; any other value throws JSONException, and the
            // whole POI fails.
            JSONObject poiTypeJson = object.getJSONObject("type");
            // -1 marks an id that is missing or not numeric, and then no type_id entry is added.
            int poiTypeId = poiTypeJson.optInt("id", -1);
            if (poiTypeId != -1){
                // Added after the custom fields, so type_id and type_name overwrite any custom
                // field with the same key.
                customFields.put("type_id", String.valueOf(poiTypeId));
            }
            String name1 = poiTypeJson.isNull("name") ? null : poiTypeJson.optString("name", null);
            if (name1 != null){
                customFields.put("type_name", name1);
            }
        }
        builder.customFields(customFields);

        return builder.build();
    }

    /**
     * Always returns a mutable map, never null, because the type entries are put into it
     * afterwards. Each array element needs a key and a value; a missing one throws JSONException,
     * and a repeated key keeps the last value.
     */
    private Map<String, String> parseCustomFields(String customFieldsJsonStr) throws JSONException {
        Map<String, String> customFields;
        if (customFieldsJsonStr != null && !customFieldsJsonStr.isEmpty()){
            JSONArray customFieldsJson = new JSONArray(customFieldsJsonStr);
            customFields = new HashMap<>();

            for (int i = 0; i < customFieldsJson.length(); i++) {
                final JSONObject jsonObject = (JSONObject) customFieldsJson.get(i);
                final String key = jsonObject.getString("key");
                final String value = jsonObject.getString("value");
                customFields.put(key, value);
            }
        } else {
            customFields = new HashMap<>();
        }

        return customFields;

    }
}
