package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.directions.DirectionsModifier;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.v1.RouteEndpoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that implements response parsers to decode the routing graph of a building.
 */
public class FloorPlan {

    /**
     * Used as the loop start index and as the default for a missing x or y.
     */
    public static final int ZERO = 0;

    /**
     * Turns the JSON array of graph nodes into a map keyed by node id. Nodes without a floor are
     * left out.
     */
    public static class NodesParser implements ResponseParser<Map<Integer, DefaultNode>> {

        public String buildingId;
        public CoordinateConverter converter;

        public NodesParser(String buildingId, CoordinateConverter converter) {
            this.buildingId = buildingId;
            this.converter = converter;
        }

        /**
         * Parse a JSON string containing the nodes of the map and translate it into a
         * map of nodes.
         *
         * @param response JSON string containing the routing graph nodes of the map.
         * @return Map of the nodes of the graph by their id.
         * @throws org.json.JSONException Parsing problems.
         */
        @Override
        public Map<Integer, DefaultNode> parse(String response) throws JSONException {
            // Returns null rather than an empty map. GraphParser treats null as a failure and
            // returns null itself.
            if (response == null || response.isEmpty())
                return null;
            final Map<Integer, DefaultNode> nodes = new HashMap<>();

            // The whole response must be a JSON array. Otherwise the JSONException leaves parse,
            // because the per-entry try does not cover it.
            final JSONArray nodesJSON = new JSONArray(response);
            for (int i = ZERO; i < nodesJSON.length(); i++) {
                try {
                    final JSONObject jsonObject = nodesJSON.getJSONObject(i);
                    // A duplicate id overwrites the earlier node in the map.
                    int id = jsonObject.getInt("id");
                    // A null or absent floor_id drops the node. Later code relies on every node
                    // having a floor identifier.
                    String floorIdentifier = jsonObject.isNull("floor_id") ? null : jsonObject.optString("floor_id", null);
                    if (floorIdentifier != null) {
                        // A missing x or y defaults to 0. For example, {"id":3,"floor_id":"f"}
                        // becomes a node at (0, 0).
                        CartesianCoordinate coordinate = jsonObjectToPoint(jsonObject.toString());
                        Point point = new Point(buildingId, floorIdentifier,
                                (coordinate == null) ? null : converter.toCoordinate(coordinate), coordinate);
                        nodes.put(id, new DefaultNode(id, point));
                    }

                } catch (JSONException e) {
                    // Nothing, just skip the point
                    nodesJSON.getString(i);
                }
            }

            return nodes;
        }

        /**
         * Parses the object text again. Returns null only for null or empty input.
         */
        private CartesianCoordinate jsonObjectToPoint (String jsonObject) throws JSONException {
            if (jsonObject == null || jsonObject.isEmpty()) return null;

            JSONObject object = new JSONObject(jsonObject);
            double x = object.optDouble("x", ZERO);
            double y = object.optDouble("y", ZERO);
            return new CartesianCoordinate(x, y);
        }

    }

    /**
     * Parse the links between the GDG nodes into edges.
     * It parses the links information into two lists containing GDG edges used to build both
     * accesible and non accessible routing graphs.
     */
    public static class LinksParser implements ResponseParser<Map<String, Object>> {

        /**
         * Expected to be the map from NodesParser. Links that point at ids not in it are dropped.
         */
        public Map<Integer, DefaultNode> vertices;

        public LinksParser(Map<Integer, DefaultNode> vertices) {
            this.vertices = vertices;
        }

