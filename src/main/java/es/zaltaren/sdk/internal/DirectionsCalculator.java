/*
 * Computes an indoor route between the two points of a request over a stored routing graph, and
 * reports which tag modifiers the route could not honour. calculate first rewrites every edge
 * weight of the primary graph from the request's avoid and prioritize modifiers. A route finder
 * then projects origin and destination onto graph nodes and searches the weighted graph. The node
 * path becomes route steps, which take tags from the graph's edge index and are checked against
 * the same modifiers to build restrictions. Routing failures map to one of two DirectionsException
 * subclasses, depending on whether the graph covers both floors.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.directions.DirectionsModifier;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.directions.TagModifier;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Restriction;
import es.zaltaren.sdk.model.directions.RouteStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DirectionsCalculator {

    /**
     * Only its primary index is used for routing, and calculate writes new weights into that
     * index's edges on each call.
     */
    public final SensorTriple graph;
    public final CoordinateConverterHolder converter;

    /**
     * Returns a map with keys steps, points and restrictions, and throws a DirectionsException or
     * one of its subclasses when no route can be produced.
     */
    public HashMap<String, Object> calculate(DirectionsRequest request) throws DirectionsException {
        if (graph == null)
            throw new DirectionsException("There is no graph in dashboard");

        HashMap<String, Object> res = new HashMap<>();
        // The accessibility mode is read but not applied
        request.getAccessibilityMode().ordinal();
        GraphIndex px2 = graph.primary;
        // An empty node list is treated like a missing graph, and it is rejected before any edge
        // weight is touched.
        if (px2 == null || px2.nodes.isEmpty())
            throw new DirectionsException("There is no graph in dashboard");


        EdgeCostCalculator costCalculator = new EdgeCostCalculator();

        System.currentTimeMillis();
        // process modifiers
        List<String> avoidTags = new ArrayList<>();
        List<String> preferTags = new ArrayList<>();

        // Tags of every AVOID modifier are merged into one list and those of every PRIORITIZE
        // modifier into another. A tag listed by two modifiers appears twice.
        for (DirectionsModifier modifier : request.getOptions().getModifiers()) {
            if (modifier.getAction() == DirectionsModifier.Actions.AVOID) {
                avoidTags.addAll(modifier.getTagsString());
            } else if (modifier.getAction() == DirectionsModifier.Actions.PRIORITIZE) {
                preferTags.addAll(modifier.getTagsString());
            }
        }

        // Any edges to be avoided or preferred?
        for (GraphEdge2 edge : px2.edges) {
            // The graph is kept for later requests, so each one starts from the edge's distance.
            edge.weight = edge.getDistance();
            // avoid edge
            if (!avoidTags.isEmpty()) {
                // An edge carrying any avoided tag stays in the graph, but its weight is scaled by
                // the ALMOST_INFINITE cost level.
                if (costCalculator.containsAny(edge.tags, avoidTags)) {
                    edge.weight = edge.weight * EdgeCostCalculator.CostLevel.ALMOST_INFINITE.value;
                }
            }

            if (!preferTags.isEmpty()) {
                //prioritize edge
                int count = 0;
                for (String preferTag : preferTags) {
                    if (edge.tags.contains(preferTag)) {
                        count++;
                    }
                }
                // Each preferred tag the edge lacks adds one more ALMOST_INFINITE factor. With
                // preferTags [a, b], an edge tagged [a] has count 1 and its weight is multiplied
                // by ALMOST_INFINITE * 1, an untagged edge by ALMOST_INFINITE * 2, and an edge
                // with both keeps its weight. This stacks on any avoid factor.
                if (count != preferTags.size()) {
                    edge.weight = edge.weight * EdgeCostCalculator.CostLevel.ALMOST_INFINITE.value * (preferTags.size() - count);
                }
            }

            // The floor-change cost is added after the multipliers, so they do not scale it.
            if (!edge.getVertex2().sameFloor(edge.getVertex1())) {
                edge.weight = edge.weight + EdgeCostCalculator.CostLevel.LEVEL_ADDITIONAL_COST.value;
            }

        }
        RouteFinder2 routeFinder;
        System.currentTimeMillis();

        // Both finders are used through RouteFinder2, so the rest of the method does not depend on
        // which one minimizeFloorChanges picked.
        if (request.minimizeFloorChanges()) {
            routeFinder = new RouteFinder(px2, converter);
        } else {
            routeFinder = new RouteCalculator(px2, converter);
        }

        try {
            Point start = request.getFrom();
            Point destination = request.getTo();

            //Place points in graph
            DefaultNode startPoint = routeFinder.projectPoint(start);
            DefaultNode destinationPoint = routeFinder.projectPoint(destination);

            // Build route
            List<DefaultNode> route = routeFinder.findRoute(startPoint, destinationPoint);

            // Add the start/destination points only if they are not close to their projected nodes
            List<Point> points = new ArrayList<>(route);
            // points starts as the node path, which works because each node is a Point. Start is
            // put at index 0 and destination at the end only when they lie away from their
            // projected nodes, so the list can exceed the route by zero, one or two entries.
            if (!PointProximity.arePointsNearby(startPoint, start)) {
                points.add(0, start);
            }
            if (!PointProximity.arePointsNearby(destinationPoint, destination)) {
                points.add(destination);
            }

            System.currentTimeMillis();

            // Build steps.
            List<RouteStep> steps = RouteStepsBuilder.buildSteps(points);


            // A step takes the tags of the edge found under its lookupKey, and a step with no
            // indexed edge keeps its own tags.
            for (RouteStep step : steps) {
                String key = step.lookupKey();
                GraphEdge2 edge = px2.index.get(key);
                if (edge != null) {
                    step.toString();
                    step.setTags(edge.tags);
                }
            }
            steps.toString();

            System.currentTimeMillis();
            System.currentTimeMillis();

            ArrayList<Restriction> restrictions = new ArrayList<>();

            for (DirectionsModifier modifier : request.getOptions().getModifiers()) {
                // An AVOID modifier yields one restriction for each middle step whose tags hit any
                // of its tags. Only indices 2 through size - 2 are checked: with 5 steps that
                // means 2 and 3, and with 3 steps or fewer nothing is checked.
                if (modifier.getAction() == DirectionsModifier.Actions.AVOID) {
                    //report avoid tags found in the middle of the route
                    for (int i = 0; i < steps.size(); i++) {
                        if (i < 2 || i == steps.size() - 1) //skip the first two steps and the last one
                            continue;
                        RouteStep step = steps.get(i);
                        if (containsAny(modifier.getTagsString(), step.getTags())) {
                            restrictions.add(new Restriction.Builder()
                                    .modifier(modifier)
                                    .routeStepIndex(i)
                                    .build());
                        }
                    }
                } else if (modifier.getAction() == DirectionsModifier.Actions.PRIORITIZE) {
                    // Each tag of a PRIORITIZE modifier starts as unfound, and duplicate tags
                    // collapse into one key.
                    Map<String, Boolean> prioritiseFound = new HashMap<>();

                    Objects.toString(modifier.getTags());

                    for (TagModifier tagModifier : modifier.getTags()) {
                        prioritiseFound.put(tagModifier.getTag(), false);
                    }

                    for (int i = 0; i < steps.size(); i++) {
                        RouteStep step = steps.get(i);
                        if (i < 2 || i == steps.size() - 1) //skip the first two steps and the last one
                            continue;
                        for (TagModifier tagModifier : modifier.getTags()) {
                            // Once a tag has been seen on a middle step, later steps no longer
                            // test it.
                            if (!prioritiseFound.get(tagModifier.getTag())) {
                                List<String> tags = new ArrayList<>();
                                tags.add(tagModifier.getTag());
                                if (containsAny(step.getTags(), tags)) {
                                    prioritiseFound.put(tagModifier.getTag(), true);

                                    tagModifier.getTag();
                                    Objects.toString(step.getTags());

                                }
                            }
                        }
                    }


                    List<TagModifier> restrictedModifiers = new ArrayList<>();
                    boolean allTagsFound = true;

                    // Tags never seen on a middle step are gathered into a fresh PRIORITIZE
                    // modifier, in no fixed order because the map is a HashMap.
                    for (Map.Entry<String, Boolean> stringBooleanPair : prioritiseFound.entrySet()) {
                        if (!stringBooleanPair.getValue()) {
                            restrictedModifiers.add(new TagModifier.Builder()
                                    .tag(stringBooleanPair.getKey())
                                    .build());
                            allTagsFound = false;
                        }
                    }

                    // All missing tags of one modifier make a single restriction at step index 0.
                    if (!allTagsFound) {
                        restrictions.add(new Restriction.Builder()
                                .modifier(new DirectionsModifier.Builder()
                                        .action(DirectionsModifier.Actions.PRIORITIZE)
                                        .tags(restrictedModifiers).build())
                                .routeStepIndex(0)
                                .build());
                    }
                }
            }

            System.currentTimeMillis();

            restrictions.toString();

            res.put("steps", steps);
            res.put("points", points);
            res.put("restrictions", restrictions);
            return res;
        } catch (RouteFinder2.RoutingException e) {

            //Used to determine why the routing request has been rejected
            boolean noPathBecauseNoBuildingGraph = true;

            // This tells an absent graph apart from unmet restrictions. NoGraphException is thrown
            // unless the graph has nodes on the floor of the origin and on the floor of the destination.
            boolean fromFloorFound = false;
            boolean toFloorFound = false;
            // The labelled break ends the scan as soon as both floors have been seen. If the loop
            // runs out first, the flag stays true.
            checkIfBuildingExistsOnGraph:
            for (DefaultNode node : px2.nodes) {
                if (request.getFrom().getFloorIdentifier()
                        .equals(node.getFloorIdentifier()))
                    fromFloorFound = true;
                if (request.getTo().getFloorIdentifier()
                                .equals(node.getFloorIdentifier()))
                    toFloorFound = true;
                if (fromFloorFound && toFloorFound) {

                    noPathBecauseNoBuildingGraph = false;
                    break checkIfBuildingExistsOnGraph;
                }
            }


            if (noPathBecauseNoBuildingGraph) {
                throw new NoGraphException();
            }

            e.getMessage();
            // Both floors have nodes, so the failure is attributed to the modifiers, and the
            // RoutingException message is not passed on.
            throw new RestrictionsUnsatisfiedException();
        }
    }

    public static class RestrictionsUnsatisfiedException extends DirectionsException {
        public RestrictionsUnsatisfiedException() {
            super("There is no route that satisfies the provided restrictions");
        }
    }

    public static class NoGraphException extends DirectionsException {
        public NoGraphException() {
            super("There is no graph created in Dashboard between these two points ");
        }
    }

    /**
     * Base type of both routing failures and of the missing-graph error, so a single catch clause
     * handles all of them.
     */
    public static class DirectionsException extends Exception {
        public DirectionsException(String message) {
            super(message);
        }
    }

    /**
     * Returns true when any element of tags occurs in tagsString. An empty tags list gives false.
     */
    public final boolean containsAny(List<String> tagsString, List<String> tags) {
        for (String tag : tags) {
            if (tagsString.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    public DirectionsCalculator(SensorTriple graph, CoordinateConverterHolder converter) {
        this.graph = graph;
        this.converter = converter;
    }

    /**
     * Builds the converter from the building's dimensions, centre and rotation and pairs it with
     * the building identifier. The graph passes through unchecked, so a null graph only fails
     * later, in calculate.
     */
    public static DirectionsCalculator create(Building building, SensorTriple graph) {

        CoordinateConverter positionCoordConverter = new CoordinateConverter(building.getDimensions(), building.getCenter(), building.getRotation());
        CoordinateConverterHolder converter =
                new CoordinateConverterHolder(building.getIdentifier(), positionCoordConverter);

        return new DirectionsCalculator(graph, converter);
    }

}
