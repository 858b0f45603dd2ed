/*
 * Parses one JSON event into a ZaltarenEventImpl: id, name and info, an optional four-corner
 * conversion area, custom fields, a circular position on a floor and, when the conversion area
 * carries georeferences, a second circle. EventLoader reuses EventJsonParser through
 * JsonListParser for lists of events. Required keys are read with get methods, so a missing one
 * aborts the whole parse with JSONException rather than leaving a partly filled event.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Circle;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.v1.Point2f;
import es.zaltaren.sdk.v1.ZaltarenConversionArea;
import es.zaltaren.sdk.v1.ZaltarenEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ZaltarenEventImpl extends ZaltarenEvent {

    public static  final int  DEFAULT_FLOOR = 0;
    public static final class EventLoader extends JsonListParser<ZaltarenEvent> {
        public EventLoader() {
            super(new EventJsonParser());
        }
    }

    /**
     * Builds a ZaltarenEventImpl from one JSON object. A missing required key throws JSONException.
     */
    public static final class EventJsonParser implements JsonParser {
        public static CustomFieldsParser converter = new CustomFieldsParser();

        public Object parse( String json) throws JSONException{
            JSONObject obj = new JSONObject(json);

            final ZaltarenEvent event = new ZaltarenEventImpl();

            // getInt also accepts numeric strings, so "12" yields 12, while "abc" throws
            // JSONException.
            event.setId(obj.getInt("id"));
            event.b = obj.getString("name");
            event.c = obj.getString("info");

            //conversion area
            String ca = obj.isNull("conversion_area") ? null
                    : obj.getString("conversion_area");
            // Runs only when conversion_area is present and not JSON null; all four corners and
            // floor_id are then required.
            if (ca != null) {
                JSONObject coordinates = new JSONObject(ca);
                String topLeft = coordinates.getString("topleft");
                String bottomRight = coordinates.getString("bottomright");
                String topRight = coordinates.getString("topright");
                String bottomLeft = coordinates.getString("bottomleft");

                JSONObject topLeftJson = new JSONObject(topLeft);
                Point2f topLeftPoint = new Point2f(topLeftJson.getDouble("x"), topLeftJson.getDouble("y"));

                JSONObject bottomRightJson = new JSONObject(bottomRight);
                Point2f bottomRightPoint = new Point2f(bottomRightJson.getDouble("x"), bottomRightJson.getDouble("y"));

                JSONObject topRightJson = new JSONObject(topRight);
                Point2f topRightPoint = new Point2f(topRightJson.getDouble("x"), topRightJson.getDouble("y"));

                JSONObject bottomLeftJson = new JSONObject(bottomLeft);
                Point2f bottomLeftPoint = new Point2f(bottomLeftJson.getDouble("x"), bottomLeftJson.getDouble("y"));

                // The constructor takes the corners as top-right, top-left, bottom-left,
                // bottom-right, which is not the order they are read above; keep that order when
                // editing.
                event.d = new ZaltarenConversionArea(topRightPoint, topLeftPoint, bottomLeftPoint, bottomRightPoint, coordinates.getInt("floor_id"));
            }







            // A missing key and an explicit JSON null both reach the parser as null.
            Map<String, String> customFields = converter.parse(obj.isNull("custom_fields") ?
                    null : obj.optString("custom_fields", null));
            event.h = MapUtils.toMap(customFields);



            String buildingId = obj.getString("project_id");
            JSONObject position = obj.getJSONObject("position");
            String floorId = position.getString("floor_id");
            // Every coordinate and the radius are narrowed from double to float before the Point
            // and Circle are built.
            Coordinate center = new Coordinate((float)position.getDouble("lat"), (float)position.getDouble("lng"));
            CartesianCoordinate cCoordinate =
                    new CartesianCoordinate((float)position.getDouble("x"), (float)position.getDouble("y"));
            // The position's building id comes from project_id and its floor from
            // position.floor_id, which is separate from the conversion area's floor_id.
            Point point = new Point(buildingId, floorId, center, cCoordinate);
            float radius = (float)position.getDouble("radius");
            Circle ePos = new Circle(point, radius);
            event.e = ePos;

            int id = DEFAULT_FLOOR;

            //check for optional fields
            JSONObject conversionArea = obj.optJSONObject("conversion_area");
            // optJSONObject returns null unless conversion_area is a nested object, so this branch
            // needs an object with georeferences; then georeferences lat and lng, cartesians x and
            // y, floor_id and radius are all required.
            if (conversionArea != null && conversionArea.has("georeferences")) {
                String bId = obj.getString("project_id");
                String fId = conversionArea.getString("floor_id");

                JSONObject coordinatesCa = conversionArea.getJSONObject("georeferences");
                Coordinate center_ca = new Coordinate((float) coordinatesCa.getDouble("lat"),
                        (float) coordinatesCa.getDouble("lng"));

                JSONObject cartesiansCa = conversionArea.getJSONObject("cartesians");
                CartesianCoordinate cCoordinate_ca =
                        new CartesianCoordinate((float)cartesiansCa.getDouble("x"), (float)cartesiansCa.getDouble("y"));

                Point pt = new Point(bId, fId, center_ca, cCoordinate_ca);
                float radiusCa = (float)conversionArea.getDouble("radius");
                Circle ca_c = new Circle(pt, radiusCa);
                event.f = ca_c;
            }

            return  event;
        }
    }

}