        /**
         * Parse a JSON string containing the node links and transforms them into classed and tags.
         *
         * @param response A JSON string containing the map of a node list.
         * @return a map containing the list of links in two different structures.
         * @throws org.json.JSONException Parsing problems.
         */
        @Override
        public Map<String, Object> parse(String response) throws JSONException {
            if (response == null || response.isEmpty()) {
                return null;
            }
            final Map<String, Object> result = new HashMap<>();

            final Map<Boolean, List<GraphEdge2>> links = new HashMap<>();
            links.put(true, new ArrayList<GraphEdge2>());
            links.put(false, new ArrayList<GraphEdge2>());

            final Map<String, List<GraphEdge2>> poiLinks = new HashMap<>();
            poiLinks.put(DirectionsModifier.LEGACY_OPTIONS.ACCESSIBLE.getValue(), new ArrayList<GraphEdge2>());
            poiLinks.put(DirectionsModifier.LEGACY_OPTIONS.NOT_ACCESSIBLE.getValue(), new ArrayList<GraphEdge2>());

            final JSONArray linksJSON = new JSONArray(response);
            for (int i = ZERO; i < linksJSON.length(); i++) {
                try {
                    final JSONObject jsonObject = linksJSON.getJSONObject(i);

                    // A link with no "accessible" field counts as accessible.
                    boolean accessible = jsonObject.optBoolean("accessible", true);
                    List<GraphEdge2> vector = links.get(accessible);

                    // A missing source or target reads as -1. Such links, and links to nodes
                    // dropped for having no floor, are skipped.
                    DefaultNode srcVer = vertices.get(jsonObject.optInt("source", -1));
                    DefaultNode tgtVer = vertices.get(jsonObject.optInt("target", -1));
                    if (srcVer != null && tgtVer != null) {
                        // We store the edge with source and target

                        // Parse the edge tags.
                        final List<String> tags = new ArrayList<>();
                        final JSONArray jsonTags = jsonObject.optJSONArray("tags");
                        if (jsonTags != null) {
                            String array = jsonTags.toString();
                            int tagsLen = jsonTags.length();

                            for (int j = ZERO; j < jsonTags.length(); j++) {
                                tags.add(jsonTags.getString(j));
                            }
                        }

                        // Also add if it is accessible or not to the tags.
                        tags.add(accessible ?
                                DirectionsModifier.LEGACY_OPTIONS.ACCESSIBLE.getValue() :
                                DirectionsModifier.LEGACY_OPTIONS.NOT_ACCESSIBLE.getValue());

                        // Note that a node could be both the origin and the
                        // destination of the link. (direction = only source / only destination)
                        // that's why more than one link is allowed for the exact same source and targets.

                        String field = "BOTH";
                        // A null or absent origin means BOTH, which makes the link two-way.
                        if (!jsonObject.isNull("origin")) {
                            field = jsonObject.optString("origin", "BOTH");
                        }
                        // Lowercase values such as "source" are accepted. An unknown value throws
                        // IllegalArgumentException and the link is skipped.
                        RouteEndpoint origin = RouteEndpoint.valueOf(field.toUpperCase());
                        // Both directed edges share the same tags list instance.
                        if (RouteEndpoint.BOTH.equals(origin)) {
                            GraphEdge2 bidirEdge = new GraphEdge2(srcVer, tgtVer, accessible, tags);
                            vector.add(bidirEdge);
                            bidirEdge = new GraphEdge2(tgtVer, srcVer, accessible, tags);
                            vector.add(bidirEdge);
                        } else {
                            GraphEdge2 bidirEdge = null;
                            // SOURCE keeps the direction source to target. TARGET stores it
                            // reversed.
                            if (RouteEndpoint.SOURCE.equals(origin)) {
                                bidirEdge = new GraphEdge2(srcVer, tgtVer, accessible, tags);
                            } else if (RouteEndpoint.TARGET.equals(origin)) {
                                bidirEdge = new GraphEdge2(tgtVer, srcVer, accessible, tags);
                            }
                            if (bidirEdge != null) vector.add(bidirEdge);
                        }
                    }

                } catch (JSONException e) {
                    linksJSON.getString(i);
                } catch (IllegalArgumentException e) {
                    // Unknown origin, just skip the link
                }
            }
            // After this step the false list holds every edge and the true list only the
            // accessible ones. Example: two accessible BOTH links plus one non-accessible SOURCE
            // link give true = 4 edges and false = 1 + 4 = 5.
            links.get(false).addAll(links.get(true));

            result.put("Boolean", links);
            result.put("String", poiLinks);
            return result;
        }

    }

    /**
     * Builds three indexes: all edges, accessible edges, and a filtered set used for crossing
     * floors. Returns null when the nodes or links are missing.
     */
    public static class GraphParser implements ResponseParser<SensorTriple> {

        public String buildingId;
        public CoordinateConverter converter;

        public GraphParser(String buildingId, CoordinateConverter converter) {
            this.buildingId = buildingId;
            this.converter = converter;
        }

