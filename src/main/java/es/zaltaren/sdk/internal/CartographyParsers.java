/*
 * Holds shared parser instances and a parser that assembles a full building model from one JSON
 * object. BuildingParser reads the base building first, because its dimensions, center and
 * rotation build the coordinate converter that the path graph parser needs. Each other section
 * (geofences, floors, POIs, events, paths) is taken out as JSON text and handed to its own parser,
 * and the results are collected in a builder.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Poi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper with implementations of parsers for the cartography classes.
 */
public class CartographyParsers {


    public static final class BuildingParser implements JsonParser<ExtendedBuildingInfo> {


        /**
         *
         * @param s
         *      a building json model.
         * @return ExtendedBuildingInfo
         *
         * @throws JSONException
         */
        @Override public ExtendedBuildingInfo parse(String s) throws JSONException {
            JSONObject object = new JSONObject(s);
            // Building information.
            MovableBuilding buildingInfo = buildingInfoParser.parse(object.toString());

            CoordinateConverter converter = new CoordinateConverter(buildingInfo.getDimensions(),
                    buildingInfo.getCenter(), buildingInfo.getRotation());
            FloorPlan.GraphParser graphParser = new FloorPlan.GraphParser(buildingInfo.getIdentifier(),
                    converter);

            ExtendedBuildingInfo.BuildingInfoBuilder builder = new ExtendedBuildingInfo.BuildingInfoBuilder();
            // geofenceStr and geofenceControl end up as the same text: null when the key is
            // missing or JSON null, otherwise the section's JSON text. The markers stay unset if
            // the parser returns null.
            final String geofenceStr = object.isNull("geofences") ? null :object.optString("geofences", null);
            final String geofenceControl = geofenceStr != null
                    ? (object.isNull("geofences") ? "" : object.optString("geofences", ""))
                    : null;
            if (geofenceControl != null) {
                List<CoordinateGeofence> markers = geofenceParser.parse(geofenceControl);
                if (markers != null) {
                    builder.markers = markers;
                }
            }
            builder = builder.withBuilding(buildingInfo);


            String floorString = object.isNull("floors") ? null : object.optString("floors", null);
            // A missing or null floors key gives an empty list, since JsonListParser returns one
            // for null input. The same holds for both POI lists.
            List floors = new JsonListParser(new FloorJsonParser()).parse(floorString);
            builder = builder.withFloors(floors);

            String indoorPoisString = object.isNull("indoor_pois") ? null :object.optString("indoor_pois", null);
            List<Poi> indoorPois = indoorPoisParser.parse(indoorPoisString);
            builder = builder.withIndoorPOIs(indoorPois);

            String eventString = object.isNull("events") ? null : object.optString("events", null);
            builder = builder.withEvents(eventParser.parse(eventString));

            String outdoorPoisString = object.isNull("outdoor_pois") ? null :object.optString("outdoor_pois", null);
            List<Poi> outdoorPois = outdoorPoisParser.parse(outdoorPoisString);
            builder = builder.withOutdoorPOIs(outdoorPois);

            // enabled is true only when server_url is present, not JSON null and not empty, so ""
            // or a missing key gives false.
            builder.enabled = !(object.isNull("server_url") ? "" : object.optString("server_url", "")).isEmpty();

            // Graph information.

            String graphContent = object.isNull("paths") ? null :object.optString("paths", null);
            // The graph parser was built from this building's identifier and converter, so it
            // depends on the base building parsed first.
            builder.mode = graphParser.parse(graphContent);

            return new ExtendedBuildingInfo(builder);
        }
    }

    /**
     * These parser instances are static and shared by every BuildingParser call.
     */
    public static final JsonListParser<Floor> floorMapper = new JsonListParser<Floor>(new FloorJsonParser());

    public static final ZaltarenEventImpl.EventLoader eventParser = new ZaltarenEventImpl.EventLoader();

    public static final JsonListParser<Poi> indoorPoisParser = new JsonListParser<Poi>(new PoiParser());

    public static final JsonListParser<Poi> outdoorPoisParser = new JsonListParser<Poi>(new PoiParser());

    public static final BuildingInfoParser buildingInfoParser = new BuildingInfoParser();

    public static final GeofenceListParser geofenceParser = new GeofenceListParser();

}