        @Override
        public SensorTriple parse(String response) throws JSONException {
            if (response == null || response.isEmpty())
                return null;

            JSONObject planObj = new JSONObject(response);

            NodesParser nodesParser = new NodesParser(buildingId, converter);
            // optString returns the array's JSON text, which NodesParser then parses again.
            String nodesJSON = planObj.isNull("nodes") ? null : planObj.optString("nodes", null);
            Map<Integer, DefaultNode> nodes = nodesParser.parse(nodesJSON);
            // Null only when "nodes" is missing or empty. An empty node map passes this check.
            if (nodes == null)
                return null;

            LinksParser linksParser = new LinksParser(nodes);
            String linksJSON = planObj.isNull("links") ? null : planObj.optString("links", null);
            Map<String, Object> linkMap = linksParser.parse(linksJSON);
            if (linkMap == null)
                return null;

            Map<Boolean, List<GraphEdge2>> linksWithAccessibility = (Map<Boolean, List<GraphEdge2>>) linkMap.get("Boolean");
            Map<String, List<GraphEdge2>> linksWithString = (Map<String, List<GraphEdge2>>) linkMap.get("String");
            if (linksWithAccessibility == null)
                return null;

            // All the edges, accessible and not accessible.
            List<GraphEdge2> backupLinks = linksWithAccessibility.get(false);
            List<GraphEdge2> accessibleLinks = linksWithAccessibility.get(true);

            ArrayList<GraphEdge2> crossFloorLinks = new ArrayList<>();

            Collection<DefaultNode> deflNodes = nodes.values();
            // backupIndex covers every edge. accessibleIndex covers only the accessible ones.
            GraphIndex backupIndex = new GraphIndex(backupLinks, deflNodes);
            GraphIndex accessibleIndex = new GraphIndex(accessibleLinks, deflNodes);

            // Region: Filtering a floor when boundaries elevators are represented as single nodes.

            // combine the known links in a hash set to get a faster access
            Set<GraphEdge2> inaccesibleSet = new HashSet<>(backupLinks);
            // What remains is the edges that are only non-accessible, as judged by GraphEdge2
            // equality.
            inaccesibleSet.removeAll(accessibleLinks);

            // step 1, parse all the edges of the graph backupLinks: edges on a single floor are kept,
            // edges between floors only when they connect to a non accessible edge on a single floor
            for (GraphEdge2 graphEdge : backupLinks) {
                boolean discard = true;

                // Floor identifiers are never null here, because nodes without a floor were
                // dropped. Same-floor edges are always kept.
                if (graphEdge.getVertex1().getFloorIdentifier().
                        equals(graphEdge.getVertex2().getFloorIdentifier())) {
                    discard = false;
                } else {
                    // search for an edge base in the same id (source or target) with the same
                    // floor (source or target)
                    for (GraphEdge2 graphEdge2 : backupLinks) {
                        if (graphEdge.equals(graphEdge2)) continue;

                        // filter duplicate links
                        if (graphEdge.getVertex1() == graphEdge2.getVertex2() &&
                                graphEdge.getVertex2() == graphEdge2.getVertex1()) continue;


                        // Only same-floor edges can justify keeping an edge that crosses floors.
                        if (!graphEdge2.getVertex1().getFloorIdentifier().
                                equals(graphEdge2.getVertex2().getFloorIdentifier())) {
                            continue;
                        }
                        // find the node
                        int idN1N2 = graphEdge.getVertex1().id;
                        boolean haveMatchingNode = ((graphEdge2.getVertex1().id == idN1N2) ||
                                (graphEdge2.getVertex2().id == idN1N2));
                        if (!haveMatchingNode) {
                            continue;
                        }
                        // keep the edge if graphEdge2 is only among the non accessible links
                        if (inaccesibleSet.contains(graphEdge2)) {
                            discard = false;
                            break;
                        }
                    }
                }
                if (!discard) crossFloorLinks.add(graphEdge);
            }
            GraphIndex crossFloorBackupIndex = new GraphIndex(crossFloorLinks, deflNodes);
            // EndRegion

            return new SensorTriple(backupIndex, accessibleIndex, crossFloorBackupIndex);
        }

    }

}
